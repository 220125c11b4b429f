package com.privizo.service;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.privizo.BaseApplication;
import com.umeng.af;
import com.umeng.gf;
import com.umeng.gk;
import com.umeng.ii;
import com.umeng.o;
import com.umeng.p;
import com.umeng.v1;
import com.umeng.w1;
import com.umeng.x7;
import com.umeng.y7;
import com.umeng.yh;
import com.umeng.zh;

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
     * All instances use this one endpoint; only the bucket and object vary per call.
     */
    private static final String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";

    private static final String tokenPath = "/api/app/ali/token";

    /**
     * Public and not final: one shared value for every instance and caller, so a change affects
     * all of them.
     */
    public static String bucketName = "privizo";

    private String callbackUrl;

    public OssStoreService(String baseUrl) {

        v1 conf = new v1();
        conf.q(15 * 1000);
        conf.B(15 * 1000);
        conf.v(5);
        conf.w(2);

        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(baseUrl + tokenPath);

        this.ossClient = new OSSClient(BaseApplication.instance(), endpoint, credentialProvider, conf);

    }


    /**
     * 上传字节流
     */
    @Override
    public boolean putBytes(final String bucket, final String object, final byte[] data) {

        yh put = new yh(bucket, object, data);

        try {
            // Returns true only when this call completes without a w1 or gk exception.
            zh putResult = this.ossClient.f0(put);
            Log.d(TAG, "putBytes \u6210\u529f. ETag :" + putResult.k() + " RequestId: " + putResult.b());
            return true;
        } catch (w1 e) {
            e.printStackTrace();
        } catch (gk e) {
            // 服务异常
            Log.e(TAG, "RequestId : " + e.f() + " ErrorCode " + e.a() + " HostId " + e.b() + " RawMessage " + e.e());
        }

        return false;
    }

    /**
     * 字节流追加到文件结尾
     */
    @Override
    public boolean appendBytes(final String bucket, final String object, int start, final byte[] data) {

        o request = new o(bucket, object, data);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.v("application/octet-stream");
        request.p(metadata);
        request.r(start);

        try {
            this.ossClient.j(request);
            return true;
        } catch (w1 e) {
            e.printStackTrace();
        } catch (gk e) {
            // 服务异常
            Log.e(TAG, "RequestId : " + e.f() + " ErrorCode " + e.a() + " HostId " + e.b() + " RawMessage " + e.e());
        }

        return false;
    }

    /**
     * 上传文件
     */
    @Override
    public boolean putFile(final String bucket, final String object, File file) {

        // These two checks only log; the upload is still attempted afterwards.
        if (!file.exists()) {
            Log.e(TAG, "\u6587\u4ef6\u4e0d\u5b58\u5728." + file.getAbsolutePath());
        }

        if (!file.canRead()) {
            Log.e(TAG, "\u6587\u4ef6\u4e0d\u53ef\u8bfb\u53d6." + file.getAbsolutePath());
        }

        yh request = new yh(bucket, object, file.getPath());

        zh result = null;
        try {
            result = this.ossClient.f0(request);
        } catch (w1 e) {
            e.printStackTrace();
            return false;
        } catch (gk e) {
            // 服务异常
            Log.e(TAG, "[putFile] Failed RequestId: " + e.f() + " ErrorCode: " + e.a() + " HostId : " + e.b() + " RawMessage : " + e.e());
            return false;
        }

        Log.i(TAG, " [putFile] Success. " + result.k() + " " + result.l());
        return true;
    }

    /**
     * 字节流下载
     */
    @Override
    public byte[] getBytes(final String bucket, final String object, int begin, int end) {

        x7 get = new x7(bucket, object);
        // Only the bytes from begin to end are requested.
        get.n(new ii(begin, end));

        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        OSSAsyncTask<y7> task = this.ossClient.G(get, new af<x7, y7>() {
            @Override
            public void onSuccess(x7 request, y7 result) {

                InputStream inputStream = result.m();
                byte[] buffer = new byte[2048];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        output.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(x7 request, w1 clientException, gk serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "RequestId : " + serviceException.f() + " ErrorCode " + serviceException.a() + " HostId " + serviceException.b() + " RawMessage " + serviceException.e());
                }
            }
        });
        task.e();
        // On failure nothing is written to output, so an empty array is returned rather than null.
        return output.toByteArray();
    }

    /**
     * 下载文件
     */
    @Override
    public long downloadFile(final String bucket, final String object, final File file) {

        x7 get = new x7(bucket, object);

        y7 result = null;
        try {
            // Either exception type yields 0, the same value as an empty object.
            result = this.ossClient.e0(get);
        } catch (w1 e) {
            e.printStackTrace();
            return 0;
        } catch (gk e) {
            // 服务异常
            e.printStackTrace();
            return 0;
        }

        try {

            // Any existing file is overwritten; write errors are only printed and the size from
            // result is still returned.
            FileOutputStream out = new FileOutputStream(file);
            InputStream in = result.m();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return result.k();
    }

    /**
     * 异步追加字节流
     */
    public OSSAsyncTask asyncAppendBytes(final String bucket, final String object, final int start, final byte[] data, final gf<o> retry, final af<o, p> onResposne) {

        o request = new o(bucket, object, data);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.v("application/octet-stream");
        request.p(metadata);
        request.r(start);
        request.s(retry);

        return ossClient.N(request, onResposne);
    }

    public OSSAsyncTask asyncPutFile(final String bucket, final String object, File file, final gf<yh> retry, final af<yh, zh> onResposne) {

        Log.i(TAG, " [asyncPutFile] " + bucket + " " + object + " " + file.getPath());

        yh request = new yh(bucket, object, file.getPath());

        // callbackUrl is null unless setCallbackUrl was called; DataCacheService never sets it on
        // its instance.
        if (this.getCallbackUrl() != null) {

            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackUrl);
                    // "${object}" is sent literally; the Java string is not interpolated.
                    put("callbackBody", "filename=${object}");
                }

            };
            request.p(params);

        }

        // retry may be null; uploadFile2 passes null.
        request.t(retry);

        //开始异步上传操作
        return ossClient.k0(request, onResposne);
    }


    public OSSAsyncTask asyncGetBytes(final String bucket, final String object, final af<x7, y7> onResposne) {

        // No range is set, so the whole object is requested.
        x7 get = new x7(bucket, object);

        //开始异步下载操作
        return ossClient.G(get, onResposne);
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }


}
