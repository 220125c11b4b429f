/*
 * Converts int, long and short values to byte arrays in big-endian order, most significant byte
 * first, by shifting each byte down and masking it to eight bits.
 */
package com.umeng;

/**
 * 大端模式编码类
 *  高字节存放于内存低地址，
 * 低字节存放于内存高地址。
 */
public final class BigEndianEncoder {

    /**
     * For 0x12345678 the result is {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        long temp = value & 0xffffffffL;
        src[0] = (byte) ((temp >> 24) & 0xFF);
        src[1] = (byte) ((temp >> 16) & 0xFF);
        src[2] = (byte) ((temp >> 8) & 0xFF);
        src[3] = (byte) (temp & 0xFF);
        return src;
    }


    public static byte[] longToBytes(long value) {
        byte[] src = new byte[8];
        long v = value;
        src[0] = (byte) ((v >> 56) & 0xFF);
        src[1] = (byte) ((v >> 48) & 0xFF);
        src[2] = (byte) ((v >> 40) & 0xFF);
        src[3] = (byte) ((v >> 32) & 0xFF);
        src[4] = (byte) ((v >> 24) & 0xFF);
        src[5] = (byte) ((v >> 16) & 0xFF);
        src[6] = (byte) ((v >> 8) & 0xFF);
        src[7] = (byte) (v & 0xFF);
        return src;
    }

    /**
     * Masking with 0xffff yields the 16-bit pattern, so (short) -2 gives {0xFF, 0xFE}.
     */
    public static byte[] shortToBytes(short value) {
        byte[] src = new byte[2];
        int temp = value & 0xffff;
        src[0] = (byte) ((temp >> 8) & 0xFF);
        src[1] = (byte) (temp & 0xFF);
        return src;
    }
}
