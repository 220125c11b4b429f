/*
 * Plain header holder: one-byte type and flags plus a 16-bit length.
 */
package com.umeng;

public class PacketHeader {
    public byte type;
    public byte flags;
    public short length;
}
