/*
 * Reads big-endian values, plus one little-endian short, from a byte array through one cursor that
 * all the read methods share. Most reads take bytes at the cursor and move it forward by the width
 * read, so calls must follow the layout of the data. reset rewinds the cursor to the start.
 */
package com.privizo.utils;

import com.umeng.ByteUtils;

public class ByteReader {

    protected final byte[] data;
    /**
     * Index of the next byte to read. It starts at 0, only grows, and goes back to 0 only through
     * reset.
     */
    protected int position = 0;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public int length() {
        return this.data.length;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Checks whether a value of the given boxed type still fits before the end: 2 bytes for Short,
     * 4 for Integer, 8 for Long and 1 for any other class. With 10 bytes and the cursor at 8,
     * Short gives true and Integer gives false.
     */
    public boolean hasRemaining(Class type) {
        if (type.equals(Short.class)) {
            return position <= data.length - 2;
        }

        if (type.equals(Integer.class)) {
            return position <= data.length - 4;
        }

        if (type.equals(Long.class)) {
            return position <= data.length - 8;
        }

        return position <= data.length - 1;
    }

    public byte readByte() {
        return data[position++];
    }

    /**
     * Copies length bytes starting at startPosition, which need not equal the cursor, then
     * advances the cursor by length.
     */
    public byte[] readBytes(int startPosition, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, startPosition, bytes, 0, length);
        this.position += length;
        return bytes;
    }

    public int readInt() {
        int v = ByteUtils.readIntBigEndian(data, position);
        this.position += 4;
        return v;
    }

    public int readInt24() {
        // Assembles three bytes, most significant first. Each byte is masked with 0xFF so a
        // negative byte adds no sign bits; bytes 01 02 03 give 0x010203.
        int v = (((0xFF & data[position]) << 16) | ((0xFF & data[position + 1]) << 8) | (0xFF & data[position + 2]));
        this.position += 3;
        return v;
    }

    public long readLong() {
        long v = ByteUtils.readLongBigEndian(data, position);
        this.position += 8;
        return v;
    }

    public long readInt48() {
        // Returns 0 without moving the cursor when fewer than 6 bytes remain.
        if(data.length<position+6) return 0;
        long v = (((long) (0xFF & data[position])) << 40) | (((long) (0xFF & data[position + 1])) << 32) | (((long) (0xFF & data[position + 2])) << 24) | (((long) (0xFF & data[position + 3])) << 16) | (((long) (0xFF & data[position + 4])) << 8) | (0xFF & data[position + 5]);
        this.position += 6;
        return v;
    }

    public short readShort() {
        short v = ByteUtils.readShortBigEndian(data, position);
        this.position += 2;
        return v;
    }

    public short readShortLE() {
        if(data.length<position+2) return 0;
        // The second byte is the high one, so bytes 34 12 give 0x1234. Like readInt48, it returns
        // 0 and leaves the cursor in place when fewer than 2 bytes remain.
        short v = (short) (((0xFF & data[position + 1]) << 8) | (0xFF & data[position]));
        this.position += 2;
        return v;
    }

    public String readString() {
        // A 4-byte big-endian length comes before the text bytes, which are decoded with the
        // platform default charset.
        int length = readInt();
        byte[] bytes=new byte[length];
        System.arraycopy(data,position,bytes,0,length);
        position+=length;
        return new String(bytes);
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public int readUnsignedShort() {
        int v = ByteUtils.readUnsignedShortBigEndian(data, position);
        this.position += 2;
        return v;
    }

    public void reset() {
        this.position = 0;
    }
}
