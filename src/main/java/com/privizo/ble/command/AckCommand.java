/*
 * A TYPE_2 command with no body: parse ignores its input and encode returns an empty byte array.
 */
package com.privizo.ble.command;

import com.umeng.ThreeByteFrame;

public class AckCommand extends BleCommand {

    public class AckFrame extends ThreeByteFrame {
        public AckFrame(byte[] data) {
            super(data);
        }
    }

    @Override
    public void parse(byte[] data) {
    }

    @Override
    public byte getType() {
        return TYPE_2;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }
}
