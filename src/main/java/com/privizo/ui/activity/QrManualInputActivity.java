/*
 * Screen for typing a device serial number by hand instead of scanning a QR code. onCreate
 * inflates the layout, sets up the title bar through initViews, finds the input field and the
 * confirm button, and routes both clicks to onClick. The back icon returns to ScanQRStepActivity
 * and closes this screen. Confirm reads the field and either shows a toast when it is empty or
 * logs the entered value.
 */
package com.privizo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privizo.R;
import com.privizo.ui.control.BaseActivity;

public class QrManualInputActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = QrManualInputActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private TextView rightText;
    private EditText serialNumberInput;
    private Button confirmButton;
    private ImageView rightImage;

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText(R.string.btn_activate_service);
        backButton.setOnClickListener(this);
        if (rightImage != null) {
            rightImage.setVisibility(View.GONE);
        }
    }
    private void submitSerialNumber() {
        String serialNumber = serialNumberInput.getText().toString();
        if(TextUtils.isEmpty(serialNumber)){
            // An empty input only shows a toast using the btn_activate_service string and goes no
            // further.
            Toast.makeText(QrManualInputActivity.this, R.string.btn_activate_service, Toast.LENGTH_SHORT).show();
        }else {
            // A non-empty serial number is only written to the log here.
            Log.d(TAG, "输入的序列号："+serialNumber);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_left)
        {
               // Back opens the QR scan step again and then finishes, so this screen is not left
               // on the back stack.
               Intent scanIntent=new Intent(QrManualInputActivity.this,ScanQRStepActivity.class);
               startActivity(scanIntent);
               finish();
        }
        else if (id == R.id.bt_ok)
        {
                submitSerialNumber();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_manual_input);

        initViews();

        // The serial number is read from the view with id et_wifi_password.
        serialNumberInput = (EditText) findViewById(R.id.et_wifi_password);


        confirmButton = (Button) findViewById(R.id.bt_ok);
        // Assigned after initViews, so onClick can only reach submitSerialNumber once
        // serialNumberInput has been set.
        confirmButton.setOnClickListener(this);
    }
}
