// Stand-in for the Google Mobile Ads SDK native ad (com.google.android.gms.ads.formats.UnifiedNativeAd).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
