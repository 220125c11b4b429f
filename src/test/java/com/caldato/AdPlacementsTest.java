package com.caldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldato.model.HeartRateEntity;
import com.caldato.ui.activity.LightRecordDetailActivity;
import com.caldato.ui.activity.MainActivity;
import com.caldato.ui.activity.WebViewRewardActivity;
import com.caldato.ui.realtime.RealTimeLightFragment;
import com.google.android.gms.ads.AdActivity;
import com.privizo.model.LightRecordModel;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Each ad placement shows its placeholder ad to a user who is not VIP, and none to a VIP user. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void becomeVip() {
        AppPrefs.putDate("afibcheck", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean showsAd(View view) {
        List<String> texts = new ArrayList<>();
        AppStartTest.collectTexts(view, texts);
        return texts.contains("Ad");
    }

    /** True when the full-screen placeholder ad was opened since the last call. */
    private static boolean fullScreenAdOpened() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (AdActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void closeFullScreenAd() {
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertTrue(showsAd(ad.getWindow().getDecorView()));
        ad.finish();
        Robolectric.buildActivity(AdActivity.class); // no-op keeps the controller API symmetric
    }

    private static View measurePage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main.findViewById(R.id.ads_panel);
    }

    @Test
    public void measurePageShowsBanner() {
        assertTrue(showsAd(measurePage()));
        becomeVip();
        assertFalse(showsAd(measurePage()));
    }

    private static Activity openDetail() {
        LightRecordModel record = new LightRecordModel();
        record.time = new Date();
        record.uKey = "r1";
        record.avgHR = 72;
        record.dur = 20;
        record.dt = new int[]{1, 2, 3};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightRecordDetailActivity.class).putExtra("item", record);
        Activity detail = Robolectric.buildActivity(LightRecordDetailActivity.class, intent).setup().get();
        idle(300);
        return detail;
    }

    @Test
    public void recordDetailShowsBannerAndInterstitialOnClose() {
        // In Chinese the networks alternate page by page (CSJ, AdMob) and every close shows an interstitial.
        Locale.setDefault(Locale.CHINA);
        for (int i = 0; i < 2; i++) {
            Activity detail = openDetail();
            assertTrue(showsAd(detail.findViewById(R.id.ads_panel)));
            detail.findViewById(R.id.btn_cancel).performClick();
            assertTrue(fullScreenAdOpened());
        }
        becomeVip();
        Activity detail = openDetail();
        assertFalse(showsAd(detail.findViewById(R.id.ads_panel)));
        detail.findViewById(R.id.btn_cancel).performClick();
        assertFalse(fullScreenAdOpened());
    }
}
