/*
 * Holds the relative server paths and the app id used to build API requests. They are plain
 * constants with no behavior, and the members without public are visible only inside
 * com.privizo.service.
 */
package com.privizo.service;

/**
 * Api地址集合
 */
public class ApiUrls {

    static final String NEWS_LIST_PATH = "/api/news/listjson?category=3"; // 资讯列表路径

    static final String ORGANIZATION_FIND_PATH = "/api/organization/find"; // 查找机构

    public static final String APP_ID = "100002";

    public static final String ACTIVATE_PATH = "/account/me/activate"; // 账号激活

    public static final String SAVE_USER_JSON_PATH = "/api/app/me/saveJson"; // 更新用户JSON信息

    /**
     * Both report URLs end in "uKey=", so callers append the key directly after them.
     */
    public static final String REPORT_URL = "/report/#/Report?uKey="; // 报告页面

    public static final String REPORT_DETAIL_URL = "/report/#/detail?uKey="; // 报告详情页面

    static final String ECG_RECORD_PATH = "/api/ecg/record"; // 上传心电记录路径

    public static final String ECG_RECORDS_PATH = "/api/ecg/records"; // 查询心电记录路径

    public static final String SLP_RECORDS_PATH = "/api/slp/records"; // 查询睡眠记录路径

    public static final String SPO2_RECORDS_PATH = "/api/spo2/records"; // 查询血氧记录路径

    /**
     * The %d placeholder is filled with a record id, e.g. String.format(ECG_END_PATH, 42) gives
     * "/api/ecg/42/end".
     */
    static final String ECG_END_PATH = "/api/ecg/%d/end";// 结束心电记录路径

    static final String ECG_AI_PATH = "/api/ecg/%d/doAi";// 心电AI分析路径

}
