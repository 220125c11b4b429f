/*
 * Shows one stored light heart-rate record and serves banner and interstitial ads around it. The
 * record shown includes its average rate with a tachycardia, bradycardia or normal label, the
 * recording time, one of four stress bands, a six-way status picker and the waveform. onCreate
 * binds the record passed under the "item" extra, then runs loadAds after a short delay, which
 * starts the banner path and the interstitial path. A failed banner hands over once to the other
 * network through the shared bannerFellBack flag. The static adToggleCount, advanced on close by
 * showInterstitial, decides which network each path tries first on the next page. Tapping a status
 * rewrites the in-memory record and the first HeartRateEntity row with the same uKey.
 */
package com.caldato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.InterstitialAdHelper;
import com.caldato.model.HeartRateEntity;
import com.caldato.ui.MyApplication;
import com.privizo.model.LightRecordModel;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.control.BaseActivity;
import com.privizo.ui.control.NormalWaveReportView;
import com.privizo.utils.StorageUtil;
import com.privizo.utils.JsonUtils;
import com.raldabex.afibcheck.R;
import com.umeng.SystemInfo;
import com.umeng.AppConfigV1;

import java.util.List;

import org.litepal.LitePal;

/**
 * Registered as the click listener for the six status buttons only; cancel and report use lambdas
 * instead.
 */
public final class LightRecordDetailActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Assigned before bindRecordDetail's null check, so it is null when the intent carried no
     * "item"; onClick writes the chosen status into it.
     */
    private LightRecordModel record;
    private static String logTag = LightRecordDetailActivity.class.getSimpleName();
    private Button reportButton;
    private FrameLayout adContainer;
    private ImageView adCloseIcon;
    /**
     * Static, so a loaded interstitial outlives the page that loaded it and can be shown when a
     * later page closes.
     */
    private static InterstitialAd interstitialAd;
    // counts closed detail pages; its parity picks the ad network to use
    private static int adToggleCount = 0;
    private TTAdNative csjAdNative;
    /**
     * Holds the first ad of the CSJ banner result; its listeners are attached before it is
     * rendered.
     */
    private TTNativeExpressAd expressAd;
    // set when a failed banner has handed over to the other network, whose failure then ends the attempt
    private boolean bannerFellBack;
    /**
     * Created only in startInterstitialFlow under the Chinese-locale branch, so it stays null
     * elsewhere and every use checks for that.
     */
    private InterstitialAdHelper interstitialHelper;

    /**
     * Builds a smart-banner AdView and adds it to adContainer as soon as loading starts, not on
     * success.
     */
    private void loadAdmobBanner() {
        final AdView adView = new AdView(this);
        AdSize adSize=  AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

// Start loading the ad in the background.
        adView.loadAd(adRequest);
        adContainer.addView(adView);
        // Only onAdFailedToLoad acts; the other callbacks are empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
               // When SystemInfo.isChineseLocale() is true, an AdMob failure falls back to CSJ. CSJ's onError falls back
               // to AdMob without that condition. Either falls back only once.
               if(SystemInfo.isChineseLocale() && !bannerFellBack)
               {
                   bannerFellBack = true;
                   loadCsjBanner();
               }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Picks the first banner network; the other network is reached only through the one-time
     * fallback in each failure callback.
     */
    private void loadBannerAd() {
        if (SystemInfo.isChineseLocale()) {
            // adToggleCount is static, so its parity carries over between detail pages. It only
            // advances in showInterstitial, which runs when a page is closed. When SystemInfo.isChineseLocale() is true,
            // even counts use CSJ and odd counts use AdMob. For example, the first page (count 0)
            // gets CSJ, and the page after one close (count 1) gets AdMob. When SystemInfo.isChineseLocale() is false,
            // only AdMob is used.
            if (adToggleCount % 2 == 1) {
                loadAdmobBanner();
            } else {
                loadCsjBanner();
            }
        } else {
            loadAdmobBanner();
        }
    }
    /**
     * Requests one express banner with an accepted size of 600 by 90. Nothing is added to
     * adContainer here; the rendered view is added later by the listener from
     * setupExpressListener.
     */
    private void loadCsjBanner() {
        csjAdNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_BANNER_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size
                .build();
        csjAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                if (!bannerFellBack) {
                    bannerFellBack = true;
                    loadAdmobBanner();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null result returns without falling back, so the banner area stays
                // empty for this page.
                if (list == null || list.size() == 0) {
                    return;
                }
                expressAd = list.get(0);
                // Both listeners are attached before render() so the render and dislike callbacks
                // reach the handlers that add or clear the container.
                setupExpressListener(expressAd);
                setupDislikeCallback(expressAd);
                expressAd.render();
            }
        });
    }


    /**
     * Loads an AdMob interstitial into the static field; on failure it clears that field and, in
     * the Chinese locale, asks the helper to load instead.
     */
    private void loadInterstitial() {
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field also drops any ad kept from an earlier page, so
                        // showInterstitial will not show it.
                        interstitialAd = null;
                        if (SystemInfo.isChineseLocale()) {
                            interstitialHelper.loadAd();
                        }
                    }
                });
    }

    /**
     * Wires cancel and the status buttons and hides all four stress icons before the null check,
     * so a null record still leaves a page with working buttons but no values.
     */
    private void bindRecordDetail(final LightRecordModel record) {
        this.record = record;

        ImageView cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener((view) ->  onCancelClick(view));
        ImageView stress_01 = (ImageView) findViewById(R.id.icon_stress_01);
        ImageView stress_02 = (ImageView) findViewById(R.id.icon_stress_02);
        ImageView stress_03 = (ImageView) findViewById(R.id.icon_stress_03);
        ImageView stress_04 = (ImageView) findViewById(R.id.icon_stress_04);
        stress_01.setVisibility(View.INVISIBLE);
        stress_02.setVisibility(View.INVISIBLE);
        stress_03.setVisibility(View.INVISIBLE);
        stress_04.setVisibility(View.INVISIBLE);

        TextView statusNormal = (TextView) findViewById(R.id.btn_status_01);
        TextView statusRest = (TextView) findViewById(R.id.btn_status_02);
        TextView statusLightExercise = (TextView) findViewById(R.id.btn_status_03);
        TextView statusExercise = (TextView) findViewById(R.id.btn_status_04);
        TextView statusSad = (TextView) findViewById(R.id.btn_status_05);
        TextView statusNervous = (TextView) findViewById(R.id.btn_status_06);

        statusNormal.setOnClickListener(this);
        statusRest.setOnClickListener(this);
        statusLightExercise.setOnClickListener(this);
        statusExercise.setOnClickListener(this);
        statusSad.setOnClickListener(this);
        statusNervous.setOnClickListener(this);

        if (record == null)
            return;

        reportButton = (Button) findViewById(R.id.btn_afib_report);
        reportButton.setOnClickListener((view) -> onReportClick(record, view));

        // The report button is shown only for a duration above 30: 31 shows it, while 30 or a null
        // duration hides it.
        if (record.dur != null && record.dur.intValue() > 30) {
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.INVISIBLE);
        }

        TextView avgHR = (TextView) findViewById(R.id.tv_avg_hr);
        avgHR.setText(String.valueOf(record.avgHR));

        TextView heartRateStatus = (TextView)findViewById(R.id.tv_hr_status);
        // Worked cases: 111 is tachycardia, 110 and 60 are normal, 59 is bradycardia.
        if (record.avgHR > 110) {
            heartRateStatus.setText(getString(com.privizo.R.string.app_heart_rate_result_tachycardia));
        } else if (record.avgHR < 60) {
            heartRateStatus.setText(getString(com.privizo.R.string.app_heart_rate_result_bradycardia));
        } else {
            heartRateStatus.setText(getString(com.privizo.R.string.app_heart_rate_result_normal));
        }

        TextView time = (TextView) findViewById(R.id.tv_record_time);
        // Joins the locale's long date format and time format of the same timestamp, using the
        // application context.
        time.setText(DateFormat.getLongDateFormat(MyApplication.instance()).format(record.time) + " "
                + DateFormat.getTimeFormat(MyApplication.instance()).format(record.time));

        // status
        updateStatusButtons(record, statusNormal, statusRest, statusLightExercise, statusExercise, statusSad, statusNervous);

        // stress
        if (record.stress <= 7.1) {
            // Bands are stress at most 7.1, below 12.2, below 22.5, then everything else. So 7.1
            // is band one, 12.2 is band three and 22.5 is band four. The matching label is made 60
            // px taller than its current height.
            stress_01.setVisibility(View.VISIBLE);
            TextView stressText = (TextView) findViewById(R.id.stress_01);
            stressText.setHeight(stressText.getHeight() + 60);
        }
        else if (record.stress < 12.2)
        {
            stress_02.setVisibility(View.VISIBLE);
            TextView stressText = (TextView) findViewById(R.id.stress_02);
            stressText.setHeight(stressText.getHeight() + 60);
        }
        else if (record.stress < 22.5)
        {
            stress_03.setVisibility(View.VISIBLE);
            TextView stressText = (TextView) findViewById(R.id.stress_03);
            stressText.setHeight(stressText.getHeight() + 60);
        }
        else
        {
            stress_04.setVisibility(View.VISIBLE);
            TextView stressText = (TextView) findViewById(R.id.stress_04);
            stressText.setHeight(stressText.getHeight() + 60);
        }

        // Prefers samples carried in the record itself; otherwise it reads "<uKey>.json" from
        // storage and parses it. Any read or parse exception is only printed, which leaves the
        // wave view empty.
        if (record.dt != null)
            showWaveData(record.dt);
        else {
            try {
                String json = StorageUtil.readFileAsString(record.uKey + ".json");
                LightRecordModel storedRecord = JsonUtils.fromJson(json, LightRecordModel.class);

                if (storedRecord != null) {
                    if (storedRecord.dt != null)
                        showWaveData(storedRecord.dt);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * showInterstitial runs before finish() so it can show an ad on leaving, and so the toggle
     * count advances for the next page.
     */
    private void onCancelClick(View sender) {
        showInterstitial();
        finish();
    }

    private void onReportClick(LightRecordModel record, View sender)
    {
        // When AppConfigV1.isAfibCheckRecent() is false, the report button opens WXPayActivity instead of the report.
        if (!AppConfigV1.isAfibCheckRecent()) {
            Intent intent = new Intent(this, WXPayActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        // The page name carries the app's language tag and the query carries the record's uKey.
        intent.putExtra("URL", "http://127.0.0.1:8080/afib_report_" + MyApplication.instance().getAppConfig().getLanguageTag()
                + ".html?key=" + record.uKey);
        intent.putExtra("title", getString(com.privizo.R.string.app_afib_report_title));
        startActivity(intent);
    }

    private void clearAdViews(View sender)
    {
        adContainer.removeAllViews();
    }

    /**
     * Runs from the delayed handler posted in onCreate, after adContainer has been assigned.
     */
    private void loadAds() {
		loadBannerAd();
		startInterstitialFlow();
    }

	/**
	 * Interstitials load only when AppConfigV1.isAfibCheckRecent() is false. When SystemInfo.isChineseLocale() is true, the helper is always
	 * created first, so the AdMob failure path in loadInterstitial can fall back to it.
	 */
	private void startInterstitialFlow() {
		if (!AppConfigV1.isAfibCheckRecent()) {
			if (SystemInfo.isChineseLocale()) {
				interstitialHelper = new InterstitialAdHelper(this);
				// On any page the interstitial starts on the opposite network from the banner. For
				// example, count 0 gives a CSJ banner and an AdMob interstitial, while count 1
				// gives an AdMob banner and loads the helper first.
				if (adToggleCount % 2 == 1) {
					interstitialHelper.loadAd();
				} else {
					loadInterstitial();
				}
			} else {
				loadInterstitial();
			}
		}
	}

    /**
     * Resets all six buttons to the normal background, then highlights the one for status 1 to 6;
     * any other value, such as 0, leaves none highlighted.
     */
    private void updateStatusButtons(LightRecordModel record, TextView statusNormal, TextView statusRest,
                                     TextView statusLightExercise, TextView statusExercise,
                                     TextView statusSad, TextView statusNervous) {
        statusNormal.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);
        statusRest.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);
        statusLightExercise.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);
        statusExercise.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);
        statusSad.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);
        statusNervous.setBackgroundResource(com.privizo.R.drawable.btn_status_normal);

        if (record.status == 1) {
            statusNormal.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        } else if (record.status == 2) {
            statusRest.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        } else if (record.status == 3) {
            statusLightExercise.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        } else if (record.status == 4) {
            statusExercise.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        } else if (record.status == 5) {
            statusSad.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        } else if (record.status == 6) {
            statusNervous.setBackgroundResource(com.privizo.R.drawable.btn_status_selected);
        }
    }

    /**
     * When SystemInfo.isChineseLocale() is true, a ready helper ad takes priority over the AdMob interstitial. Otherwise
     * an interstitial is tried only on even counts, and AdMob takes priority over the helper.
     */
    private void showInterstitial() {
        if (!AppConfigV1.isAfibCheckRecent()) {
            if (SystemInfo.isChineseLocale()) {
                if (interstitialHelper != null && interstitialHelper.isReady()) {
                    interstitialHelper.show();
                } else if (interstitialAd != null) {
                    interstitialAd.show(this);
                }
            } else {
                // Outside the Chinese locale, closes with an odd count show nothing. The first
                // close (count 0) may show an ad, the second (count 1) is skipped, and the third
                // (count 2) may show one again.
                if (adToggleCount %2 == 0) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);
                    } else {
                        if (interstitialHelper != null && interstitialHelper.isReady()) {
                            interstitialHelper.show();
                        }
                    }
                }
            }
        }
        // This increments on every call, even when AppConfigV1.isAfibCheckRecent() is true or no ad was shown, so the next
        // page always flips the network parity.
        adToggleCount++;
    }

    /**
     * Only onRenderSuccess puts the rendered view into adContainer; a render failure is only
     * logged and leaves the container empty.
     */
    private void setupExpressListener(TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.d(logTag, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d(logTag, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e(logTag, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.e(logTag, "onRenderSuccess");
                adContainer.addView(view);
            }
        });
    }



    /**
     * 设置广告的不喜欢回调
     */
    private void setupDislikeCallback(TTNativeExpressAd expressAd) {
        // Choosing a dislike reason or refusing clears the banner area; cancelling only logs.
        expressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s, boolean b) {
                adContainer.removeAllViews();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {
                Log.d(logTag, "onCancel");
            }

            public void onRefuse() {
                Log.d(logTag, "onRefuse");
                adContainer.removeAllViews();
            }
        });
    }

    /**
     * Hands the whole sample array to the wave view in one call; a null array draws nothing.
     */
    private void showWaveData(final int[] signal) {
        if (signal != null) {
            ((NormalWaveReportView) findViewById(R.id.view_wave)).addData(signal);
        }
    }

    /**
     * Maps the tapped id to status 1 to 6 and repaints the buttons. It then saves the status to
     * the first HeartRateEntity whose uKey matches; with no matching row, the change lives only in
     * the in-memory record.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_status_01) {
            record.status = 1;
        } else if (v.getId() == R.id.btn_status_02) {
            record.status = 2;
        } else if (v.getId() == R.id.btn_status_03) {
            record.status = 3;
        } else if (v.getId() == R.id.btn_status_04) {
            record.status = 4;
        } else if (v.getId() == R.id.btn_status_05) {
            record.status = 5;
        } else if (v.getId() == R.id.btn_status_06) {
            record.status = 6;
        }

        TextView statusNormal = (TextView) findViewById(R.id.btn_status_01);
        TextView statusRest = (TextView) findViewById(R.id.btn_status_02);
        TextView statusLightExercise = (TextView) findViewById(R.id.btn_status_03);
        TextView statusExercise = (TextView) findViewById(R.id.btn_status_04);
        TextView statusSad = (TextView) findViewById(R.id.btn_status_05);
        TextView statusNervous = (TextView) findViewById(R.id.btn_status_06);

        updateStatusButtons(record, statusNormal, statusRest, statusLightExercise, statusExercise, statusSad, statusNervous);

        List<HeartRateEntity> entities = LitePal.where("uKey = ?", record.uKey)
                .find(HeartRateEntity.class);
        if (entities.size() > 0) {
            HeartRateEntity entity = entities.get(0);
            entity.status = record.status;
            entity.save();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_record_detail);
        LightRecordModel item = (LightRecordModel) getIntent().getSerializableExtra("item");
        bindRecordDetail(item);

        // bindRecordDetail has already run without the container; it is assigned here so the
        // delayed ad paths can add views to it.
        adContainer = (FrameLayout)findViewById(R.id.ads_panel);

        if (!AppConfigV1.isAfibCheckRecent()) {
            // Ads start 200 ms after creation, and only when AppConfigV1.isAfibCheckRecent() is false.
            new Handler().postDelayed(() -> {
                loadAds();
            }, 200);
        }
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
