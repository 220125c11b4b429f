/*
 * Single-method strategy that derives an int from a BleDevice.
 */
package com.umeng;

import com.privizo.ble.BleDevice;

public interface ValueSource {
    int getValue(BleDevice bleDevice);
}
