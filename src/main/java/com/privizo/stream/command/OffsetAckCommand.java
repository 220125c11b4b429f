package com.privizo.stream.command;

import com.privizo.utils.ByteReader;

/**
 * The server's receipt of an OffsetDataCommand. Body: the chunk number (48 bits).
 */
public class OffsetAckCommand extends RawCommand {
    private long offset;

    @Override
    protected void readBody(ByteReader reader) {
        offset = reader.readInt48();
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public byte getCommandType() {
        return TYPE_6;
    }
}
