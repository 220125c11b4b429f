/*
 * Loads one fixed JPEG from external storage into a Bitmap: loadBitmap opens the file, readStream
 * pulls all of its bytes into memory, and BitmapFactory decodes them, with failures ending in
 * null.
 */
package com.caldato.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageLoader {
    final static String IMAGE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "lifeData/image/image_crop.jpg";

    /**
     * Copies the stream in 100-byte chunks until read reports end of stream, so a 250-byte file
     * takes three reads of 100, 100 and 50 bytes.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[100];
        int len;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer, 0, 100)) > 0) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public Bitmap loadBitmap() {
        try {
            byte[] data = this.readStream(new FileInputStream(IMAGE_PATH));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a missing file or a read error; bytes that BitmapFactory cannot decode also
        // give null.
        return null;
    }


}
