/*
 * Decodes and encodes a type-8 settings frame. parse reads a code byte, skips one byte, reads an
 * active flag and an int interval, then collects trailing 3-byte groups into three parallel lists.
 * encode writes a zero byte, the type, the interval and the same triples back out.
 */
package com.umeng;

import com.privizo.ble.command.BleCommand;
import com.privizo.utils.ByteReader;

import java.util.ArrayList;
import java.util.List;

public class BleSettingsCommand extends BleCommand implements ExecutableCommand{

	public boolean active;

	public int interval;
	
	public List<Short> sampleIds = new ArrayList<>();
	public List<Byte> sampleValues = new ArrayList<>();
	public List<Byte> sampleFlags = new ArrayList<>();
	
	@Override
	public void parse(byte[] data) {
		ByteReader reader = new ByteReader(data);
		setCode(reader.readByte());
		// The second byte is consumed without being kept.
		reader.readByte();
		active = reader.readByte() == 1;
		interval = reader.readInt();
		// 每组数据占3字节
		while ((reader.length() - reader.getPosition()) >= 3) {
			sampleIds.add(reader.readUnsignedByte());
			sampleValues.add(reader.readByte());
			sampleFlags.add(reader.readByte());
		}
	}

	@Override
	public ThreeByteFrame execute() {
		return new ThreeByteFrame((byte)8, (byte)1);
	}

	@Override
	public byte[] encode() {
		ByteWriter writer = new ByteWriter();
		writer.writeByte((byte)0);
		writer.writeByte(getType());
		writer.writeInt(interval);
		// The three lists are read by the same index, so they must hold equal counts; parse keeps
		// them equal by appending to all three per group.
		for (int i=0; i<sampleIds.size(); i++) {
			writer.writeByte(sampleIds.get(i).byteValue());
			writer.writeByte(sampleValues.get(i));
			writer.writeByte(sampleFlags.get(i));
		}
		return writer.toByteArray();
	}

	@Override
	public byte getType() {
		return 8;
	}
}
