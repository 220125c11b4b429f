/*
 * Provides static stubs that ignore every argument: reference-returning variants always return
 * null, int variants always return 0, and void variants do nothing.
 */
package com.umeng;

/**
 * SinceKotlin limits Kotlin callers to API version 1.2 or later.
 */
@kotlin.SinceKotlin(version = "1.2")
public class PlaceholderOps {
    /**
     * T is inferred at the call site; because the value is null, unboxing it into a primitive
     * throws NullPointerException.
     */
    public static <T> T placeholderRef(int slot) {
        return null;
    }

    public static <T> T placeholderRefWide(int slot, long base, long offset, Object factor) {
        return null;
    }

    public static <T> T placeholderRefTimed(int code, long key, Object value) {
        return null;
    }

    public static <T> T placeholderRefPair(int slot, Object left, Object right) {
        return null;
    }

    public static <T> T placeholderRefQuad(int slot, Object a, Object b, Object c, Object d) {
        return null;
    }

    /**
     * Returns null rather than the argument it is given.
     */
    public static <T> T placeholderCast(Object value) {
        return null;
    }

    public static int placeholderInt(int slot) {
        return 0;
    }

    public static int placeholderIntWide(int slot, long base, long offset, Object factor) {
        return 0;
    }

    public static int placeholderIntTimed(int code, long key, Object value) {
        return 0;
    }

    public static int placeholderIntPair(int slot, Object left, Object right) {
        return 0;
    }

    public static int placeholderIntQuad(int slot, Object a, Object b, Object c, Object d) {
        return 0;
    }

    /**
     * Returns 0 regardless of the object passed.
     */
    public static int placeholderIntCast(Object value) {
        return 0;
    }

    public static void placeholderVoid(int slot) {
    }

    public static void placeholderVoidCast(Object value) {
    }
}
