/*
 * Shows live heart rate, breath rate, device status and Wi-Fi AP state from a Bluetooth sleep
 * device, and can record raw samples to a file. A BleDeviceListener is registered with BleManager
 * in onCreateView and removed in onDestroyView. Its connection, battery and data callbacks ignore
 * devices whose names start with neither "SLP" nor "LZ-OTA", and they keep a matching device in
 * bleDevice. AI feature packets drive the rate texts and notices, connection events switch the
 * header between online and offline, and battery events request another reading while connected.
 * Long-pressing the Bluetooth icon starts real-time data on the device and opens a new raw-data
 * file, after which each raw packet is appended to it as text.
 */
package com.privizo.ui.fragment.slp;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ble.BleDevice;
import com.privizo.ble.BleManager;
import com.privizo.ui.activity.ScanDeviceActivity;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.ui.fragment.ecg.RealTimeEcgFragment;
import com.privizo.utils.ByteReader;
import com.privizo.utils.ToastUtils;
import com.umeng.BleDeviceListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RealTimeSlpFragment extends BaseFragment {
    private static String TAG = "RealTimeSlpFragment";

    private View rootView;
    private ImageView bleIcon;
    private TextView bleName;
    private ImageView wifiApIcon;

    private TextView heartRateText;
    private TextView breathRateText;

    /**
     * Last heart rate from an AI packet, stored even when it is outside the display range; getHR
     * returns it.
     */
    private int hr;             // 心率
    private int dataIndex;

    private View noticeView;
    private TextView noticeText;


    private BleDevice bleDevice;
    /**
     * Optional receiver of status notices; set through registerEventNoticeListener and called from
     * notifyEvent.
     */
    private RealTimeEcgFragment.EventNotice eventNotice;

    /**
     * Null until the Bluetooth icon is long-pressed; while set, raw packets are written to it.
     */
    private FileOutputStream rawDataStream;


    /**
     * The read-failure, write and offline-sync callbacks below do not check the device name; the
     * others act only for the two name prefixes.
     */
    private BleDeviceListener bleListener = new BleDeviceListener() {

        // 1、收到电池电量消息
        @Override
        public void onBatteryValue(BleDevice bleDevice, int energy) {
            if (bleDevice.getName().startsWith("LZ-OTA") ||
                    bleDevice.getName().startsWith("SLP")) {
                RealTimeSlpFragment.this.bleDevice = bleDevice;
                handleBattery(energy);
            }
        }

        // 2、设备已连接
        @Override
        public void onConnect(BleDevice bleDevice) {
            if (bleDevice.getName().startsWith("LZ-OTA") ||
                    bleDevice.getName().startsWith("SLP")) {
                RealTimeSlpFragment.this.bleDevice = bleDevice;
                ToastUtils.show(getContext(), "设备蓝牙连接成功." + RealTimeSlpFragment.this.bleDevice.getName());
                showOnlineState();
            }
        }

        // 3、设备未连接
        @Override
        public void onDisconnect(BleDevice bleDevice) {
            if (bleDevice.getName().startsWith("LZ-OTA") ||
                    bleDevice.getName().startsWith("SLP")) {
                // Clearing the device makes the long press do nothing until a matching event
                // stores a device again.
                RealTimeSlpFragment.this.bleDevice = null;
                ToastUtils.show(getContext(), "设备蓝牙连接断开." + bleDevice.getName());
                showOfflineState();
                hideNotice();
            }
        }

        @Override
        public void onReadFailed(BleDevice bleDevice, int errorCode, String msg) {
            Log.e(TAG, "onReadFailed." + msg);
        }


        @Override
        public void onWriteFailed(BleDevice bleDevice, int errorCode, String msg, byte[] writeData) {
        }

        @Override
        public void onWriteSuccess(BleDevice bleDevice, String caption, final byte[] data) {
        }

        @Override
        public void onReadOriginalData(BleDevice bleDevice, int type, byte[] data) {
            if (!bleDevice.getName().startsWith("SLP") &&
                    !bleDevice.getName().startsWith("LZ-OTA")) {
                return;
            }
            if (rawDataStream != null) {
                try {
                    // Each packet is read as four consecutive shorts through ByteReader, and each
                    // value is written as decimal text on its own line, so a packet adds four
                    // lines. An IOException from writing is only logged, and the rest of that
                    // packet is skipped.
                    ByteReader reader = new ByteReader(data);
                    for (int i = 0; i < 4; i++) {
                        int number = reader.readShort();
                        String line = number + "\n";
                        rawDataStream.write(line.getBytes());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 7、实时AI特征数据
        @Override
        public void onReadAiData(BleDevice bleDevice, int type, List aiData) {
            if (!bleDevice.getName().startsWith("SLP") &&
                    !bleDevice.getName().startsWith("LZ-OTA")) {
                return;
            }

            // Receiving AI data counts as being connected, so the header goes online even without
            // a connect event.
            showOnlineState();
            RealTimeSlpFragment.this.bleDevice = bleDevice;

            // Slots read from the list are: 0 heart rate, 1 breath rate, 2 status, 3 index, 4
            // Wi-Fi AP state and 5 cloud. The (int) cast unboxes each element as an Integer, so
            // the list must hold at least six Integer values.
            hr = (int) aiData.get(0);
            int br = (int) aiData.get(1);
            int status = (int) aiData.get(2);        // 状态
            int index = (int) aiData.get(3);
            int wifiApState = (int) aiData.get(4);     // WIFI AP状态
            int cloud = (int) aiData.get(5);

            // Heart rate is shown only inside the open range, that is 31 through 124; a value of
            // 30 or 125 shows "--".
            if (hr > 30 && hr < 125) {
                heartRateText.setText(String.format(Locale.CHINA, "%d", hr));
            } else {
                heartRateText.setText("--");
            }

            // Breath rate likewise shows only 6 through 34, and "--" otherwise.
            if (br > 5 && br < 35) {
                breathRateText.setText(String.format(Locale.CHINA, "%d", br));
            } else {
                breathRateText.setText("--");
            }

            // The status checks run after the range checks and override them. Statuses 61, 0 and
            // 110 blank both rates and raise a notice: body movement or interference, out of bed,
            // and the text "110". Any other status sends an empty notice, which hides the banner.
            if (status == 61) {
                heartRateText.setText("--");
                breathRateText.setText("--");
                notifyEvent(status, "体动或干扰");
            } else if (status == 0) {
                heartRateText.setText("--");
                breathRateText.setText("--");
                notifyEvent(status, "离床状态");
            } else if (status == 110) {
                heartRateText.setText("--");
                breathRateText.setText("--");
                notifyEvent(status, "110");
            } else {
                notifyEvent(status, "");
            }

            // Only the value 1 shows the AP icon as on; every other value shows it as off.
            if (wifiApState == 1) {
                wifiApIcon.setBackgroundResource(R.mipmap.wifi_ap_on);
            } else {
                wifiApIcon.setBackgroundResource(R.mipmap.wifi_ap_off);
            }
        }

        @Override
        public void onReadData(BleDevice bleDevice, byte[] data) {
            if (!bleDevice.getName().startsWith("SLP") &&
                    !bleDevice.getName().startsWith("LZ-OTA")) {
                return;
            }
            // Plain data packets only refresh the stored device; their content is not displayed.
            RealTimeSlpFragment.this.bleDevice = bleDevice;
        }


        @Override
        public void onSyncOfflineDataBegin(BleDevice bleDevice, int type, int count) {
        }

        @Override
        public void onSyncOfflineDataPack(BleDevice bleDevice, int percent, int indexOfArray, byte[] data) {
        }

        @Override
        public void onSyncOfflineDataEnd(BleDevice bleDevice, int dataType) {
        }
    };

    /**
     * Updates the banner on the main looper, then calls eventNotice on the caller's thread. Any
     * exception from the listener is caught and logged, so it does not escape the device callback.
     */
    private void notifyEvent(int code, String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                noticeText.setText(msg);
                // A message of one character or less hides the banner; this includes the empty
                // message sent for ordinary statuses. "110", with three characters, shows it.
                if (msg.length() > 1) {
                    noticeView.setVisibility(View.VISIBLE);
                } else {
                    noticeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        if (eventNotice != null) {
            try {
                eventNotice.onNotice(code, msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted with a 100 ms delay, so it runs after banner updates already posted to the main
     * looper, and the banner ends up hidden after a disconnect.
     */
    private void hideNotice() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeView.setVisibility(View.INVISIBLE);
                noticeText.setText("");
            }
        }, 100);
    }


    /**
     * Creates the PlusSlp directory under the external storage root if needed and opens a new file
     * named plus_slp_ plus a second-resolution timestamp and .dat. Two files opened within the
     * same second get the same name, and opening it again truncates it.
     */
    private FileOutputStream createRawDataFile() throws FileNotFoundException {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath() +
                File.separator + "PlusSlp");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "plus_slp_" +
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA)
                        .format(new Date()) + ".dat";
        File file = new File(appDir, fileName);
        if (!file.exists()) {
            try {
                // A failure here is only logged; the FileOutputStream constructor below still
                // tries to create the file and throws FileNotFoundException if it cannot.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new FileOutputStream(file);
    }

    private void handleBattery(int energy) {
        // Online is shown only for a stored device whose state is STATE_CONNECTED, and only then is
        // another battery reading requested; otherwise offline is shown.
        if (bleDevice != null && bleDevice.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            bleDevice.requestBattery();
            showOnlineState();
        } else {
            showOfflineState();
        }
    }

    private void showOfflineState() {
        // Both header updates post to the main looper, so the view changes run on the main thread
        // whatever thread the device callback arrives on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bleIcon.setBackgroundResource(R.mipmap.bluetooth_offline);
                bleName.setText(R.string.txt_ble_device_lost);
                wifiApIcon.setVisibility(View.GONE);
            }
        });
    }

    private void showOnlineState() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bleIcon.setBackgroundResource(R.mipmap.bluetooth_online);
                // The name is replaced only when a device is stored; otherwise the previous text
                // stays.
                if (bleDevice != null) {
                    bleName.setText(bleDevice.getName());
                }
                wifiApIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the raw last heart rate, not the displayed one, and 0 before any AI packet arrives.
     */
    public int getHR() {
        return hr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slp_realtime, container, false);

        bleIcon = rootView.findViewById(R.id.iv_ble_icon);
        bleName = rootView.findViewById(R.id.tv_ble_name);
        wifiApIcon = rootView.findViewById(R.id.iv_wifi_ap);


        heartRateText = rootView.findViewById(R.id.tv_heart_rate);
        breathRateText = rootView.findViewById(R.id.tv_b_rate);

        noticeView = rootView.findViewById(R.id.pl_notice);
        noticeText = rootView.findViewById(R.id.tv_notice);
        noticeView.setVisibility(View.INVISIBLE);

        showOfflineState();    // default DEVICE is LOST

        // 扫描设备
        rootView.findViewById(R.id.rl_switch_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getLifecycleActivity(), ScanDeviceActivity.class);
                // Passes "SLP" to the scan screen as the device-name prefix extra.
                intent.putExtra(ScanDeviceActivity.KEY_BLE_PREFIX, "SLP");
                startActivity(intent);
            }
        });

        bleIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only when a device is stored. It starts real-time data on the device,
                // closes any previous raw file and opens a fresh one, so each long press starts a
                // new recording file.
                if (RealTimeSlpFragment.this.bleDevice != null) {
                    RealTimeSlpFragment.this.bleDevice.startRealTimeData();
                    if (rawDataStream != null) {
                        try {
                            rawDataStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtils.show(BaseApplication.instance().getApplicationContext(),
                            "To Enable RT ORG Data.");

                    Log.i(TAG, "Enable RT ORG Data.");
                    try {
                        rawDataStream = createRawDataFile();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        // This registration pairs with the removal in onDestroyView; the listener touches this
        // fragment's views, so it must not stay registered once they are gone.
        BleManager.getInstance().addListener(bleListener);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BleManager.getInstance().removeListener(bleListener);
    }

    /**
     * Replaces any earlier listener. The argument type is the ECG fragment's EventNotice, not the
     * interface declared below.
     */
    public void registerEventNoticeListener(RealTimeEcgFragment.EventNotice listener) {
        this.eventNotice = listener;
    }

    /**
     * Declares the same onNotice shape as the listener type stored in eventNotice.
     */
    public interface EventNotice {
        void onNotice(int code, String notice);
    }

}
