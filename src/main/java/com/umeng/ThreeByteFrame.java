/*
 * A three-byte frame of prefix, type and value; the prefix is always 0x00 and is not checked when
 * reading.
 */
package com.umeng;

public class ThreeByteFrame {

    private byte type;
    private byte value;


    public byte getType() {
        return type;
    }

    public byte getValue() {
        return value;
    }

    public ThreeByteFrame(byte type, byte value){
        this.type = type;
        this.value = value;
    }


    public byte getPrefix() {
        return 0x00;
    }

    /**
     * Takes type and value from bytes[1] and bytes[2]; any length other than three leaves both at
     * zero.
     */
    public ThreeByteFrame(byte[] bytes) {
        if (bytes.length != 3) {
            return;
        }
        this.type = bytes[1];
        this.value = bytes[2];
    }

    public byte[] toBytes() {
        return new byte[] { getPrefix(), getType(), getValue() };
    }


}
