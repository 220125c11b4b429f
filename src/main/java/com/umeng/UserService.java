package com.umeng;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.privizo.BaseApplication;
import com.privizo.model.UserInfo;
import com.privizo.service.ApiUrls;
import com.privizo.service.WebApi;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;

/**
 * The signed-in user's calls: "me", its update, the subscription expiry and the record lists.
 */
public class UserService {

    /**
     * 获取登录用户信息
     */
    public void getUserInfo(ResultCallback<String> callback) {
        BaseApplication.instance().getWebClient().get(WebApi.mePath, callback);
    }

    /**
     * 修改用户信息. Only the fields that are set are sent, and the server merges them into the
     * stored user.
     */
    public void updateUser(UserInfo userInfo, ResultCallback<String> callback) {
        String json = JsonUtils.getMapper().copy().setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .valueToTree(userInfo).toString();
        BaseApplication.instance().getWebClient().post(WebApi.mePath, json, callback);
    }

    /**
     * 获取高级版到期时间: {"expired": epoch ms, or 0}
     */
    public void getVipExpiry(ResultCallback<String> callback) {
        String path = String.format(WebApi.serviceExpiredPath, "afibcheck", AppPrefs.getLoginUser().phone);
        BaseApplication.instance().getWebClient().get(path, callback);
    }

    /**
     * 心电报告列表: {"rows": [...]}
     */
    public void listEcgRecords(int offset, int limit, ResultCallback<String> callback) {
        BaseApplication.instance().getWebClient().get(ApiUrls.ECG_RECORDS_PATH + "?offset=" + offset + "&limit=" + limit, callback);
    }

    /**
     * 睡眠报告列表: {"rows": [...]}
     */
    public void listSlpRecords(int offset, int limit, ResultCallback<String> callback) {
        BaseApplication.instance().getWebClient().get(ApiUrls.SLP_RECORDS_PATH + "?offset=" + offset + "&limit=" + limit, callback);
    }
}
