package com.privizo.stream.command;

import com.privizo.utils.ByteReader;
import com.umeng.ByteWriter;

/**
 * A numbered chunk of stream data. Body: the chunk number (48 bits), then the data.
 */
public class OffsetDataCommand extends RawCommand {
    private long offset;
    private byte[] data;

    public OffsetDataCommand() {
    }

    /**
     * @param request sent as a request, which the server answers with a ResponseCommand
     */
    public OffsetDataCommand(long offset, byte[] data, boolean request) {
        this.offset = offset;
        this.data = data;
        this.isRequest = request;
        ByteWriter writer = new ByteWriter();
        writer.writeInt48(offset);
        writer.writeBytes(data);
        this.payload = writer.toByteArray();
    }

    @Override
    protected void readBody(ByteReader reader) {
        offset = reader.readInt48();
        data = reader.readBytes(reader.getPosition(), reader.length() - reader.getPosition());
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte getCommandType() {
        return TYPE_5;
    }
}
