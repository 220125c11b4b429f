/*
 * Groups plain data holders that have public fields and no behavior. Several nest others: Packet
 * holds an Offset3 and a Rotation3, Envelope an Info, Record a Coord3, Transform a Shift, Pair and
 * Scale, Frame a Flags and a Dimensions, and Sequence an Item array. Nested references start as
 * null, so a caller must assign each sub-object before writing into it. Numeric fields use Java's
 * signed types, so a short spans -32768 to 32767 and a byte spans -128 to 127.
 */
package com.umeng;

public class ProtocolStructs {

    public static class Packet {
        public short type;
        public short version;
        public short reserved;
        public short length;
        /**
         * A signed 32-bit int, so a value with the top bit set reads as negative unless masked
         * with 0xFFFFFFFFL.
         */
        public int crc;
        public Offset3 position;
        public Rotation3 rotation;
    }

    public static class Offset3 {
        public short dx;
        public short dy;
        public short dz;
    }

    public static class Rotation3 {
        public short rx;
        public short ry;
        public short rz;
    }

    public static class Envelope {
        public double timestamp;
        public double latitude;
        public double longitude;
        public short flags;
        public Info info;
        public short size;
        public short kind;
    }

    public static class Info {
        public short major;
        public short minor;
        public int id;
        public byte type;
        public short code;
    }

    public static class Sample {
        public double minValue;
        public double maxValue;
        public short channel;
    }

    public static class Record {
        public short flags;
        public short tag;
        public Coord3 payload;
        public int length;
        public short count;
    }

    public static class Coord3 {
        public short x;
        public short y;
        public short z;
    }

    public static class Transform {
        public Shift shift;
        public Pair pair;
        public short kind;
        public Scale scale;
    }

    public static class Shift {
        public short ax;
        public short ay;
        public short az;
    }

    public static class Pair {
        public short first;
        public short second;
    }

    public static class Scale {
        public short sx;
        public short sy;
        public short sz;
    }

    public static class Velocity {
        public float magnitude;
        public float duration;
        public short kind;
    }

    public static class Frame {
        public Flags footer;
        public Dimensions header;
    }

    public static class Dimensions {
        public int width;
        public int height;
        public byte offsetX;
        public byte offsetY;
    }

    public static class Quad {
        public short left;
        public short top;
        public short right;
        public short bottom;
    }

    public static class Item {
        public byte index;
        /**
         * Null until assigned; its length is not tied to any other field.
         */
        public short[] values;
        public byte kind;
    }

    public static class Sequence {
        public Item[] items;
		/**
		 * Nothing keeps count equal to items.length, so both must be set together.
		 */
		public short count;
    }

	public static class Flags {
		public byte mode;
		public byte level;
		public boolean enabled;
	}

	public static class Triple {
		public int second;
		public int third;
		public int first;
	}

}
