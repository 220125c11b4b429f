/*
 * Stream packet of type 7 carrying real-time SLP info, read from a packet body or built from an
 * info object, written as header then info bytes; executing it yields no response.
 */
package com.umeng;

import com.privizo.model.SlpRealTimeInfo;
import com.privizo.stream.Packet;
import com.privizo.stream.command.ResponseCommand;
import com.privizo.utils.ByteReader;

public final class SlpRealTimeCommand extends Packet {

    /**
     * Packet.parse builds every command with the no-arg constructor, then readBody.
     */
    public SlpRealTimeCommand() {
    }

    public SlpRealTimeCommand(SlpRealTimeInfo realTimeInfo) {
        this.realTimeInfo = realTimeInfo;
    }

    private SlpRealTimeInfo realTimeInfo;

    @Override
    public byte getCommandType() {
        return 7;
    }

    @Override
    public void readBody(ByteReader reader) {
        // The info is built from the reader, so it must be called before toBytes when the no-arg
        // constructor was used.
        realTimeInfo = new SlpRealTimeInfo(reader);
    }

    @Override
    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writeHeader(writer);
        writer.writeBytes(realTimeInfo.toBytes());
        return writer.toByteArray();
    }

    @Override
    public ResponseCommand execute(String clientIp, Packet packet) {
        // No response command is produced for this packet.
        return null;
    }
}
