/*
 * Declares a callback-based client contract in which every operation except getToken takes a
 * compositeKey string and reports its outcome through a ResultCallback instead of returning it.
 */
package com.umeng;

import com.privizo.model.LoginModel;
import com.privizo.model.RegisterAccountModel;

import okhttp3.ResponseBody;

public interface ApiService {

    void login(String compositeKey, LoginModel model, ResultCallback<String> resultCallback);

    /**
     * The only synchronous member; its value is returned directly rather than through a callback.
     */
    String getToken();

    void delete(String compositeKey, ResultCallback<String> resultCallback);

    void postJson(String compositeKey, String phone, ResultCallback<String> resultCallback);

    void get(String compositeKey, ResultCallback<String> resultCallback);

    void  registerAccount(String compositeKey, RegisterAccountModel model, ResultCallback<String> resultCallback);

    void  putJson(String compositeKey, String param, ResultCallback<String> resultCallback);

    void  postString(String compositeKey, String param, ResultCallback<String> resultCallback);

    void  putString(String compositeKey, String param, ResultCallback<String> resultCallback);

    void  deleteWithBody(String compositeKey, String param, ResultCallback<String> resultCallback);

    /**
     * The payload is passed as a raw byte array, and the outcome arrives as a String through the
     * callback.
     */
    void uploadFile(String compositeKey, byte[] data, ResultCallback<String> resultCallback);

    void uploadImage(String compositeKey, byte[] data, ResultCallback<String> resultCallback);

    /**
     * The only method whose callback is typed to okhttp3 ResponseBody, so the caller receives the
     * raw body rather than a string.
     */
    void downloadFile(String compositeKey, ResultCallback<ResponseBody> resultCallback);
}
