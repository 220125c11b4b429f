/*
 * Shows a live ECG from a Bluetooth device whose name starts with "Fit". Raw sample frames from a
 * BleDeviceListener are fed into an ECGAi instance; the wave view draws the points it returns, and
 * a text view shows the heart rate it computes. The same listener's connect, disconnect and
 * battery events switch the header between online and lost states. ECGAi reports detected events
 * through ecgListener, which shows or hides a notice panel and passes notices on to an optional
 * EventNotice listener. View updates from callbacks are posted to the main looper so they run on
 * the UI thread.
 */
package com.privizo.ui.fragment.ecg;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ai.ecg.ECGAi;
import com.privizo.ai.ecg.EcgPoints;
import com.privizo.ai.ecg.EventInfo;
import com.privizo.ble.BleDevice;
import com.privizo.ble.BleManager;
import com.privizo.ui.activity.ScanDeviceActivity;
import com.privizo.ui.control.ECGWaveView;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.ToastUtils;
import com.umeng.BleDeviceListener;
import com.umeng.QrsResult;
import com.umeng.ByteContent;
import com.umeng.SampleFrame;
import com.umeng.EcgDetectListener;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 心电检测主界面
 * 显示实时心电波形
 *
 */
public class RealTimeEcgFragment extends BaseFragment {

    private static String TAG = "RealTimeEcgFragment";
    private ImageView bleIconView;
    private TextView bleNameView;
    private ImageView batteryView;
    private TextView heartRateView;
    private View noticeLayout;
    private TextView noticeText;
    private View rootView;
    private ECGWaveView waveView;
    private ImageView pulseIconView;
    /**
     * Last value from ecgAi.getHeartRate(), updated after each raw data frame; 0 is shown as "- -
     * " and is also what getHR returns before any frame arrives.
     */
    private int heartRate;
    /**
     * Set on connect, battery and data events from a "Fit" device and cleared when such a device
     * disconnects.
     */
    private BleDevice bleDevice;
    /**
     * Read only when ECGAi is built, so a change takes effect through initEcgAi, as in
     * enableHeartPaceOn.
     */
    private boolean heartPaceEnabled = false;
    private ECGAi ecgAi;
    private EventNotice eventNotice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ecg_realtime, container, false);

        bleIconView = (ImageView) rootView.findViewById(R.id.iv_ble_icon);
        bleNameView = (TextView) rootView.findViewById(R.id.tv_ble_name);
        batteryView = (ImageView) rootView.findViewById(R.id.iv_ble_power);
        heartRateView = (TextView) rootView.findViewById(R.id.tv_heart_rate);
        noticeLayout = rootView.findViewById(R.id.pl_notice);
        noticeText = (TextView) rootView.findViewById(R.id.tv_notice);
        waveView = (ECGWaveView) rootView.findViewById(R.id.wave_view);
        waveView.setBigGridColor(0xFFD8D8D8);
        waveView.setGridColor(0x55D8D8D8);
        waveView.setWaveColor(0xFF323232);
        noticeLayout.setVisibility(View.INVISIBLE);

        // The header starts in the lost state until a connect or battery event reports a device.
        showDeviceLost();
        rootView.findViewById(R.id.rl_switch_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getLifecycleActivity(), ScanDeviceActivity.class);
                RealTimeEcgFragment.this.startActivity(intent);
            }
        });

        initEcgAi();
        // The listener is added here and removed in onDestroy, so it stays active while the
        // fragment is paused or stopped.
        BleManager.getInstance().addListener(bleListener);
        return rootView;
    }

    private void initEcgAi() {
        // An existing analyser is released before it is replaced, and the new instance is given
        // ecgListener because it is built fresh.
        if (ecgAi != null)
            ecgAi.release();
        ECGAi.InitParam param = new ECGAi.InitParam();
        param.enableRespiration = heartPaceEnabled;
        param.threshold = 50;
        ecgAi = new ECGAi(param);
        ecgAi.addListener(this.ecgListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleManager.getInstance().removeListener(bleListener);
    }


    private void updateBatteryLevel(int batteryValue) {
        // With no device, or any connect state other than STATE_CONNECTED, the lost state is shown
        // and the battery icon is hidden.
        if (null == bleDevice || bleDevice.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            showDeviceLost();
            return;
        } //if

        // The level comes from bleDevice.getBattery(); onBatteryValue sets bleDevice to the
        // reporting device just before calling here.
        int value = bleDevice.getBattery();
        showDeviceOnline();

        // Integer division sorts the percentage into buckets: 85 gives 8 and power4, 35 gives 3
        // and power1, 100 gives 10 and power4, and -5 gives 0 and power0. Values from -10 to -19
        // give -1 and hide the icon. Values of 110 or more, or of -20 and below, match no case and
        // leave the icon unchanged.
        switch (value / 10) {
            case 10:
            case 9:
            case 8:
                batteryView.setBackgroundResource(R.mipmap.device_power4);
                break;
            case 7:
            case 6:
                batteryView.setBackgroundResource(R.mipmap.device_power3);
                break;
            case 5:
            case 4:
                batteryView.setBackgroundResource(R.mipmap.device_power2);
                break;
            case 3:
            case 2:
                batteryView.setBackgroundResource(R.mipmap.device_power1);
                break;
            case 1:
            case 0:
                batteryView.setBackgroundResource(R.mipmap.device_power0);
                break;
            case -1:
                batteryView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    private BleDeviceListener bleListener = new BleDeviceListener() {
        @Override
        public void onConnect(BleDevice device) {
            // Only devices whose names start with "Fit" are tracked; connect, disconnect, battery
            // and data events from other devices change nothing here.
            if (device.getName().startsWith("Fit")) {
                bleDevice = device;
                ToastUtils.show(getContext(), "设备蓝牙连接成功." + bleDevice.getName());
                showDeviceOnline();
            }
        }

        @Override
        public void onDisconnect(BleDevice device) {
            if (device.getName().startsWith("Fit")) {
                bleDevice = null;
                ToastUtils.show(getContext(), "设备蓝牙连接断开." + device.getName());
                showDeviceLost();
                // The notice panel is hidden as well, so a notice raised for this device does not
                // stay on screen after it disconnects.
                hideNotice();
            }
        }

        @Override
        public void onWriteSuccess(BleDevice device, String tag, byte[] data) {
            // not used
        }

        @Override
        public void onWriteFailed(BleDevice device, int type, String cause, byte[] src) {
            // not used
        }

        @Override
        public void onReadData(BleDevice device, byte[] data) {
            // not used
        }

        @Override
        public void onReadFailed(BleDevice device, int type, String description) {
            Log.e(TAG, "onReadFailed." + description);
        }

        @Override
        public void onBatteryValue(BleDevice device, int value) {
            if (device.getName().startsWith("Fit")) {
                //设备电量
                bleDevice = device;
                updateBatteryLevel(value);
            }
        }

        @Override
        public void onSyncOfflineDataBegin(BleDevice device, int type, int packageCount) {
            // not used
        }

        @Override
        public void onReadAiData(BleDevice device, int type, List aiData) {
            // not used
        }

        @Override
        public void onReadOriginalData(BleDevice device, int type, byte[] data) {
            if (!device.getName().startsWith("Fit")) {
                return;
            }

            bleDevice = device;

            SampleFrame frame = new SampleFrame(data, 1);
            boolean leadOff = false;

            // If the frame holds no block, leadOff stays false and no notice is raised. A lead-off
            // notice raised here is cleared only by a disconnect or an event-end callback.
            while (frame.hasRemaining(SampleFrame.SampleBlock.class)) {
                SampleFrame.SampleBlock sampleBlock = frame.decodeSamples();
                // Each decoded block goes through ecgAi first, and the wave view draws the points
                // ecgAi returns rather than the raw samples.
                EcgPoints points = ecgAi.addPoints(sampleBlock.packSignBits(), sampleBlock.flag, sampleBlock.values);
                SampleFrame.SampleBlock waveBlock = new SampleFrame.SampleBlock();
                waveBlock.flag = points.highFlag;
                waveBlock.values = points.values;
                waveBlock.signs = points.flags;
                // 以最后一个数据块的导联状态为准
                leadOff = waveBlock.signs[0] == 1;
                waveView.addData(waveBlock);
            }

            if (leadOff) {
                showNotice(1, "导联脱落");
            }


            // Heart rate is read once, after all blocks are fed, and then posted to the UI thread;
            // the runnable reads the field when it runs, so it shows the latest value at that
            // time.
            heartRate = ecgAi.getHeartRate();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    heartRateView.setText(heartRate == 0 ? "- - " : String.valueOf(heartRate));
                }
            });
        }

        @Override
        public void onSyncOfflineDataPack(BleDevice device, int packageCount, int sumPackageCount, byte[] data) {
            // not used
        }

        @Override
        public void onSyncOfflineDataEnd(BleDevice device, int packageCount) {
            // not used
        }

    };

    private EcgDetectListener ecgListener = new EcgDetectListener() {
        @Override
        public void onDetectEventEnd(EventInfo eventInfo) {
            hideNotice();
        }

        @Override
        public void onDetectQRS(QrsResult result) {
        }

        @Override
        public void onDetectEventBegin(EventInfo event) {
            // The event type serves both as the notice code and as the input to
            // getLostPatchMessage, which builds the text for the default locale.
            showNotice(event.type, ECGAi.getLostPatchMessage(event.type, Locale.getDefault()));
        }
    };

    /**
     * The panel update is posted to the main looper, but the EventNotice callback runs at once on
     * the calling thread; a Throwable from it is printed and does not stop the caller.
     */
    private void showNotice(final int code, final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                noticeText.setText(msg);
                noticeLayout.setVisibility(View.VISIBLE);
            }
        });
        // The field is copied to a local first, so a concurrent registerEventNoticeListener cannot
        // swap it between the null check and the call.
        EventNotice notice = eventNotice;
        if (notice != null) {
            try {
                notice.onNotice(code, msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The flag is set before initEcgAi so that the new analyser's InitParam picks it up.
     */
    public void enableHeartPaceOn() {
        heartPaceEnabled = true;
        initEcgAi();
    }
    /**
     * Only one listener is kept; a later call replaces the earlier one, and null removes it.
     */
    public void registerEventNoticeListener(EventNotice listener) {
        eventNotice = listener;
    }

    public int getHR() {
        return heartRate;
    }

    public interface EventNotice {
        void onNotice(int type, String msg);
    }

    private void showDeviceLost() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                bleIconView.setBackgroundResource(R.mipmap.bluetooth_offline);
                bleNameView.setText(R.string.txt_ble_device_lost);
                batteryView.setVisibility(View.GONE);
            }
        });
    }

    private void showDeviceOnline() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                bleIconView.setBackgroundResource(R.mipmap.bluetooth_online);
                if (bleDevice != null) {
                    bleNameView.setText(bleDevice.getSerialNumber());
                }
                batteryView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideNotice() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The panel is hidden 100 ms after the call, and the text is reset to a single space.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeLayout.setVisibility(View.INVISIBLE);
                noticeText.setText(" ");
            }
        }, 100);
    }

    /**
     * Plays a recorded ECG from the ecg_demo.dat asset into ecgAi on a new single-thread executor,
     * one block every 8 ms. Only ecgAi receives the blocks, so results show up through ecgListener
     * notices, not on the wave view.
     */
    private void startDemoPlayback() {
        try {
            AssetManager am = BaseApplication.instance().getAssets();
            InputStream input = am.open("ecg_demo.dat");
            byte[] buffer = ByteContent.readAll(input);
            final SampleFrame frame = new SampleFrame(buffer, 1);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The loop has no exit, so once started, playback runs for the life of the
                    // process. When no block remains, frame.reset() is called before the next read.
                    int i = 0;
                    while (true) {
                        if (!frame.hasRemaining(SampleFrame.SampleBlock.class)) {
                            frame.reset();
                        }
                        SampleFrame.SampleBlock block = frame.decodeSamples();
                        // The flag is forced true on every 125th block, starting with the first (i
                        // = 0, 125, 250, ...); other blocks keep the flag decoded from the file.
                        boolean flag = (i++ % 125) == 0;
                        if (flag) {
                            block.flag = true;
                        }
                        ecgAi.addPoints(block.packSignBits(), block.flag, block.values);

                        SystemClock.sleep(8);
                    } //while
                }
            });
        } catch (Exception e) {
            // Any failure to open or read the asset is printed, and playback does not start.
            e.printStackTrace();
        }
    }
}
