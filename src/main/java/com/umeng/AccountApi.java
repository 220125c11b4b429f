package com.umeng;

import com.privizo.BaseApplication;
import com.privizo.model.VORegisterModel;
import com.privizo.service.WebApi;
import com.privizo.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Account calls made before login: register with an SMS code, and change a forgotten password with
 * one.
 */
public class AccountApi {

    /**
     * 修改密码
     */
    public void changePassword(String phone, String verifyCode, String password, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        params.put("password", password);
        BaseApplication.instance().getWebClient().post(WebApi.changePasswordPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 获取修改密码验证码
     */
    public void sendChangePasswordCode(String phone, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        BaseApplication.instance().getWebClient().post(WebApi.changePasswordSmsPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 获取注册验证码
     */
    public void sendRegisterCode(String phone, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        BaseApplication.instance().getWebClient().post(WebApi.registerVerificationPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 用户注册
     */
    public void register(VORegisterModel register, ResultCallback<String> callback) {
        BaseApplication.instance().getWebClient().post(WebApi.registerPath, JsonUtils.toJsonNode(register).toString(), callback);
    }
}
