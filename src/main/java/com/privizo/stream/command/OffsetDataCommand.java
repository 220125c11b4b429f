package com.privizo.stream.command;

import com.umeng.ByteWriter;

/**
 * A numbered chunk of stream data. Body: the chunk number (48 bits), then the data.
 */
public class OffsetDataCommand extends RawCommand {

    public OffsetDataCommand() {
    }

    /**
     * @param request sent as a request, which the server answers with a ResponseCommand
     */
    public OffsetDataCommand(long offset, byte[] data, boolean request) {
        this.isRequest = request;
        ByteWriter writer = new ByteWriter();
        writer.writeInt48(offset);
        writer.writeBytes(data);
        this.payload = writer.toByteArray();
    }

    @Override
    public byte getCommandType() {
        return TYPE_5;
    }
}
