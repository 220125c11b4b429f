/*
 * Builds outgoing frames for several message types as new byte arrays. Each public builder
 * converts its arguments to bytes with BigEndianEncoder and passes them to buildFrame. buildFrame
 * adds the start byte, the type, a two-byte length and a CRC32 trailer, so every message shares
 * one framing. Nothing here parses frames or keeps state between calls.
 */
package com.privizo.ble.slp;

import com.umeng.BigEndianEncoder;

import java.util.zip.CRC32;

public class SlpMessage {
    public static final byte FRAME_START = (byte) -51;
    public static final byte MSG_BULK = 20;
    public static final byte MSG_ENABLE = 11;
    public static final byte MSG_MODE_OFF = 18;
    public static final byte MSG_MODE_ON = 17;
    public static final byte MSG_QUERY = 14;
    public static final byte MSG_TIME = 10;
    static final byte MSG_TYPE_16 = 16;
    public static final byte MSG_RAW_DATA = 19;
    public static final byte MSG_AI_DATA = 15;
    public static final byte MSG_VALUE_A = 12;
    public static final byte MSG_VALUE_B = 13;

    // Frame: start byte, message type, 2-byte payload length, payload, 4-byte CRC32 over all preceding bytes.
    private static byte[] buildFrame(byte type, byte[] payload) {
        short payloadLength;
        CRC32 crc32 = new CRC32();
        // A null payload counts as empty, which gives an 8-byte frame with length 0 and no body;
        // buildQuery relies on this.
        if (payload == null) {
            payloadLength = 0;
        } else {
            payloadLength = (short) payload.length;
        }
        // There are eight bytes of overhead: start, type, two length bytes and four CRC bytes. For
        // example, a 4-byte payload gives a 12-byte frame.
        int frameLength = payloadLength + 8;
        byte[] frame = new byte[frameLength];
        frame[0] = FRAME_START;
        frame[1] = type;
        byte[] shortToBytes = BigEndianEncoder.shortToBytes(payloadLength);
        // Only the first two bytes of the encoder output are copied, into offsets 2 and 3.
        System.arraycopy(shortToBytes, 0, frame, 2, 2);
        if (payloadLength > 0) {
            System.arraycopy(payload, 0, frame, 4, payloadLength);
        }
        // The CRC covers everything before the trailer, including the start byte and the length
        // field.
        crc32.update(frame, 0, frameLength - 4);
        // getValue keeps the checksum in the low 32 bits of a long; the int cast keeps those bits
        // for the four-byte trailer.
        byte[] intToBytes = BigEndianEncoder.intToBytes((int) (crc32.getValue() & (-1)));
        System.arraycopy(intToBytes, 0, frame, frameLength - 4, intToBytes.length);
        return frame;
    }

    public static byte[] buildQuery() {
        return buildFrame(MSG_QUERY, null);
    }

    public static byte[] buildValueB(int value) {
        return buildFrame(MSG_VALUE_B, BigEndianEncoder.intToBytes(value));
    }

    public static byte[] buildValueA(int value) {
        return buildFrame(MSG_VALUE_A, BigEndianEncoder.intToBytes(value));
    }

    /**
     * The 9-byte payload holds first at offset 0, second at offset 4, and last as the final byte.
     */
    public static byte[] buildBulk(int first, int second, byte last) {
        byte[] payload = new byte[9];
        byte[] firstBytes = BigEndianEncoder.intToBytes(first);
        byte[] secondBytes = BigEndianEncoder.intToBytes(second);
        System.arraycopy(firstBytes, 0, payload, 0, firstBytes.length);
        System.arraycopy(secondBytes, 0, payload, 4, secondBytes.length);
        payload[8] = last;
        return buildFrame(MSG_BULK, payload);
    }

    /**
     * The flag only picks the message type, MSG_MODE_ON or MSG_MODE_OFF; the value is sent the
     * same way in both cases.
     */
    public static byte[] buildMode(boolean on, int value) {
        if (on) {
            return buildFrame(MSG_MODE_ON, BigEndianEncoder.intToBytes(value));
        }
        return buildFrame(MSG_MODE_OFF, BigEndianEncoder.intToBytes(value));
    }

    /**
     * The body is always one byte, 1 to enable or 0 to disable, under the same MSG_ENABLE type.
     */
    public static byte[] buildEnable(boolean enable) {
        if (enable) {
            return buildFrame(MSG_ENABLE, new byte[]{1});
        }
        return buildFrame(MSG_ENABLE, new byte[]{0});
    }

    /**
     * The body is 12 bytes. The int goes at offset 0 and longToBytes output at offset 4, which has
     * to be 8 bytes long to fit.
     */
    public static byte[] buildTime(int value, long time) {
        byte[] payload = new byte[12];
        byte[] intToBytes = BigEndianEncoder.intToBytes(value);
        byte[] longToBytes = BigEndianEncoder.longToBytes(time);
        System.arraycopy(intToBytes, 0, payload, 0, intToBytes.length);
        System.arraycopy(longToBytes, 0, payload, 4, longToBytes.length);
        return buildFrame(MSG_TIME, payload);
    }
}
