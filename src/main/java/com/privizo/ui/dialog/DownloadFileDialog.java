/*
 * Asks the user to confirm a download, then fetches url into targetFile while showing percent
 * progress in the dialog's message text. Confirm calls startDownload and cancel dismisses; the
 * outcome goes to the optional callback, with the file's absolute path on success. It never
 * dismisses itself after a download.
 */
package com.privizo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.privizo.R;
import com.privizo.http.AsyncHttpClient;
import com.privizo.service.LogService;
import com.umeng.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class DownloadFileDialog extends PromptDialog {
    private Handler handler = new Handler();
    private static final String TAG = "DownloadFileDialog";

    private Activity activity;
    private boolean downloading = false;
    private File targetFile;
    private String url;
    /**
     * Optional; every use is null-checked.
     */
    private ResultCallback<String> callback;

    public DownloadFileDialog(final Activity activity, String message, String url, File targetFile, ResultCallback<String> callback) {
        super(activity, message, activity.getString(R.string.btn_cancel), activity.getString(R.string.btn_confirm));
        this.activity = activity;
        this.url = url;
        this.targetFile = targetFile;
        this.callback = callback;
        setClickCallback(new ClickCallback() {
            @Override
            public void doBlueBtn() {
                startDownload();
            }

            @Override
            public void doGrayBtn() {
                dismiss();
            }
        });
    }

    private void startDownload() {
        //如果已经下载，则不重复
        if (downloading) return;

        Log.i(TAG, "下载文件: " + url);
        // Set before the request so further confirms return early until one of the callbacks
        // clears it.
        downloading = true;
        AsyncHttpClient.getInstance().downloadFile(url, new ResultCallback<ResponseBody>() {
            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                downloading = false;
                LogService.writeLog(AppUpgrade.class, null, "downloadApk", throwable.getMessage());

                Log.e(TAG, "下载文件失败." + url + " " + throwable.getMessage());
                throwable.printStackTrace();
                // Request failures are passed on with the original code and message.
                if (callback != null) callback.onFailure(code, message, throwable);
            }

            @Override
            public void onSuccess(ResponseBody body) {
                byte buffer[] = new byte[2048];
                long total = body.contentLength();
                InputStream inputStream = body.byteStream();
                FileOutputStream fileOutputStream = null;
                int len = 0, cur = 0;
                try {
                    // Opening the stream truncates any existing targetFile.
                    fileOutputStream = new FileOutputStream(targetFile);
                    do {
                        len = inputStream.read(buffer);
                        if (len == -1) break;

                        fileOutputStream.write(buffer, 0, len);
                        //在之前读取获取的长度上累加
                        cur += len;
                        // Long multiplication keeps the percentage right for large files: 4096 of
                        // 16384 bytes shows 25.
                        updateProgress(((int) (cur * 100L / total)));
                    } while (true);

                    fileOutputStream.close();
                    inputStream.close();

                    Log.i(TAG, "文件下载成功." + url + " >> " + targetFile.getPath());
                } catch (Exception e) {
                    Log.e(TAG, "下载文件失败." + url);
                    // Write failures are reported with code 101 and the target path as the
                    // message.
                    if (callback != null)
                        callback.onFailure(101, targetFile.getAbsolutePath(), e);
                    // Cleared before returning so the user can retry.
                    downloading = false;
                    return;
                }
                downloading = false;
                // Success is reported only after the flag is cleared and both streams are closed.
                if (callback != null)
                    callback.onSuccess(targetFile.getAbsolutePath());
            }
        });
    }

    /**
     * Posts through handler because this runs in the download callback, while messageText belongs
     * to the dialog's thread.
     */
    private void updateProgress(final int progress) {
        final String text = progress + " % ";
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageText.setText(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
