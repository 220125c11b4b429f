package com.umeng;

/**
 * Progress of a firmware upload to a BLE device (BleDevice.updateFirmware).
 */
public interface FirmwareUpdateCallback {
    /**
     * @param code the device's failure code, e.g. 0xFFFD or 0xFFFE from a FitPatch
     */
    void onFail(int code);

    void onSuccess();

    /**
     * @param percent 0..100
     */
    void onUpdating(int percent);
}
