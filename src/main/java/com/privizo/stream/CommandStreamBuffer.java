/*
 * Sends each chunk cut by StreamBuffer to the stream client as an OffsetDataCommand numbered with
 * nextSeq.
 */
package com.privizo.stream;

import com.privizo.stream.command.OffsetDataCommand;

public class CommandStreamBuffer extends StreamBuffer {

    public CommandStreamBuffer(StreamClientApi client, int packetSizeBytes) {
        super(client, packetSizeBytes);
    }

    @Override
    public void onPacket(byte[] bytes) {

        // With no client the chunk is dropped and nextSeq does not advance.
        if (client != null) {
            OffsetDataCommand command = new OffsetDataCommand(this.nextSeq++, bytes, false);
            client.sendCommand(command);
        }
    }
}
