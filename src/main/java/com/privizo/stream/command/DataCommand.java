/*
 * Raw-body command that only overrides its type, reporting TYPE_1 to Packet.
 */
package com.privizo.stream.command;

public class DataCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_1;
    }
}
