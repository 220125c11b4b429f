package com.umeng;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and locale facts.
 */
public final class SystemInfo {

    /** True on a Chinese-language device: picks the Chinese pages, phone login and the domestic ad network. */
    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** A stable id of this device, used where no login token is stored yet. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : UUID.randomUUID().toString();
    }

    /** The phone model, recorded with each measurement. */
    public static String getModel() {
        return Build.MODEL;
    }
}
