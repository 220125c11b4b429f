/*
 * Callbacks through which a BLE device layer reports connection changes, read data and read
 * failures, write success or failure, battery level and offline-data sync, each naming the device
 * concerned. Sync is reported through begin, pack and end callbacks carrying the data type, with
 * size on begin and bytes on each pack.
 */
package com.umeng;

import java.util.List;

public interface BleDeviceListener {
    void onConnect(com.privizo.ble.BleDevice device);
    void onDisconnect(com.privizo.ble.BleDevice device);
    void onReadFailed(com.privizo.ble.BleDevice device, int failedCode, String errorMessage);
    void onReadData(com.privizo.ble.BleDevice device, byte[] data);
    void onReadAiData(com.privizo.ble.BleDevice device, int type, List data);
    void onReadOriginalData(com.privizo.ble.BleDevice device, int type, byte[] data);
    void onWriteSuccess(com.privizo.ble.BleDevice device, String type, byte[] data);
    void onWriteFailed(com.privizo.ble.BleDevice device, int failedCode, String errorMessage, byte[] data);
    void onBatteryValue(com.privizo.ble.BleDevice device, int power);
    void onSyncOfflineDataBegin(com.privizo.ble.BleDevice device, int dataType, int dataSize);
    void onSyncOfflineDataEnd(com.privizo.ble.BleDevice device, int dataType);
    void onSyncOfflineDataPack(com.privizo.ble.BleDevice device, int dataType, int dataSize, byte[] data);
}
