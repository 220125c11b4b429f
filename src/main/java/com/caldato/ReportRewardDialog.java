/*
 * Shows a prompt dialog that offers a reward ad: the blue button dismisses the dialog and shows a
 * rewarded video, and the gray button only dismisses it. loadAds starts a random AdMob or Pangle
 * banner. Unless AppConfigV1.isAfibCheckRecent() is true, it also loads a Pangle reward video or a
 * Google rewarded ad, depending on SystemInfo.isChineseLocale(). A reward ad closing, or a Pangle
 * video error, calls listener.onRewardClosed. onStart attaches any ready banner. The constructor
 * casts its context to Activity, so it must be given one.
 */
package com.caldato;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.privizo.R;
import com.privizo.ui.dialog.PromptDialog;
import com.umeng.SystemInfo;
import com.umeng.AppConfigV1;

import java.util.List;

public final class ReportRewardDialog extends PromptDialog {

    private static final String TAG = "ReportRewardDialog";
    public interface RewardClosedListener {
        void onRewardClosed();
    }
    /**
     * Set by the caller. It is notified when either reward ad closes or a Pangle video errors; if
     * it is null, nobody is told.
     */
    public RewardClosedListener listener;
    private FrameLayout bannerContainer;
    private View adView;
    // set when a failed banner has handed over to the other network, whose failure then ends the attempt
    private boolean bannerFellBack;
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    /**
     * Becomes true only from the cached callback; showRewardVideo needs both this flag and a
     * non-null mRewardVideoAd.
     */
    private boolean mRewardVideoReady;
    private TTRewardVideoAd mRewardVideoAd;
    /**
     * Non-null only when loadAds took the Google path; showRewardAd uses it to choose the network.
     */
    private GoogleRewardedAdManager googleRewardedAd;
    private Activity activity;

    public ReportRewardDialog(Context context, String title, String dtlBtnText, String ctlBtnText) {
        super(context, title, dtlBtnText, ctlBtnText);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        setClickCallback(new ClickCallback() {
            @Override
            public void doBlueBtn() {

                dismiss();
                // The dialog is dismissed first, and the reward ad is then shown over the stored
                // activity.
                showRewardAd();

            }

            @Override
            public void doGrayBtn() {
                dismiss();
            }
        });
    }

    private void setupExpressInteraction(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.d(TAG, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.e(TAG, "onRenderSuccess");
                // The Pangle banner becomes available only after it renders.
                adView = view;
            }
        });
    }

    private void setupDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(getOwnerActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // A dislike choice removes the banner.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
            }

            public void onRefuse() {
                Log.d(TAG, "onRefuse");
                bannerContainer.removeAllViews();
            }
        });
    }

    private void loadAdMobBanner() {
        com.google.android.gms.ads.AdView banner = new com.google.android.gms.ads.AdView(getContext());
        banner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        banner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        banner.loadAd(request);
        banner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull com.google.android.gms.ads.LoadAdError loadAdError) {
                // In a Chinese locale an AdMob failure switches once to Pangle; otherwise nothing
                // further is tried.
                if (SystemInfo.isChineseLocale() && !bannerFellBack) {
                    bannerFellBack = true;
                    loadPangleBanner();
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                adView = banner;
            }
        });
    }

    private void loadPangleBanner() {
        adNative = TTAdSdk.getAdManager().createAdNative(getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_BANNER_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(600,90)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // A Pangle failure switches to AdMob unless a switch already happened.
                if (!bannerFellBack) {
                    bannerFellBack = true;
                    loadAdMobBanner();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only the first ad is used, since one was requested.
                expressAd = list.get(0);
                setupExpressInteraction(expressAd);
                setupDislikeCallback(expressAd);
                expressAd.render();
            }
        });
    }

    private void loadRewardVideo() {

        // Goes through TTAdManagerHolder, which throws RuntimeException unless
        // TTAdManagerHolder.init ran first; the banner path calls TTAdSdk directly.
        TTAdNative ttAdNative = TTAdManagerHolder.getAdManager().createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()

                .setCodeId("YOUR_PANGLE_REWARD_CODE_ID")
                .setRewardName("查看测量报告")
                .setRewardAmount(1)
                .setExpressViewAcceptedSize(500,500)
                .setOrientation(2)
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {

                // The error is only logged. mRewardVideoAd keeps its previous value, so
                // showRewardVideo may find nothing to show.
                Log.e(TAG, s);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                // Reset because a newly loaded ad is not cached yet; the no-argument cached
                // callback below sets it to true, while the overload that takes the ad does
                // nothing.
                mRewardVideoReady = false;
                mRewardVideoAd = ttRewardVideoAd;
                // Attached at load so that a later close or error reaches listener.
                mRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            }

            @Override
            public void onRewardVideoCached() {
                mRewardVideoReady = true;
            }
        });
    }

    private TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener  = new TTRewardVideoAd.RewardAdInteractionListener() {


        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdVideoBarClick() {

        }

        @Override
        public void onAdClose() {
            Log.d(TAG,"mRewardAdInteractionListener : onAdClose");
            if (listener != null) {
                // Also used for the Google path, through the method reference in showRewardAd.
                listener.onRewardClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG,"mRewardAdInteractionListener : onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // A video error is reported the same way as a close, so the caller continues in either
            // case.
            if (listener != null) {
                listener.onRewardClosed();
            }
        }

        @Override
        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

        }

        @Override
        public void onSkippedVideo() {

        }
    };

    private void showRewardVideo() {

        if (mRewardVideoAd != null && mRewardVideoReady) {
            // Cleared after showing so the same ad is not shown twice; with the ad null, the check
            // above fails until a new load.
            mRewardVideoAd.showRewardVideoAd(activity);
            mRewardVideoAd = null;
        } else {
            // Not loaded, not cached yet, or already shown: the message is only logged and
            // listener is not called.
            Log.i(TAG, "请先加载广告");
        }
    }

        private void showRewardAd() {
            // When AppConfigV1.isAfibCheckRecent() returns true, no reward ad is shown at all.
            if (!AppConfigV1.isAfibCheckRecent()) {
                // The Google manager exists only if loadAds chose it; otherwise the Pangle video
                // is tried.
                if (googleRewardedAd != null) {
                    // The method reference sends Google's dismissal through the same onAdClose, so
                    // listener is notified the same way for both networks.
                    googleRewardedAd.showAd(activity, mRewardAdInteractionListener::onAdClose);
                } else {
                    showRewardVideo();
                }
            }
        }


        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerContainer = (FrameLayout) getBodyLayout().findViewById(R.id.app_ads_banner);
        bannerContainer.setVisibility(View.VISIBLE);

        // Centers the window at full width and content height, and removes decor padding so the
        // dialog spans the screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached once and then cleared, so reopening the dialog without a new load adds nothing.
        if (adView != null) {
            bannerContainer.addView(adView);
        }
        adView = null;
    }

    public void loadRandomBanner() {
        // Same random pick as in the exit dialog: for example, 0.61 gives 61, then 61 % 2 = 1, so
        // AdMob loads.
        adView = null;
        if (SystemInfo.isChineseLocale()) {
            int selector = (int) (Math.random() * 100) % 2;
            if (1 == selector) {
                loadAdMobBanner();
            } else {
                loadPangleBanner();
            }
        } else {
            loadAdMobBanner();
        }
    }

    public void loadAds() {
        // The banner and the reward ad load at the same time, independently of each other.
        loadRandomBanner();
        // Same AppConfigV1.isAfibCheckRecent() gate as showRewardAd. When SystemInfo.isChineseLocale() is true a Pangle video loads; otherwise a
        // Google manager is created.
        if (!AppConfigV1.isAfibCheckRecent()) {
            if (SystemInfo.isChineseLocale()) {
                loadRewardVideo();
            } else {
                googleRewardedAd = new GoogleRewardedAdManager();
                googleRewardedAd.loadAd(activity);
            }
        }
    }

    public boolean hasPendingAd() {
        // True as soon as a Google manager exists, even before its ad loads, or while a Pangle ad
        // is loaded and not yet shown.
        return googleRewardedAd != null || mRewardVideoAd != null;
    }
}
