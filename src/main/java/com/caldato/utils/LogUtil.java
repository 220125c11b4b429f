/*
 * Groups a static log method with LogEvent, a set of string constants that name app events such as
 * key presses, BLE faults and the start and end of an ECG recording.
 */
package com.caldato.utils;

public class LogUtil {
    public static final String TAG = "LogUtil";

    public static void log(Class<?> clazz, String event, String from, String message){
    }



    // 事件类型
    public class LogEvent
    {
        /**
         * LogEvent is a non-static inner class, but its constants are still read as
         * LogUtil.LogEvent.NAME without any instance.
         */
        public static final  String    PRESS_KEY_HOME="PressKeyHome";
        public static final  String    PRESS_KEY_BACK="PressKeyBack";
        public static final  String     SCREEN_LOCK="ScreenLock";
        public static final  String     SHUT_DOWN="ShutDown";
        public static final  String     BLE_ERROR="BleError";
        public static final  String     BLE_LOST="BleLost";
        public static final  String     BLE_DISABLED = "BleDisabled";
        public static final  String     API_ERROR="APIError";
        public static final  String     LOW_MEMORY="LowMemory";
        public static final  String     ECG_RECORD_BEGIN="ECG Record Begin";
        public static final  String     ECG_RECORD_END="ECG Record End";
    }
}
