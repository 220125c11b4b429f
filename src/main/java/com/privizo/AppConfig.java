/*
 * Compile-time settings that name the app, its device model and environment, and the local data
 * folder; SERVER_URL and ECG_WS_URL are not final, so code can point them elsewhere at run time.
 */
package com.privizo;

public final class AppConfig {
    /// Android应用名称
    public static final String APP_NAME = "Fit";
    /// Android应用编号
    public static final String APP_CODE = "100002";
    /// Android应用标识
    public static final String APP_KEY = "FitPatchAPP";
    /// 设备型号
    public static final String DEVICE_MODEL = "FitPatch-H1";
    /// 环境
    public static final String ENVIRONMENT = "test";
    /// Android数据目录名称
    public static final String DATA_DIR_NAME = "LifeData";
    /// 服务器地址
    public static String SERVER_URL = "http://192.168.0.106:8000";
    /// ECG传输地址
    public static String ECG_WS_URL = "ws://192.168.0.106:8000/api/stream/room/ecg?code=100002&point=D:%s";
}
