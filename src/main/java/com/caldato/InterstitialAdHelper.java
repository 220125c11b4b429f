/*
 * Loads, renders and shows one express interstitial ad through the ad SDK for a single Activity.
 * loadAd requests an ad, keeps the first one returned and renders it; the render-success callback
 * sets the ready flag that isReady reports and show checks. show clears the flag before
 * displaying, so each loaded ad is shown at most once, and loadAd must be called again for the
 * next.
 */
package com.caldato;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * The Pangle (CSJ) interstitial, the alternative to AdMob's InterstitialAd. An ad is ready once it
 * has rendered, and each loaded ad is shown once.
 */
public class InterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper";
    private final Activity activity;
    private TTNativeExpressAd interstitialAd;
    private boolean ready;

    public InterstitialAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        // Cleared first, so isReady reports false for the whole time a new ad loads and renders.
        ready = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_INTERSTITIAL_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 450)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty answer leaves ready false, so show does nothing until a later load
                // succeeds.
                if (list == null || list.size() == 0) {
                    return;
                }
                interstitialAd = list.get(0);
                interstitialAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        Log.e(TAG, "onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        // The only place ready turns true; a failed render or a load error leaves
                        // it false.
                        ready = true;
                    }
                });
                interstitialAd.render();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            // Cleared before showing, so a second show call cannot display the same ad again.
            ready = false;
            interstitialAd.showInteractionExpressAd(activity);
        }
    }
}
