/*
 * Screen that sends a Wi-Fi SSID and password to devices over BLE. onCreate sets up the title bar,
 * finds the two input fields and routes the back icon and the confirm button to onClick. Confirm
 * goes through every device the BleManager holds and calls sendCommand on each one that is
 * connected, then shows a toast if none were connected.
 */
package com.privizo.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privizo.R;
import com.privizo.ble.BleDevice;
import com.privizo.ble.BleManager;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.ToastUtils;

import java.util.Collection;

/**
 * 配置网络界面
 */
public class SetWifiActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SetWifiActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private EditText ssidInput;
    private EditText passwordInput;
    private Button confirmButton;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText(R.string.title_activity_set_wifi);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon just closes this screen.
        if (id == R.id.iv_left) {
                finish();
        } else if (id == R.id.bt_ok) {
                // Sends the same SSID and password to every managed device that is connected, not
                // only one.
                Collection<BleDevice> devices = BleManager.getInstance().getDevices().values();
                boolean anyConnected = false;
                for (BleDevice device : devices) {
                    // 已连接
                    if (device.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        // anyConnected is set before the call, so a device whose sendCommand throws
                        // still counts and suppresses the toast below.
                        anyConnected = true;
                        try {
                            // The text of both fields is read again for each device, so all
                            // devices get whatever the fields contain at click time, including
                            // empty strings.
                            device.sendCommand(ssidInput.getText().toString(), passwordInput.getText().toString());
                        } catch (Exception e) {
                            // An exception from one device is logged, and the loop continues with
                            // the rest.
                            e.printStackTrace();
                        }
                    }
                }
                // Feedback is given only when nothing was sent, and a successful send shows no
                // message.
                if (!anyConnected) {
                    ToastUtils.show(this, "设备蓝牙没有成功连接.");
                    return;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_wifi);

        initViews();

        ssidInput = (EditText) findViewById(R.id.et_wifi_ssid);
        passwordInput = (EditText) findViewById(R.id.et_wifi_password);

        confirmButton = (Button) findViewById(R.id.bt_ok);
        // The input fields are assigned before the button becomes clickable, so onClick never sees
        // them unset.
        confirmButton.setOnClickListener(this);
    }
}
