/*
 * Writes application log lines into hourly text files under a folder on external storage and, once
 * started, uploads those files to the server every hour. writeLog is static and finds the folder
 * through the shared instance from getInstance, so setDirName must be called before logging for
 * the chosen folder to be used. start schedules a Timer whose task reads each file whole and posts
 * its bytes through uploadLog to the log endpoint. After a successful upload, the task deletes a
 * file when the number in its name is old enough.
 */
package com.privizo.service;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.privizo.BaseApplication;
import com.privizo.model.UserInfo;
import com.privizo.utils.AppPrefs;
import com.umeng.DateFormatUtil;
import com.umeng.ResultCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 日志服务
 */
public final class LogService extends WebApi {
    public static final String TAG = "LogService";

    private static LogService instance;

    /**
     * Folder under the external storage root. Both writeLog and the upload task add a "log"
     * subfolder below it.
     */
    private String logDirName = "LogService";

    /**
     * Each call to start builds a new Timer and schedule, and nothing here cancels an earlier one.
     */
    private Timer uploadTimer;

    private static final String logFilePath = "/api/logfile";

    //================================================================================
    // Constructors
    //================================================================================

    private LogService() {
    }

    //================================================================================
    // Methods
    //================================================================================

    private void startUploadTimer() {

        uploadTimer = new Timer();

        TimerTask logTask = new TimerTask() {
            @Override
            public void run() {

                // Uploads wait until a login token is stored. Without one the run ends, and the
                // files stay for the next hour.
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    return;
                }

                String folder = Environment.getExternalStorageDirectory() + File.separator + logDirName + File.separator + "log";
                // listFiles returns null when the folder is absent, which is the case until
                // writeLog first creates it.
                File[] files = new File(folder).listFiles();
                if (null == files || files.length == 0) {
                    return;
                }

                LogService logService = new LogService();

                long start = System.currentTimeMillis();

                for (int i = 0; i < files.length; i++) {

                    final File file = files[i];
                    // The id is every digit in the file name joined together; for example,
                    // "log123.txt" gives 123. It decides deletion after upload.
                    final long fileId = Long.valueOf(Pattern.compile("[^0-9]").matcher(file.getName()).replaceAll(""));

                    // The whole file goes into one buffer sized from its length, using a single
                    // read call. After a read error, the buffer is still uploaded as allocated.
                    byte[] bytes = new byte[(int) file.length()];

                    try {
                        FileInputStream in = new FileInputStream(file);
                        in.read(bytes);
                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // All files in one run compare against the same start time, taken before the
                    // loop.
                    final long startTime = start;

                    logService.uploadLog(bytes, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i(TAG, "\u4e0a\u4f20\u65e5\u5fd7\u6587\u4ef6\u6210\u529f. " + file.getName());

                            // Deletion needs the name's number plus 3000 to be below the run's
                            // start time in milliseconds. For example, id 1000 and start 5000 give
                            // 4000 < 5000, so the file is removed. Otherwise it stays and is
                            // uploaded again on the next run.
                            if (fileId + 3000 < startTime) {
                                file.delete();
                            }

                        }

                        @Override
                        public void onFailure(int code, String message, Throwable error) {
                            // A failed upload keeps the file, so it is sent again on the next run.
                            Log.e(TAG, "\u4e0a\u4f20\u65e5\u5fd7\u6587\u4ef6\u5931\u8d25. " + file.getName() + " " + message);
                        }
                    });
                }
            }
        };

        // First run 5000 ms after start, then every 3600 * 1000 ms, which is one hour.
        uploadTimer.schedule(logTask, 5000, 3600 * 1000);
    }

    /**
     * 获取实例
     */
    public static LogService getInstance() {
        // Lazily creates the shared instance on first use. writeLog and setDirName both act on
        // this object.
        if (instance == null) {
            instance = new LogService();
        }

        return instance;
    }

    /**
     * 设置目录名称
     */
    public LogService setDirName(String dirName) {
        // Returns this so configuration can be chained with start.
        this.logDirName = dirName;
        return this;
    }

    /**
     * 获取目录名称
     */
    public String getDirName() {
        return this.logDirName;
    }

    /**
     * 启动服务
     */
    public void start() {

        // 启动定时上传
        startUploadTimer();

    }

    /**
     * 写入日志
     *
     * @param className 日志类名
     * @param method    日志方法
     * @param msg       日志信息
     */
    public static void writeLog(Class className, String ecg_id, String method, String msg) {

        // One file per value of formatHourKey, so every line written under the same hour key is
        // appended to the same file.
        String fileName = "log" + DateFormatUtil.formatHourKey(System.currentTimeMillis()) + ".txt";

        File fDir = new File(Environment.getExternalStorageDirectory() + File.separator + LogService.getInstance().getDirName());
        if (!fDir.exists()) {
            fDir.mkdirs();
        }

        File logFolder = new File(Environment.getExternalStorageDirectory() + File.separator + LogService.getInstance().getDirName() + File.separator + "log");
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }

        File logFile = new File(logFolder, fileName);

        try {
            // createNewFile is only a fallback; the FileOutputStream below also creates the file
            // when it opens in append mode.
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //0date
        String line = DateFormatUtil.formatDateTimeValue(new Date());

        //0user_id
        UserInfo sharedUser = AppPrefs.getLoginUser();
        String user_id = sharedUser != null ? String.valueOf(sharedUser.id) : "";
        // Without a logged-in user nothing is written, and the call returns after the folders and
        // file have already been created.
        if (TextUtils.isEmpty(user_id)) {
            Log.e(TAG, "Error. user_id is empty.");
            return;
        }
        line += "," + (TextUtils.isEmpty(user_id) ? "null" : user_id);

        //1method
        line += "," + (TextUtils.isEmpty(method) ? "null" : method);

        //2 ecg_id
        if (!TextUtils.isEmpty(ecg_id)) {
            // Resulting line: datetime,user_id,method,Android:ecg_id-<id>:Class-<simple
            // name>:msg-<text>, with "null" in place of any empty part.
            line += ",Android" + ":ecg_id-" + ecg_id;
        } else {
            line += ",Android" + ":ecg_id-null";
        }
        //3class
        if (!TextUtils.isEmpty(className.getSimpleName())) {
            line += ":Class-" + className.getSimpleName();
        } else {
            line += ":Class-null";
        }

        // 4消息
        if (!TextUtils.isEmpty(msg)) {
            line += ":msg-" + msg;
        } else {
            line += ":msg-" + "null";
        }

        try {
            // Appends in UTF-8 and ends each entry with a newline. The stream is opened and closed
            // for every line.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8"));
            out.write(line + "\n");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传日志文件
     */
    public void uploadLog(final byte[] bytes, final ResultCallback<String> callback) {

        // Posts the raw bytes to /api/logfile through the application's web client. The result and
        // any error go straight to callback.
        BaseApplication.instance().getWebClient().uploadBytes(LogService.logFilePath, bytes, callback);
    }


}
