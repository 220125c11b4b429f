// Stand-in for the "Fit…" ECG patch (BLE).
package com.privizo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a FitPatch ECG patch "Fit…" (test fixture). Frames both ways are 0xFF, payload
 * length, type, status, index, payload, byte sum, with the first 16 bytes AES-encrypted under the
 * all-zero key. Commands (type 0x10): 0x02 stops and 0x05 requests the live ECG, which then comes
 * as type 0x11 index 0x01 frames, status = packet number, 7 samples of a 125 Hz synthetic beat
 * train per frame (bit 7 of a sample = lead off, bit 6 = R peak, 12-bit value). Battery: reported
 * on subscribing and on a 0x20/0x09 query as 0x21/0x09. Firmware (type 0x30): an 8-byte header,
 * then 0x31 block requests, each answered with a 14-byte block; after the last one the device
 * checks the image's CRC16 against the header and answers 0xFFFF (done) or 0xFFFD (bad image).
 */
public final class FitPatch extends BlePeripheral {
    public static final int FS = 125;
    public final int bpm;
    public volatile int battery = 65;
    public volatile boolean leadOff;
    /** The firmware image as the device received it. */
    public final byte[] image = new byte[128000];
    private boolean streaming;
    private int sample, packet;
    private volatile int lose;
    private int blocks, checksum;

    public FitPatch(String mac, String serial, int bpm) {
        super(mac, "FitPatch-" + serial.substring(serial.length() - 4), serial);
        this.bpm = bpm;
        BluetoothGattService data = service("0000ecf0-0000-1000-8000-00805f9b34fb");
        characteristic(data, "0000ecf2-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        notifyChar = characteristic(data, "0000ecf1-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService oad = service("f000ffc0-0451-4000-b000-000000000000");
        characteristic(oad, "f000ffc1-0451-4000-b000-000000000000", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(oad, "f000ffc4-0451-4000-b000-000000000000", BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        byte[] adv = new byte[18];
        adv[0] = 0x01;                                   // hardware revision
        System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, adv, 6, 12);
        advertise(0x0EC0, adv);
    }

    /** The next packets are lost on the air. */
    public void lose(int packets) {
        lose = packets;
    }

    /** One synthetic ECG sample: P, QRS and T waves of a beat train at bpm. */
    public static int ecg(int n, int bpm) {
        double beat = 60.0 / bpm, t = (n / (double) FS) % beat;
        return (int) Math.round(90 * g(t, 0.16, 0.02) - 120 * g(t, 0.235, 0.008) + 1100 * g(t, 0.25, 0.01)
                - 200 * g(t, 0.27, 0.008) + 250 * g(t, 0.45, 0.04));
    }

    private static double g(double t, double mu, double sigma) {
        return Math.exp(-(t - mu) * (t - mu) / (2 * sigma * sigma));
    }

    /** Frame of 7 samples from sample n on, with packet number seq. */
    public static byte[] ecgFrame(int seq, int n, int bpm, boolean leadOff) {
        byte[] payload = new byte[14];
        for (int i = 0; i < 7; i++) {
            int v = ecg(n + i, bpm) & 0xFFF;
            boolean r = Math.abs((n + i) / (double) FS % (60.0 / bpm) - 0.25) <= 0.5 / FS;
            payload[2 * i] = (byte) ((v >> 8) | (leadOff ? 0x80 : 0) | (r ? 0x40 : 0));
            payload[2 * i + 1] = (byte) v;
        }
        return encrypt(frame(0x11, seq, 0x01, payload));
    }

    @Override
    protected void onSubscribed() {
        send(encrypt(frame(0x21, 0, 0x09, new byte[]{(byte) battery})));
    }

    @Override
    protected void onWrite(byte[] value) {
        byte[] f = crypt(Cipher.DECRYPT_MODE, value);
        int type = f[2], index = f[4];
        byte[] p = Arrays.copyOfRange(f, 5, 5 + f[1]);
        if (type == 0x10 && index == 0x02) {
            streaming = false;
        } else if (type == 0x10 && index == 0x05 && !streaming) {
            streaming = true;
            every(56, () -> {
                if (lose > 0) lose--;
                else send(ecgFrame(packet, sample, bpm, leadOff));
                packet = (packet + 1) & 0xFF;
                sample += 7;
                return streaming;
            });
        } else if (type == 0x20 && index == 0x09) {
            onSubscribed();
        } else if (type == 0x30 && p.length == 8) {
            checksum = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
            blocks = ((p[2] & 0xFF) | (p[3] & 0xFF) << 8) / 3;
            Arrays.fill(image, (byte) 0xFF);
            send(encrypt(frame(0x31, 0, 0x00, new byte[0])));
        } else if (type == 0x30 && p.length == 14) {
            int block = (p[0] & 0xFF) << 8 | (p[1] & 0xFF), next = block + 1;
            System.arraycopy(p, 2, image, block * 12, 12);
            if (next == blocks) next = crc(image, blocks * 12) == checksum ? 0xFFFF : 0xFFFD;
            send(encrypt(frame(0x31, 0, 0x01, new byte[]{(byte) (next >> 8), (byte) next})));
        }
    }

    /** CRC16 (polynomial 0x1021, bits shifted in, then two zero bytes) of image[4..length). */
    public static int crc(byte[] image, int length) {
        int c = 0;
        for (int k = 4; k < length + 2; k++) {
            int b = k < length ? image[k] : 0;
            for (int i = 7; i >= 0; i--) {
                boolean msb = (c & 0x8000) != 0;
                c = (c << 1 | (b >> i) & 1) & 0xFFFF;
                if (msb) c ^= 0x1021;
            }
        }
        return c;
    }

    /** Intel HEX: 16-byte data records from address 0x0100 on, then the end record. */
    public static byte[] hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int at = 0; at < data.length; at += 16) {
            byte[] rec = new byte[4 + Math.min(16, data.length - at)];
            rec[0] = (byte) (rec.length - 4);
            rec[1] = (byte) ((0x100 + at) >> 8);
            rec[2] = (byte) (0x100 + at);
            System.arraycopy(data, at, rec, 4, rec.length - 4);
            int sum = 0;
            out.append(':');
            for (byte b : rec) {
                out.append(String.format("%02X", b & 0xFF));
                sum += b;
            }
            out.append(String.format("%02X\r\n", -sum & 0xFF));
        }
        return out.append(":00000001FF\r\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] frame(int type, int status, int index, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFF;
        f[1] = (byte) payload.length;
        f[2] = (byte) type;
        f[3] = (byte) status;
        f[4] = (byte) index;
        System.arraycopy(payload, 0, f, 5, payload.length);
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }

    static byte[] encrypt(byte[] frame) {
        return crypt(Cipher.ENCRYPT_MODE, frame);
    }

    /** AES-ECB with the all-zero key on the first 16 bytes (shorter frames are zero-padded to 16). */
    private static byte[] crypt(int mode, byte[] data) {
        byte[] out = Arrays.copyOf(data, Math.max(16, data.length));
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(mode, new SecretKeySpec(new byte[16], "AES"));
            System.arraycopy(aes.doFinal(out, 0, 16), 0, out, 0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
