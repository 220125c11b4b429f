/*
 * Base for customizing the phone-number login page driven by PhoneNumberAuthHelper. init picks a
 * concrete subclass by type. Subclasses implement configAuthPage using the shared activity,
 * context and helper, plus the screen size in dp that updateScreenSize stores in mScreenWidthDp
 * and mScreenHeightDp. createSmsSwitchView builds a centered text link that a subclass can place
 * on the page.
 */
package com.caldato.ui.onelogin.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.caldato.ui.onelogin.uitls.AppUtils;

public abstract class BaseUIConfig {

    public Activity mActivity;
    public Context mContext;
    public PhoneNumberAuthHelper mAuthHelper;
    /**
     * Set only by updateScreenSize and zero until it runs.
     */
    public int mScreenWidthDp;
    public int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        // The application context is kept for unit conversions, while the activity is still needed
        // to create views and read the window's rotation.
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        switch (type) {
            // Type 0 is the only supported type; any other value returns null, so callers must
            // check the result.
            case 0:
                return new FullPortConfig(activity, authHelper);
            default:
                return null;
        }
    }

    public abstract void configAuthPage();

    public void onResume() {
    }


    protected View createSmsSwitchView(int smsOffset) {
        int height = AppUtils.dp2px(mActivity, 50);
        TextView textView = new TextView(mActivity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        // The top margin places the link smsOffset dp below the top of its RelativeLayout parent,
        // and the link is 50 dp tall and horizontally centered.
        layoutParams.setMargins(0, AppUtils.dp2px(mContext, smsOffset),0,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        textView.setText("切换到短信登录页面");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    // Derives the screen size in dp for the given (or requested) orientation
    protected void updateScreenSize(int screenOrientation) {
        int height = AppUtils.px2dp(mContext, AppUtils.getPhoneHeightPixels(mContext));
        int width = AppUtils.px2dp(mContext, AppUtils.getPhoneWidthPixels(mContext));

        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND defers to the orientation the activity itself requested.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = mActivity.getRequestedOrientation();
        }

        // An explicit orientation overrides the display's measured rotation: landscape values map
        // to ROTATION_90 and portrait values to ROTATION_180, and anything else keeps the measured
        // rotation.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            rotation = Surface.ROTATION_90;
        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            rotation = Surface.ROTATION_180;
        }
        // For sideways rotations the measured dp values are swapped. With width 360 and height
        // 640, landscape yields mScreenWidthDp 640 and mScreenHeightDp 360. ROTATION_180 falls
        // through into the ROTATION_0 branch, which assigns the same unswapped values.
        switch (rotation) {
            case Surface.ROTATION_90:
                mScreenWidthDp = height;
                mScreenHeightDp = width;
                break;
            case Surface.ROTATION_270:
                mScreenWidthDp = height;
                mScreenHeightDp = width;

                break;
            case Surface.ROTATION_180:
                mScreenWidthDp = width;
                mScreenHeightDp = height;
            case Surface.ROTATION_0:
            default:
                mScreenWidthDp = width;
                mScreenHeightDp = height;
                break;
        }
    }
}
