/*
 * Wraps one timestamp as a TYPE_4 command. parse fills it from data with ByteReader.readInt48, and
 * encode writes it back with ByteWriter.writeInt48.
 */
package com.privizo.ble.command;

import com.privizo.utils.ByteReader;
import com.umeng.ByteWriter;
import com.umeng.ThreeByteFrame;

public class TimestampCommand extends BleCommand {
    /**
     * Holds 0 until parse or setTimestamp sets it; encode writes whatever value is current at the
     * time of the call.
     */
    private long timestamp;

    @Override
    public void parse(byte[] data) {
        this.timestamp = new ByteReader(data).readInt48();
    }

    @Override
    public byte[] encode() {
        // encode and parse have to agree on the layout, so whatever writeInt48 writes must be
        // readable by readInt48.
        ByteWriter byteWriter = new ByteWriter();
        byteWriter.writeInt48(this.timestamp);
        return byteWriter.toByteArray();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public byte getType() {
        return TYPE_4;
    }

    public class TimestampFrame extends ThreeByteFrame {
        public TimestampFrame(byte[] data) {
            super(data);
        }
    }
}
