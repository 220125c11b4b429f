/*
 * Raw-body command that only overrides its type, reporting TYPE_2 to Packet.
 */
package com.privizo.stream.command;

public class IndexCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_2;
    }
}
