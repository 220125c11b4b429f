/*
 * Shows a web page in a WebView, with JavaScript, DOM storage, zoom gestures and wide-viewport
 * layout turned on. The cache mode is chosen from network availability when the activity is
 * created. Both the on-screen back icon and the hardware back key step back through WebView
 * history before the activity closes.
 */
package com.caldato.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.privizo.ui.control.BaseActivity;
import com.raldabex.afibcheck.R;
import com.umeng.NetworkState;

public class ShopActivity extends BaseActivity {

    public static final String TAG = "ShopActivity";
    private WebView webView;
    private ImageView backButton;

    /**
     * 配置WebView属性
     */
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled through the built-in controls, while the on-screen zoom buttons
        // are hidden.
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // When NetworkState.isAvailable() is false, cached pages are used even if stale, and the network is used only
        // on a cache miss.
        if (NetworkState.isAvailable())
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The WebView must be found before configureWebSettings runs, because that method reads
        // its settings.
        webView = (WebView) findViewById(R.id.wv);
        backButton = (ImageView) findViewById(R.id.back);
        initExtras();
        configureWebSettings();
        // Like onKeyDown, this goes back one page while WebView history exists and closes the
        // screen only at the first page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果webview点击返回能够返回上一个界面，则返回上一个页面
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ShopActivity.this.finish();
                }
            }
        });
    }

    private void initExtras(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass call and the field is cleared. Any
        // callback that reaches webView after this point would hit null.
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while history exists; every other key event
        // goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
