/*
 * Loads the native library when the class initialises and exposes its functions through one lazily
 * created instance; a failed load is only logged, so the native methods then throw
 * UnsatisfiedLinkError when called.
 */
package com.privizo.ai.light;

import android.content.Context;

public final class Light {
    private static Light instance;

    static {
        try {
            System.loadLibrary("nextlight-lib");
        } catch (Throwable e) {
            System.out.println(System.getProperty("java.library.path"));

            e.printStackTrace();
        }
    }

    private Light() {
    }

    public static Light getInstance() {
        if (instance == null)
            instance = new Light();

        return instance;
    }

    /**
     * Serialises calls into the native addValue, so concurrent callers run it one at a time on
     * this instance.
     */
    public synchronized int add(int v1, int v2) {
        return addValue(v1, v2);
    }

    public native long init(Context context);

    public native void term(long handle);

    public native void reset();

    public native boolean getAFib(Context context);

    public native short getS1();

    public native double getS2();

    public native String getSignCode();

    public native String getQrs(Context context);

    public native int addValue(int v1, int v2);

}
