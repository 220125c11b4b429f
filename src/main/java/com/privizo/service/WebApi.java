/*
 * Holds the server's REST paths and sends requests to them through the web client owned by the
 * application object. Each wrapper builds a path, filling %s and %d placeholders with
 * String.format, and for posts turns a map or list into a JSON string with JsonUtils. The response
 * reaches ResultCallback as the raw body string, except in getBoundDevices, which first reduces it
 * to a list of serial numbers. getAppSoft and getDeviceInfo are static; the other wrappers need an
 * instance, such as the subclass LogService.
 */
package com.privizo.service;

import com.privizo.BaseApplication;
import com.privizo.utils.JsonUtils;
import com.umeng.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebApi {

    /**
     * Same value as listenerItemPath, which is the one addListener and removeListener use.
     */
    public static final String meListenerItemPath = "/api/app/me/listener/item";

    public static final String pointVerifyPath = "/api/point/verify";

    /**
     * 用户注册
     */
    public static final String registerPath = "/api/app/register";

    public static final String registerVerificationPath = "/api/app/user/register/verification";

    /**
     * 修改密码
     */
    public static final String changePasswordPath = "/api/app/user/changePassword";

    /**
     * 获取修改密码验证码
     */
    public static final String changePasswordSmsPath = "/api/app/user/changePassword/sendSmsCode";


    /**
     * 获取登录信息
     */
    public static final String mePath = "/api/app/me";


    /**
     * Two %s placeholders, filled by String.format in order.
     */
    public static final String serviceExpiredPath = "/api/fee/service/expired/%s/%s";

    public static final String avatarPath = "/api/app/user/avatar";

    public static final String authCodeListPath = "/api/app/activation/authorizationCode/getUserAuthCodeList";

    public static final String familyMembersPath = "/api/app/me/bind/family_members";

    public static final String familyBindVerificationPath = "/api/app/me/bind/send_verification";

    public static final String bindFamilyMemberPath = "/api/app/me/bind/family_member";

    public static final String unbindFamilyMemberPath = "/api/app/me/unbind/family_member";

    public static final String lightRecordPath = "/api/light/record";

    public static final String lightRecordsPath = "/api/light/records";

    /**
     * Same string as lightRecordPath.
     */
    public static final String lightRecordItemPath = "/api/light/record";

    public static final String lightRecordStatusPath = "/api/light/record/%s/status";

    /**
     * These prefixes lack the /api segment that the request paths above carry.
     */
    public static final String lightTrendPrefix = "/light/trend_";

    public static final String lightStressPrefix = "/light/stress_";

    /**
     * %s takes the software name and %d the version; for example, getAppSoft("fw", 3) requests
     * "/api/app/appsoft/fw/3".
     */
    public static final String appSoftPath = "/api/app/appsoft/%s/%d";

    public static final String appSoftFilePath = "/api/app/appsoft/%s/file/%d";

    public static final String deviceInfoPath = "/api/device/%s/info";

    public static final String deviceUserIdPath = "/api/device/%s/user_id";

    public static final String boundDevicesPath = "/api/app/user/me/bind/devices";

    public static final String bindDevicePath = "/api/app/device/%s/bindMe";

    public static final String unbindDevicePath = "/api/app/device/%s/unbindMe";

    public static final String listenerItemPath = "/api/app/me/listener/item";


    /**
     * 获取应用软件信息
     */
    public static void getAppSoft(String name, int version, ResultCallback<String> callback) {
        // Integer.valueOf boxes the version for the %d placeholder.
        BaseApplication.instance().getWebClient()
                .get(String.format(appSoftPath, name, Integer.valueOf(version)), callback);
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(String sn, ResultCallback<String> callback) {
        // The serial number is inserted as is; for example, "SN1" gives "/api/device/SN1/info".
        String path = String.format(deviceInfoPath, sn);
        BaseApplication.instance().getWebClient().get(path, callback);
    }

    /**
     * 绑定家庭成员
     */
    public void bindFamilyMember(String phone, String callName, String verifyCode, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("callName", callName);
        params.put("verifyCode", verifyCode);
        // The three fields are sent as one JSON object with keys phone, callName and verifyCode.
        // Their order in the body follows the HashMap, not the order of the put calls.
        BaseApplication.instance().getWebClient().post(bindFamilyMemberPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 绑定设备
     */
    public void bindDevice(String sn, Map<String, String> params, ResultCallback<String> callback) {
        String path = String.format(bindDevicePath, sn);
        // params is serialized as given, and the serial number goes in the path, not the body.
        BaseApplication.instance().getWebClient().post(path, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 获取家庭成员列表
     */
    public void getFamilyMembers(ResultCallback<String> callback) {
        BaseApplication.instance().getWebClient().get(familyMembersPath, callback);
    }

    /**
     * 获取已绑定设备的序列号列表
     */
    public void getBoundDevices(final ResultCallback<List<String>> callback) {
        BaseApplication.instance().getWebClient().get(boundDevicesPath, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<String> snList = new ArrayList<>();
                // Expects a JSON array of objects and keeps each object's "sn" value in order. A
                // null parse result or an empty array yields an empty list.
                List list = JsonUtils.fromJson(result, List.class);
                if (list != null && list.size() > 0) {
                    for (Map device : (List<Map>) list) {
                        // An entry without "sn" adds null to the list.
                        snList.add((String) device.get("sn"));
                    }
                }
                callback.onSuccess(snList);
            }

            @Override
            public void onFailure(int code, String message, Throwable error) {
                if (callback != null) {
                    // The failure code, message and error pass through unchanged.
                    callback.onFailure(code, message, error);
                }
            }
        });
    }

    /**
     * 添加监听用户
     */
    public void addListener(Long userId, ResultCallback<String> callback) {
        List<String> items = new ArrayList<>();
        // The body is a one-element JSON array holding a prefixed id; for example, userId 42 sends
        // ["U:42"], and a null userId becomes "U:null".
        items.add("U:" + userId);
        BaseApplication.instance().getWebClient().post(listenerItemPath, JsonUtils.toJsonNode(items).toString(), callback);
    }

    /**
     * 移除监听用户
     */
    public void removeListener(Long userId, ResultCallback<String> callback) {
        List<String> items = new ArrayList<>();
        items.add("U:" + userId);
        // Same body as addListener, sent with DELETE to the same path, so the two calls undo each
        // other.
        BaseApplication.instance().getWebClient().delete(listenerItemPath, JsonUtils.toJsonNode(items).toString(), callback);
    }

    /**
     * 发送绑定验证码
     */
    public void sendBindVerification(String phone, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The body is a JSON object with the phone number as its only field.
        BaseApplication.instance().getWebClient().post(familyBindVerificationPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 解绑家庭成员
     */
    public void unbindFamilyMember(String phone, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The member is identified by phone alone, and the request uses POST rather than DELETE.
        BaseApplication.instance().getWebClient().post(unbindFamilyMemberPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

    /**
     * 解绑设备
     */
    public void unbindDevice(String sn, ResultCallback<String> callback) {
        String path = String.format(unbindDevicePath, sn);
        // The serial number goes in the path, and the body is an empty JSON object.
        BaseApplication.instance().getWebClient().post(path, "{}", callback);
    }

    /**
     * 积分校验
     */
    public void verifyPoint(String code, String id, String accessKey, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("id", id);
        params.put("accessKey", accessKey);
        // code, id and accessKey are sent together as one JSON object.
        BaseApplication.instance().getWebClient().post(pointVerifyPath, JsonUtils.toJsonNode(params).toString(), callback);
    }

}
