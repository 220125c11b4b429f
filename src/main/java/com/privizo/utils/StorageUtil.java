/*
 * Helpers that build paths under the app's external files directory or the shared external storage
 * root, and read, write, create or prune files there. clearDirectory and deleteExpiredFiles run
 * the same checks on a directory under the storage root. They then delete its entries: all of
 * them, or only those last modified 30 or more days ago. Text reading and writing resolve their
 * paths under the app's external files directory.
 */
package com.privizo.utils;

import android.os.Environment;
import android.util.Log;

import com.privizo.BaseApplication;
import com.umeng.ByteContent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {
    private static final String TAG = "FileUtil";

    public static void extractHtmlAssets() {
        String htmlPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + "/html";
        File htmlDir = new File(htmlPath);
        if(htmlDir.exists()){
            // delete removes only an empty directory, so a non-empty html folder stays, and mkdir
            // then returns false.
            htmlDir.delete();
        }
        htmlDir.mkdir();
        FileUtils.copyDirectory("file:///android_asset/html", htmlPath, true);
    }

    public static void clearDirectory(String directoryName) {
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        String realPath = rootDir + File.separator + directoryName;
        File file = new File(realPath);
        // A missing path, or a path that is not a directory, is ignored.
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            Log.e(TAG, "Dir is empty");
            return;
        }
        for (File pFile : files) {
            // A missing entry ends the loop and leaves the later entries untouched.
            if (pFile == null || !pFile.exists()) {
                break;
            }
            // The result is ignored, so a non-empty subdirectory, which delete cannot remove,
            // stays in place.
            pFile.delete();
        }
    }

    public static void deleteExpiredFiles(String directoryName) {
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        String realPath = rootDir + File.separator + directoryName;
        File file = new File(realPath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            Log.e(TAG, "Dir is empty");
            return;
        }
        for (File pFile : files) {
            if (pFile == null || !pFile.exists()) {
                break;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long modifiedTime = pFile.lastModified();
            Date date = null;
            try {
                // Formatting and parsing at minute precision drops seconds and milliseconds from
                // both times before they are compared.
                date = sdf.parse(sdf.format(new Date(modifiedTime)));
                long currTime = sdf.parse(sdf.format(new Date(System.currentTimeMillis()))).getTime();
                // Integer division counts whole days: a file 29.9 days old gives 29 and is kept,
                // while one 30 days old is deleted.
                if (((currTime - date.getTime()) / (1000 * 3600 * 24)) >= 30) {
                    //删除30天以上的文件
                    pFile.delete();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only builds the path; it does not check that the path exists.
     */
    public static String getExternalFilePath(String path) {
        return BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + path;
    }

    /**
     * Creates every missing level and returns the path even if mkdirs fails, since that result is
     * only logged.
     */
    public static String ensureExternalDir(String docDirName) {
        String docPath = Environment.getExternalStorageDirectory().getPath();
        String realPath = docPath + File.separator + docDirName;
        File file = new File(realPath);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            Log.d(TAG, "makeDocDir: " + success);
        }

        return realPath;
    }

    public static String readFileAsString(String filePath) {
        // The path is relative to the app's external files directory, and the bytes are decoded
        // with the platform default charset.
        String realPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + filePath;
        byte[] b = ByteContent.readFile(realPath);
        return new String(b);
    }

    public static void writeTextFile(String filePath, String content) throws Exception {
        String realPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + filePath;
        // append is false, so any existing content is replaced. Parent folders are not created.
        FileOutputStream fos = new FileOutputStream(realPath, false);
        fos.write(content.getBytes());
        fos.close();
    }
}
