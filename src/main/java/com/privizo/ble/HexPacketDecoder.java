/*
 * Turns Intel HEX text into a flat firmware image and fills header with its size, base address and
 * a CRC-16. decode reads two hex digits per byte into a per-line buffer. At each newline it copies
 * data-record bytes into a 128000-byte image prefilled with 0xff. header is filled only after
 * decode runs.
 */
package com.privizo.ble;

import com.umeng.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HexPacketDecoder {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_END = 1;
    public Header header = new Header();

    public class Header {
        public int checksum;
        public int limit;
        public int mask;
        public int magic;
        public int reserved;
        public int version;

        public int baseAddress;

        public int wordCount; /* bytes / 4 */
    }

    public HexPacketDecoder() {
    }

    /**
     * Each line's bytes land in packetBuffer as length, two address bytes, type and then data.
     * Only the first data record sets baseAddress, divided by 4, so 0x0800 gives 0x200. The full
     * 128000-byte array is returned, and wordCount marks the part in use.
     */
    public byte[] decode(byte[] data) {
        byte packet[] = new byte[128000];
        ByteBuffer packetBuffer = ByteBuffer.allocate(100);

        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) 0xff;
        }

        int p = 0;
        int nibble = 0;
        int value = 0;
        int charMode = 0;
        boolean headerParsed = false;

        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte) ':' || data[i] == (byte) '\r') {
                continue;
            } else if (data[i] == (byte) '\n') {
                int recordLength = packetBuffer.get(0);
                int recordType = packetBuffer.get(3);
                if (recordType == TYPE_DATA) {
                    if (!headerParsed) {
                        this.header.baseAddress = ((packetBuffer.get(1) << 8) + packetBuffer.get(2)) / 4;

                        headerParsed = true;
                    }
                    for (int j = 0; j < recordLength; j++) {
                        packet[p++] = packetBuffer.get(4 + j);
                    }

                } else if (recordType == TYPE_END) {
                    // Rounds up to whole 12-byte blocks: p = 25 becomes 36 / 12 * 12 = 36.
                    p += 0xB;
                    p = p / 12 * 12;
                }

                ((Buffer) packetBuffer).clear();
                continue;
            }

            if (charMode == 0) {
                if (data[i] >= 0x30 && data[i] <= 0x39) {
                    nibble = (data[i] - 0x30);
                } else {
                    // Letters subtract 55, so 'A' (65) becomes 10.
                    nibble = (data[i] - 55);
                }

                charMode = 1;
            } else {
                if (data[i] >= 0x30 && data[i] <= 0x39) {
                    value = (nibble << 4) + (data[i] - 0x30);
                } else {
                    value = (nibble << 4) + (data[i] - 55);
                }
                nibble = value;

                packetBuffer.put((byte) value);
                charMode = 0;
            }
        }

        header.wordCount = p / 4;

        short chksum = 0;
        // The CRC covers image bytes from offset 4 up to p, then two zero bytes.
        for (int i = 4; i < p; i++) {
            chksum = StringUtil.crc16Update(chksum, packet[i]);
        }

        chksum = StringUtil.crc16Update(chksum, (byte) 0);
        chksum = StringUtil.crc16Update(chksum, (byte) 0);
        header.checksum = chksum;
        header.limit = 0xffff;
        header.mask = 0xff;
        header.magic = 0x45454545;
        header.reserved = 0;
        header.version = 1;

        return packet;
    }
}
