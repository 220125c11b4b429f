/*
 * Shows an AdMob app-open ad whenever the whole process comes back to the foreground. The
 * constructor registers for per-activity callbacks, which keep currentActivity at the most
 * recently started or resumed activity. It also registers for ProcessLifecycleOwner events, whose
 * ON_START calls showAd. showAd displays a loaded ad over currentActivity or, if none is ready,
 * starts a load. Dismissing a shown ad triggers the next load, so an ad is usually ready for the
 * following foreground.
 */
package com.caldato;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.caldato.ui.MyApplication;

public class GoogleAdsOpenAppManager implements
        Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String adUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Null means no ad is ready. The load callback sets it, and each loadAd clears it.
     */
    private AppOpenAd appOpenAd = null;
    private final MyApplication application;
    private Activity currentActivity;

    public GoogleAdsOpenAppManager(MyApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // Cleared before loading so that showAd cannot reuse an ad that was already shown; a
        // failed load leaves it null.
        appOpenAd     = null;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                application,
                adUnitId,
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void showAd() {

        if (appOpenAd != null) {

            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Loading again right after dismissal prepares the ad for the next foreground.
                    loadAd();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

            // Shown over the activity recorded by the latest onActivityStarted or
            // onActivityResumed.
            appOpenAd.show(currentActivity);
        } else {
            // On the first foreground no ad has loaded yet, so that start only begins a load and
            // the ad appears on a later foreground.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, so a dead activity is not held.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app's first activity starts after all
     * activities were stopped, not once for every activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAd();
    }
}
