/*
 * Displays a privacy policy web page in a WebView that is built at runtime instead of being
 * declared in the layout. onCreate inflates the layout and then calls setUpWebView, which finds
 * the container, adds the new WebView to it and loads one of two fixed URLs. onDestroy undoes this
 * by detaching the WebView from the container and then destroying it.
 */
package com.privizo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.privizo.R;
import com.umeng.SystemInfo;

/**
 * Shows the web privacy policy page, picking the Chinese or English page by the SystemInfo.isChineseLocale() result.
 */
public class PrivacyPolicyActivity extends Activity {
    private static final String TAG = "PrivacyPolicyActivity";
    private static final String LOCALE_ZH_CN = "zh-CN";
    // 隐私协议
    public static final String APP_PRIVACY_EN = "http://app.sample-clinic.example/privacy_policy.html";
    public static final String APP_PRIVACY_ZH = "http://app.sample-clinic.example/privacy_policy_zh.html";

    private FrameLayout webViewContainer;
    private WebView webView;

    private void setUpWebView() {
        webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // 在运行时动态创建 WebView 并加入布局
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing the
        // URL to an outside browser app.
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);

        // When SystemInfo.isChineseLocale() returns true the Chinese page loads, otherwise the English one.
        if(SystemInfo.isChineseLocale()) {
            webView.loadUrl(APP_PRIVACY_ZH);
        }else{
            webView.loadUrl(APP_PRIVACY_EN);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Must run after setContentView, because setUpWebView looks up the container in this
        // layout.
        setUpWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView before destroying it, so the container never holds a destroyed
        // view.
        webViewContainer.removeAllViews();
        webView.destroy();
    }
}
