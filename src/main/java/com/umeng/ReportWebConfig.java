package com.umeng;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

/**
 * The app's default AndServer configuration: the web site of the report pages in assets/html
 * (afib_report_<language tag>.html), served from the root of the in-app server.
 */
public class ReportWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new AssetsWebsite(context, "/html"));
    }
}
