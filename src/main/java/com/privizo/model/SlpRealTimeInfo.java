/*
 * Holds one real-time sleep sample and converts it to and from bytes. toBytes writes timePos, then
 * heartRate, breathRate, eventStatus and level as single bytes, then srcData. The ByteReader
 * constructor reads the fields back in the same order.
 */
package com.privizo.model;

import com.privizo.utils.ByteReader;
import com.umeng.ByteWriter;

/**
 * 实时睡眠体征信息
 */
@SuppressWarnings("unused")
public final class SlpRealTimeInfo {
    /**
     * 时间位置
     */
    public int timePos;


    /**
     * 心率值
     */
    public byte heartRate;

    /**
     * 呼吸率
     */
    public byte breathRate;

    /**
     * 事件状态
     */
    public byte eventStatus;
    /**
     * 睡眠类型
     */
    public byte level;
    /**
     * 传感器的原始数据。
     */
    public byte[] srcData;

    public SlpRealTimeInfo() {
    }

    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writer.writeInt(timePos);
        writer.writeByte(heartRate);
        writer.writeByte(breathRate);
        writer.writeByte(eventStatus);
        writer.writeByte(level);
        writer.writeBytes(srcData);
        return writer.toByteArray();
    }

    public SlpRealTimeInfo(ByteReader reader) {
        // With a null reader, every field keeps its default: zero, or null for srcData.
        if (reader != null) {
            timePos = reader.readInt();
            heartRate = reader.readByte();
            breathRate = reader.readByte();
            eventStatus = reader.readByte();
            level = reader.readByte();
            // srcData takes every byte from the reader's current position to its end, so it must
            // be the last field.
            srcData = reader.readBytes(reader.getPosition(), reader.length() - reader.getPosition());
        }
    }
}
