// Stand-in for the "LZ-OTA…" sleep pad (BLE).
package com.privizo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for an "LZ-OTA …" sleep pad (test fixture), service fff0 (write fff1, notify fff2).
 * Frames are 0xCD, cmd, a 16-bit sequence number, body. It sends its analysis every second
 * (cmd 0x0F: hr, br). The app's mode frame (0xCD, 17, ...) switches the raw signal on (cmd 0x13:
 * 4 pairs of little-endian shorts, the signal and its breathing band, 50 Hz), 0xCD, 18 off.
 */
public final class LzOtaPad extends BlePeripheral {
    public final int hr, br;
    private boolean raw;
    private short seq;
    private int sample;

    public LzOtaPad(String mac, String serial, int hr, int br) {
        super(mac, "LZ-OTA " + serial, serial);
        this.hr = hr;
        this.br = br;
        BluetoothGattService s = service("0000fff0-0000-1000-8000-00805f9b34fb");
        characteristic(s, "0000fff1-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        notifyChar = characteristic(s, "0000fff2-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        advertise(0x5032, new byte[]{1, 0});
    }

    @Override
    protected void onSubscribed() {
        every(1000, () -> {
            send(ByteBuffer.allocate(6).put((byte) 0xCD).put((byte) 0x0F).putShort(seq++).put((byte) hr).put((byte) br).array());
            return true;
        });
    }

    @Override
    protected void onWrite(byte[] v) {
        if (v[0] != (byte) 0xCD) return;
        if (v[1] == 17 && !raw) every(80, () -> {
            ByteBuffer b = ByteBuffer.allocate(20).put((byte) 0xCD).put((byte) 0x13).putShort(seq++).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 4; i++, sample++) {
                b.putShort((short) SleepPad.signal(sample, hr, br)).putShort((short) (400 * Math.sin(2 * Math.PI * br / 60 * sample / SleepPad.FS)));
            }
            send(b.array());
            return raw;
        });
        raw = v[1] == 17 || raw && v[1] != 18;
    }
}
