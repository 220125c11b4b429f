/*
 * Shows a web page in a WebView with a cancel button. onCreate inflates setting_fankui, reads the
 * logged-in user from AppPrefs and calls init. init finds the WebView, turns on JavaScript and DOM
 * storage, and hands off to initWebSettings, which sets further options, picks a cache mode,
 * issues a POST and installs a client that opens links inside the same WebView. The cancel button
 * and the hardware back key both step back through WebView history first, and only close the
 * activity once no history is left.
 */
package com.caldato.ui.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privizo.R;
import com.privizo.model.UserInfo;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.AppPrefs;
import com.umeng.NetworkState;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView cancelButton;
    private WebView webView;
    private UserInfo userInfo;
    private int mode = 0;

    @SuppressLint("JavascriptInterface")
    private void init() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        initWebSettings();
        // The WebView id comes from com.privizo.R and this id comes from the app's R, so the
        // setting_fankui layout must contain both views.
        this.cancelButton = (ImageView) findViewById(com.raldabex.afibcheck.R.id.feedback_cancel_btn);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Applies display, zoom, storage and cache settings, then sends the POST, and only after that
     * installs the WebViewClient.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 是否可以打开窗口 如果是true 该应用可以使用windowopen等方法打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);


        // DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 设置使用宽视口
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom works through the built-in controls, while setDisplayZoomControls(false)
        // hides the on-screen zoom buttons.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        // When NetworkState.isAvailable() is true, normal cache rules apply. Otherwise cached content is used even if
        // it has expired, and the network is used only on a cache miss.
        if (NetworkState.isAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        String data = "postData";
        webView.postUrl("", data.getBytes()); // 请求网络数据
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // On API 21 and above the target address is read from request.getUrl(). Both
                // branches load the target into this same WebView and then return whatever the
                // default implementation returns.
                if (Build.VERSION.SDK_INT >= 21) {

                    webView.loadUrl(
                            request.getUrl().toString());
                } else {
                    webView.loadUrl(
                            request.toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled, and any other view id falls through with no effect.
        switch (v.getId()) {
            case com.raldabex.afibcheck.R.id.feedback_cancel_btn:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.raldabex.afibcheck.R.layout.setting_fankui);
        userInfo = AppPrefs.getLoginUser();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy and the field is set to null, so no code
        // may use webView after this point.
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true is returned) only when there is page history. Otherwise
        // the default handling runs and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
