/*
 * Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, one-key login with the
 * carrier's number), which can't be had here. Only the members the app calls. It answers every
 * token request with "not available", so the app's own fallback (the SMS login page) runs.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {

    private final TokenResultListener listener;
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /** Views the auth page would show; no page is shown here. */
    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        viewConfigs.put(id, config);
    }

    /** Answers, on the main thread, that one-key login is not available on this device. */
    public void getLoginToken(Context context, int timeoutMs) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onTokenFailed("{\"code\":\"unavailable\",\"msg\":\"one-key login is not available\"}"));
    }

    public void quitLoginPage() {
        viewConfigs.clear();
    }
}
