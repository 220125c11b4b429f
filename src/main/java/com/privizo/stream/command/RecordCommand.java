/*
 * Raw-body command that only overrides its type, reporting TYPE_8 to Packet.
 */
package com.privizo.stream.command;

public class RecordCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_8;
    }
}
