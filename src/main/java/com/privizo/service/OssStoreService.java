/*
 * Wraps an OSS SDK client to store and fetch objects in a bucket. It implements StoreService with
 * blocking calls and adds asynchronous variants that return the SDK's task. The constructor sets
 * timeouts, concurrency and retry limits, and gets temporary credentials from a token endpoint
 * under the given base URL, so every request depends on that endpoint answering. Blocking methods
 * report failure as false, null or 0 and log the exception instead of throwing. asyncPutFile adds
 * a server callback to uploads when a callback URL has been set on the instance.
 */
package com.privizo.service;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.privizo.BaseApplication;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * OSS文件存储
 */
public final class OssStoreService implements StoreService {
    private static final String TAG = "OSSStoreService";

    private OSS ossClient;

    /**
     * The endpoint can be overridden with the oss.endpoint system property, which is read once
     * when the class loads.
     */
    private static final String endpoint = System.getProperty("oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com");

    private static final String tokenPath = "/api/app/ali/token";

    /**
     * Public, static and mutable, so every instance and every caller that passes
     * OssStoreService.bucketName sees a change made here.
     */
    public static String bucketName = "privizo";

    /**
     * Null by default. While it is null, asyncPutFile sends uploads without a server callback.
     */
    private String callbackUrl;

    public OssStoreService(String baseUrl) {

        ClientConfiguration conf = new ClientConfiguration();
        // Sets 15 s connect and socket timeouts, at most 5 requests in flight, and up to 2 retries
        // after a failed attempt.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // The provider fetches temporary credentials from baseUrl + "/api/app/ali/token", and the
        // SDK uses them to sign each request.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(baseUrl + tokenPath);

        // The application context comes from BaseApplication, so the application object must exist
        // before any instance is built.
        this.ossClient = new OSSClient(BaseApplication.instance(), endpoint, credentialProvider, conf);

    }


    /**
     * 上传字节流
     */
    @Override
    public boolean putBytes(final String bucket, final String object, final byte[] data) {

        // Uploads the whole array as one object, replacing any object already stored under that
        // key.
        PutObjectRequest put = new PutObjectRequest(bucket, object, data);

        try {
            // Returns true only when this call completes without a ClientException or ServiceException.
            PutObjectResult putResult = this.ossClient.putObject(put);
            Log.d(TAG, "putBytes \u6210\u529f. ETag :" + putResult.getETag() + " RequestId: " + putResult.getRequestId());
            return true;
        } catch (ClientException e) {
            // Client-side failures and service errors both end in false.
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            Log.e(TAG, "RequestId : " + e.getRequestId() + " ErrorCode " + e.getErrorCode() + " HostId " + e.getHostId() + " RawMessage " + e.getRawMessage());
        }

        return false;
    }

    /**
     * 字节流追加到文件结尾
     */
    @Override
    public boolean appendBytes(final String bucket, final String object, int start, final byte[] data) {

        // Appends data at byte offset start. OSS accepts an append only when that offset equals
        // the object's current length, so a first append uses 0 and each later one uses the total
        // bytes written so far.
        AppendObjectRequest request = new AppendObjectRequest(bucket, object, data);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        request.setPosition(start);

        try {
            this.ossClient.appendObject(request);
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            Log.e(TAG, "RequestId : " + e.getRequestId() + " ErrorCode " + e.getErrorCode() + " HostId " + e.getHostId() + " RawMessage " + e.getRawMessage());
        }

        return false;
    }

    /**
     * 上传文件
     */
    @Override
    public boolean putFile(final String bucket, final String object, File file) {

        // These checks only log; the request below is still built and sent.
        if (!file.exists()) {
            Log.e(TAG, "\u6587\u4ef6\u4e0d\u5b58\u5728." + file.getAbsolutePath());
        }

        if (!file.canRead()) {
            Log.e(TAG, "\u6587\u4ef6\u4e0d\u53ef\u8bfb\u53d6." + file.getAbsolutePath());
        }

        // The SDK reads the file from this path when the request runs.
        PutObjectRequest request = new PutObjectRequest(bucket, object, file.getPath());

        PutObjectResult result = null;
        try {
            result = this.ossClient.putObject(request);
        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        } catch (ServiceException e) {
            // 服务异常
            Log.e(TAG, "[putFile] Failed RequestId: " + e.getRequestId() + " ErrorCode: " + e.getErrorCode() + " HostId : " + e.getHostId() + " RawMessage : " + e.getRawMessage());
            return false;
        }

        // The callback return body is non-null only when the request carried callback parameters,
        // which this method never sets.
        Log.i(TAG, " [putFile] Success. " + result.getETag() + " " + result.getServerCallbackReturnBody());
        return true;
    }

    /**
     * 字节流下载
     */
    @Override
    public byte[] getBytes(final String bucket, final String object, int begin, int end) {

        GetObjectRequest get = new GetObjectRequest(bucket, object);
        // Range bounds are inclusive byte offsets, as in an HTTP Range header; for example, 0 and
        // 1023 ask for the first 1024 bytes.
        get.setRange(new Range(begin, end));

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads after the wait.
        final boolean[] read = new boolean[1];

        OSSAsyncTask<GetObjectResult> task = this.ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                InputStream inputStream = result.getObjectContent();
                // Reads the stream in 2048-byte chunks into memory. The flag is set only after the
                // end of the stream is reached.
                byte[] buffer = new byte[2048];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        output.write(buffer, 0, len);
                    }
                    read[0] = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "RequestId : " + serviceException.getRequestId() + " ErrorCode " + serviceException.getErrorCode() + " HostId " + serviceException.getHostId() + " RawMessage " + serviceException.getRawMessage());
                }
            }
        });
        // Blocks the calling thread until the request task finishes, so this method is synchronous
        // for its caller.
        task.waitUntilFinished();
        // A failed request or a broken read returns null.
        return read[0] ? output.toByteArray() : null;
    }

    /**
     * 下载文件
     */
    @Override
    public long downloadFile(final String bucket, final String object, final File file) {

        // Fetches the whole object, since no range is set.
        GetObjectRequest get = new GetObjectRequest(bucket, object);

        GetObjectResult result = null;
        try {
            result = this.ossClient.getObject(get);
        } catch (ClientException e) {
            e.printStackTrace();
            // Client and service errors both return 0 without opening the local file.
            return 0;
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
            return 0;
        }

        try {

            // Any existing file is overwritten; a read or write error yields 0, as a failed
            // request does.
            FileOutputStream out = new FileOutputStream(file);
            InputStream in = result.getObjectContent();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports no more data.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return 0;
        }

        // The length comes from the response's Content-Length header, not from the bytes counted
        // in the loop.
        return result.getContentLength();
    }

    /**
     * 异步追加字节流
     */
    public OSSAsyncTask asyncAppendBytes(final String bucket, final String object, final int start, final byte[] data, final OSSProgressCallback<AppendObjectRequest> progressCallback, final OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> completedCallback) {

        // Same request as appendBytes but run on the SDK's threads. progressCallback reports bytes
        // sent and completedCallback reports the outcome.
        AppendObjectRequest request = new AppendObjectRequest(bucket, object, data);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        request.setPosition(start);
        request.setProgressCallback(progressCallback);

        // The returned task can be used to wait for or cancel the append.
        return ossClient.asyncAppendObject(request, completedCallback);
    }

    public OSSAsyncTask asyncPutFile(final String bucket, final String object, File file, final OSSProgressCallback<PutObjectRequest> progressCallback, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {

        Log.i(TAG, " [asyncPutFile] " + bucket + " " + object + " " + file.getPath());

        // Uploads from the file's path, and an existing object with the same key is replaced.
        PutObjectRequest request = new PutObjectRequest(bucket, object, file.getPath());

        if (this.getCallbackUrl() != null) {

            // OSS posts to callbackUrl after storing the object. ${object} in the body is an OSS
            // variable the service replaces with the stored key, so the callback receives
            // filename=<key>.
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackUrl);
                    put("callbackBody", "filename=${object}");
                }

            };
            // The body returned by the callback server reaches completedCallback through the put
            // result.
            request.setCallbackParam(params);

        }

        // progressCallback may be null; uploadFileAsync passes null.
        request.setProgressCallback(progressCallback);

        //开始异步上传操作
        return ossClient.asyncPutObject(request, completedCallback);
    }


    public OSSAsyncTask asyncGetBytes(final String bucket, final String object, final OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {

        // No range is set, so the whole object is requested. The completed callback receives the
        // content stream to read.
        GetObjectRequest get = new GetObjectRequest(bucket, object);

        //开始异步下载操作
        return ossClient.asyncGetObject(get, completedCallback);
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Takes effect for asyncPutFile calls made afterwards; putFile does not use it.
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }


}
