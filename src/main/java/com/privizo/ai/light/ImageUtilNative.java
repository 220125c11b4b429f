package com.privizo.ai.light;

/**
 * YUV420p (I420) conversions in the native library nextlight-lib.
 */
public final class ImageUtilNative {
    static {
        try {
            System.loadLibrary("nextlight-lib");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** dst gets width*height RGBA pixels, 4 bytes each. */
    public static native void yuv420p2Rgba(byte[] src, int width, int height, byte[] dst);

    /** One 0xAARRGGBB int per pixel. */
    public static native int[] yuv420pToArgb(byte[] src, int width, int height);
}
