package com.umeng;

import com.privizo.utils.StorageUtil;

import java.util.Locale;

/**
 * Shared constants and accessors; subclasses only have to supply the version string.
 */
public abstract class AppConfig {

    public abstract String getVersion();

    public static final String docDataName = "DocData";

    /**
     * Calls StorageUtil.ensureExternalDir on every call before returning the name.
     */
    public String getDocDataName() {
        StorageUtil.ensureExternalDir(docDataName);
        return docDataName;
    }

    public static final String apiHost = "api.example";

    public String getApiHost() {
        return apiHost;
    }

    public static final String apiBaseUrl = "https://api.example";

    /** The server; a run or a test points the app at another one with -Dapi.base.url=... */
    public String getApiBaseUrl() {
        return System.getProperty("api.base.url", apiBaseUrl);
    }

    /** The app's server for report pages. */
    public String getServerUrl() {
        return getApiBaseUrl();
    }

    /** The base URL OssStoreService asks for its STS token (it appends the token path). */
    public String getTokenPath() {
        return getApiBaseUrl();
    }

    /** The ECG stream server's host; a run or a test points the app at another one with -Dstream.host=... */
    public String getStreamHost() {
        return System.getProperty("stream.host", apiHost);
    }

    /** Where uploaded pictures (the avatar) are served from; a run or a test sets another with -Dimage.base.url=... */
    public String getImageBaseUrl() {
        return System.getProperty("image.base.url", "http://images.example/");
    }

    /** Written into the stream server handshake. */
    public String getHandshakeKey() {
        return com.privizo.AppConfig.APP_KEY;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getEcgUpSocketUrl() {
        // Format string: the %d placeholder needs an integer argument passed to String.format.
        return "ws://api.example:8000/api/ecg/hub?code=100002&point=U:%d";
    }

    public String getEcgDownSocketUrl() {
        // Format string: the %s placeholder takes any argument passed to String.format.
        return "ws://api.example:8000/api/ecg/hub?code=100002&point=D:%s";
    }

    public String getNextUpdateUrl() {
        return "https://files.example/release/next/android.json";
    }

    public String getAfibUpdateUrl() {
        return "https://files.example/release/afibcheck/android.json";
    }

    /**
     * Checked in order: a tag containing zh-cn or zh-hans gives zh-Hans, any other tag containing
     * zh or cn gives zh, everything else gives en. For example, zh-TW becomes zh.
     */
    public String getLanguageTag() {
        String tag = Locale.getDefault().toLanguageTag();
        if (tag.toLowerCase().contains("zh-cn") || tag.toLowerCase().contains("zh-hans")) {
            tag = "zh-Hans";
        } else if (tag.toLowerCase().contains("zh")
                || tag.toLowerCase().contains("cn")) {
            tag = "zh";
        } else {
            tag = "en";
        }
        return tag;
    }

    public static final String appCode = "100002";

    public static final String fitAppName = "Fit";

    public static final String plus1AppName = "Plus1Healthy";

    public String getPlus1AppName() {
        return plus1AppName;
    }

    public static final String plusSlpAppName = "PlusSlp";

    public String getPlusSlpAppName() {
        return plusSlpAppName;
    }

    public String getSlpName() {
        return "SLP";
    }


    /** The folder on external storage that ImageUtils.ensureHeadDirectory creates "head" in. */
    public String getAppName() {
        return com.privizo.AppConfig.DATA_DIR_NAME;
    }

    public static final boolean debugEnabled = true;

    public boolean isEnabled() {
        return debugEnabled;
    }

    public static final String testEnv = "test";
}
