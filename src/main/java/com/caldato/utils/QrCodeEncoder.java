/*
 * Turns a string into a QR code Bitmap: charsetFor picks a character-set hint, zxing's
 * MultiFormatWriter builds the module matrix, cropMatrix cuts it to the area around the dark
 * modules, and each cell becomes an opaque black or white pixel.
 */
package com.caldato.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {

    public static Bitmap encode(String contents, int width, int height) throws WriterException {
        if (contents == null) {
            return null;
        }
        // There is no hint map at all unless some character needs UTF-8, and zxing then uses its
        // default encoding.
        Map<EncodeHintType, String> hints = null;
        String encoding = charsetFor(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int[] pixels;
        // The bitmap takes the cropped size, not the requested width and height.
        BitMatrix cropped = cropMatrix(result);
        int wm = cropped.getWidth();
        int hm = cropped.getHeight();
        pixels = new int[wm * hm];
        for (int y = 0; y < hm; y++) {
            int offset = y * wm;
            for (int x = 0; x < wm; x++) {
                pixels[offset + x] = cropped.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

         Bitmap bitmap = Bitmap.createBitmap(wm, hm, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, wm, 0, 0, wm, hm);
            return bitmap;
    }
    private static BitMatrix cropMatrix(BitMatrix matrix) {
        int[] enclosing = matrix.getEnclosingRectangle();
        // getEnclosingRectangle gives left, top, width and height; adding one makes the copy one
        // column and one row wider, so a 21-wide rectangle yields 22 columns.
        int width = enclosing[2] + 1;
        int height = enclosing[3] + 1;

        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(enclosing[0] + i, enclosing[1] + j)) {
                    newMatrix.set(i, j);
                }
            }
        }
        return newMatrix;
    }


    /**
     * Returns UTF-8 only when a char lies above 0xFF: a string made of 'é' (0xE9) gives null,
     * while '中' gives UTF-8.
     */
    private static String charsetFor(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
