/*
 * Turns Intel HEX text into a flat image of data-record bytes and fills header with facts about
 * it. parse decodes pairs of hex digits into a 100-byte line buffer. At each line feed it appends
 * the buffered data record's payload to the image in file order; only the first record's address
 * is used. An end-of-file record pads the byte count up to a multiple of 12, then the image is run
 * through crc16Update from byte 4 onward, and the results are stored in the shared header object.
 */
package com.privizo.utils;

import com.umeng.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class IntelHexParser {
    private static final int TYPE_DATA = 0;
    private static final int TYPE_EOF = 1;
    public Header header = new Header();

    public byte[] parse(byte[] buff) {
        // Any byte no record writes stays 0xFF, including the padding added at the end-of-file
        // record.
        byte[] data = new byte[128000];
        ByteBuffer byteBuffer = ByteBuffer.allocate(100);
        for (int i = 0; i < 128000; i++) {
            data[i] = (byte) 0xFF;
        }
        int i = 0;
        int count = 0;
        boolean highNibble = false;
        int value = 0;
        boolean baseSet = false;
        int len = buff.length;
        for (i = 0; i < len; i++) {
            // ':' and carriage return are skipped, so a line's buffer holds only decoded bytes:
            // count, two address bytes, type, payload and checksum.
            if (buff[i] == ':' || buff[i] == 0xD) {
                continue;//go to the next byte because this is the header byte (':') or new line (0x0D) byte
            } else if (buff[i] == 0xA) {//end of line
                // lineLength is a signed byte, so a count above 127 is negative and copies
                // nothing.
                byte lineLength = byteBuffer.get(0);
                if (byteBuffer.get(3) == 0) {//so its a data record type
                    if (!baseSet) {
                        // Only the first data record sets the base, from its 16-bit address
                        // divided by 4; address 0x0100 gives baseAddress 64.
                        int addr = ((byteBuffer.get(1) & 0xFF) << 8) + (byteBuffer.get(2) & 0xFF);
                        header.baseAddress = addr / 4;
                        baseSet = true;
                    }
                    // Copies lineLength bytes, or fewer if the line decoded fewer bytes than its
                    // count field claims.
                    int available = Math.min(lineLength, byteBuffer.position() - 4);
                    for (int j = 0; j < available && count < data.length; j++) {
                        data[count++] = byteBuffer.get(4 + j);
                    }
                } else if (byteBuffer.get(3) == TYPE_EOF) {
                    // round up to a multiple of 12
                    count += 11;
                    // Count 100 plus 11 is 111; 111 / 12 * 12 gives 108, the next multiple of 12.
                    count = count / 12 * 12;
                }
                ((Buffer) byteBuffer).clear();
            } else {
                // Any character other than 0-9 is decoded as an uppercase A to F, so 'C' gives 12.
                if (!highNibble) {
                    if (buff[i] >= '0' && buff[i] <= '9') {
                        value = (buff[i] - '0');
                    } else {
                        value = (buff[i] - 'A' + 10);
                    }
                    highNibble = true;
                } else {
                    if (buff[i] >= '0' && buff[i] <= '9') {
                        value = (value << 4) + (buff[i] - '0');
                    } else {
                        value = (value << 4) + (buff[i] - 'A' + 10);
                    }
                    // Bytes past 100 on one line are dropped instead of overflowing the buffer.
                    if (byteBuffer.hasRemaining()) {
                        byteBuffer.put((byte) value);
                    }
                    highNibble = false;
                }
            }
        }//end of for

        // Four bytes make one word, so 108 bytes give 27 words.
        header.wordCount = count / 4;

        short checksum = 0;
        // Skips the first four image bytes.
        for (int k = 4; k < count && k < data.length; k++) {
            checksum = StringUtil.crc16Update(checksum, data[k]);
        }
        // Two zero bytes are fed through the update after the data.
        checksum = StringUtil.crc16Update(StringUtil.crc16Update(checksum, (byte) 0x0), (byte) 0x0);
        header.checksum = checksum;
        header.crcSeed = 0xFFFF;
        header.marker = 0xFF;
        header.signature = 0x45454545;
        header.reserved = 0;
        header.version = 1;
        return data;
    }

    public class Header {
        public int marker;
        public int signature;
        public int crcSeed;
        public int checksum;
        public int reserved;
        public int wordCount;
        public int baseAddress;
        public int version;
    }
}
