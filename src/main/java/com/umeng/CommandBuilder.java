package com.umeng;

/**
 * Frames the phone sends to a FitPatch, in the layout com.privizo.ble.fit.FitPacket reads: 0xFF,
 * payload length, type, status (0), index, payload, and the byte sum of everything before it.
 * The device answers a type with type + 1: queries (0x20) come back as 0x21 with the same index,
 * firmware frames (0x30) as 0x31 block requests.
 */
public final class CommandBuilder {
    static final byte TYPE_CONTROL = 0x10;
    static final byte TYPE_QUERY = 0x20;
    static final byte TYPE_FIRMWARE = 0x30;

    static final byte CONTROL_START = 0x01;
    static final byte CONTROL_STOP = 0x02;
    static final byte CONTROL_MODE = 0x03;
    static final byte CONTROL_RATE = 0x04;
    static final byte CONTROL_REQUEST = 0x05;
    static final byte CONTROL_END = 0x06;

    static byte[] frame(byte type, byte index, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) payload.length;
        frame[2] = type;
        frame[3] = 0;
        frame[4] = index;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        byte sum = 0;
        for (int i = 0; i < payload.length + 5; i++) {
            sum += frame[i];
        }
        frame[payload.length + 5] = sum;
        return frame;
    }

    /**
     * Opens a command sequence; buildEnd closes it.
     */
    public static byte[] buildStart() {
        return frame(TYPE_CONTROL, CONTROL_START, new byte[0]);
    }

    /**
     * Stops the data the device is sending.
     */
    public static byte[] buildStop() {
        return frame(TYPE_CONTROL, CONTROL_STOP, new byte[0]);
    }

    public static byte[] buildMode(byte mode) {
        return frame(TYPE_CONTROL, CONTROL_MODE, new byte[]{mode});
    }

    public static byte[] buildRate(byte rate) {
        return frame(TYPE_CONTROL, CONTROL_RATE, new byte[]{rate});
    }

    /**
     * Asks for data from time on (-1 = from now, live); the payload is the time as 8 bytes
     * big-endian, then the kind.
     */
    public static byte[] buildRequest(long time, byte kind) {
        byte[] payload = new byte[9];
        System.arraycopy(BigEndianEncoder.longToBytes(time), 0, payload, 0, 8);
        payload[8] = kind;
        return frame(TYPE_CONTROL, CONTROL_REQUEST, payload);
    }

    public static byte[] buildEnd() {
        return frame(TYPE_CONTROL, CONTROL_END, new byte[0]);
    }

    /**
     * A firmware frame: the 8-byte image header first, then one 14-byte block (number, 12 image
     * bytes) for each block the device asks for.
     */
    public static byte[] buildFrame(byte[] payload) {
        return frame(TYPE_FIRMWARE, (byte) 0, payload);
    }
}
