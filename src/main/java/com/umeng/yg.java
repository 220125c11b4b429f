package com.umeng;

import android.content.Context;

import com.privizo.utils.AppPrefs;

import java.util.Date;

/**
 * Login state kept in AppPrefs: the last user, the login flag and the VIP flag and expiry.
 */
public class yg {

    /**
     * 上次登录的用户, "" when none
     */
    public static String getLastUser() {
        return AppPrefs.getLoginValue("last_user");
    }

    public static void setLastUser(String user) {
        AppPrefs.putLoginValue("last_user", user);
    }

    /**
     * 登录标志
     */
    public static void setLoggedIn(boolean login, Context context) {
        AppPrefs.putLoginValue("is_login", String.valueOf(login));
    }

    public static void setLoggedIn(Context context, boolean login) {
        setLoggedIn(login, context);
    }

    /**
     * VIP标志
     */
    public static void w(Context context, boolean vip) {
        AppPrefs.putLoginValue("is_vip", String.valueOf(vip));
    }

    /**
     * 高级版到期时间, under the key AppConfigV1.isAfibCheckRecent reads
     */
    public static void b(Date expiry) {
        AppPrefs.putDate("afibcheck", expiry.getTime());
    }
}
