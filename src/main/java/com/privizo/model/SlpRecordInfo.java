/*
 * Holds a sleep record and converts it to and from bytes. The layout is startTime as an int,
 * recordLen as a short, lastFlag as a byte, then recordLen three-byte groups stored flat in HBE.
 * toBytes then appends the level array, and the byte[] constructor reads the fields up to HBE in
 * the same order. recordLen counts groups, not bytes.
 */
package com.privizo.model;

import com.privizo.utils.ByteReader;
import com.umeng.ByteWriter;

/**
 * 睡眠记录信息
 */
@SuppressWarnings("unused")
public final class SlpRecordInfo extends RecordModel {
    /**
     * 起始时间
     */
    public int startTime;

    /**
     * 记录个数
     */
    public short recordLen;

    public byte lastFlag;

    /**
     * 以三个字节为一个周期循环的数据
     */
    public byte[] HBE;

    /**
     * 睡眠类型
     * @see SlpLevel
     */
    public byte[] level;

    public SlpRecordInfo() {
    }

    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writer.writeInt(startTime);
        writer.writeShort(recordLen);
        writer.writeByte(lastFlag);
        // HBE must hold at least recordLen * 3 bytes; with recordLen 2, i takes the values 0 and
        // 3, and the loop writes HBE[0] to HBE[5].
        for(int i = 0; i<recordLen*3; i+=3){
            writer.writeByte(HBE[i]);
            writer.writeByte(HBE[i+1]);
            writer.writeByte(HBE[i+2]);
        }
        writer.writeBytes(level);
        return writer.toByteArray();
    }

    public SlpRecordInfo(byte[] data) {
        ByteReader reader = new ByteReader(data);
        startTime = reader.readInt();
        recordLen = reader.readShort();
        lastFlag = reader.readByte();
        // HBE is sized from the recordLen just read, so recordLen 4 allocates 12 bytes and reads 4
        // groups of three.
        HBE = new byte[recordLen*3];
        for(int i = 0; i<recordLen*3; i+=3){
            HBE[i] = reader.readByte();
            HBE[i+1] = reader.readByte();
            HBE[i+2] = reader.readByte();
        }
    }

    /**
     * 事件类型
     */
    @SuppressWarnings("unused")
    public interface EventTypeConstants {
        /**
         * 安静心跳
         */
        byte HEART_NORMAL = 0;
        /**
         * 暂停心跳
         */
        byte HEART_PAUSE = 1;
        /**
         * 暂停呼吸
         */
        byte BREATH_PAUSE = 2;
        /**
         *  上床
         */
        byte GO_TO_BED = 3;
        /**
         * 离床
         */
        byte OUT_OF_BED = 4;
        /**
         * 打呼噜
         */
        byte SNORE = 5;
        /**
         * 翻身
         */
        byte TURN_OVER = 6;

    }

    public interface SlpLevel {
        byte WAKE = 0;
        byte LIGHT = 1;
        byte DEEP = 3;
    }
}
