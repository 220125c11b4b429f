/*
 * Compile-time build constants: application identity and version, ad unit identifiers, an
 * encrypted configuration token, the service base address, and on/off switches for analytics,
 * crash reporting and debug features. Every field is a static final primitive or String literal,
 * so the compiler copies the values into the classes that read them. A change here only takes
 * effect once those classes are recompiled.
 */
package com.umeng;

public final class BuildSettings {
    public static final String APPLICATION_ID = "com.example.app";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "xiaomi";
    /**
     * VERSION_CODE is the integer build number and VERSION_NAME its display text; both are
     * literals written here, not values read at run time.
     */
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.1.0";

    // Ad SDK
    public static final String AD_APP_ID = "AD_APP_ID_PLACEHOLDER";
    public static final String AD_SLOT_BANNER = "AD_SLOT_BANNER_PLACEHOLDER";
    public static final String AD_SLOT_SPLASH = "AD_SLOT_SPLASH_PLACEHOLDER";
    public static final String AD_SLOT_INTERSTITIAL = "AD_SLOT_INTERSTITIAL_PLACEHOLDER";
    public static final String AD_SLOT_REWARD = "AD_SLOT_REWARD_PLACEHOLDER";
    public static final String AD_SLOT_FEED = "AD_SLOT_FEED_PLACEHOLDER";
    public static final String AD_SLOT_NATIVE = "AD_SLOT_NATIVE_PLACEHOLDER";

    // AdMob
    public static final String ADMOB_APP_ID = "ADMOB_APP_ID_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_BANNER = "ADMOB_AD_UNIT_BANNER_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_INTERSTITIAL = "ADMOB_AD_UNIT_INTERSTITIAL_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_REWARDED = "ADMOB_AD_UNIT_REWARDED_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_NATIVE = "ADMOB_AD_UNIT_NATIVE_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_OPEN = "ADMOB_AD_UNIT_OPEN_PLACEHOLDER";
    public static final String ADMOB_AD_UNIT_FEED = "ADMOB_AD_UNIT_FEED_PLACEHOLDER";

    // Encrypted config token
    public static final String ENCRYPTED_CONFIG = "BV2leuWpNFztZvzV6XyI+PZ/8UEe3h2qxpW/xGV0WG9TC9EQNPBpuok742SjFuSEmyU0INrRZFVic7pDoxTsENzt1o4+e8R2JHSYkGIguDnW168kI2C8p0Q6LSdE1eZ2qLqRwiAaNoh9JglzJAGlK9+VZBy5jyKxHvSkA5cUhOeYCuP4F4gb320pY72bLoEBtzG3BJ6A/mIzLFQnhCI1YBvr9vX/7Tg0Jk+QfzCvqS+YbegqM1Hp6XtG/h5ndV69hxuqbEpuP0UPst48tiNEpiXkoVKDgg9QQycsF9AcTuBHNQMfT9Ww2/YNgUAKOqpD";

    public static final String LIBRARY_NAME = "privizo";
    public static final String API_BASE_URL = "https://api.example/";
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final boolean ANALYTICS_ENABLED = false;
    public static final boolean CRASH_REPORT_ENABLED = false;

    // Feature flags
    public static final boolean DEBUG_MENU_ENABLED = false;
    public static final boolean LOG_ENABLED = true;
    public static final boolean MOCK_DATA_ENABLED = false;
}
