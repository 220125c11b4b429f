/*
 * Raw-body command that only overrides its type, reporting TYPE_22 to Packet.
 */
package com.privizo.stream.command;

public class DeviceKeyCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_22;
    }
}
