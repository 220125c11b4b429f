/*
 * Defines the binary command frame of the stream protocol and decodes incoming frames into command
 * objects. A frame starting with 0x04 becomes a TypedCommand. Any other frame is read as a
 * three-byte header (request flag, packet id, type). The type picks a subclass from
 * COMMAND_CLASSES, or from byte 3 for type 9, which is created reflectively and reads its own
 * body. toBytes writes the header, taking a new id from a static 1..3 counter for requests,
 * followed by the payload. Subclasses supply the command type, body parsing and execute.
 */
package com.privizo.stream;

import com.privizo.stream.command.AckCommand;
import com.privizo.stream.command.DataCommand;
import com.privizo.stream.command.DeviceIdCommand;
import com.privizo.stream.command.DeviceKeyCommand;
import com.privizo.stream.command.IndexCommand;
import com.privizo.stream.command.OffsetAckCommand;
import com.privizo.stream.command.OffsetDataCommand;
import com.privizo.stream.command.PositionCommand;
import com.privizo.stream.command.RawCommand;
import com.privizo.stream.command.RecordCommand;
import com.privizo.stream.command.ResponseCommand;
import com.privizo.stream.command.TimestampCommand;
import com.privizo.stream.command.TypedCommand;
import com.privizo.stream.response.Subtype2Response;
import com.privizo.stream.response.Subtype3Response;
import com.privizo.utils.ByteReader;
import com.umeng.ByteWriter;
import com.umeng.SlpRealTimeCommand;

import java.util.HashMap;
import java.util.Map;

public abstract class Packet {
    /**
     * These are the type codes carried in the third header byte. TYPE_4, TYPE_20, TYPE_23 and
     * TYPE_24 have no class in COMMAND_CLASSES, so parse returns null for frames of those types.
     */
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_32 = 32;

    // Mapping commandType -> CommandClass
    private static Map<Byte, Class> COMMAND_CLASSES = new HashMap<Byte, Class>();

    static {
        // Each class needs a public no-argument constructor, because parse builds it through
        // getConstructor().newInstance(). The TYPE_9 entry is bypassed by parse's own check.
        COMMAND_CLASSES.put(TYPE_1, DataCommand.class);
        COMMAND_CLASSES.put(TYPE_2, IndexCommand.class);
        COMMAND_CLASSES.put(TYPE_3, PositionCommand.class);
        COMMAND_CLASSES.put(TYPE_5, OffsetDataCommand.class);
        COMMAND_CLASSES.put(TYPE_6, OffsetAckCommand.class);
        COMMAND_CLASSES.put(TYPE_8, RecordCommand.class);
        COMMAND_CLASSES.put(TYPE_7, SlpRealTimeCommand.class);
        COMMAND_CLASSES.put(TYPE_9, ResponseCommand.class);
        COMMAND_CLASSES.put(TYPE_21, DeviceIdCommand.class);
        COMMAND_CLASSES.put(TYPE_22, DeviceKeyCommand.class);
        COMMAND_CLASSES.put(TYPE_17, RawCommand.class);
        COMMAND_CLASSES.put(TYPE_25, AckCommand.class);
        COMMAND_CLASSES.put(TYPE_32, TimestampCommand.class);
    }

    Callback<Packet> callback; // 回调
    /**
     * Set from the incoming header by parse, and overwritten by writeHeader on every
     * serialization.
     */
    protected byte packetId = 0x00; // 包序号
    protected boolean isRequest = false;
    protected byte[] payload = new byte[0];
    /**
     * This counter is static, so every Packet instance shares one id sequence.
     */
    private static byte sequence = 0x01; // 请求序号，1..3 循环

    public interface Marker {

    }

    public interface Callback<T> {
        void onSuccess(T t);

        void onFailure(Throwable e);
    }
    /**
     * Returns the current value, then increments it, and resets to 1 once it passes 3. Successive
     * calls give 1, 2, 3, 1: after 3 is returned the value is 4, which is reset.
     */
    private static byte nextSequence() {
        if (sequence > 0x03) {
            sequence = 0x01;
        }

        return sequence++;
    }

    /**
     * Returns null for null or empty input and for an unmapped type.
     */
    public static Packet parse(byte[] bytes) {
        ByteReader reader = new ByteReader(bytes);
        Packet command = null;

        if (bytes != null && bytes.length > 0) {
            byte b1 = reader.readByte();

            // 0x04 开头为带类型的命令
            if (b1 == 0x04) {

                String username = reader.readString();
                String password = reader.readString();
                String registrationNumber = reader.readString();
                Long commandType = reader.readLong();
                byte marker = reader.readByte();
                // The 48-bit timestamp is read only for markers TYPE_1 and TYPE_3. For other
                // markers the timestamp is 0 and those bytes stay part of the command bytes.
                long timestamp = (marker == TYPE_1 || marker == TYPE_3) ? reader.readInt48() : 0;

                // Everything from the current reader position to the end becomes the command's
                // bytes.
                byte[] commandBytes = reader.readBytes(reader.getPosition(), reader.length() - reader.getPosition());
                command = new TypedCommand(commandType, marker, timestamp, commandBytes);
                return command;
            }

            byte head = b1;
            // Only a head byte of 0x01 marks a request. Any other head byte except 0x04 is treated
            // as a reply.
            boolean isRequest = head == (byte) 0x01;
            byte packetId = reader.readByte();
            byte type = reader.readByte();

            Class clazz;

            // 0x09 类型响应命令比较特殊， 由第4字节区分子类
            if (type == (byte) 0x09) {
                // bytes[3] is the first byte after the header. For example, 00 05 09 03 … decodes
                // as Subtype3Response.
                if (bytes[3] == 0x03) {
                    clazz = Subtype3Response.class;
                } else if (bytes[3] == 0x02) {
                    clazz = Subtype2Response.class;
                } else {
                    clazz = ResponseCommand.class;
                }

            } else {
                clazz = COMMAND_CLASSES.get(type);
            }

            if (clazz != null) {
                try {
                    // If construction fails, command stays null. If readBody throws, the partly
                    // read instance is still returned, with isRequest and packetId left at their
                    // defaults. The header fields are assigned only after readBody, so readBody
                    // cannot rely on them.
                    command = (Packet) clazz.getConstructor().newInstance();
                    command.readBody(reader);
                    command.isRequest = isRequest;
                    command.packetId = packetId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return command;

        } else {
            return null;
        }
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte getPacketId() {
        return this.packetId;
    }

    public boolean isRequest() {
        return this.isRequest;
    }

    /**
     * 子类实现，处理命令并返回回复
     * @return 回复命令
     */
    public abstract ResponseCommand execute(String username, Packet command);

    /**
     * 用于子类解析二进制数据
     * @param reader
     */
    protected abstract void readBody(ByteReader reader);

    /**
     * 序列化为字节：头部（请求标志、序号、命令类型）加负载
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writeHeader(writer);
        writer.writeBytes(this.payload);
        return writer.toByteArray();
    }

    /**
     * toBytes calls this. Each call on a request consumes a new id, so serializing the same
     * request twice gives it two ids, while replies always carry id 0.
     */
    public void writeHeader(ByteWriter writer) {
        // 如果是主动请求，要加序列号
        if (isRequest()) {
            packetId = nextSequence();
        } else {
            packetId = 0;
        }

        // With a null writer the sequence is still consumed and packetId updated.
        if (writer != null) {
            // The layout (flag 1 or 0, packet id, command type) matches the three bytes parse
            // reads back.
            writer.writeByte(isRequest() ? (byte) 0x01 : (byte) 0x00);
            writer.writeByte(packetId);
            writer.writeByte(getCommandType());
        }
    }

    /**
     * 子类实现，填命令ID，即命令类别
     * @return
     */
    public abstract byte getCommandType();
}
