/*
 * Loads one AdMob rewarded ad into rewardedAd through a shared load callback and shows it on
 * request, running the caller's Runnable when the ad is dismissed. A load must have succeeded
 * before showAd does anything.
 */
package com.caldato;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class GoogleRewardedAdManager {

    private static final String TAG = "GoogleRewardedVideoAd";
    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback loadCallback= new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            rewardedAd = ad;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // A failure clears any earlier ad, so showAd then does nothing.
            rewardedAd = null;
        }

    };

    public void loadAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, "YOUR_REWARDED_AD_UNIT_ID",
                adRequest, loadCallback);
    }

    public void showAd(Activity activity, Runnable onClosed) {
        // With no loaded ad the method returns without running onClosed; onClosed only runs after
        // a shown ad is dismissed.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Runs on dismissal whether or not the reward was earned, since the reward
                    // callback below takes no action.
                    onClosed.run();
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull @org.jetbrains.annotations.NotNull RewardItem rewardItem) {

                }

            });
        }
    }

}
