/*
 * Manages one record's binary .dat file in a folder under external storage. The constructor builds
 * the file name from the record id and an optional project creation month. It creates the folder
 * and the file, deleting an old file first if asked, and opens a RandomAccessFile that write()
 * uses and close() releases. readBytes and deleteFile rebuild the path from a given recordId
 * together with this instance's folder and creation date. They work on the file directly, not
 * through the open handle.
 */
package com.privizo.utils;

import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordDataFile {

    private String folder;
    private static final String TAG = "RecordDataFile";
    private RandomAccessFile randomAccessFile;
    private String filePath;
    private String fileName;
    /**
     * Kept so readBytes and deleteFile build names the same way the constructor did.
     */
    private Date projectCreatedAt;

    /**
     * bytesWritten starts at the existing file length and grows with each write; write compares it
     * against flushedOffset.
     */
    private long flushedOffset = 0;
    private long bytesWritten = 0;

    public RecordDataFile(String folder, String recordId, Date projectCreatedAt) {
        this(folder, recordId, projectCreatedAt, false);
    }

    /**
     * Creates the folder and file like the constructor but does not open the file; the File is
     * returned even when createNewFile failed, so it may not exist.
     */
    public static File getOrCreateFile(String folder, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File theFile = new File(dir, fileName);
        if (!theFile.exists()) {
            try {
                theFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return theFile;
    }

    /**
     * Example: a creation date in March with record id r7 gives a name of the form yyyy-03-r7.dat;
     * with a null date the name is just r7.dat.
     */
    private String buildFileName(String recordId, Date projectCreatedAt) {
        if (projectCreatedAt != null) {
            return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(projectCreatedAt) + "-" + recordId + ".dat";
        } else {
            return recordId + ".dat";
        }
    }

    /**
     * Clears the field after closing, so repeated calls are no-ops and length() then returns 0.
     */
    public void close() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }

    }

    public void deleteFile(String recordId) {
        // Combines this instance's projectCreatedAt with the given recordId, so the name only
        // matches files with the same month prefix.
        File theFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folder, buildFileName(recordId, projectCreatedAt));
        if(theFile.exists()) {
            theFile.delete();
        }
        // Logs that the local raw data file was deleted, whether or not it existed.
        Log.d(TAG, "删除本地原始数据文件. " + theFile.getName());
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns 0 when the file is closed, was never opened, or the length query failed.
     */
    public long length() {
        if (randomAccessFile != null) {
            try {
                return randomAccessFile.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Logs that the file was written, with its path, then closes the handle if it is still open
     * when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log .i(TAG, "写文件成功." + filePath);
        close();
    }

    public byte[] readBytes(String recordId, long offset, int length) {
        // Opens its own stream on each call, so it works after close(); returns null if the file
        // is missing or an I/O error occurs.
        File theFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folder, buildFileName(recordId, projectCreatedAt));
        try {
            byte[] result = new byte[length];
            if (!theFile.exists()) {
                return null;
            }

            DataInputStream dis = new DataInputStream(new FileInputStream(theFile));
            dis.skip(offset);

            int readedBytesCount = dis.read(result);
            dis.close();

            // 已到文件末尾时按读到0字节处理
            if (readedBytesCount < 0) {
                readedBytesCount = 0;
            }

            // Uses a single read call, so fewer bytes can come back than requested: asking for 100
            // bytes with 40 left after offset returns a 40-byte copy.
            if (readedBytesCount < length) {
                byte[] dest = new byte[readedBytesCount];
                System.arraycopy(result, 0, dest, 0, readedBytesCount);
                return dest;
            }

            return result;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs an open handle: after close() or a failed open the field is null, and the
     * NullPointerException is not caught here; IOExceptions are only printed.
     */
    public void write(byte[] bytes) {
        try {
            randomAccessFile.write(bytes);
            bytesWritten = bytesWritten + bytes.length;
            // Example: with a 1,000,000-byte file and flushedOffset 0, a 48,577-byte write brings
            // bytesWritten to 1,048,577, which is over 1,048,576, so handleRollover(0, 1048576) is
            // called.
            if ( (bytesWritten - flushedOffset) > (1024 * 1024) ) {
                handleRollover(flushedOffset, 1024 * 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleRollover(long offset, int length) {
    }

    public RecordDataFile(String folder, String recordId, Date projectCreatedAt, boolean bOverwrite) {
        this.folder = folder;
        this.projectCreatedAt = projectCreatedAt;
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String filename = buildFileName(recordId, projectCreatedAt);
        File theFile = new File(dir, filename);
        this.fileName = filename;

        // With bOverwrite true, any existing file is removed, so writing starts on an empty file.
        if (bOverwrite && theFile.exists()) {
            theFile.delete();
        }
        if (!theFile.exists()) {
            try {
                theFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.filePath = theFile.getAbsolutePath();
        try {
            randomAccessFile = new RandomAccessFile(theFile, "rw");
            bytesWritten = theFile.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
