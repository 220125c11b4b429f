/*
 * Contract for Bluetooth LE management as implemented by BleManager: checking and disabling the
 * adapter, scanning with a name filter and a timeout, registering device listeners, and looking up
 * devices by MAC address.
 */
package com.privizo.ble;

import android.bluetooth.BluetoothAdapter;

import com.umeng.BleDeviceListener;
import com.umeng.BleScanCallback;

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

    void removeListener(BleDeviceListener listener);

    BleDevice getDevice(String mac);

    boolean disableBluetooth();

    /**
     * The timeout is in milliseconds, and the callback receives both the scan results and the end
     * of the scan.
     */
    void startScan(String targetName,
                   final BleScanCallback callback, int timeoutInMilliSeconds);

    void addListener(BleDeviceListener listener);

    BluetoothAdapter getBluetoothAdapter();
}
