/*
 * Tests the Measure tab by driving the main activity through heart-rate and AFib runs with the
 * FingertipCamera shadows in place, then checking what is saved and which page opens next. Each
 * test starts from openMeasureTab, which calls FingertipCamera.install before opening the tab.
 * Most runs go through runUntilAPageOpens, which clicks a button and polls until the activity
 * starts another page. Other tests cover the frame converter, stopping the camera thread,
 * restarting after the finger lifts, the permission prompt, the Help/Share label and the tab's
 * refresh timer thread.
 */
package com.caldato.ui.realtime;

import static com.caldato.LightTests.openTab;
import static com.caldato.LightTests.pass;
import static com.caldato.LightTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.caldato.LightTests;
import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.model.HeartRateEntity;
import com.caldato.ui.activity.LightRecordDetailActivity;
import com.caldato.ui.activity.MainActivity;
import com.privizo.ai.light.LightProcessor;
import com.privizo.camera.CameraPreviewView;
import com.privizo.camera.FingertipCamera;
import com.privizo.model.LightRecordModel;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The Measure tab: a fingertip on the camera stand-in, from the start button to the saved measurement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FingertipCamera.Session.class, FingertipCamera.Frame.class})
public class MeasureTest {
    // Reassigned by tests that reopen the tab, so later lookups use the newest activity.
    private MainActivity main;
    // The tab's preview view; tests read its running flag, isCollecting and getTimeCost.
    private CameraPreviewView camera;

    @Before
    public void openMeasureTab() {
        FingertipCamera.install();
        main = openTab(R.id.tab_measure);
        camera = main.findViewById(R.id.view_camera_preview);
    }

    // Polls getNextStartedActivity until it returns an intent or maxMs runs out, and assertTrue
    // fails the test on timeout. The one-element array carries the intent out of the lambda,
    // because a lambda can only capture effectively final locals.
    private Intent runUntilAPageOpens(int button, long maxMs) throws Exception {
        main.findViewById(button).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, maxMs));
        return next[0];
    }

    @Test
    public void heartRateRunsSaveTheMeasurementWithItsStressBandAndOpenItsDetail() throws Exception {
        Intent detail = runUntilAPageOpens(R.id.btn_heart_rate, 60_000);

        assertEquals(LightRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        LightRecordModel shown = (LightRecordModel) detail.getSerializableExtra("item");
        // The record covers the 20-second heart-rate window.
        assertEquals(20, (int) shown.dur);
        // A tolerance of 4 around 72 accepts any average from 68 to 76.
        assertTrue("avg " + shown.avgHR, Math.abs(shown.avgHR - 72) <= 4);
        // Exactly one database row is stored under this record's uKey, and it holds the same
        // average that the page shows.
        List<HeartRateEntity> rows = LitePal.where("uKey = ?", shown.uKey).find(HeartRateEntity.class);
        assertEquals(1, rows.size());
        assertEquals(shown.avgHR, rows.get(0).hr);
        // The raw data is written to "<uKey>.json" in the app's external files directory.
        String json = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), shown.uKey + ".json").toPath()));
        // Splitting the text from the "dt" array onward on commas counts its entries, expected to
        // be 20 (the dur) times 30, which is 600.
        assertEquals(20 * 30, json.substring(json.indexOf("\"dt\":[")).split(",").length);
        // The camera stops once the run has ended.
        assertFalse(camera.running);
        // The first run, with default camera settings, marks the highest band.
        assertEquals(4, stressBand(detail));

        // After FingertipCamera.sway is set to 0.3, a second run on the same tab marks band 1
        // instead of 4.
        FingertipCamera.sway = 0.3;
        detail = runUntilAPageOpens(R.id.btn_heart_rate, 60_000);
        assertEquals(1, stressBand(detail));
    }

    @Test
    public void framesOfAnotherSizeConvertAndAFailedConversionFreesTheConverter() throws Exception {
        // One converter is reused across frame sizes. Each result is width × height × 3/2 bytes, a
        // full luma plane plus two quarter-size chroma planes, so 64×48 gives 4608.
        final LightProcessor converter = new LightProcessor();
        assertEquals(64 * 48 * 3 / 2, converter.imageToYuv420(frame(64, 48)).length);
        assertEquals(128 * 96 * 3 / 2, converter.imageToYuv420(frame(128, 96)).length);
        final Image closed = frame(64, 48);
        closed.close();
        // Converting a closed image throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> converter.imageToYuv420(closed));
        final Image next = frame(64, 48);
        // The same converter runs again on another thread after the failure. If the failed call
        // had left the converter held, this get would time out after 5 seconds instead of
        // returning 4608.
        assertEquals(64 * 48 * 3 / 2, Executors.newSingleThreadExecutor().submit(() -> converter.imageToYuv420(next).length).get(5, TimeUnit.SECONDS).intValue());
    }

    @Test
    public void stoppingWhileTheSessionIsConfiguredStartsNoFrames() throws Exception {
        // A snapshot of the threads that exist before the test, so only threads the test creates
        // are examined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        camera.openCamera();
        Looper cameraThread = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Picks the looper of a new thread named "Camera2", the one the preview opened.
            if (!before.contains(looper.getThread()) && looper.getThread().getName().equals("Camera2")) cameraThread = looper;
        }
        // Pausing the camera looper keeps its queued session work from running before the stop.
        shadowOf(cameraThread).pause();
        shadowOf(Looper.getMainLooper()).idle();
        // The stop lands while the camera-thread work is still queued.
        camera.stopCapture();
        // The queued work now runs after the stop.
        shadowOf(cameraThread).idle();
        pass(200);
        // No new "FingertipCamera" thread may exist, meaning no frames were started.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(!before.contains(t) && t.getName().equals("FingertipCamera"));
        }
    }

    /** A frame of the camera stand-in at this size. */
    private static Image frame(int width, int height) {
        // Holds at most one image, in the YUV_420_888 format the converter reads.
        ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
        // Locking and posting an empty canvas queues one frame, so acquireNextImage returns it
        // instead of null.
        reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
        return reader.acquireNextImage();
    }

    /** The stress band, 1 (lowest) to 4, that the record page marks for a measurement. */
    private static int stressBand(Intent detail) {
        // Builds a detail page from the intent and runs it through setup so its views are laid
        // out.
        LightRecordDetailActivity page = Robolectric.buildActivity(LightRecordDetailActivity.class, detail).setup().get();
        // Icons listed from band 1 to band 4.
        int[] icons = {R.id.icon_stress_01, R.id.icon_stress_02, R.id.icon_stress_03, R.id.icon_stress_04};
        int band = 0;
        while (page.findViewById(icons[band]).getVisibility() != View.VISIBLE) band++;
        return band + 1;
    }

    @Test
    public void liftingTheFingerRestartsTheWindow() throws Exception {
        main.findViewById(R.id.btn_heart_rate).performClick();
        // getTimeCost counts down from 20, so a value of 17 or less means collection has gone on
        // for a few seconds.
        assertTrue(until(() -> camera.isCollecting() && camera.getTimeCost() <= 17, 20_000));

        // Lifting the finger for a second stops collection, resets the countdown to 20 and shows
        // the warning notice.
        FingertipCamera.fingerOn = false;
        pass(1000);
        assertFalse(camera.isCollecting());
        assertEquals(20, camera.getTimeCost());
        assertEquals(main.getString(com.privizo.R.string.app_realtime_page_warning), ((TextView) main.findViewById(R.id.tv_notice)).getText().toString());

        // When the finger returns, the window starts over: the countdown reads at least 19 rather
        // than carrying on from 17 or less.
        FingertipCamera.fingerOn = true;
        assertTrue(until(camera::isCollecting, 20_000));
        assertTrue(camera.getTimeCost() >= 19);
        // Nothing from the interrupted window is saved.
        assertEquals(0, LitePal.count(HeartRateEntity.class));
    }

    @Test
    public void afibRunOpensTheReportForASubscriber() throws Exception {
        // The test treats a current time stored under "afibcheck" as an active subscription.
        AppPrefs.putDate("afibcheck", System.currentTimeMillis());
        // An AFib run is given up to 120 seconds.
        Intent report = runUntilAPageOpens(R.id.btn_heart_afib, 120_000);

        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The newest row by start time is the one this run saved.
        HeartRateEntity row = LitePal.order("start desc").find(HeartRateEntity.class).get(0);
        assertEquals(60, (int) row.dur);
        // The report URL carries the row's uKey as its key parameter.
        assertEquals("http://127.0.0.1:8080/afib_report_en.html?key=" + row.uKey, report.getStringExtra("URL"));
    }

    @Test
    public void afibResultWithoutSubscriptionOpensThePayPage() throws Exception {
        // Looks up the fragment that hosts the AFib button so it can be given a result directly.
        RealTimeLightFragment light = FragmentManager.findFragment(main.findViewById(R.id.btn_heart_afib));
        // Passes a finished AFib result straight to complete, without a camera run.
        light.complete("{\"time\":\"2024-05-01 10:00:00\",\"avgHR\":88,\"stress\":12.5,\"status\":2,\"isAFib\":true,\"qrs\":[3],\"dur\":60 ,\"dt\":[1,2]}");
        // Lets the work posted by complete run.
        pass(200);

        // With no subscription date stored, the pay page opens instead of the report.
        assertEquals(WXPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The 60-second result is saved even though the report does not open.
        assertEquals(60, (int) LitePal.order("start desc").find(HeartRateEntity.class).get(0).dur);
    }

    @Test
    public void helpTurnsIntoShareOnceTwoMeasurementsAreStored() {
        // The same view is labelled Help or Share depending on how many measurements are stored.
        TextView help = main.findViewById(R.id.tv_scan_QR);
        assertEquals("Help", help.getText().toString());
        help.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LightTests.save("a", 1000, 70, 20, 5);
        LightTests.save("b", 2000, 71, 20, 5);
        // The tab is reopened after the two saves, and the new activity shows Share.
        main = openTab(R.id.tab_measure);
        TextView share = main.findViewById(R.id.tv_scan_QR);
        assertEquals("Share", share.getText().toString());
        share.performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aFirstTapMeasuresOnceTheCameraIsAllowed() throws Exception {
        // The camera permission starts out denied, so the tap has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btn_heart_rate).performClick();
        pass(1000);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand, because Robolectric records the request but does not
        // answer it.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Measuring starts after the grant with no second tap.
        assertTrue(until(camera::isCollecting, 20_000));
        // Stops capture so the camera does not keep running after the test.
        camera.stopCapture();
    }

    @Test
    public void closingTheScreenEndsItsRefreshTimer() throws Exception {
        // The count of timer threads before a separate MainActivity is opened.
        long timers = timerThreads();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        other.get().findViewById(R.id.tab_measure).performClick();
        pass(100);
        // Opening the measure tab adds exactly one timer thread.
        assertEquals(timers + 1, timerThreads());
        // Running the activity through pause, stop and destroy has to end that thread within 500
        // ms.
        other.pause().stop().destroy();
        pass(500);
        assertEquals(timers, timerThreads());
    }

    // java.util.Timer names its threads "Timer-" plus a number by default, so this counts the live
    // Timer threads.
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
