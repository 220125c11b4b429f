/*
 * Opens ListEcgFragment and ListSlpFragment in a bare AppCompatActivity against records seeded on
 * the server. It checks paging in steps of ten, refresh, the retry row after a failed load, the
 * empty row, row clicks that open report URLs in WebViewActivity, and that a row bound to a newer
 * record keeps nothing from the previous one. Row counts are read from the adapter after idling
 * the main looper, and every wait goes through await.
 */
package com.privizo.ui.fragment;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.call;
import static com.privizo.StandIns.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privizo.R;
import com.privizo.StandIns;
import com.privizo.model.EcgRecordModel;
import com.privizo.model.UserInfo;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.fragment.ecg.ListEcgFragment;
import com.privizo.ui.fragment.slp.ListSlpFragment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.EcgRecordApi;
import com.umeng.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** The ECG and sleep report lists against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportListsTest {
    /**
     * Fixed start time for seeded records; ECG records are spaced one minute apart from it.
     */
    private static final long T0 = 1717200000000L;
    private AppCompatActivity host;

    @After
    public void stop() {
        // The server may never have been started in this run, hence the null check.
        if (StandIns.server != null) server.stop();
    }

    /**
     * Hosts the fragment in a fresh activity and commits it immediately, so its view exists on
     * return; host is kept for strings and started-activity checks.
     */
    private View open(Fragment list) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list.getView();
    }

    /**
     * Idles the main looper for up to three seconds so pending loads reach the adapter, then
     * counts its items, whether data rows or the single retry or empty row.
     */
    private static int rows(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((RecyclerView) root.findViewById(R.id.rv_ecg_list)).getAdapter().getItemCount();
    }

    @Test
    public void ecgReportsLoadTenAtATimeMoreOnLoadMoreAndAgainOnRefresh() throws Exception {
        StandIns.start();
        StandIns.signUpAndLogIn("13400000001");
        for (int i = 0; i < 12; i++) {
            final EcgRecordModel record = new EcgRecordModel();
            // Types cycle 1, 2, 3; record i = 11, the newest, gets type 3.
            record.type = (short) (1 + i % 3);
            record.beginTime = new Date(T0 + i * 60000L);
            call(cb -> new EcgRecordApi().uploadRecord(record, cb));
        }
        call(cb -> new EcgRecordApi().requestAiAnalysis(12, cb));
        View root = open(new ListEcgFragment());
        RecyclerView list = root.findViewById(R.id.rv_ecg_list);
        // The first page holds 10 of the 12 records.
        await(() -> rows(root) == 10);
        // Newest first: the 12th record, an offline measurement still being analysed.
        assertEquals(host.getString(R.string.label_ecg_test_type_offline_measurement),
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_type_msg)).getText().toString());
        assertEquals(host.getString(R.string.ecg_list_item_data_analysing),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_suggestion)).getText().toString());

        RefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        // Loading more brings the remaining 2 for 12 rows; a refresh then goes back to the first
        // page of 10 instead of appending.
        refresh.autoLoadMore();
        await(() -> rows(root) == 12);
        refresh.autoRefresh();
        await(() -> rows(root) == 10);
    }

    @Test
    public void aFailedLoadShowsRetryAndANewUserTheEmptyRow() throws Exception {
        // Opened before any server is started, so the first load fails and the list shows a retry
        // button.
        View root = open(new ListEcgFragment());
        await(() -> ((RecyclerView) root.findViewById(R.id.rv_ecg_list)).findViewById(R.id.bt_refresh));

        StandIns.start();
        StandIns.signUpAndLogIn("13400000002");
        // With a server and a new account up, retry replaces the button with a single empty-state
        // row.
        root.findViewById(R.id.bt_refresh).performClick();
        await(() -> root.findViewById(R.id.bt_refresh) == null && rows(root) == 1);
        assertEquals("No records yet.", ((TextView) ((RecyclerView) root.findViewById(R.id.rv_ecg_list)).getChildAt(0)).getText().toString());
    }

    @Test
    public void sleepReportsOpenTheirReportAndTheTrendButtonTheMonth() throws Exception {
        StandIns.start();
        UserInfo user = StandIns.signUpAndLogIn("13400000003");
        // One night with times, averages and no analysis pending; its uKey, r1, is what its report
        // URL carries.
        server.addRecord(user.phone, "slp", "{\"uKey\":\"r1\",\"slDate\":\"20240601\",\"beginTime\":" + T0
                + ",\"endTime\":" + (T0 + 8 * 3600000L) + ",\"avgHR\":61,\"avgBR\":14,\"aiDoing\":false}");
        View root = open(new ListSlpFragment());
        RecyclerView list = root.findViewById(R.id.rv_ecg_list);
        await(() -> list.findViewById(R.id.txt_avg_hr));
        assertEquals("61", ((TextView) list.findViewById(R.id.txt_avg_hr)).getText().toString());

        // A row click opens WebViewActivity with the detail URL for the record's uKey.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(StandIns.API + "/report/#/detail?uKey=r1", detail.getStringExtra("URL"));
        // The trend button opens the monthly report for the user's uKey and the current year and
        // month as yyyyMM.
        root.findViewById(R.id.btn_trend).performClick();
        assertEquals(StandIns.API + "/report/#/Report?uKey=" + user.uKey + "&yearMonth="
                + TimeUtils.format(System.currentTimeMillis(), "yyyyMM"), shadowOf(host).getNextStartedActivity().getStringExtra("URL"));
    }
    /**
     * Text of the TextView with the given id in row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowReboundToANewerRecordShowsOnlyThatRecord() throws Exception {
        StandIns.start();
        UserInfo user = StandIns.signUpAndLogIn("13400000004");
        final EcgRecordModel ecg = new EcgRecordModel();
        ecg.type = 1;
        ecg.beginTime = new Date(T0);
        // Uploading the same model again adds a second, newer ECG record with no analysis request.
        call(cb -> new EcgRecordApi().uploadRecord(ecg, cb));
        call(cb -> new EcgRecordApi().requestAiAnalysis(1, cb));
        View root = open(new ListEcgFragment());
        RecyclerView list = root.findViewById(R.id.rv_ecg_list);
        await(() -> list.getChildCount() == 1 && !text(list.getChildAt(0), R.id.tv_suggestion).isEmpty());
        call(cb -> new EcgRecordApi().uploadRecord(ecg, cb));
        ((RefreshLayout) root.findViewById(R.id.refreshLayout)).autoRefresh();
        // After a refresh the new record is on top, and its row must show an empty suggestion, not
        // the text from the analysed record.
        await(() -> rows(root) == 2);
        assertEquals("", text(list.getChildAt(0), R.id.tv_suggestion));

        server.addRecord(user.phone, "slp", "{\"uKey\":\"r1\",\"slDate\":\"20240601\",\"beginTime\":" + T0
                + ",\"endTime\":" + (T0 + 8 * 3600000L) + ",\"avgHR\":61,\"avgBR\":14,\"aiDoing\":false}");
        View slp = open(new ListSlpFragment());
        RecyclerView nights = slp.findViewById(R.id.rv_ecg_list);
        await(() -> nights.findViewById(R.id.txt_avg_hr));
        // A newer night still being analysed, with no times or averages and a date written with
        // slashes.
        server.addRecord(user.phone, "slp", "{\"uKey\":\"r2\",\"slDate\":\"2024/06/02\",\"aiDoing\":true}");
        ((RefreshLayout) slp.findViewById(R.id.refreshLayout)).autoRefresh();
        await(() -> rows(slp) == 2);
        View row = nights.getChildAt(0);
        // Its row shows only the date, after a newline, with bed and up times and averages empty,
        // and a click opens no report.
        assertEquals("\n2024/06/02", text(row, R.id.tv_week_day));
        assertEquals("", text(row, R.id.tv_bed_up) + text(row, R.id.txt_avg_hr) + text(row, R.id.txt_avg_br));
        row.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Shows the first page, fails a load-more with the backend down, then taps retry with it up (and seeded) again. */
    private void retryAfterAFailedLoadMore(Fragment list, Callable<?> seed) throws Exception {
        // Seeds the data, shows the first page of 10, then stops the server so that load-more
        // fails and the retry button appears.
        StandIns.start();
        seed.call();
        View root = open(list);
        await(() -> rows(root) == 10);
        server.stop();
        ((RefreshLayout) root.findViewById(R.id.refreshLayout)).autoLoadMore();
        await(() -> root.findViewById(R.id.bt_refresh));
        // Restarted and seeded again so that retry loads against the same data; afterwards exactly
        // 10 rows must show, not the first page twice.
        StandIns.start();
        seed.call();
        root.findViewById(R.id.bt_refresh).performClick();
        await(() -> root.findViewById(R.id.bt_refresh) == null);
        assertEquals(10, rows(root));
    }

    @Test
    public void aRetryAfterAFailedLoadMoreShowsTheFirstPageOnce() throws Exception {
        retryAfterAFailedLoadMore(new ListEcgFragment(), () -> {
            StandIns.signUpAndLogIn("13400000005");
            for (int i = 0; i < 12; i++) {
                final EcgRecordModel record = new EcgRecordModel();
                record.type = 1;
                record.beginTime = new Date(T0 + i * 60000L);
                call(cb -> new EcgRecordApi().uploadRecord(record, cb));
            }
            return null;
        });
        // Each run starts its own server, so the one left by the ECG run is stopped first.
        server.stop();
        retryAfterAFailedLoadMore(new ListSlpFragment(), () -> {
            UserInfo user = StandIns.signUpAndLogIn("13400000006");
            // Twelve nights for the second account, enough for a first page of 10 and a load-more.
            for (int i = 0; i < 12; i++) server.addRecord(user.phone, "slp", "{\"uKey\":\"n" + i + "\",\"slDate\":\"20240601\",\"aiDoing\":false}");
            return null;
        });
    }
}
