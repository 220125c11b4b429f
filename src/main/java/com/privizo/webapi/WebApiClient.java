package com.privizo.webapi;

import com.privizo.http.AsyncHttpClient;
import com.privizo.model.LoginModel;
import com.umeng.ApiClient;
import com.umeng.ResultCallback;

/**
 * The backend client: each call goes through AsyncHttpClient with the server's base URL in front.
 */
public class WebApiClient implements ApiClient {

    public static final String loginPath = "/api/app/login";

    private final String baseUrl;

    public WebApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void get(String path, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().get(baseUrl + path, callback);
    }

    @Override
    public void post(String path, String json, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().postJson(baseUrl + path, json, callback);
    }

    @Override
    public void put(String path, String json, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().putJson(baseUrl + path, json, callback);
    }

    @Override
    public void delete(String path, String json, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().deleteWithBody(baseUrl + path, json, callback);
    }

    @Override
    public void uploadBytes(String path, byte[] bytes, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().uploadFile(baseUrl + path, bytes, callback);
    }

    @Override
    public void login(LoginModel loginModel, ResultCallback<String> callback) {
        AsyncHttpClient.getInstance().login(baseUrl + loginPath, loginModel, callback);
    }
}
