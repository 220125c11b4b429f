package com.privizo.ble.plusslp;

/**
 * Commands for the PlusSlp ("SLP") device: 20-byte frames of 0x01, the command, then zero-padded
 * arguments, like the Wi-Fi frames in PlusSlpBleDevice.
 */
public final class PlusSlpCommands {
    /**
     * The device acks 14 with "Open ORG Data" and 15 with "Close ORG Data".
     */
    static final byte CMD_OPEN_RAW_DATA = 14;
    static final byte CMD_CLOSE_RAW_DATA = 15;

    /**
     * Switches the real-time raw data (command 16 frames) on or off.
     */
    public static byte[] switchRealTimeData(boolean on) {
        byte[] frame = new byte[20];
        frame[0] = 0x01;
        frame[1] = on ? CMD_OPEN_RAW_DATA : CMD_CLOSE_RAW_DATA;
        return frame;
    }
}
