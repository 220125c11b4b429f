package com.umeng;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File paths for picked content.
 */
public final class FileUtils {

    /**
     * The file behind a picked uri: a file uri's own path, else a copy of the content in the app's
     * files folder (content uris have no usable path of their own).
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getFilesDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
