/*
 * Raw-body command that only overrides its type, reporting TYPE_32 to Packet.
 */
package com.privizo.stream.command;

public class TimestampCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_32;
    }
}
