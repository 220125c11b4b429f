/*
 * Keeps data files in a folder on external storage and moves them to OSS object storage through
 * OssStoreService. startUploadLoop runs uploadCachedFiles on one background thread about once an
 * hour. Each pass uploads settled .dat files with uploadFileSync, marks each success with a
 * sibling ".s" file so later passes skip it, then hands the folder to StorageUtil for expiry
 * deletion. uploadFileAsync and downloadFile serve callers directly and report through
 * ResultCallback. Both upload paths turn a file name into the same remote key.
 */
package com.privizo.service;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.umeng.ByteContent;
import com.alibaba.sdk.android.oss.ServiceException;
import com.umeng.ResultCallback;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.privizo.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据缓存及文件上传
 *
 */
public final class DataCacheService {
    private static final String TAG = "DataCacheService";

    /**
     * 上传文件记录存放路径
     */
    private String dirName;

    /**
     * 远程路径
     */
    private String remotePrefix;

    /**
     * 上传服务地址
     */
    private String baseUrl;

    /**
     * 远程存储服务
     */
    private OssStoreService storeService;

    /**
     * 上传时间间隔 Ms
     */
    private long uploadIntervalMs = 60 * 60 * 1000;


    /**
     * 构造函数
     *
     * @param baseUrl      基本路径
     * @param dirName      文件存放路径名称
     * @param remotePrefix 远程路径
     */
    public DataCacheService(String baseUrl, String dirName, String remotePrefix) {

        this.baseUrl = baseUrl;

        this.dirName = dirName;

        this.remotePrefix = remotePrefix;

        // The shared client is built once from baseUrl, and its credentials come from the token
        // endpoint under that URL, so baseUrl has to be assigned before this line.
        this.storeService = new OssStoreService(this.baseUrl);
    }

    /**
     * 上传本地缓存文件
     */
    private void uploadCachedFiles() {

        // Resolves to <external storage root>/<dirName>. A missing folder, or a plain file with
        // that name, ends the pass before any upload or expiry cleanup.
        File uploadDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + this.dirName);
        if (!(uploadDir.exists() && uploadDir.isDirectory())) {
            return;
        }

        File[] files = uploadDir.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory. Those cases
        // and an empty folder also skip the expiry cleanup at the end.
        if (null == files || files.length == 0) {
            return;
        }

        for (File file : files) {

            if (file == null || !file.exists() || file.isDirectory()) {
                continue;
            }

            // Only .dat files are data. The ".s" markers written below end in ".s", so they are
            // passed over here along with any other files.
            if (!file.getName().endsWith(".dat")) {
                continue;
            }

            // A file touched within the last 60000 ms may still be being written, so it waits for
            // a later pass. For example, a file modified 30 s ago is skipped and one modified 90 s
            // ago is eligible.
            long lastModifyTime = file.lastModified();
            // 如果文件最后被修改如果小于一分钟，则先忽略
            if (System.currentTimeMillis() - lastModifyTime < 60000) {
                continue;
            }

            // 判断重复上传
            File upload = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + this.dirName + File.separator + file.getName() + ".s");
            // The marker for x.dat is x.dat.s in the same folder. Its presence means an earlier
            // pass already uploaded the file, so it is not sent again.
            if (upload.exists()) {
                continue;
            }

            // upload the new file
            if (this.uploadFileSync(file.getName())) {
                // The marker is written only after a successful synchronous upload. If creating it
                // fails, the file is uploaded again on the next pass.
                try {
                    upload.createNewFile();
                    Log.i(TAG, "[Success: upload file]: " + file.getName());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                // A failed upload leaves no marker, so the file is retried on every later pass
                // until it succeeds or is removed.
                Log.e(TAG, "[Failed: uploaded file]: " + file.getName());
            }
        }

        // 开启文档过期删除
        StorageUtil.deleteExpiredFiles(this.dirName);
    }


    /**
     * 上传文件到OSS
     */
    public void uploadFileAsync(final String fileName, final ResultCallback<String> callback) {

        // java.io.File collapses the doubled separator, so this is the same path that
        // uploadCachedFiles uses.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + File.separator + this.dirName + File.separator + fileName);

        // A missing file returns without invoking callback, so the caller gets no result at all.
        if (file.exists() == false) {
            Log.e(TAG, "The File does not existed. " + file.getPath());
            return;
        }

        // Remote key rule: replace strips every ".dat", then a name with exactly two hyphens is
        // split into folders. For example, "aa-bb-cc.dat" becomes remotePrefix + "/aa/bb/cc.dat",
        // while "aa-bb.dat" has two parts and stays flat as remotePrefix + "/aa-bb.dat".
        String[] tags = fileName.replace(".dat", "").split("-");

        String remoteName;
        if (tags.length == 3) {
            remoteName = "/" + tags[0] + "/" + tags[1] + "/" + tags[2] + ".dat";
            remoteName = remotePrefix + remoteName;
        } else {
            remoteName = this.remotePrefix + "/" + fileName;
        }

        long fileLength = file.length();
        // An empty file is deleted locally and reported as success without contacting OSS, so it
        // never reaches the bucket.
        if (fileLength == 0) {
            file.delete();
            callback.onSuccess("File is empty.");
            return;
        }

        OSSCompletedCallback<PutObjectRequest, PutObjectResult> responseCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (callback != null) {
                    // OSS fills this body only when the put request carried callback parameters,
                    // which asyncPutFile adds only when a callback URL is set on the store.
                    callback.onSuccess(result.getServerCallbackReturnBody());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException e, ServiceException serviceException) {
                Log.e(TAG, "uploadFile() -> onFailure()." + (serviceException != null ? serviceException.getRawMessage() : null));
                if (callback != null) {
                    // Upload failures use code 100 and downloads use 101. The message comes from
                    // the client exception, and the service exception is passed on as the error.
                    callback.onFailure(100, e != null ? e.getMessage() : null, serviceException);
                }
            }
        };

        // The request runs on the SDK's own threads and this method returns at once. No progress
        // callback is passed.
        this.storeService.asyncPutFile(OssStoreService.bucketName, remoteName, file, null, responseCallback);
    }


    /**
     * 下载文件从OSS
     */
    public void downloadFile(String fileName, final ResultCallback<byte[]> callback) {

        // Looks in the local folder first, using the same path rule as the uploads.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + File.separator + this.dirName + File.separator + fileName);

        if (file.exists()) {

            if (callback != null) {
                // A local hit is read and delivered synchronously on the calling thread, before
                // this method returns.
                callback.onSuccess(ByteContent.readFile(file.getAbsolutePath()));
            }

        } else {
            // Otherwise fileName is used unchanged as the object key in the shared bucket, without
            // remotePrefix or the hyphen-to-folder rule the uploads apply.
            Log.d(TAG, "Download File:" + fileName);

            OSSCompletedCallback<GetObjectRequest, GetObjectResult> downloadCallback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest ossGetRequest, GetObjectResult ossGetResult) {
                    if (callback != null) {
                        // The object stream is read fully into memory on the SDK callback thread.
                        // The bytes go to the caller and are not written to the local folder.
                        byte[] bytes = ByteContent.readAll(ossGetResult.getObjectContent());
                        callback.onSuccess(bytes);
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (callback != null) {
                        // Code 101 marks download failures.
                        callback.onFailure(101, clientException != null ? clientException.getMessage() : null, serviceException);
                    }
                }
            };

            this.storeService.asyncGetBytes(OssStoreService.bucketName, fileName, downloadCallback);
        }
    }

    /**
     * 启动缓存文件定时上传
     *
     */
    public void startUploadLoop() {

        // Each call creates its own executor and loop. The loop has no exit, so the thread stays
        // occupied for the life of the process.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    // The interval is measured from the start of a pass. With the hourly default,
                    // a pass that takes 10 minutes is followed by a 50-minute sleep, and one that
                    // takes longer than an hour starts the next pass at once.
                    long start = System.currentTimeMillis();
                    try {
                        uploadCachedFiles();

                        long duration = System.currentTimeMillis() - start;

                        if (duration < uploadIntervalMs) {
                            SystemClock.sleep(uploadIntervalMs - duration);
                        }

                    } catch (Throwable throwable) {
                        // Catching Throwable keeps the loop alive after any failure inside a pass.
                        throwable.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 上传缓存文件
     */
    public boolean uploadFileSync(String fileName) {

        // Blocking upload that waits on the caller's thread until OSS answers. The upload loop
        // calls it from its background thread.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + this.dirName + File.separator + fileName);

        if (file.exists() == false) {
            Log.e(TAG, "The File does not existed. " + file.getPath());
            return false;
        }

        String remoteName = fileName;

        // A separate client is built here instead of using the storeService field, so a callback
        // URL set on the field's store does not apply to this upload.
        OssStoreService storeService = new OssStoreService(this.baseUrl);

        // Same remote naming rule as uploadFileAsync; both must change together or the same file lands
        // under two keys.
        String[] tags = fileName.replace(".dat", "").split("-");
        if (tags.length == 3) {
            remoteName = "/" + tags[0] + "/" + tags[1] + "/" + tags[2] + ".dat";
            remoteName = remotePrefix + remoteName;
        } else {
            remoteName = this.remotePrefix + "/" + fileName;
        }

        // Returns putFile's result: true when OSS accepted the object, false on a client or
        // service error.
        return storeService.putFile(OssStoreService.bucketName, remoteName, file);
    }

}
