/*
 * Holds one batch of ECG samples with per-sample dropout flags, packed either into a byte of flag
 * bits or into 16-bit words.
 */
package com.privizo.ai.ecg;

import com.umeng.ByteWriter;

public class EcgPoints {

    public boolean highFlag;
    /// 所有点位标志(0:有效，1:非有效<DropOut:传感器脱落>)
    public byte[] flags;
    /// 所有点位信息(bit 15:脱落,bit14:高精度)
    public short[] values;

    /**
     * Bit i is set when flags[i] is nonzero, so flags {0,1,1} give 0b110, which is 6.
     */
    public byte getFlagsByte()
    {
        byte ret = 0;
        for(int i = 0; i < flags.length; ++i)
        {
            if(flags[i] == 0)
            {
                ret &= ~(1 << i);
            }
            else {
                ret |= (1 << i);
            }
        }
        return ret;
    }

    public byte[] toByteArray()
    {
        ByteWriter writer = new ByteWriter();
        for(int i = 0; i< values.length; ++i)
        {
            short v = values[i];
            // Marks bits 15 and 14 on top of the sample, so 0x0123 with flag 1 and highFlag set
            // becomes 0xC123.
            if(this.flags[i] == 1)
            {
                v |= 0x8000;
            }

            if(this.highFlag)
            {
                v |= 0x4000;
            }

            writer.writeShort(v);
        }
        return writer.toByteArray();
    }
}
