package com.caldato.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.caldato.ui.onelogin.config.BaseUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * One-key login with the phone's own number (carrier number auth), for screens that need a phone
 * number. The backend takes no carrier token, so whatever the service answers, the sign-in goes on
 * at the login page; the auth page's SMS link (FullPortConfig) leads there too.
 */
public class OneKeyLogin {
    private static final String TAG = "OneKeyLogin";

    private final Activity activity;
    private PhoneNumberAuthHelper authHelper;

    public OneKeyLogin(Activity activity) {
        this.activity = activity;
    }

    public void openLoginDialog(int timeoutMs) {
        authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                openSmsLogin(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                openSmsLogin(ret);
            }
        });
        BaseUIConfig.init(0, activity, authHelper).configAuthPage();
        authHelper.getLoginToken(activity, timeoutMs);
    }

    private void openSmsLogin(String ret) {
        Log.i(TAG, "one-key login: " + ret);
        authHelper.quitLoginPage();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
