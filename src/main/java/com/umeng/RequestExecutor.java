/*
 * Bundles what one request run needs: the request, the HTTP client, a completion callback, a
 * cancellable call handle, a progress callback held as the retry policy, a retry callback held as
 * the interceptor, and an optional Android context. It only stores these; callback, retry policy
 * and interceptor stay null until set, and a fresh call handle is created per executor.
 */
package com.umeng;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSRetryCallback;

import okhttp3.OkHttpClient;

/**
 * 封装了请求执行的相关参数
 */
public class RequestExecutor<Request extends com.alibaba.sdk.android.oss.model.OSSRequest, Result extends BaseModel> {

    /**
     * 请求
     */
    private Request request;
    /**
     * 请求的客户端
     */
    private OkHttpClient client;
    /**
     * 请求操作的回调
     */
    private ResponseCallback callback;
    /**
     * 请求context
     */
    private CancelableCall executionContext = new CancelableCall();

    /**
     * 重试策略
     */
    private OSSProgressCallback retryPolicy;

    private OSSRetryCallback interceptor;

    private Context context;

    /**
     * Delegates with a null context, so getContext returns null for executors built this way.
     */
    public RequestExecutor(OkHttpClient client, Request request) {
        this(client, request, null);
    }

    public RequestExecutor(OkHttpClient client, Request request, Context context) {
        setClient(client);
        setRequest(request);
        this.context = context;
    }


    public Context getContext() {
        return context;
    }

    public CancelableCall getExecutionContext() {
        return executionContext;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The stored callback field is declared raw, so the generic types returned here are not
     * checked.
     */
    public ResponseCallback<Request, Result> getCallback() {
        return callback;
    }

    public OSSProgressCallback getRetryPolicy() {
        return retryPolicy;
    }

    public Request getRequest() {
        return request;
    }

    public OSSRetryCallback getInterceptor() {
        return interceptor;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setCallback(ResponseCallback<Request, Result> callback) {
        this.callback = callback;
    }

    public void setRetryPolicy(OSSProgressCallback retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setInterceptor(OSSRetryCallback interceptor) {
        this.interceptor = interceptor;
    }
}
