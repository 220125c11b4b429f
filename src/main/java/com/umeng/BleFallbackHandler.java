/*
 * Value source whose getValue ignores the given device and returns 0.
 */
package com.umeng;

import com.privizo.ble.BleDevice;

public final class BleFallbackHandler implements ValueSource {
	public BleFallbackHandler() {
		super();
	}

	@Override
	public int getValue(BleDevice device) {
		return 0;
	}
}
