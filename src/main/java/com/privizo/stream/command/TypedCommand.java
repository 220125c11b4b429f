package com.privizo.stream.command;

/**
 * A packet in the typed form (lead byte 0x04), as Packet.parse reads it; the body is the payload.
 */
public class TypedCommand extends RawCommand {
    public final Long commandType;
    public final byte marker;
    public final long timestamp;

    public TypedCommand(Long commandType, byte marker, long timestamp, byte[] body) {
        this.commandType = commandType;
        this.marker = marker;
        this.timestamp = timestamp;
        this.payload = body;
    }

    @Override
    public byte getCommandType() {
        return TYPE_4;
    }
}
