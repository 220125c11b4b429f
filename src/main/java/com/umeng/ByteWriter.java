package com.umeng;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian writer, the counterpart of com.privizo.utils.ByteReader: what is written here reads
 * back with the ByteReader method of the same type.
 */
public class ByteWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeByte(byte value) {
        out.write(value);
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public void writeShort(short value) {
        writeBytes(BigEndianEncoder.shortToBytes(value));
    }

    public void writeInt(int value) {
        writeBytes(BigEndianEncoder.intToBytes(value));
    }

    /**
     * The low 48 bits, six bytes, as ByteReader.readInt48 reads them.
     */
    public void writeInt48(long value) {
        byte[] bytes = BigEndianEncoder.longToBytes(value);
        out.write(bytes, 2, 6);
    }

    /**
     * An int length, then the bytes in the platform default charset, as ByteReader.readString
     * reads them.
     */
    public void writeString(String value) {
        byte[] bytes = value.getBytes();
        writeInt(bytes.length);
        writeBytes(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
