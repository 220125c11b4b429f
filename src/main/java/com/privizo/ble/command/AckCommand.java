package com.privizo.ble.command;

import com.umeng.ThreeByteFrame;

/**
 * An ack has no body. encode returns an empty array, and parse ignores its input.
 */
public class AckCommand extends BleCommand {

    public class AckFrame extends ThreeByteFrame {
        public AckFrame(byte[] bArr) {
            super(bArr);
        }
    }

    @Override // com.privizo.ble.command.BleCommand
    public void parse(byte[] bArr) {
    }

    @Override // com.privizo.ble.command.BleCommand
    public byte getType() {
        // This is the same value as TYPE_2.
        return (byte) 2;
    }

    @Override // com.privizo.ble.command.BleCommand
    public byte[] encode() {
        return new byte[0];
    }
}
