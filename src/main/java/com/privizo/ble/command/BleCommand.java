/*
 * Base for commands that report a type byte, encode themselves to bytes and parse bytes back. It
 * also stores a code and a length byte through setters, and only the code can be read back.
 */
package com.privizo.ble.command;

public abstract class BleCommand {
    static final byte TYPE_1 = 1;
    static final byte TYPE_2 = 2;
    static final byte TYPE_3 = 3;
    static final byte TYPE_4 = 4;
    static final byte TYPE_5 = 5;
    static final byte TYPE_7 = 7;
    static final byte TYPE_8 = 8;
    private byte code;
    private byte length;

    public byte getCode() {
        return this.code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public abstract byte[] encode();

    public abstract void parse(byte[] data);

    public abstract byte getType();
}
