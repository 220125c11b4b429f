package com.privizo.stream;

import com.privizo.stream.command.OffsetDataCommand;

/**
 * Same as CommandStreamBuffer. nextSeq advances only when a client is set.
 */
public class LegacyStreamBuffer extends StreamBuffer {
    public LegacyStreamBuffer(StreamClientApi client, int packetSizeBytes) {
        super(client, packetSizeBytes);
    }

    @Override
    void onPacket(byte[] bytes) {
        if (client != null) {
            OffsetDataCommand offsetData = new OffsetDataCommand(nextSeq++, bytes, false);
            client.sendCommand(offsetData);
        }
    }
}
