/*
 * Turns camera frames into pixel data and per-channel brightness. imageToYuv420 packs an Image's
 * three planes into one planar buffer, imageToPixels passes that to ImageUtilNative for ARGB ints,
 * and extractChannels averages those ints over the whole frame and its centre. imageToNv21 and
 * imageToYuv420 share one lock guarding the two byte-array fields, while the static bitmap helpers
 * keep no state.
 */
package com.privizo.ai.light;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class LightProcessor {
    static {
        try {
            System.loadLibrary("nextlight-lib");
        } catch (Throwable e) {
            System.out.println(System.getProperty("java.library.path"));

            e.printStackTrace();
        }
    }

    private byte[] nv21Buffer;
    private byte[] yuvBuffer;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * b must hold at least width*height*4 bytes of 4-byte pixels; wrap leaves the position at 0,
     * so copying starts at the first byte.
     */
    public static Bitmap createBitmapFromBytes(byte[] b, int width, int height) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(b);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(byteBuffer);
        return bmp;
    }

    /**
     * rotate bitmap
     *
     * @param bmp   source bitmap
     * @param angle the angle of rotate. support 90,-90,180 etc
     * @param flip  flip picture
     * @return new bitmap
     */
    public static Bitmap rotateAndMirror(Bitmap bmp, int angle, boolean flip) {
        Matrix m = new Matrix();

        m.postRotate(angle);
        if (flip) {
            m.postScale(-1, 1);
        }

        Bitmap rotated = null;
        if (bmp != null) {
            rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
            // The source is recycled here, so callers must not use bmp afterwards; a null source
            // gives null.
            bmp.recycle();
        }

        return rotated;
    }

    public static Bitmap yuv420pToBitmap(byte[] data, int width, int height) {
        if (data != null && width >= 0 && height >= 0) {
            // Four bytes per output pixel, so 640x480 needs 1,228,800 bytes; if data has the wrong
            // length the converter writes nothing and the bitmap is built from this all-zero
            // buffer.
            byte[] buffer = new byte[width * height * 4];
            yuv420pToRgba(data, width, height, buffer);

            return createBitmapFromBytes(buffer, width, height);
        }

        return null;
    }

    public static void yuv420pToRgba(byte[] src, int width, int height, byte[] dst) {
        if (src == null || dst == null) {
            return;
        }

        // Only an exactly I420-sized frame passes: 320x240 must be 76,800 + 38,400 = 115,200
        // bytes; any other length returns with dst unchanged.
        if (src.length != width * height * 3 / 2) {
            return;
        }

        ImageUtilNative.yuv420p2Rgba(src, width, height, dst);
    }

    public int[] imageToPixels(Image img) {
        byte[] data = imageToYuv420(img);
        if (data != null) {
            return ImageUtilNative.yuv420pToArgb(data, img.getWidth(), img.getHeight());
        }

        return null;
    }

    /**
     * The frame's mean red, green and blue (0..2) and those of its centre quarter (3..5), in 1/16
     * steps (0..4080): a fingertip on the lit lens reads near the top of the red scale, a dark lens
     * near 0.
     */
    public int[] extractChannels(Image image) {
        int[] pixels = imageToPixels(image);
        if (pixels == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        long[] sums = new long[6];
        int centre = 0;
        for (int y = 0; y < height; y++) {
            // The centre is the middle half each way: for 640x480, rows 120 to 359 and columns 160
            // to 479, so centre counts 76,800 pixels.
            boolean inRow = y >= height / 4 && y < height * 3 / 4;
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                sums[0] += r;
                sums[1] += g;
                sums[2] += b;
                if (inRow && x >= width / 4 && x < width * 3 / 4) {
                    sums[3] += r;
                    sums[4] += g;
                    sums[5] += b;
                    centre++;
                }
            }
        }
        int[] channels = new int[6];
        for (int i = 0; i < 6; i++) {
            // Multiplying by 16 before the integer division keeps four fractional bits, so a frame
            // averaging 200.5 red yields 3208; long sums keep large frames from overflowing.
            channels[i] = (int) (sums[i] * 16 / (i < 3 ? width * height : centre));
        }
        return channels;
    }

    public byte[] imageToNv21(Image image) {
        if (image == null) {
            return null;
        }

        lock.lock();
        try {
            ByteBuffer y = image.getPlanes()[0].getBuffer();
            // Plane 1 is skipped, and all remaining bytes of planes 0 and 2, row padding included,
            // are copied, so the length follows the buffers rather than width and height; each
            // call allocates a new array.
            ByteBuffer uv = image.getPlanes()[2].getBuffer();

            int yLength = y.remaining();
            int uvLength = uv.remaining();

            nv21Buffer = new byte[yLength + uvLength];

            y.get(nv21Buffer, 0, yLength);
            uv.get(nv21Buffer, yLength, uvLength);
        } finally {
            lock.unlock();
        }

        return nv21Buffer;
    }

    public byte[] imageToYuv420(Image image) {
        if (image == null) {
            return null;
        }

        lock.lock();
        try {
            //Get the source planes and number of pixels as well as the output format
            Image.Plane[] planes = image.getPlanes();
            int width = image.getWidth();
            int height = image.getHeight();

            // getBitsPerPixel gives 12 for YUV_420_888, so the size is width*height*3/2; callers
            // get this same array back, and the next call overwrites it.
            if (yuvBuffer == null || yuvBuffer.length != width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8) {
                // Sized from the image at 12 bits per pixel, so 640x480 gives 460,800 bytes, and
                // sized again when an image of another size comes.
                yuvBuffer = new byte[image.getWidth() * image.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
            }

            byte[] rowData = new byte[planes[0].getRowStride()];
            int offset = 0;

            // Planes are written back to back in plane order, Y at full size and the other two at
            // half width and half height, giving a planar layout.
            for (int i = 0; i < planes.length; i++) {
                ByteBuffer buffer = planes[i].getBuffer();

                int rowStride = planes[i].getRowStride();
                int pixelStride = planes[i].getPixelStride();

                int w = i == 0 ? width : width / 2;
                int h = i == 0 ? height : height / 2;
                for (int row = 0; row < h; row++) {
                    // 12 / 8 in integer arithmetic is 1, so this branch handles planes with one
                    // byte per sample.
                    int bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
                    if (pixelStride == bytesPerPixel) {
                        int length = w * bytesPerPixel;
                        buffer.get(yuvBuffer, offset, length);

                        // Padding is skipped except after the last row, where the buffer may end
                        // before a full stride and moving the position past its limit would throw.
                        if (h - row != 1) {
                            buffer.position(buffer.position() + rowStride - length);
                        }

                        offset += length;
                    } else {

                        if (h - row == 1) {
                            // The last row reads only up to its final sample: with w = width/2 and
                            // pixelStride 2 that sample sits at width-2, so width-1 bytes suffice.
                            buffer.get(rowData, 0, width - pixelStride + 1);
                        } else {
                            buffer.get(rowData, 0, rowStride);
                        }

                        for (int col = 0; col < w; col++) {
                            yuvBuffer[offset++] = rowData[col * pixelStride];
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return yuvBuffer;
    }
}
