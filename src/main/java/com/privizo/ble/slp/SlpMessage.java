package com.privizo.ble.slp;

import com.umeng.BigEndianEncoder;

import java.util.zip.CRC32;

public class SlpMessage {
    public static final byte FRAME_START = (byte) -51;
    public static final byte MSG_BULK = 20;
    public static final byte MSG_ENABLE = 11;
    public static final byte MSG_MODE_OFF = 18;
    public static final byte MSG_MODE_ON = 17;
    public static final byte MSG_QUERY = 14;
    public static final byte MSG_TIME = 10;
    static final byte MSG_TYPE_16 = 16;
    public static final byte MSG_TYPE_19 = 19;
    public static final byte MSG_TYPE_15 = 15;
    public static final byte MSG_VALUE_A = 12;
    public static final byte MSG_VALUE_B = 13;

    // Frame: start byte, message type, 2-byte payload length, payload, 4-byte CRC32 over all preceding bytes.
    private static byte[] buildFrame(byte b, byte[] bArr) {
        short s;
        CRC32 crc32 = new CRC32();
        if (bArr == null) {
            s = 0;
        } else {
            s = (short) bArr.length;
        }
        // Eight bytes of overhead surround the body. For example, a 4-byte int payload gives a
        // 12-byte frame.
        int i = s + 8;
        byte[] bArr2 = new byte[i];
        bArr2[0] = FRAME_START;
        bArr2[1] = b;
        byte[] shortToBytes = BigEndianEncoder.shortToBytes(s);
        System.arraycopy(shortToBytes, 0, bArr2, 2, 2);
        // A null payload gives an empty body, so buildQuery produces an 8-byte frame.
        if (s > 0) {
            System.arraycopy(bArr, 0, bArr2, 4, s);
        }
        crc32.update(bArr2, 0, i - 4);
        // The cast keeps the low 32 bits of the CRC, which fill the last four bytes.
        byte[] intToBytes = BigEndianEncoder.intToBytes((int) (crc32.getValue() & (-1)));
        System.arraycopy(intToBytes, 0, bArr2, i - 4, intToBytes.length);
        return bArr2;
    }

    public static byte[] buildQuery() {
        return buildFrame((byte) 14, null);
    }

    public static byte[] buildValueB(int i) {
        return buildFrame((byte) 13, BigEndianEncoder.intToBytes(i));
    }

    public static byte[] buildValueA(int i) {
        return buildFrame((byte) 12, BigEndianEncoder.intToBytes(i));
    }

    /**
     * The body is 9 bytes: the first int at offset 0, the second at offset 4, and the byte at
     * offset 8.
     */
    public static byte[] buildBulk(int i, int i2, byte b) {
        byte[] bArr = new byte[9];
        byte[] intToBytes = BigEndianEncoder.intToBytes(i);
        byte[] intToBytes2 = BigEndianEncoder.intToBytes(i2);
        System.arraycopy(intToBytes, 0, bArr, 0, intToBytes.length);
        System.arraycopy(intToBytes2, 0, bArr, 4, intToBytes2.length);
        bArr[8] = b;
        return buildFrame(MSG_BULK, bArr);
    }

    /**
     * On and off share one payload layout and differ only in message type.
     */
    public static byte[] buildMode(boolean z, int i) {
        if (z) {
            return buildFrame((byte) 17, BigEndianEncoder.intToBytes(i));
        }
        return buildFrame((byte) 18, BigEndianEncoder.intToBytes(i));
    }

    /**
     * The body is a single byte: 1 to enable, 0 to disable.
     */
    public static byte[] buildEnable(boolean z) {
        if (z) {
            return buildFrame((byte) 11, new byte[]{1});
        }
        return buildFrame((byte) 11, new byte[]{0});
    }

    /**
     * The body is 12 bytes. The int goes at offset 0 and longToBytes output at offset 4, which has
     * to be 8 bytes long to fit.
     */
    public static byte[] buildTime(int i, long j) {
        byte[] bArr = new byte[12];
        byte[] intToBytes = BigEndianEncoder.intToBytes(i);
        byte[] longToBytes = BigEndianEncoder.longToBytes(j);
        System.arraycopy(intToBytes, 0, bArr, 0, intToBytes.length);
        System.arraycopy(longToBytes, 0, bArr, 4, longToBytes.length);
        return buildFrame((byte) 10, bArr);
    }
}
