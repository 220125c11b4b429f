/*
 * Converts YUV byte frames to ARGB bitmaps with the RenderScript YUV-to-RGB intrinsic and can
 * reduce a bitmap to packed RGB bytes. The RenderScript context and script are made once in the
 * constructor, while the input and output allocations are made on the first conversion and reused
 * afterwards.
 */
package com.privizo.ai.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

class RsYuvConverter {
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Type.Builder inputType;
    private Type.Builder outputType;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    RsYuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    // Drops the alpha byte of every RGBA pixel.
    private byte[] bitmapToRgb(Bitmap bmp) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(byteBuffer);
        byte[] rgba = byteBuffer.array();

        // Three bytes are kept out of every four: a 2x2 ARGB_8888 bitmap's 16 bytes become 12. For
        // that config the pixel bytes are stored R, G, B, A, so the first three of each group are
        // the colour.
        byte[] rgb = new byte[rgba.length / 4 * 3];

        int count = rgba.length / 4;

        for (int i = 0; i < count; i++) {
            rgb[i * 3] = rgba[i * 4];
            rgb[i * 3 + 1] = rgba[i * 4 + 1];
            rgb[i * 3 + 2] = rgba[i * 4 + 2];
        }

        return rgb;
    }

    // Converts YUV data to an ARGB bitmap; the allocations are created on the first call.
    private Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
        // The allocations take their sizes from this first call's array length, width and height;
        // later calls must pass the same sizes for copyFrom and copyTo to fit.
        if (inputType == null) {
            inputType = new Type.Builder(renderScript, Element.U8(renderScript)).
                    setX(yuv.length);
            inputAllocation = Allocation.createTyped(renderScript, inputType.create(), Allocation.USAGE_SCRIPT);

            outputType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).
                    setX(width).setY(height);
            outputAllocation = Allocation.createTyped(renderScript, outputType.create(), Allocation.USAGE_SCRIPT);
        }

        inputAllocation.copyFrom(yuv);
        yuvToRgbScript.setInput(inputAllocation);
        yuvToRgbScript.forEach(outputAllocation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bitmap);

        return bitmap;
    }

}
