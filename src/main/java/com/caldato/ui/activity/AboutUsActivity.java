/*
 * Shows the about page with a back button and the installed version name, which it reads from the
 * package manager.
 */
package com.caldato.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.privizo.ui.control.BaseActivity;
import com.raldabex.afibcheck.R;

/**
 * About page: the app's name (from the layout) and its version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        try {
            // E.g. versionName "1.2.0" is shown as "V1.2.0"; if the lookup throws, tv_version
            // keeps the layout's own text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
