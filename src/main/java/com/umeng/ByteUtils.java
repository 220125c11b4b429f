/*
 * Static helpers for packing and unpacking bytes: boolean and bit access on one byte, reading
 * shorts, ints and longs from an array at an offset in either byte order, and writing ints, longs
 * and shorts to new arrays. Every read first checks that enough bytes remain after the offset and
 * returns zero rather than throwing when they don't, so a zero result can also mean short input.
 */
package com.umeng;

public final class ByteUtils {
    /**
     * Only exactly 0x01 counts as true; 0x02 or 0xFF give false.
     */
    public static boolean toBoolean(byte b) {
        return b == 0x01;
    }

    public static byte fromBoolean(boolean b) {
        return (byte) (b ? 0x01 : 0x00);
    }

    /**
     * Returns bit index (0 is least significant) as 0 or 1; e.g. getBit(0x05, 2) is 1.
     */
    public static byte getBit(byte b, int index) {
        return (byte)((b >> index) & 0x01);
    }

    /**
     * Prints bits 7 down to 0, so 0x05 gives "00000101"; the leading empty string forces string
     * concatenation instead of numeric addition.
     */
    public static String toBinaryString(byte b) {
        return "" + getBit(b, 7) + getBit(b, 6) + getBit(b, 5) + getBit(b, 4)
                + getBit(b, 3) + getBit(b, 2) + getBit(b, 1) + getBit(b, 0);
    }

    /**
     * Masks off sign extension, so (byte) 0xFF becomes 255 rather than -1.
     */
    public static short toUnsignedShort(byte b) {
        return (short) (b & 0xff);
    }

    public static int readIntBigEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 4) {
            return 0;
        }
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | ((bytes[offset + 3] & 0xFF));
    }

    public static int readIntLittleEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 4) {
            return 0;
        }
        // Least significant byte comes first, so {0x78, 0x56, 0x34, 0x12} yields 0x12345678; each
        // byte is masked after shifting to drop sign-extended bits.
        return (bytes[offset] & 0x000000FF) | ((bytes[offset + 1] << 8) & 0x0000FF00)
                | ((bytes[offset + 2] << 16) & 0x00FF0000) | ((bytes[offset + 3] << 24) & 0xFF000000);
    }

    public static long readLongBigEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 8) {
            return 0L;
        }
        return ((long) (bytes[offset] & 0xFF) << 56) | ((long) (bytes[offset + 1] & 0xFF) << 48)
                | ((long) (bytes[offset + 2] & 0xFF) << 40) | ((long) (bytes[offset + 3] & 0xFF) << 32)
                | ((long) (bytes[offset + 4] & 0xFF) << 24) | ((long) (bytes[offset + 5] & 0xFF) << 16)
                | ((long) (bytes[offset + 6] & 0xFF) << 8) | ((long) (bytes[offset + 7] & 0xFF));
    }

    public static short readShortBigEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 2) {
            return 0;
        }
        return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }

    public static short readShortLittleEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 2) {
            return 0;
        }
        // The result is cast back to short, so {0xFE, 0xFF} becomes -2.
        return (short) ((bytes[offset] & 0x000000FF) | ((bytes[offset + 1] << 8) & 0x0000FF00));
    }

    /**
     * Unlike readShortBigEndian this keeps the value in an int, so {0xFF, 0xFE} gives 65534
     * instead of -2.
     */
    public static int readUnsignedShortBigEndian(byte[] bytes, int offset) {
        if (bytes.length < offset + 2) {
            return 0;
        }
        return ((bytes[offset] & 0x00FF)) << 8 | (bytes[offset + 1] & 0x00FF);
    }

    public static byte[] intToBytesBigEndian(int n) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((n >> 24) & 0xff);
        bytes[1] = (byte) ((n >> 16) & 0xff);
        bytes[2] = (byte) ((n >> 8) & 0xff);
        bytes[3] = (byte) (n & 0xff);
        return bytes;
    }

    /**
     * Same bytes as intToBytesBigEndian in reverse order: 0x12345678 becomes {0x78, 0x56, 0x34,
     * 0x12}.
     */
    public static byte[] intToBytesLittleEndian(int n) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((n >> 24) & 0xff);
        bytes[2] = (byte) ((n >> 16) & 0xff);
        bytes[1] = (byte) ((n >> 8) & 0xff);
        bytes[0] = (byte) (n & 0xff);
        return bytes;
    }

    public static byte[] longToBytesBigEndian(long n) {
        byte[] b = new byte[8];
        b[0] = (byte) (n >> 56 & 0xff);
        b[1] = (byte) (n >> 48 & 0xff);
        b[2] = (byte) (n >> 40 & 0xff);
        b[3] = (byte) (n >> 32 & 0xff);
        b[4] = (byte) (n >> 24 & 0xff);
        b[5] = (byte) (n >> 16 & 0xff);
        b[6] = (byte) (n >> 8 & 0xff);
        b[7] = (byte) (n & 0xff);
        return b;
    }

    public static byte[] shortToBytesBigEndian(short n) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((n >> 8) & 0xff);
        bytes[1] = (byte) (n & 0xff);
        return bytes;
    }
}
