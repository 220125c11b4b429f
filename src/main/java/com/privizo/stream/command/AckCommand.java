/*
 * Raw-body command that only overrides its type, reporting TYPE_25 to Packet.
 */
package com.privizo.stream.command;

public class AckCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_25;
    }
}
