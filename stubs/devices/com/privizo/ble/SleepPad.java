// Stand-in for the "SLP…" sleep pad (BLE).
package com.privizo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an "SLP…" sleep pad (test fixture), service fff0: the app writes 20-byte frames
 * 01 cmd args to fff1, the pad notifies on fff2 with frames prefix, packet id, cmd, body. On
 * subscribing it first syncs the night it stored offline (cmd 10 begin, cmd 11 packets of 16
 * bytes, the last with prefix 0xFF), then sends its analysis every second (cmd 9: hr, br, status,
 * recording, index, six reserved bytes, flags bit 7 = on a Wi-Fi AP, bit 6 = cloud). Status: 1 in
 * bed, 0 out of bed, 61 moving. 01 0E / 01 0F switch the raw signal (cmd 16, 4 samples and 4
 * breathing-band values as big-endian shorts, 50 Hz) on and off. 01 12 ssid, 01 13 password,
 * 01 14 join: the pad joins the network if it is in range with that password (cmd 20: 1 joined,
 * 2 failed).
 */
public final class SleepPad extends BlePeripheral {
    public static final int FS = 50;
    public volatile int hr, br;
    public volatile boolean inBed = true, moving;
    /** Wi-Fi networks in range: ssid to password. */
    public final Map<String, String> networks = new HashMap<>();
    public volatile String joined;
    /** 16-byte records stored offline, synced on the next connection. */
    public final List<byte[]> offline = new ArrayList<>();
    public int offlineStart;
    private String ssid, password;
    private boolean raw;
    private int packet, index, sample;

    public SleepPad(String mac, String serial, int hr, int br) {
        super(mac, "SLP-" + serial.substring(serial.length() - 4), serial);
        this.hr = hr;
        this.br = br;
        BluetoothGattService s = service("0000fff0-0000-1000-8000-00805f9b34fb");
        characteristic(s, "0000fff1-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        notifyChar = characteristic(s, "0000fff2-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        advertise(0x5031, serial.getBytes(StandardCharsets.US_ASCII));
    }

    /** The night's records: for each 5 minutes hr, br, event per minute, then a zero. */
    public void storeNight(int start, int minutes) {
        offlineStart = start;
        for (int m = 0; m < minutes; m += 5) {
            byte[] r = new byte[16];
            for (int i = 0; i < 5; i++) {
                r[3 * i] = (byte) (hr - 4 + (m + i) % 9);
                r[3 * i + 1] = (byte) br;
            }
            offline.add(r);
        }
    }

    /** One sample of the pad's signal: breathing plus a heartbeat pulse. */
    public static int signal(int n, int hr, int br) {
        double t = n / (double) FS, beat = t % (60.0 / hr);
        return (int) Math.round(400 * Math.sin(2 * Math.PI * br / 60 * t) + 150 * Math.exp(-(beat - 0.1) * (beat - 0.1) / 0.0008));
    }

    @Override
    protected void onSubscribed() {
        if (!offline.isEmpty()) {
            send(ByteBuffer.allocate(11).put(new byte[]{0, 0, 10}).putInt(offlineStart).putInt(offline.size() * 16).array());
            for (int i = 0; i < offline.size(); i++) send(frame(0, i, 11, offline.get(i)));
            send(frame(0xFF, offline.size(), 11, new byte[16]));
            offline.clear();
        }
        every(1000, () -> {
            int status = moving ? 61 : inBed ? 1 : 0;
            ByteBuffer ai = ByteBuffer.allocate(15).put((byte) (inBed ? hr : 0)).put((byte) (inBed ? br : 0))
                    .put((byte) status).put((byte) 1).putInt(index++).put(new byte[6])
                    .put((byte) ((joined != null ? 0xC0 : 0) | index & 0x0F));
            send(frame(0, packet++, 9, ai.array()));
            return true;
        });
    }

    @Override
    protected void onWrite(byte[] v) {
        String text = new String(v, 2, v.length - 2, StandardCharsets.UTF_8).trim();
        switch (v[1]) {
            case 0x0E:
                send(frame(0, 0, 14, new byte[]{1}));
                if (!raw) every(80, () -> {
                    ByteBuffer b = ByteBuffer.allocate(17);
                    for (int i = 0; i < 4; i++) {
                        b.putShort(2 * i, (short) signal(sample + i, hr, br));
                        b.putShort(8 + 2 * i, (short) (400 * Math.sin(2 * Math.PI * br / 60 * (sample + i) / FS)));
                    }
                    sample += 4;
                    send(frame(0, packet++, 16, b.array()));
                    return raw;
                });
                raw = true;
                break;
            case 0x0F:
                raw = false;
                send(frame(0, 0, 15, new byte[]{1}));
                break;
            case 0x12:
                ssid = text;
                send(frame(0, 0, 18, new byte[]{1}));
                break;
            case 0x13:
                password = text;
                send(frame(0, 0, 19, new byte[]{1}));
                break;
            case 0x14:
                boolean ok = password != null && password.equals(networks.get(ssid));
                joined = ok ? ssid : null;
                send(frame(0, 0, 20, new byte[]{(byte) (ok ? 1 : 2)}));
                break;
            default:
        }
    }

    private static byte[] frame(int prefix, int id, int cmd, byte[] body) {
        return ByteBuffer.allocate(body.length + 3).put((byte) prefix).put((byte) id).put((byte) cmd).put(body).array();
    }
}
