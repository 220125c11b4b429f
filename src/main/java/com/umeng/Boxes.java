/*
 * Mutable, serializable holders, one for each primitive type plus a generic one. Each exposes a
 * single public value field that callers read and write directly. Every holder prints its value
 * through String.valueOf, so a box can act as an out-parameter and still show its value when
 * printed.
 */
package com.umeng;

import java.io.Serializable;

public class Boxes {

    /**
     * The private constructor means the outer class cannot be instantiated from outside; it only
     * groups the nested holders.
     */
    private Boxes() {
    }

    public static final class BooleanBox implements Serializable {

        public boolean value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class CharBox implements Serializable {

        /**
         * Starts as the null character until set; the other boxes likewise start at false, 0 or
         * null.
         */
        public char value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class DoubleBox implements Serializable {

        public double value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class FloatBox implements Serializable {

        public float value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class LongBox implements Serializable {

        public long value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class IntBox implements Serializable {

        public int value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class ShortBox implements Serializable {

        public short value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class ByteBox implements Serializable {

        public byte value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class GenericBox<T> implements Serializable {

        /**
         * A null value prints as the text "null" instead of throwing.
         */
        public T value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
