/*
 * Parses one received frame into header fields and a payload, and sets valid only when every
 * length and checksum test passes. The expected layout is byte 0 equal to 0xFF, byte 1 the payload
 * length, byte 2 two flag bits plus a six-bit type, byte 3 status, byte 4 index, then the payload
 * and one sum byte. On any failure the constructor returns early and leaves the remaining fields
 * at their defaults, so callers must check isValid before trusting the getters.
 */
package com.privizo.ble.fit;

public final class FitPacket {
    protected static byte SYNC_BYTE = -2;
    protected long timestamp;
    private boolean ackRequested;
    private byte index;
    private byte length;
    private byte[] payload;
    private boolean retransmit;
    private int size;
    private Byte status = (byte) 0;
    private byte type;
    private boolean valid = false;

    public FitPacket(byte[] frame) {
        this.size = frame.length;
        if (this.size > 1) {
            this.length = frame[1];
        }
        // Length is kept whenever at least two bytes arrived, even if the frame is then rejected
        // here.
        if (this.size < 5 || (frame[0] & 255) != 255) {
            return;
        }
        // The frame needs 5 header bytes, the payload and 1 sum byte; for example, length 3 needs
        // at least 9 bytes. A length byte above 127 reads as negative and is rejected.
        if (this.length < 0 || this.length + 6 > this.size) {
            return;
        }
        int i = 0;
        byte sum = 0;
        // The byte after the header and payload holds the byte-wise sum of everything before it.
        while (true) {
            if (i < this.length + 5) {
                // The sum wraps modulo 256; for example, bytes 0xFF and 0x02 add up to 0x01.
                sum = (byte) ((frame[i] & 255) + sum);
                i++;
            } else if (sum != frame[this.length + 5]) {
                return;
            } else {
                if ((frame[2] & 128) != 0) {
                    this.ackRequested = true;
                }
                if ((frame[2] & 64) != 0) {
                    this.retransmit = true;
                }
                this.type = (byte) (frame[2] & 63);
                this.status = frame[3];
                this.index = frame[4];
                // With length 0 the payload stays null rather than becoming an empty array.
                if (this.length != 0) {
                    this.payload = new byte[this.length];
                    System.arraycopy(frame, 5, this.payload, 0, this.length);
                }
                this.valid = true;
                return;
            }
        }
    }

    public byte getIndex() {
        return this.index;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte getLength() {
        return this.length;
    }

    public byte getStatus() {
        return this.status;
    }

    public byte getType() {
        return this.type;
    }

    public boolean isAckRequested() {
        return this.ackRequested;
    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean isRetransmit() {
        return this.retransmit;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
