/*
 * Keeps the app's BLE devices connected from one background thread launched by start. Every
 * interval milliseconds, 3000 by default, the loop runs pollDevices, which seeds BleManager from
 * the saved devices when it holds none, reconnects devices left disconnected and reads RSSI from
 * connected ones.
 */
package com.privizo.ble;

import android.bluetooth.BluetoothProfile;
import android.os.DeadObjectException;
import android.os.SystemClock;

import com.privizo.ui.fragment.SyncDataFragment;
import com.privizo.utils.AppPrefs;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行后台设备连接
 */
public final class BleBackgroundTask {
    private static final String TAG = "BleDeviceBGTask";
    private static BleBackgroundTask instance;

    private SyncDataFragment syncFragment;
    private int interval = 3000;

    private BleBackgroundTask() {
    }

    /**
     * With no devices in the manager, connects every saved device by MAC, then reconnects
     * disconnected devices and probes connected ones.
     */
    private void pollDevices() {
        if (BleManager.getInstance().devices.size() == 0) {
            Collection<AppPrefs.DeviceInfo> sources = AppPrefs.getDeviceMap().values();
            Iterator<AppPrefs.DeviceInfo> it = sources.iterator();

            while (it.hasNext()) {
                AppPrefs.DeviceInfo info = it.next();

                BleManager.getInstance().connectDevice(info.mac);
            }
        }

        Collection<BleDevice> sources = BleManager.getInstance().devices.values();
        Iterator<BleDevice> it = sources.iterator();

        while (it.hasNext()) {
            BleDevice device = it.next();

            if (((device.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) &&
                    (System.currentTimeMillis() - device.getConnectTime() > 3000 * 2))) {
                device.connect();
            }

            if (device.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                device.release();

                try {
                    device.getGatt().readRemoteRssi();
                } catch (Exception e) {
                    // Only a DeadObjectException from the GATT call triggers a reconnect; other
                    // exceptions are dropped and the device is tried again next pass.
                    if (e instanceof DeadObjectException) {
                        device.connect();
                    }
                }
            }
        }
    }

    private void startLoop() {
        ExecutorService exec = Executors.newSingleThreadExecutor();

        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                while (true) {
                    try {
                        long begin = System.currentTimeMillis();
                        pollDevices();

                        // Sleeps for the rest of the interval: a 200 ms poll with interval 3000
                        // sleeps 2800 ms, and a poll longer than the interval starts the next one
                        // at once.
                        long delta = getInterval() - (System.currentTimeMillis() - begin);

                        if (delta > 0) {
                            SystemClock.sleep(delta);
                        }
                    } catch (Throwable err) {
                        // Catching Throwable keeps the loop running after any failure in a pass;
                        // the thread never exits.
                        err.printStackTrace();
                    }
                }
            }
        });
    }

    public static void start(SyncDataFragment f) {
        // Only the first call creates the instance and the loop; later calls keep the first
        // fragment and ignore f.
        if (instance == null) {
            instance = new BleBackgroundTask();
            instance.syncFragment = f;

            instance.startLoop();
        }
    }

    int getInterval() {
        return interval;
    }

    void setInterval(int interval) {
        this.interval = interval;
    }
}
