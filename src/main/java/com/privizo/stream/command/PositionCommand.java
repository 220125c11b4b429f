/*
 * Raw-body command that only overrides its type, reporting TYPE_3 to Packet.
 */
package com.privizo.stream.command;

public class PositionCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_3;
    }
}
