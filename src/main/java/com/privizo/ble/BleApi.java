package com.privizo.ble;

import android.bluetooth.BluetoothAdapter;

import com.umeng.c0;
import com.umeng.d0;

import java.util.List;
import java.util.Map;

/**
 * The interface of {@link BleManager}
 * Bluetooth management interface
 */
interface BleApi {
    List<String> getTargetNames();

    boolean isBluetoothEnabled();

    Map<String, BleDevice> getDevices();

    void stopScan();

    void addTargetName(String targetName);

    void removeListener(c0 listener);

    BleDevice getDevice(String mac);

    boolean disableBluetooth();

    /**
     * In BleManager, targetName is a name-prefix filter, and the scan stops and ends after
     * timeoutInMilliSeconds.
     */
    void startScan(String targetName,
                   final d0 callback, int timeoutInMilliSeconds);

    void addListener(c0 listener);

    BluetoothAdapter getBluetoothAdapter();
}
