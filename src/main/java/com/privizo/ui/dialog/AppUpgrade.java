/*
 * Offers an upgrade to the version an AppSoft describes and, on confirm, downloads it and opens
 * the package installer. The blue button goes through startUpgrade, which on Android 8.0 and later
 * first checks that the app may request package installs and otherwise opens the settings screen
 * instead of downloading. downloadLatestApk builds the URL, downloadApk streams the body to
 * install.apk while showing percent progress in the message text, then installApk launches the
 * installer. A forced update hides the cancel button and makes it do nothing.
 */
package com.privizo.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.http.AsyncHttpClient;
import com.privizo.model.AppSoft;
import com.privizo.service.LogService;
import com.privizo.utils.ToastUtils;
import com.umeng.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class AppUpgrade extends PromptDialog {
    private static final String TAG = "AppUpgrade";
    /**
     * Created with no looper argument, so it posts to the thread that built the dialog;
     * updateProgress uses it to reach the message view.
     */
    private Handler handler = new Handler();

    /**
     * Request code under which the activity receives the result of the unknown-sources settings
     * screen.
     */
    public static final int INSTALL_PACKAGES_REQUEST_CODE_PERMISSION = 3;
    private Activity activity;
    private boolean downloading = false;
    private String saveDir;
    private AppSoft appSoft;
    private boolean forceUpdate;

    public AppUpgrade(final Activity activity, String appDownloadDir, final AppSoft appSoft) {
        super(activity, "升级到 Version " + appSoft.versionDisplay, activity.getString(R.string.btn_cancel), activity.getString(R.string.btn_upgrade));
        this.saveDir = appDownloadDir;
        this.activity = activity;
        this.appSoft = appSoft;
        this.forceUpdate = appSoft.forceUpdate;

        setClickCallback(new ClickCallback() {
            @Override
            public void doBlueBtn() {
                startUpgrade(appSoft.forceUpdate);
            }

            @Override
            public void doGrayBtn() {
                // 取消升级则退出
                if (!appSoft.forceUpdate) {
                    dismiss();
                }
            }
        });
    }

    private void startUpgrade(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        //解决 Android 8.0 无法安装未知来源 App
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 判断是否打开了允许安装未知应用的开关
            boolean isInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (isInstall) {
                downloadLatestApk();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // No download starts on this path; the result returns to the activity with request
                // code 3.
                activity.startActivityForResult(intent, INSTALL_PACKAGES_REQUEST_CODE_PERMISSION);
            }
        } else {
            downloadLatestApk();
        }
    }

    /**
     * 下载Apk
     */
    private void downloadApk(final String url) {
        //如果已经下载，则不重复
        if (downloading) return;

        Log.i(TAG, "下载APK: " + url);
        // Set before the asynchronous request so repeated taps while it runs return early; both
        // callback paths clear it.
        downloading = true;

        AsyncHttpClient.getInstance().downloadFile(url, new ResultCallback<ResponseBody>() {
            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                downloading = false;
                LogService.writeLog(AppUpgrade.class, null, "downloadApk", throwable.getMessage());

                Log.e(TAG, "下载APK文件失败" + throwable.getMessage());
                throwable.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(activity, activity.getString(R.string.common_error_download_apk));
                        dismiss();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseBody body) {
                byte buffer[] = new byte[2048];
                String fileSavePath = Environment.getExternalStorageDirectory() + File.separator + saveDir;
                long total = body.contentLength();
                InputStream inputStream = body.byteStream();
                FileOutputStream fileOutputStream = null;
                int len = 0, cur = 0;
                try {
                    // Always the same name, so each download replaces the previous file.
                    File apkFile = new File(fileSavePath, "install.apk");
                    fileOutputStream = new FileOutputStream(apkFile);
                    do {
                        len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, len);

                        //在之前读取获取的长度上累加
                        cur += len;
                        // 100L makes the product long, so cur*100 cannot overflow int for files
                        // over about 21 MB; 2048 of 8192 bytes shows 25.
                        updateProgress(((int) (cur * 100L / total)));
                    } while (true);

                    fileOutputStream.close();
                    inputStream.close();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.success_app_upgrade_download_apk));
                        }
                    });
                    Log.i(TAG, "文件下载成功");
                    // Called inside the try, so a failure to start the installer is also reported
                    // as a download error.
                    installApk(apkFile);
                } catch (Exception e) {
                    LogService.writeLog(AppUpgrade.class, null, "installApk", e.getMessage());
                    Log.e(TAG, "下载APK文件失败");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.common_error_download_apk));
                            dismiss();
                        }
                    });
                }
                // Reached after both success and a caught failure, allowing another attempt.
                downloading = false;
            }
        });
    }

    /**
     * 安装apk
     */
    private void installApk(File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, "com.privizo.heartrate.fileprovider", apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * 使用最新app版本
     */
    private void downloadLatestApk() {
        // Without AppSoft details there is no URL to build, so nothing happens.
        if (appSoft == null) return;
        String baseUrl = BaseApplication.instance().getWebClient().getBaseUrl();
        // For appCode abc and appVersion 12 this gives the base URL plus
        // /api/app/appsoft/abc/file/12; %d needs appVersion to be an integral type.
        String apkUrl = String.format(baseUrl + "/api/app/appsoft/%s/file/%d", appSoft.appCode, appSoft.appVersion);
        downloadApk(apkUrl);
    }

    /**
     * 更新下载进度
     */
    private void updateProgress(final int progress) {
        // Called from the download callback; the text change goes through handler because views
        // must be updated on their own thread.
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
        // INVISIBLE rather than GONE keeps the space that the cancel button and divider take.
        if (forceUpdate) {
            //强制升级
            // 取消按钮
            grayButton.setText("");
            divider.setVisibility(View.INVISIBLE);
            grayButton.setVisibility(View.INVISIBLE);
        }
    }
}
