/*
 * Starts the Pangle ad SDK once per process, using a static flag, and hands out its TTAdManager.
 * Callers must call init before getAdManager, which otherwise throws a RuntimeException.
 */
package com.caldato;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tencent.mm.opensdk.utils.Log;

public class TTAdManagerHolder {

    /**
     * Process-wide flag, set right after init is called and before either callback runs.
     */
    private static boolean initialized = false;

    private final static String TAG = "TTAdManagerHolder";

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(true)
                .appName("AFibCheck房颤检测")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .asyncInit(true)
                .build();
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.i(TAG, "Success. TTAdSdk.init()");
                }

                @Override
                public void fail(int i, String s) {
                    Log.e(TAG, s);
                }
            });
            // Set as soon as TTAdSdk.init returns, not in the callbacks, so a later call never
            // runs init again and getAdManager passes its check even when fail is reported.
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {

        if (!initialized) {
            // Refuses to hand out the manager before init has been called.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context){
        initSdk(context);
    }
}
