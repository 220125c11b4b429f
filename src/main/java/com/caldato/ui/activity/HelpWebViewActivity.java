/*
 * Reuses WebViewActivity's screen as it is, except that after the parent's onCreate has set up the
 * layout, the share-report button is hidden.
 */
package com.caldato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privizo.ui.activity.WebViewActivity;
import com.raldabex.afibcheck.R;

public class HelpWebViewActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = (Button) findViewById(R.id.btn_share_report);
		button.setVisibility(View.GONE);

	}
}
