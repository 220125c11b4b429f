/*
 * Decodes ECG sample frames from bytes, two bytes per point, into blocks of values, per-point
 * signs and a flag, and encodes blocks back to bytes. count points are read per block, and
 * hasRemaining checks that a full block of count * 2 bytes is still left before decodeSamples
 * reads it.
 */
package com.umeng;

import com.privizo.utils.ByteReader;

public final class SampleFrame extends ByteReader {

  // 数据长度
  private int count;

  /**
   * count is points per block, so each block uses count * 2 bytes.
   */
  public SampleFrame(byte[] bytes, int count) {
    super(bytes);
    this.count = count;
  }

  public static class SampleBlock {

    // 信号
    public short[] values;

    // 点符号
    public byte[] signs;

    // 点位类型
    public boolean flag;

    // 将点符号压缩为位图
    public byte packSignBits() {
      // Sets bit i when signs[i] is nonzero and clears it otherwise; only the first eight signs
      // fit, later ones leave the byte unchanged.
      byte result = (byte) 0;
      for (int i = 0; i < signs.length; ++i) {
        if (signs[i] == (byte) 0) {
          result = (byte) (result & ~(1 << i));
        } else {
          result = (byte) (result | (1 << i));
        }
      }
      return result;
    }

    /**
     * 转换成ECG采样数据的字节数组<br >
     * 
     * 每2个字节代表一个点: 首字节最高位为点符号, 次高位为FLAG, 其余14位为点值. <br >
     * 
     * @return 字节数组
     */
    public byte[] toBytes() {
      // Per point: high byte keeps bits 8-13 of the value (mask 0x3F), adds 0x40 when flag is set
      // and 0x80 when the sign is 1. Value -1 with flag and sign gives 0xFF, 0xFF.
      byte[] bytes = new byte[values.length * 2];
      for (int i = 0; i < values.length; ++i) {
        short value = values[i];
        bytes[i * 2] = (byte) ((value >> 8) & 0x3F);
        bytes[i * 2 + 1] = (byte) (value & 0xFF);
        if (this.flag) {
          bytes[i * 2] |= (byte) 0x40;
        }
        if (signs[i] == (byte) 0x01) {
          bytes[i * 2] |= (byte) 0x80;
        }
      }
      return bytes;
    }
  }

  /**
   * One zero point with sign 0 and flag false.
   */
  public static SampleBlock createEmpty() {
    SampleBlock emptyBlock = new SampleBlock();
    emptyBlock.signs = new byte[] { 0 };
    emptyBlock.flag = false;
    emptyBlock.values = new short[] { 0 };
    return emptyBlock;
  }

  @Override
  public boolean hasRemaining(Class type) {
    if (type.equals(SampleBlock.class)) {
      // True while at least count * 2 bytes remain: with 10 bytes and count 4, positions 0 to 2
      // pass.
      return position <= data.length - count * 2;
    }
    return super.hasRemaining(type);
  }

  /**
   * Reads count points, high byte then low. flag is overwritten on each point, so the block keeps
   * the last point's flag.
   */
  public SampleBlock decodeSamples() {
    SampleBlock block = new SampleBlock();
    block.values = new short[count];
    block.signs = new byte[count];

    for (int i = 0; i < count; ++i) {
      byte high = readByte();
      byte low = readByte();
      if (((byte) 0x80) == (byte) (high & 0x80)) {
        // 获取符号
        block.signs[i] = (byte) 0x01;
      } else {
        // 获取符号
        block.signs[i] = (byte) 0x00;
      }
      // 获取类型
      block.flag = (byte) (high & 0x40) > 0;

      // A 12-bit value from the low nibble of high and all of low; high 0x07, low 0xFF gives 2047.
      short value = (short) (((high & 0x0F) << 8) + (low & 0xFF));
      // 判断是否负数补码
      if ((high & 0x08) == 0x08) {
        // Bit 0x08 marks a negative 12-bit value: high 0x0F, low 0xFF gives 4095 - 4096 = -1.
        value = (short) (value - 0x1000);
      }
      block.values[i] = value;
    }

    return block;
  }
}
