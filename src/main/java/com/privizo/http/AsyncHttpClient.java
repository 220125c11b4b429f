/*
 * Wraps one shared OkHttpClient so the app can send asynchronous JSON, text and binary requests
 * with its login token and optional root code attached. Each public request method builds a body,
 * passes the URL through buildRequest, and enqueues the call with ResponseCallback, or with
 * BinaryResponseCallback for downloads. The token is held in a static field. It is read from
 * AppPrefs when the singleton is built, and replaced by login and registerAccount.
 * ResponseCallback hands results to the caller on the main thread and also tells the static
 * unauthorized listener about 401 replies.
 */
package com.privizo.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ai.light.Light;
import com.privizo.model.LoginModel;
import com.privizo.model.RegisterAccountModel;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;
import com.umeng.ResultCallback;
import com.umeng.ApiService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * http 请求处理工具类
 *
 */
public class AsyncHttpClient implements ApiService {
    /**
     * JSON_TYPE is used by postJson, putJson and deleteWithBody. TEXT_TYPE is used by postString
     * and putString. BINARY_TYPE is used by uploadFile and uploadImage.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain");
    public static final MediaType BINARY_TYPE = MediaType.parse("application/binary");
    /**
     * 60 * 1000 = 60000 ms, which initClient applies to the connect, write and read timeouts
     * alike.
     */
    final static int TIMEOUT_MS = 60 * 1000;
    private final static String TAG = "AsyncHttpClient";
    private static volatile AsyncHttpClient instance;
    /**
     * Static, so every request built by buildRequest sees the latest value set by initClient,
     * login or registerAccount.
     */
    private static String token;
    /**
     * Static, so one listener serves all requests; ResponseCallback notifies it only after a 401
     * and after the request's own callback has run.
     */
    private static ResultCallback<String> unauthorizedListener;
    private static long lastRequestTime;
    private OkHttpClient httpClient;
    /**
     * 默认请求头
     */
    final static String AUTH_HEADER = "Authorization";
    /**
     * Header name sent by buildRequest only when setRootCode has stored a non-null value.
     */
    final static String ROOT_CODE = "root_code";
    private String rootCode;

    private AsyncHttpClient() {
        initClient();
    }

    /**
     * The class lock is taken on every call; the first call constructs the client, and that copies
     * the saved token from AppPrefs into the static field.
     */
    public static AsyncHttpClient getInstance() {
        synchronized (AsyncHttpClient.class) {
            if (instance == null) {
                instance = new AsyncHttpClient();
            }
        }
        return instance;
    }

    /**
     * Builds the client once, with the same 60-second limit on connecting, writing and reading.
     */
    private void initClient() {
        token = AppPrefs.getToken();
        httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder().
                connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).
                writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).
                readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).
                build();

    }

    private Request.Builder buildRequest(String url) {
        //token放到url里面
        if (token != null && token.length() > 3) {
            // A '?' after the first character means a query already exists, so the new parameters
            // are appended with '&'.
            if (url.indexOf("?") > 0) {
                url += "&token=" + token+"&sign="+ Light.getInstance().getSignCode();
            } else {
                url += "?token=" + token+"&sign="+ Light.getInstance().getSignCode();
            }
        }

        Request.Builder builder = new Request.Builder().url(url);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        if (token != null && token.length() > 3) {
            builder.header(AUTH_HEADER, token);
        }
        // The root_code header is added only after setRootCode has been given a non-null value.
        if (getRootCode() != null) {
            builder.header(ROOT_CODE, getRootCode());
        }
        return builder;
    }

    // 异步 GET 请求
    @Override
    public void get(String url, ResultCallback<String> callback) {
        // A null URL returns at once, so the callback is never invoked.
        if (url == null) {
            return;
        }
        Log.i(TAG, " GET:" + url);
        // request
        Request request = buildRequest(url).get().build();
        // ResponseCallback posts the outcome to the main thread, so callers may touch UI inside
        // onSuccess and onFailure.
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));

    }


    // 异步 DELETE 请求（content 作为请求体发送）
    @Override
    public void deleteWithBody(String url, String content, ResultCallback<String> callback) {
        // The content string is sent as a JSON body with the DELETE method.
        RequestBody body = RequestBody.create(JSON_TYPE, content);
        Log.i(TAG, "Delete: " + url);
        // request
        Request request = buildRequest(url).delete(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 异步 POST JSON 请求
    @Override
    public void postJson(String url, String content, ResultCallback<String> callback) {
        RequestBody body = RequestBody.create(JSON_TYPE, content);

        Log.i(TAG, "PostJson: " + url);
        // request
        Request request = buildRequest(url).post(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 异步 PUT JSON 请求
    @Override
    public void putJson(String url, String content, ResultCallback<String> callback) {
        RequestBody body = RequestBody.create(JSON_TYPE, content);

        Log.i(TAG, "PutJson: " + url);

        // request
        Request request = buildRequest(url).put(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 异步 POST 文本请求
    @Override
    public void postString(String url, String content, ResultCallback<String> callback) {
        RequestBody body = RequestBody.create(TEXT_TYPE, content);

        Log.i(TAG, "PostString: " + url);

        // request
        Request request = buildRequest(url).post(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 提交 RegisterAccountModel，成功后只更新内存中的 token
    @Override
    public void registerAccount(String url, RegisterAccountModel loginModel, final ResultCallback<String> callback) {
        // The response is parsed as a Map, and its "token" entry replaces the static token that
        // buildRequest uses for every later request; failures pass through to the caller
        // unchanged.
        postJson(url, JsonUtils.toJsonNode(loginModel).toString(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Map map = JsonUtils.fromJson(response, Map.class);
                        // token
                        token = (String) map.get("token");
                        Log.i(TAG, "Token received");

                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String responseString, Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(errorCode, responseString, throwable);
                        }
                    }
                });
    }

    // 异步 GET 请求，返回原始响应体
    @Override
    public void downloadFile(String url, ResultCallback<ResponseBody> callback) {
        if (url == null) {
            return;
        }
        Log.i(TAG, "GetBinary: " + url);
        // request
        Request request = buildRequest(url).get().build();

        // async request
        httpClient.newCall(request).enqueue(new BinaryResponseCallback(this, callback));
    }

    /**
     * Reads AppPrefs rather than the in-memory field, so it can differ from the token in use after
     * registerAccount.
     */
    public
    @Override
    String getToken() {            //从本地缓存里面读取
        return AppPrefs.getToken();
    }



    // 异步 DELETE 请求
    @Override
    public void delete(String url, ResultCallback<String> callback) {
        Log.i(TAG, "Delete: " + url);
        // request
        Request request = buildRequest(url).delete().build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 登录，成功后保存 token
    @Override
    public void login(String url, LoginModel loginModel, final ResultCallback<String> callback) {
        postJson(url, JsonUtils.toJsonNode(loginModel).toString(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Besides updating the static token, the value is saved with
                        // AppPrefs.putToken, so a later construction and getToken both see it; if
                        // the reply has no "token" key, the token becomes null and later requests
                        // carry no token parameter or header.
                        Map map = JsonUtils.fromJson(response, Map.class);
                        // token
                        token = (String) map.get("token");
                        AppPrefs.putToken(token);
                        Log.i(TAG, "Token received");
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String responseString, Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(errorCode, responseString, throwable);
                        }
                    }
                });
    }

    // 异步 PUT 文本请求
    @Override
    public void putString(String url, String content, ResultCallback<String> callback) {
        RequestBody body = RequestBody.create(TEXT_TYPE, content);

        Log.i(TAG, "PutString: " + url);

        // request
        Request request = buildRequest(url).put(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 异步 POST 二进制请求
    @Override
    public void uploadFile(String url, byte[] content, ResultCallback<String> callback) {
        // The byte array is sent as a POST body; uploadImage below sends the same kind of body
        // with PUT.
        RequestBody body = RequestBody.create(BINARY_TYPE, content);

        Log.i(TAG, "PostBinary: " + url);

        // request
        Request request = buildRequest(url).post(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    // 异步 PUT 二进制请求
    @Override
    public void uploadImage(String url, byte[] content, ResultCallback<String> callback) {
        RequestBody body = RequestBody.create(BINARY_TYPE, content);

        Log.i(TAG, "PutBinary: " + url);

        // request
        Request request = buildRequest(url).put(body).build();

        // async request
        httpClient.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getRootCode() {
        return rootCode;
    }

    /**
     * Stored statically, so setting a new listener replaces the one used for every request of the
     * app.
     */
    public void setUnauthorizedListener(ResultCallback<String> listener) {
        AsyncHttpClient.unauthorizedListener = listener;
    }

    public void setRootCode(String rootCode) {
        this.rootCode = rootCode;
    }

    /**
     * Bridges OkHttp's background callbacks to a ResultCallback<String> by posting each outcome
     * through a Handler on the main looper.
     */
    public static class ResponseCallback implements Callback {
        AsyncHttpClient client;
        ResultCallback<String> callback;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public ResponseCallback(AsyncHttpClient client, ResultCallback<String> callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, final IOException exception) {
            // Transport failures, with no HTTP status, are reported with code 0 and the localized
            // network-error string; nothing is posted when the callback is null.
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown by the caller's callback are caught and printed, so
                        // they do not escape the Runnable on the main looper.
                        try {
                            if(exception instanceof SocketTimeoutException){
                                callback.onFailure(0, BaseApplication.instance().getString(R.string.label_error_network_exception), exception);
                            }else {
                                callback.onFailure(0, BaseApplication.instance().getString(R.string.label_error_network_exception), exception);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // The body is read here, on OkHttp's thread, before posting, because string() does
            // blocking I/O and can be read only once; it is read even when the callback is null.
            final String body = response.body().string();
            if (callback != null) {
                if (response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(body);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The HTTP reason phrase becomes the exception message, while the callback
                    // receives the status code and the raw body text.
                    final Exception exception = new Exception(response.message());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onFailure(response.code(), body, exception);
                                //如果API返回401,则触发401回调函数
                                if (response.code() == 401) {
                                    if (unauthorizedListener != null) {
                                        // The listener gets the status code, the fixed text
                                        // "Invalid Token" and a null throwable.
                                        unauthorizedListener.onFailure(response.code(), "Invalid Token", null);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Unlike ResponseCallback, it calls the ResultCallback directly on OkHttp's thread. On success
     * it passes the unread ResponseBody itself, so the caller must read it, and under OkHttp rules
     * close it, off the main thread.
     */
    public static class BinaryResponseCallback implements Callback {
        AsyncHttpClient client;
        ResultCallback<ResponseBody> callback;

        public BinaryResponseCallback(AsyncHttpClient client, ResultCallback<ResponseBody> callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException exception) {
            if (callback != null) {
                callback.onFailure(0, exception.toString(), exception);
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            if (callback != null) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // On failure, the body text becomes the exception message and the HTTP reason
                    // phrase becomes the responseString argument.
                    Exception exception = new Exception(response.body().string());
                    callback.onFailure(response.code(), response.message(), exception);
                }
            }
        }
    }

}
