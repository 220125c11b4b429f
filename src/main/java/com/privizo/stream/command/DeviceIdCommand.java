/*
 * Raw-body command that only overrides its type, reporting TYPE_21 to Packet.
 */
package com.privizo.stream.command;

public class DeviceIdCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_21;
    }
}
