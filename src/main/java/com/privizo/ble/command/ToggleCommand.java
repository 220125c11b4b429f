/*
 * Sends a fixed three-byte TYPE_1 payload chosen by the constructor's flag. parse reads nothing,
 * and encode returns the shared static arrays themselves.
 */
package com.privizo.ble.command;

public class ToggleCommand extends BleCommand {
    public static byte[] OFF_PAYLOAD = {0, 1, 0};
    public static byte[] ON_PAYLOAD = {0, 1, 1};
    private boolean enabled;

    public ToggleCommand(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void parse(byte[] data) {
    }

    @Override
    public byte getType() {
        return TYPE_1;
    }

    @Override
    public byte[] encode() {
        return this.enabled ? ON_PAYLOAD : OFF_PAYLOAD;
    }
}
