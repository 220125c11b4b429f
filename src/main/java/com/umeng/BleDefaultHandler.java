/*
 * Value source that ignores the device and always yields 0.
 */
package com.umeng;

import com.privizo.ble.BleDevice;

public final class BleDefaultHandler implements ValueSource {
	public BleDefaultHandler() {
		super();
	}

	@Override
	public int getValue(BleDevice device) {
		return 0;
	}
}
