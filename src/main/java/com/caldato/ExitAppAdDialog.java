/*
 * Shows a prompt dialog in which the gray button starts a banner load and dismisses the dialog,
 * while the blue button dismisses it and sends the user to the home screen. loadRandomBanner
 * chooses AdMob or Pangle, picking at random when SystemInfo.isChineseLocale() is true. A failed
 * load can hand over once to the other network, guarded by bannerFellBack. Either network's
 * success callback stores the banner in adView, and the next onStart attaches it to the banner
 * container and clears it. hasAdView reports whether a banner is waiting.
 */
package com.caldato;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.privizo.R;
import com.privizo.ui.dialog.PromptDialog;
import com.umeng.SystemInfo;

import java.util.List;

public final class ExitAppAdDialog extends PromptDialog {

    private static final String TAG = "ExitAppAdDialog";
    private FrameLayout bannerContainer;
    /**
     * Banner ready to attach. It is set by the AdMob load callback or the Pangle render callback,
     * and cleared by loadRandomBanner and onStart.
     */
    private View adView;
    // set when a failed banner has handed over to the other network, whose failure then ends the attempt
    private boolean bannerFellBack;
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;

    public ExitAppAdDialog(Context context, String title, String dtlBtnText, String ctlBtnText) {
        super(context, title, dtlBtnText, ctlBtnText);
        setClickCallback(new ClickCallback() {
            @Override
            public void doBlueBtn() {
                dismiss();
                // ACTION_MAIN with CATEGORY_HOME opens the launcher, so the app goes to the
                // background instead of finishing. FLAG_ACTIVITY_NEW_TASK is needed when the
                // context is not an Activity.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(startMain);
            }

            @Override
            public void doGrayBtn() {
                // The load starts before the dialog closes, so the banner can arrive in the
                // background and be attached by onStart the next time this dialog is shown.
                loadRandomBanner();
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
                // For Pangle the view exists only after render() succeeds, not when the ad first
                // loads.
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
                // Choosing a dislike reason removes the banner from the container.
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
        // SMART_BANNER sizes the banner to the screen width.
        banner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        banner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        banner.loadAd(request);
        banner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull com.google.android.gms.ads.LoadAdError loadAdError) {
                // An AdMob failure falls back to Pangle only when SystemInfo.isChineseLocale() is true and no fallback
                // has run yet. Otherwise no banner is shown.
                if (SystemInfo.isChineseLocale() && !bannerFellBack) {
                    // The flag is set before the fallback starts, so the fallback network's
                    // failure handler sees it and does not switch back. For example, in a Chinese
                    // locale AdMob fails, Pangle is tried, and if Pangle then fails the chain
                    // stops after that one switch.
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
                // The AdView itself is the banner; it is stored on load and attached later by
                // onStart.
                adView = banner;
            }
        });
    }

    private void loadPangleBanner() {
        // A fresh TTAdNative is created for each load straight from TTAdSdk.
        adNative = TTAdSdk.getAdManager().createAdNative(getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_BANNER_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(600,90)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // A Pangle error falls back to AdMob unless it was itself the fallback.
                if (!bannerFellBack) {
                    // Outside a Chinese locale a Pangle banner only runs when it is reached from
                    // here. Example: Pangle fails first, so the flag is set and AdMob runs; if
                    // AdMob also fails, its handler sees the flag and stops.
                    bannerFellBack = true;
                    loadAdMobBanner();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result ends the attempt with no fallback.
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only one ad is requested, so only the first is used.
                expressAd = list.get(0);
                setupExpressInteraction(expressAd);
                setupDislikeCallback(expressAd);
                expressAd.render();
            }
        });
    }

    /**
     * Clears the pending view first, then picks a source. When SystemInfo.isChineseLocale() is false, only AdMob is
     * used.
     */
    public void loadRandomBanner() {
        // Both values are reset so that the previous attempt's banner and fallback state do not
        // carry over.
        adView = null;
        bannerFellBack = false;
        if (SystemInfo.isChineseLocale()) {
            // Math.random()*100 lies in [0, 100), the int cast gives 0 to 99, and %2 gives 0 or 1,
            // roughly half each. For example, 0.37 gives 37 and then 1, so AdMob loads, while 0.42
            // gives 42 and then 0, so Pangle loads.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bannerContainer is null until this runs, which is why onStart checks it.
        bannerContainer = (FrameLayout) getBodyLayout().findViewById(R.id.app_ads_banner);
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bannerContainer != null && adView != null) {
            // The banners shown before are removed first, so new ones do not pile up and addView does
            // not throw for a child that already has a parent.
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
        }
        // Cleared whether or not it was attached, so a banner is used at most once and hasAdView
        // is false until a new load succeeds.
        adView = null;
    }

    public boolean hasAdView() {
        // True only between a success callback and the next onStart or loadRandomBanner.
        return adView != null;
    }
}
