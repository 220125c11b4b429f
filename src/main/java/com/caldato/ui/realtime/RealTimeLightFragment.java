/*
 * Drives a camera-based heart-rate measurement screen with a banner ad beneath it. A button sets
 * the CameraPreviewView duration (20 or 60 seconds) and asks for the camera permission; the
 * permission callback opens the camera, and the preview then reports samples through onReady and a
 * finished record as JSON through complete. Two timers started in onCreateView poll the preview:
 * one each second updates the countdown ring, heart rate and heart icon on the UI thread, and one
 * every 100 ms redraws the wave. complete saves the record with LitePal and as a JSON file, then
 * opens a result page, sometimes after a reward dialog. Banner loading alternates between TTAdSdk
 * and AdMob in a Chinese locale and uses AdMob elsewhere, and each network can hand over to the
 * other once per loadAd call.
 */
package com.caldato.ui.realtime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.caldato.ReportRewardDialog;
import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.model.HeartRateEntity;
import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.LightRecordDetailActivity;
import com.privizo.camera.CameraPreviewView;
import com.privizo.model.LightRecordModel;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.control.NormalWaveView;
import com.privizo.ui.control.ProgressCircleView;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.BeatNotifier;
import com.privizo.utils.JsonUtils;
import com.privizo.utils.StorageUtil;
import com.raldabex.afibcheck.R;
import com.umeng.TimeUtils;
import com.umeng.SystemInfo;
import com.umeng.AppConfigV1;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

public final class RealTimeLightFragment extends BaseFragment
        implements CameraPreviewView.PreviewListener {

    private static String TAG = "RealTimeLightFragment";

    private View rootView;
    private ProgressCircleView progressCircle;

    private TextView guideText;
    private ImageView heartImage;
    private TextView heartRateText;

    private View noticePanel;
    private TextView noticeText;

    private NormalWaveView waveView;
    private CameraPreviewView cameraPreview;

    private View previewButton;
    private Button heartRateButton;
    private Button afibButton;

    /**
     * Holds both polling tasks; created in onCreateView and cancelled in onDestroyView.
     */
    private Timer refreshTimer;

    /**
     * Most recent finished measurement, set by complete and read by openResultPage; it stays null
     * until the first measurement ends, and openResultPageDelayed does nothing while it is null.
     */
    private LightRecordModel lastRecord;

    private TTAdNative adNative;
    /**
     * Banner delivered by TTAdSdk; only the first ad of a load result is kept.
     */
    private TTNativeExpressAd expressAd;
    // set when a failed banner has handed over to the other network, whose failure then ends the attempt
    private boolean bannerFellBack;
    private RelativeLayout adsPanel;
    private BeatNotifier beatNotifier;
    private ImageView placeholderImage;
    /**
     * Latest state passed to onReady; state 1 makes refreshDisplay clear the wave, label and ring,
     * and makes onReady show the warning notice while the preview runs.
     */
    private int status = 0;

    /**
     * Created in startMeasuring only once at least three HeartRateEntity rows exist; complete
     * shows it before the result page when it holds a loaded ad.
     */
    private ReportRewardDialog rewardDialog;
    private long lastResumeTime = 0;//上次 onResume 的时间，用于控制广告刷新间隔

    /**
     * Only a successful render changes the UI: the rendered view replaces whatever the ads panel
     * held, at full width and pinned bottom-centre; click, show and render failure are only
     * logged.
     */
    private void bindExpressAdListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.e(TAG, "onRenderSuccess");
                adsPanel.removeAllViews();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                adsPanel.addView(view, lp);
            }
        });
    }

    /**
     * Choosing a dislike option or refusing empties the ads panel and so hides the banner;
     * cancelling or showing the dislike dialog leaves it in place.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(getLifecycleActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adsPanel.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            public void onRefuse() {
                adsPanel.removeAllViews();

            }

            @Override
            public void onShow() {

            }
        });
    }

    /**
     * Called once a second by the display timer while the preview runs. In state 1 it clears the
     * wave, countdown label and ring. Otherwise it shows getTimeCost() with an "s" suffix and a
     * ring percent while collecting, or the detecting label with an empty ring; a heart rate above
     * CameraPreviewView.hrThreshold clears the notice, shows the rate, flashes the red heart and
     * signals a beat.
     */
    @SuppressLint("SetTextI18n")
    private void refreshDisplay() {
        int avgHR = cameraPreview.getHR();

        final TextView tvDetect = rootView.findViewById(R.id.tv_detect);
        if (status == 1) {
            waveView.resetData();
            waveView.refreshWave();
            tvDetect.setText("");
            progressCircle.setProgress(0);

        } else {
            if (cameraPreview.isCollecting()) {
                tvDetect.setText(cameraPreview.getTimeCost() + "s");
                // Integer arithmetic truncates: with durationSeconds 60 and getTimeCost() 7, (60 -
                // 7) * 100 / 60 = 5300 / 60 = 88.
                int currentPercent = (cameraPreview.durationSeconds - cameraPreview.getTimeCost()) * 100 / cameraPreview.durationSeconds;
                progressCircle.setProgress(currentPercent);
            } else {
                tvDetect.setText(getString(com.privizo.R.string.app_realtime_label_detecting));
                progressCircle.setProgress(0);
            }

            Log.i("avgHR", String.valueOf(avgHR));
            if (avgHR > CameraPreviewView.hrThreshold) {
                postNotice(0, "");

                guideText.setVisibility(View.INVISIBLE);
                heartRateText.setText(String.valueOf(avgHR));
                heartImage.setImageResource(com.privizo.R.mipmap.icon_heart_red);
                // The reset is posted on the icon's view, so it runs on the UI thread 500 ms later
                // and the icon blinks red once per refresh.
                heartImage.postDelayed(this::resetHeartIcon, 500);
                beatNotifier.notifyBeat();
            }
        }
    }

    /**
     * Runs on the main looper 100 ms later, so it works from whichever thread calls it.
     */
    private void hideNoticeDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                noticePanel.setVisibility(View.INVISIBLE);
                noticeText.setText("");
            }
        }, 100);
    }

    /**
     * 加载穿山甲横幅广告
     * 小窗口
     */
    private void loadTouTiaoBannerAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        // The listener is called back later; a load error hands over to AdMob through the comment
        // below.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // On a load error the panel is emptied and AdMob is tried instead, unless it failed first.
                adsPanel.removeAllViews();
                if (!bannerFellBack) {
                    bannerFellBack = true;
                    loadAdMobBanner();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result ends the attempt without any fallback to AdMob.
                if (list == null || list.size() == 0) {
                    return;
                }

                expressAd = list.get(0);
                // The banner rotates every 30 seconds (30 * 1000 ms).
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAdListener(expressAd);
                bindDislikeCallback(expressAd);
                // Both listeners are bound before render() so the render and dislike callbacks
                // have a target.
                expressAd.render();
            }

        });
    }

    /**
     * 加载google 广告
     */
    private void loadAdMobBanner() {

        // Builds a new AdView on each call; it enters the panel only once it has loaded.
        AdView adView = new AdView(requireContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //加载成功回调
                adsPanel.removeAllViews();

                // Same full-width, bottom-centred layout as the TTAdSdk banner, so either
                // network's ad takes the same place.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                adsPanel.addView(adView, lp);

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                //加载失败回调
                if (SystemInfo.isChineseLocale()) {
                    // 使用穿山甲的广告
                    if (!bannerFellBack) {
                        // Setting the flag before handing over stops the two networks from calling
                        // each other repeatedly: TTAdSdk's onError will not call back into AdMob.
                        bannerFellBack = true;
                        loadTouTiaoBannerAd();
                    }

                } else {
                    //等待1秒重新刷新
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Outside a Chinese locale the same AdView retries one second after
                            // each failure, for as long as loads keep failing.
                            adView.loadAd(new AdRequest.Builder().build());
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAdOpened() {
                //点开广告时的调用
            }

            @Override
            public void onAdClicked() {
                //点击广告时的调用
            }

            @Override
            public void onAdClosed() {
                //关闭广告时的调用
            }
        });
    }

    /**
     * Text of length 0 or 1 hides the panel, which is how refreshDisplay clears it with
     * postNotice(0, ""); longer text shows it and blanks the heart-rate value to "--".
     */
    private void showNotice(String text) {
        noticeText.setText(text);
        if (text.length() > 1) {
            noticePanel.setVisibility(View.VISIBLE);
            heartRateText.setText("--");
        } else {
            noticePanel.setVisibility(View.INVISIBLE);
        }
    }

    private void stopPreview() {
        cameraPreview.stopCapture();
    }

    private void resetHeartIcon() {
        heartImage.setImageResource(com.privizo.R.mipmap.icon_heart);
    }

    /**
     * Counts loadAd calls that passed the config check; in a Chinese locale its parity picks the
     * network, so the first call uses TTAdSdk, the second AdMob, the third TTAdSdk.
     */
    private int adAttemptCount = 0;

    /**
     * Reached through onAdsPanelClick; emptying the panel removes whichever banner is shown.
     */
    private void clearAdsPanel(View view) {
        adsPanel.removeAllViews();
    }

    private void startMeasure20(View view) {
        // The measurement starts in onRequestPermissionsResult once the camera is allowed.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        // The permission result comes back asynchronously, so the duration is set before
        // startMeasuring opens the camera.
        cameraPreview.durationSeconds = 20;
    }

    private void startMeasure60(View view) {
        // Same request code 3 as startMeasure20, so the callback cannot tell the buttons apart and
        // relies on durationSeconds set here.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        cameraPreview.durationSeconds = 60;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 with the first permission granted starts a measurement; a denial, or
        // the empty result of a cancelled request, does nothing.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMeasuring();
        }
    }

    private void hideMeasureControls() {
        previewButton.setVisibility(View.INVISIBLE);
        heartRateButton.setVisibility(View.INVISIBLE);
        afibButton.setVisibility(View.INVISIBLE);
    }

    private void openResultPage() {
        Intent intent;
        // Records over 30 s open the web report, which needs AppConfigV1.isAfibCheckRecent() to be true; otherwise the pay
        // screen opens and no report is shown.
        if (lastRecord.dur > 30) {
            if (!AppConfigV1.isAfibCheckRecent()) {
                Intent payIntent = new Intent(getLifecycleActivity(), WXPayActivity.class);
                startActivity(payIntent);
                return;
            }
            intent = new Intent(getLifecycleActivity(), WebViewActivity.class);
            // The report URL combines the app config's language tag with the uKey that complete
            // copied into the record.
            intent.putExtra("URL", "http://127.0.0.1:8080/afib_report_"+ MyApplication.instance().getAppConfig().getLanguageTag()+".html?key=" + lastRecord.uKey);
            intent.putExtra("title",getString(com.privizo.R.string.app_afib_report_title));

        } else {
            intent = new Intent(getLifecycleActivity(), LightRecordDetailActivity.class);
            // Records of 30 or less go to the detail screen, carrying the whole LightRecordModel
            // as the "item" extra.
            intent.putExtra("item", lastRecord);
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds the views, maybe starts a banner, hooks the preview's callbacks and buttons, and
        // starts the two polling timers, each first firing after one second.
        rootView = inflater.inflate(R.layout.fragment_realtime_light, container, false);

        progressCircle = (ProgressCircleView) rootView.findViewById(R.id.it_progress);
        waveView = (NormalWaveView) rootView.findViewById(R.id.wave_view);

        heartRateText = (TextView) rootView.findViewById(R.id.tv_heart_rate);
        heartImage = (ImageView) rootView.findViewById(R.id.img_heart);

        noticePanel = rootView.findViewById(R.id.pl_notice);
        noticeText = (TextView) rootView.findViewById(R.id.tv_notice);
        noticePanel.setVisibility(View.INVISIBLE);

        cameraPreview = (CameraPreviewView) rootView.findViewById(R.id.view_camera_preview);

        previewButton = rootView.findViewById(R.id.btn_view_preview);
        heartRateButton = (Button) rootView.findViewById(R.id.btn_heart_rate);
        afibButton = (Button) rootView.findViewById(R.id.btn_heart_afib);

        guideText = (TextView) rootView.findViewById(R.id.tv_guide_tips);
        guideText.setVisibility(View.INVISIBLE);


        adsPanel = (RelativeLayout) rootView.findViewById(R.id.ads_panel);
        // No banner is requested when AppConfigV1.isAfibCheckRecent() is true.
        if (!AppConfigV1.isAfibCheckRecent()){
            loadAd();
        }

        cameraPreview = (CameraPreviewView) rootView.findViewById(R.id.view_camera_preview);
        // The fragment receives onReady and complete from the preview.
        cameraPreview.listener = this;

        beatNotifier = new BeatNotifier(getContext());

        heartRateButton.setOnClickListener(this::startMeasure20);
        afibButton.setOnClickListener(this::startMeasure60);

        refreshTimer = new Timer();
        // Timer threads must not touch views, so this task posts to the heart icon's UI queue;
        // while idle it shows "--" instead of a rate.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                heartImage.post(() -> {
                    try {
                        if (cameraPreview.running) {
                            refreshDisplay();
                        } else {
                            heartRateText.setText("--");
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }, 1000, 1000);

        // Catching Throwable matters here because an exception escaping a TimerTask ends the
        // shared Timer and would stop both tasks.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (cameraPreview.running) {
                        waveView.refreshWave();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000, 100);

        return rootView;
    }

    /**
     * Banner entry point, used by onCreateView and the delayed task from onResume. Nothing happens
     * while AppConfigV1.isAfibCheckRecent() is true; otherwise the fallback flag is reset so the
     * chosen network may hand over once, a network is picked, and the attempt is counted even if
     * loading threw.
     */
    private void loadAd() {
        if (AppConfigV1.isAfibCheckRecent()){

        } else {
            bannerFellBack = false;
            try {
                if (SystemInfo.isChineseLocale()) {
                    //  使用穿山甲加载广告，与admob交替
                    if (adAttemptCount % 2 == 0) {
                        loadTouTiaoBannerAd();
                    } else {
                        loadAdMobBanner();
                    }
                } else {
                    //  使用admob加载广告
                    loadAdMobBanner();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            adAttemptCount++;
        }

    }

    /**
     * Runs after the camera permission is granted; the measure controls hide 300 ms later. The
     * reward dialog and its ad load are set up only when the config check is false and at least
     * three HeartRateEntity rows are saved, so complete can show it.
     */
    private void startMeasuring() {
        cameraPreview.openCamera();

        guideText.setVisibility(View.VISIBLE);
        previewButton.postDelayed(this::hideMeasureControls, 300);
        if (AppConfigV1.isAfibCheckRecent()) {
            return;
        }
        //  保存记录的条数达到3的时候，初始化广告
        if (LitePal.count(HeartRateEntity.class) >= 3) {
            //  加载广告
            rewardDialog = new ReportRewardDialog(getLifecycleActivity(), getString(com.privizo.R.string.app_reward_report_tips),
                    getString(com.privizo.R.string.app_exit_cancel), getString(com.privizo.R.string.app_exit_ok));
            rewardDialog.loadAds();
        }
    }

    private void openResultPageDelayed() {
        if (lastRecord != null) {
            // The 50 ms delay runs the page opening after the current callback returns, on the
            // calling thread's looper.
            new Handler().postDelayed(this::openResultPage, 50);
        }
    }

    private void postNotice(int delaySeconds, String notice) {
        // Posts to the main thread so callers on any thread can set the notice.
        new Handler(Looper.getMainLooper()).post(() -> showNotice(notice));
    }

    /**
     * Package-private so RealtimeFragment can end a measurement. The camera stops on an AsyncTask
     * background thread while the controls reappear, the notice hides and the countdown label
     * clears.
     */
    void stopMeasuring() {

        AsyncTask.execute(this::stopPreview);

        previewButton.setVisibility(View.VISIBLE);
        heartRateButton.setVisibility(View.VISIBLE);
        afibButton.setVisibility(View.VISIBLE);

        hideNoticeDelayed();

        TextView tvDetect = rootView.findViewById(R.id.tv_detect);
        tvDetect.setText("");
    }

    @Override
    public void complete(String json) {
        // Called with the finished record as JSON; the display is reset before the record is
        // stored.
        stopMeasuring();
        waveView.resetData();
        waveView.refreshWave();
        progressCircle.setProgress(0);

        LightRecordModel lightModel = JsonUtils.fromJson(json, LightRecordModel.class);

        HeartRateEntity item = new HeartRateEntity();
        // The key is built from the record's start time and names both the saved row and the JSON
        // file.
        item.uKey = TimeUtils.formatTime(lightModel.time.getTime());
        item.start = lightModel.time;
        item.hr = lightModel.avgHR;
        item.dur = lightModel.dur;
        // Every record saved here gets status 2.
        item.status = 2;
        item.stress = lightModel.stress;
        item.save();

        // Copying the key back lets openResultPage pass the stored row's key to the report URL.
        lightModel.uKey = item.uKey;

        // A failed file write is only logged; the database row is already saved and the result
        // page still opens.
        try {
            StorageUtil.writeTextFile(item.uKey + ".json", json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        lastRecord = lightModel;

        // With a loaded reward ad the dialog shows first and its listener opens the result page;
        // otherwise the page opens at once.
        if (rewardDialog != null && rewardDialog.hasPendingAd()) {
            rewardDialog.listener = this::openResultPageDelayed;
            rewardDialog.show();
        } else {
            openResultPageDelayed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules a banner reload 25 s after a resume only when more than 10 minutes (1000 * 60
        // * 10 ms) have passed since the previous resume; the first resume always qualifies
        // because lastResumeTime starts at 0.
        if (System.currentTimeMillis() - lastResumeTime > 1000 * 60 * 10) {
            new Handler().postDelayed(new Runnable() {
                // 延迟25秒后加载广告
                @Override
                public void run() {

                    loadAd();
                }
            }, 25 * 1000);
        }
        // Updated on every resume, so the 10-minute gap is measured from the last resume, not from
        // the last reload.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onReady(int value, int state) {
        // Per-sample callback from the preview: the state is kept for refreshDisplay and the
        // sample goes to the wave.
        this.status = state;
        waveView.addData(value, state);

        if (cameraPreview.running && status == 1) {
            postNotice(10, getString(com.privizo.R.string.app_realtime_page_warning));
        } else {
            hideNoticeDelayed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen stops any measurement, and with it the camera capture.
        stopMeasuring();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's refresh timer ends with the view; onCreateView starts a new one.
        refreshTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static hook that empties the given fragment's ads panel.
     */
    public static void onAdsPanelClick(RealTimeLightFragment fragment, View view) {
        fragment.clearAdsPanel(view);
    }

}
