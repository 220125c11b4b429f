/*
 * Stores and reads app settings in several Android SharedPreferences files. Login values, record
 * ids, dates, token, sign and the first-open flag go in "u_login". Users go in "UserInfo" and
 * "LoginUser", app info in "app_info", and devices in "DeviceList". Objects are stored as JSON
 * text and turned back into typed objects on read. Each get method has a matching put method that
 * writes with apply().
 */
package com.privizo.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privizo.BaseApplication;
import com.privizo.model.AppSoft;
import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.umeng.StringUtil;
import com.umeng.SystemInfo;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AppPrefs {

    /**
     * Returns "" instead of null when the key is absent; putLoginValue writes to the same file.
     */
    public static String getLoginValue(String key) {
        return BaseApplication.instance().getSharedPreferences("u_login", 0).getString(key, "");
    }

    public static AppSoft getAppSoft(String key) {
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("app_info", 0);
        String jsonVal = prefs.getString(key, null);
        // An absent key gives null without parsing, while malformed stored JSON makes fromJson
        // throw a RuntimeException.
        return jsonVal == null ? null : JsonUtils.fromJson(jsonVal, AppSoft.class);
    }

    public static String getCurrentRecord(String key) {
        // Keys get the "current_record_" prefix, so getCurrentRecord("Id") reads the same entry as
        // getCurrentRecordId; this method returns "" when the entry is absent, that one returns
        // null.
        return BaseApplication.instance().getSharedPreferences("u_login", 0).getString("current_record_" + key, "");
    }


    public static UserInfo getUserInfo() {

        // With nothing stored, the default is a fresh LoginModel serialized to JSON and then
        // parsed as UserInfo; JsonUtils' default mapper skips properties UserInfo lacks.
        String data = BaseApplication.instance().getSharedPreferences("UserInfo", 0).getString("UserModel", JsonUtils.toJsonNode(new LoginModel()).toString());
        return JsonUtils.fromJson(data, UserInfo.class);
    }


    /**
     * Looks up in two steps: the address saved by putCurrentDevice under "currentMac" + key
     * selects an entry of the stored map; the result is null when that address has no entry.
     */
    public static DeviceInfo getCurrentDevice(String key) {
        String macAddr = BaseApplication.instance().getSharedPreferences("DeviceList", 0).getString("currentMac" + key, "");
        Map<String, DeviceInfo> map = getDeviceMap();
        return map.get(macAddr);
    }

    public static Map<String, DeviceInfo> getDeviceMap() {
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("DeviceList", 0);
        String deviceListJson = prefs.getString("list", "");
        // A missing or empty list gives a new mutable HashMap, so callers can add entries and pass
        // the map to putDeviceMap.
        if (StringUtil.isEmpty(deviceListJson))
            return new HashMap<>();
        return new Gson().fromJson(deviceListJson, deviceListType);
    }

    public static UserInfo getLoginUser() {
        // Works like getUserInfo but reads the separate "LoginUser" file.
        String data = BaseApplication.instance().getSharedPreferences("LoginUser", 0).getString("UserModel", JsonUtils.toJsonNode(new LoginModel()).toString());
        return JsonUtils.fromJson(data, UserInfo.class);
    }

    public static Date getDate(String key) {
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("u_login", 0);
        // An absent key gives 0, so the result is a Date at epoch millisecond zero rather than
        // null.
        long ts = prefs.getLong(key, 0);
        Date d = new Date();
        d.setTime(ts);
        return d;
    }

    /**
     * Set during class initialization, so it is ready before any static method here runs, even
     * though it is declared after them.
     */
    private static Type deviceListType = new TypeToken<HashMap<String, DeviceInfo>>() {
    }.getType();

    public static String getCurrentRecordId() {
        return BaseApplication.instance().getSharedPreferences("u_login", 0).getString("current_record_Id", null);
    }

    public static String getToken() {
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("u_login", 0);
        String token = prefs.getString("token", "");
        // A missing or empty token is replaced by the device id and saved, so later calls return
        // the stored value without asking SystemInfo again.
        if (TextUtils.isEmpty(token)) {
            token = SystemInfo.getDeviceId(BaseApplication.instance());
            putToken(token);
        }
        return token;
    }

    public static void putLoginValue(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right after this sees the new value.
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putString(key, value).apply();
    }

    public static void putAppSoft(String key, AppSoft appSoft) {
        BaseApplication.instance().getSharedPreferences("app_info", 0).edit().putString(key, JsonUtils.toJsonNode(appSoft).toString()).apply();
    }

    /**
     * Example: putCurrentRecord("Id", "r1") stores under "current_record_Id", which
     * getCurrentRecordId then returns.
     */
    public static void putCurrentRecord(String key, String value) {
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putString("current_record_" + key, value).apply();
    }


    public static void putUserInfo(UserInfo userInfo) {
        BaseApplication.instance().getSharedPreferences("UserInfo", 0).edit().putString("UserModel", JsonUtils.toJsonNode(userInfo).toString()).apply();
    }


    /**
     * Stores only the address, so getCurrentDevice finds a device only if the map saved by
     * putDeviceMap has this address as a key.
     */
    public static void putCurrentDevice(String key, String mac) {
        BaseApplication.instance().getSharedPreferences("DeviceList", 0).edit().putString("currentMac" + key, mac).apply();
    }

    public static void putDeviceMap(Map<String, DeviceInfo> map) {
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("DeviceList", 0);
        // Written with Jackson here but read with Gson in getDeviceMap; both use DeviceInfo's
        // public field names as property names.
        String deviceListJson = JsonUtils.toJsonNode(map).toString();
        prefs.edit().putString("list", deviceListJson).apply();
    }

    public static void putLoginUser(UserInfo userInfo) {
        BaseApplication.instance().getSharedPreferences("LoginUser", 0).edit().putString("UserModel", JsonUtils.toJsonNode(userInfo).toString()).apply();
    }

    /**
     * Holds epoch milliseconds, which getDate turns back into a Date.
     */
    public static void putDate(String key, long obj) {
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putLong(key, obj).apply();
    }

    public static void putSign(String sign) {
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putString("sign", sign).apply();
    }

    public static void putToken(String token) {
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putString("token", token).apply();
    }



    public static void markFirstOpenDone() {
        BaseApplication.instance().getSharedPreferences("u_login", 0).edit().putBoolean("first_open", false).apply();
    }

    /**
     * True until markFirstOpenDone has stored false.
     */
    public static Boolean isFirstOpen() {
        return BaseApplication.instance().getSharedPreferences("u_login", 0).getBoolean("first_open", true);
    }

    /**
     * Value type of the device map; its public fields are serialized directly by both JSON
     * libraries.
     */
    public static class DeviceInfo {
        public String mac;
        public String name;
        public String model;
        public boolean connected;
    }
}
