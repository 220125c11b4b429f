package com.privizo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privizo.R;
import com.privizo.ui.control.BaseActivity;

/**
 * The step before activating the service: the device's serial number is typed by hand on
 * QrManualInputActivity (no QR scanner is part of the app).
 */
public class ScanQRStepActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_step);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        findViewById(R.id.bt_ok).setOnClickListener(v -> {
            startActivity(new Intent(this, QrManualInputActivity.class));
            finish();
        });
    }
}
