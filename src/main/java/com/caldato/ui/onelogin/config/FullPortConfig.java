/*
 * Sets up the carrier auth page for portrait and registers a clickable view on it that leaves for
 * LoginActivity.
 */
package com.caldato.ui.onelogin.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.caldato.ui.activity.LoginActivity;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Full-screen portrait auth page: the carrier's page with a link to the SMS login page below its
 * middle.
 */
public class FullPortConfig extends BaseUIConfig {

    public FullPortConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Refreshes the screen size for portrait first, because mScreenHeightDp below is read from
        // it.
        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Half the height puts the link mid-screen, e.g. an 800 dp tall screen gives 400.
        View switchView = createSmsSwitchView(mScreenHeightDp / 2);
        switchView.setOnClickListener(v -> {
            // The auth page is closed before LoginActivity starts.
            mAuthHelper.quitLoginPage();
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        });
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(switchView)
                .build());
    }
}
