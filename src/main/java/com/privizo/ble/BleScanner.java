/*
 * Tracks BLE devices seen by scans, keyed by address, and drops those that fail a type query.
 * startPeriodicCleanup runs a thread that every 5 s starts a 5000 ms scan, whose results add
 * unseen addresses, then queries each entry not already being queried whose lastUpdate is over an
 * hour old; a getDeviceType result of -1 removes the entry.
 */
package com.privizo.ble;

import android.os.SystemClock;

import com.privizo.BaseApplication;
import com.umeng.BleScanCallback;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BleScanner {
    private final Map<String, ScannedDevice> devices = new ConcurrentHashMap<>();

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanResult(List<BleDevice> results) {
            Iterator<BleDevice> iterator = results.iterator();

            while (iterator.hasNext()) {
                BleDevice device = iterator.next();
                ScannedDevice scannedDevice = devices.get(device.getAddress());

                // Only new addresses are stored; a device seen again keeps its entry and its
                // lastUpdate.
                if (scannedDevice == null) {
                  scannedDevice =  new ScannedDevice(device);
                    devices.put(scannedDevice.device.getAddress(), scannedDevice);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onScanEnd() {

        }
    };

    private void queryDevice(ScannedDevice result) {
        // Set before the task runs, so the next check skips this entry while the query is in
        // flight; if getDeviceType throws, connecting stays true and the entry is never queried
        // again.
        result.connecting = true;
        result.lastUpdate = System.currentTimeMillis();
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int ret = result.device.getDeviceType();

                    result.connecting = false;

                    if (ret == -1) {
                        synchronized (devices) {
                            devices.remove(result.device.getAddress());
                        }
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        });
        // shutdown lets the queued task finish and then ends the thread.
        executor.shutdown();
    }

    private void checkStaleDevices() {
        BaseApplication.instance().getBleManagement().startScan(null, scanCallback, 5000);

        long now = System.currentTimeMillis();

        for (Map.Entry<String, ScannedDevice> entry : devices.entrySet()) {
            ScannedDevice scannedDevice = entry.getValue();

            long diff = now - scannedDevice.lastUpdate;

            // A new entry's lastUpdate is 0, so now - 0 passes the 3,600,000 ms test and it is
            // queried on the first check after it appears.
            if (!scannedDevice.connecting && diff > 3600000) {
                queryDevice(entry.getValue());
            }
        }
    }

    public Map<String, ScannedDevice> getDevices() {
        return devices;
    }

    public void startPeriodicCleanup() {
        // Each call starts another thread that runs forever, logging exceptions and carrying on.
        ExecutorService exec = Executors.newSingleThreadExecutor();

        exec.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        checkStaleDevices();
                        SystemClock.sleep(5000);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public class ScannedDevice {
        public BleDevice device;
        private long createdAt = System.currentTimeMillis();
        public boolean connecting;
        private long lastUpdate;

        public long getLastUpdate() {
            return lastUpdate;
        }

        private ScannedDevice(BleDevice device) {
            this.device = device;
        }
    }
}
