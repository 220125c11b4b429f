package com.privizo.stream.command;

/**
 * The server's receipt of an OffsetDataCommand. Body: the chunk number (48 bits).
 */
public class OffsetAckCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_6;
    }
}
