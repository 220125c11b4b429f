package com.umeng;

import com.privizo.ble.BleDevice;

import java.util.List;

/**
 * Callback of BleManager.startScan. onScanResult gets the whole list found so far on every
 * advert, onScanEnd comes once when the scan time is over.
 */
public interface BleScanCallback {
    void onScanResult(List<BleDevice> devices);

    void onScanFailed(int errorCode);

    void onScanEnd();
}
