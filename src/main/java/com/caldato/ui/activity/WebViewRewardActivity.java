package com.caldato.ui.activity;

import com.privizo.ui.activity.WebViewActivity;

/**
 * The trend page (extras "URL", "title"), shown as a WebViewActivity.
 */
public class WebViewRewardActivity extends WebViewActivity {
}
