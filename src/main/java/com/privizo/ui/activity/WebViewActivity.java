/*
 * Loads the address from the intent into a WebView with JavaScript and DOM storage on, under a
 * title bar whose back button closes the screen and whose share button sends the title and address
 * through a chooser. Subclasses get the WebView, address and title as protected fields.
 */
package com.privizo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privizo.R;
import com.privizo.ui.control.BaseActivity;

/**
 * Shows the page given by the extra "URL" under the extra "title" (help pages, the AFib report
 * served by the app's own HTTP server). The share button sends the title and address as text.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    protected WebView webView;
    protected String url;
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share_report).setOnClickListener(this);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A WebViewClient keeps clicked links loading inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_share_report) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            // The shared text is the title, a line break, then the address.
            send.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
            startActivity(Intent.createChooser(send, title));
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
