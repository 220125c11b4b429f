/*
 * Checks under Robolectric that each shown ad placement renders a placeholder ad for a user who is
 * not VIP, and that the ones tested with becomeVip render none once a future "afibcheck" date is
 * stored. The helpers share the shadowed main looper: idle advances its clock so posted ad loads
 * run. fullScreenAdOpened empties the application's queue of started activities, so each later
 * look sees only activities started after it. An ad counts as shown when AppStartTest.collectTexts
 * finds a visible text equal to "Ad".
 */
package com.caldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.caldato.ui.activity.LightRecordDetailActivity;
import com.caldato.ui.activity.MainActivity;
import com.caldato.ui.realtime.RealTimeLightFragment;
import com.google.android.gms.ads.AdActivity;
import com.privizo.camera.FingertipCamera;
import com.privizo.model.LightRecordModel;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Each ad placement shows its placeholder ad (the ad stand-ins) to a user who is not VIP, and none to a VIP user where the code gates it. */
@RunWith(RobolectricTestRunner.class)
// the camera stand-in for the whole class: its frames may still arrive after the test that started them
@Config(shadows = {FingertipCamera.Session.class, FingertipCamera.Frame.class})
public class AdPlacementsTest {

    // Captured when the test instance is built so restoreLocale can undo the Locale.setDefault
    // calls the Chinese-locale tests make; the default is process-wide and would otherwise carry
    // into later tests.
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void becomeVip() {
        // The expiry is seven days ahead: 7*24*3600*1000 = 604,800,000 ms, where the 1000L keeps
        // the product in long arithmetic. This is the key AppConfigV1.isAfibCheckRecent reads, so
        // the gated placements treat the user as VIP from here on.
        AppPrefs.putDate("afibcheck", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
    }

    private static void idle(long ms) {
        // Moves the shadow clock forward by ms and runs everything posted up to that time,
        // including delayed ad loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean showsAd(View view) {
        List<String> texts = new ArrayList<>();
        AppStartTest.collectTexts(view, texts);
        // Needs an exact match; because collectTexts skips views that are not VISIBLE, a hidden ad
        // panel counts as no ad.
        return texts.contains("Ad");
    }

    /** Whether a full-screen placeholder ad opened since the last look; the last one opened is closed by its button. */
    private static boolean fullScreenAdOpened(boolean close) {
        Intent next, ad = null;
        // Takes every queued intent, not just the first, and keeps the last AdActivity one; other
        // intents are dropped from the queue, so a caller that reads the next started activity
        // afterwards sees only later ones.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (AdActivity.class.getName().equals(next.getComponent().getClassName())) {
                ad = next;
            }
        }
        if (ad != null && close) {
            // The recorded intent is only queued, not launched, so the ad screen is built here to
            // check its text and close it.
            Activity screen = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
            assertTrue(showsAd(screen.getWindow().getDecorView()));
            // The content frame's first child is the ad layout, and its child at index 1 is taken
            // as the close button, so this depends on that view order.
            ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            layout.getChildAt(1).performClick();
        }
        return ad != null;
    }

    @Test
    public void measurePageShowsABanner() {
        // openTab builds a new MainActivity each time, so the second look reflects the VIP date
        // written in between.
        assertTrue(showsAd(LightTests.openTab(R.id.tab_measure).findViewById(R.id.ads_panel)));
        becomeVip();
        assertFalse(showsAd(LightTests.openTab(R.id.tab_measure).findViewById(R.id.ads_panel)));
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
        // 300 ms lets the banner load the page posts finish before callers read ads_panel.
        idle(300);
        return detail;
    }

    @Test
    public void recordDetailShowsABannerAndAnInterstitialOnClose() {
        // In Chinese the two networks take turns page by page, and every close shows an interstitial.
        Locale.setDefault(Locale.CHINA);
        // Opens two detail pages in a row so both turns are covered; passing false leaves each
        // interstitial open, since only its start is checked.
        for (int i = 0; i < 2; i++) {
            Activity detail = openDetail();
            assertTrue(showsAd(detail.findViewById(R.id.ads_panel)));
            detail.findViewById(R.id.btn_cancel).performClick();
            assertTrue(fullScreenAdOpened(false));
        }
        becomeVip();
        Activity detail = openDetail();
        assertFalse(showsAd(detail.findViewById(R.id.ads_panel)));
        detail.findViewById(R.id.btn_cancel).performClick();
        // Once VIP, closing the page starts no AdActivity at all.
        assertFalse(fullScreenAdOpened(false));
    }

    private static boolean rewardOfferShowing() {
        Dialog last = ShadowDialog.getLatestDialog();
        // The latest dialog may be of another type or null; instanceof rejects both.
        return last instanceof ReportRewardDialog && last.isShowing();
    }

    /** A measurement with three stored before it: the reward offer loads at the start and shows with the result. */
    private static void measureWithStoredRecords() {
        for (int i = 0; i < 3; i++) {
            // Saves rows k0, k1 and k2 with starts 0, 1000 and 2000 ms, HR 70, 20 s and stress 5.
            LightTests.save("k" + i, 1000L * i, 70, 20, 5);
        }
        MainActivity main = LightTests.openTab(R.id.tab_measure);
        main.findViewById(R.id.btn_heart_rate).performClick();
        idle(500);
        // Looks up the fragment that hosts the heart-rate button, starting from that button's
        // view.
        RealTimeLightFragment light = FragmentManager.findFragment(main.findViewById(R.id.btn_heart_rate));
        // Hands the fragment a finished measurement as JSON directly, instead of waiting for
        // camera frames.
        light.complete("{\"time\":\"2024-05-01 10:00:00\",\"avgHR\":72,\"stress\":9.5,\"status\":2,\"dur\":20,\"dt\":[1,2]}");
        idle(100);
    }

    @Test
    public void rewardedVideoPlaysBeforeTheResult() {
        Locale.setDefault(Locale.CHINA);
        // Turns on the camera shadow configured on the class, so the measurement can open a
        // session.
        FingertipCamera.install();
        measureWithStoredRecords();
        assertTrue(rewardOfferShowing());
        ShadowDialog.getLatestDialog().findViewById(com.privizo.R.id.dialog_prompt_blue_btn).performClick();
        // Passing true closes the video, and the result screen only shows up as a started activity
        // after that close and the idle below.
        assertTrue(fullScreenAdOpened(true));
        idle(100);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LightRecordDetailActivity.class.getName(), result.getComponent().getClassName());

        becomeVip();
        // Runs the same measurement again as VIP: no offer dialog is shown and no rewarded
        // AdActivity is started.
        measureWithStoredRecords();
        assertFalse(rewardOfferShowing());
        assertFalse(fullScreenAdOpened(false));
    }

    /** The user leaves the app and comes back: the process lifecycle's own stop and start. */
    private static void leaveAndReturn() {
        // The cast lets the test send process lifecycle events itself, as Android does when the
        // app goes to the background and comes back.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(100);
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        Robolectric.buildActivity(MainActivity.class).setup();
        leaveAndReturn();
        // The app-open ad is checked only after a second return, not after the first.
        leaveAndReturn();
        assertTrue(fullScreenAdOpened(true));
    }

    private static Dialog pressBackOnMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // Pressing back on the main screen must open the exit dialog instead of finishing the
        // activity.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAppAdDialog && exit.isShowing());
        return exit;
    }

    @Test
    public void backOnMainShowsTheExitDialogWithABanner() {
        Dialog exit = pressBackOnMain();
        ViewGroup banner = exit.findViewById(com.privizo.R.id.app_ads_banner);
        assertTrue(showsAd(banner));
        // staying loads a fresh banner, which takes the old one's place when the dialog shows again
        exit.findViewById(com.privizo.R.id.dialog_prompt_btn_gray_btn).performClick();
        idle(100);
        exit.show();
        // One child means the new banner replaced the old one in the container rather than being
        // added beside it.
        assertEquals(1, banner.getChildCount());
    }
}
