/*
 * Requests an AdMob unified native ad each time loadNativeAd is called. Each call builds a new
 * AdLoader with a native-ad callback, an AdListener and default options, then starts the request
 * at once. Only load success and failure are acted on, by logging. Nothing is kept between calls.
 */
package com.caldato;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads a unified native ad through an AdLoader with a logging AdListener and default
 * NativeAdOptions.
 */
public class NativeAdLoader {

    public void loadNativeAd(Context context) {

        // A new builder is made on every call, so no loader or ad outlives the call.
        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        // The loaded ad is delivered here, and this callback does nothing with it.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                
            }
        });

        AdListener adListener =     new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Logs with an empty tag.
                Log.e("", loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                Log.e("", "onAdLoaded");
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdOpened() {

            }
        };

        NativeAdOptions options = new NativeAdOptions.Builder().build();

        // The listener and options must be added before build(), because build() creates the
        // AdLoader; loadAd then starts the request asynchronously.
        builder.withAdListener(adListener)
                .withNativeAdOptions(options)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
