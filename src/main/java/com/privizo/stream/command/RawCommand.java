package com.privizo.stream.command;

import com.privizo.stream.Packet;
import com.privizo.utils.ByteReader;

/**
 * A command whose body is kept as it came, in the payload. The commands with no body layout of
 * their own extend it and give only their command type.
 */
public class RawCommand extends Packet {

    @Override
    protected void readBody(ByteReader reader) {
        payload = reader.readBytes(reader.getPosition(), reader.length() - reader.getPosition());
    }

    @Override
    public ResponseCommand execute(String username, Packet command) {
        return null;
    }

    @Override
    public byte getCommandType() {
        return TYPE_17;
    }
}
