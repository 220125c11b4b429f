package com.caldato.http;

import static com.caldato.LightTests.openTab;
import static com.caldato.LightTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldato.LightTests;
import com.caldato.ui.activity.MainActivity;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The AFib report page: opened from the Records tab, served by the app's own HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ReportPageTest {
    /**
     * /record must serve this exact text back, as the first test asserts.
     */
    private static final String RECORD = "{\"time\":\"2023-11-14 22:13:20\",\"avgHR\":96,\"stress\":30.5,\"isAFib\":true,\"dur\":60,\"dt\":[1,2]}";

    /** The status and body of a GET to the app's server. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for error statuses, so 400 and above read the error stream
        // instead, which may be null and then gives an empty body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\\A" delimiter makes Scanner return the whole stream as one token.
        String body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return c.getResponseCode() + " " + body;
    }

    @Before
    public void startServer() throws Exception {
        HttpServerManager.init(RuntimeEnvironment.getApplication());
        // Polls for up to 10,000 ms in 100 ms steps through until; while the server is not yet
        // listening, the connection fails and counts as not ready.
        assertTrue(until(() -> {
            try {
                return get("http://127.0.0.1:8080/stress").startsWith("200");
            } catch (Exception notYet) {
                return false;
            }
        }, 10_000));
        // The uKey k60 matches the JSON file name, and HR 96 with stress 30.5 are the values
        // /stress is expected to list.
        LightTests.save("k60", 1_700_000_000_000L, 96, 60, 30.5f);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "k60.json"))) {
            out.write(RECORD.getBytes());
        }
    }

    @Test
    public void subscriberOpensTheServedReportOfAnAfibMeasurement() throws Exception {
        // Stores an expiry of the current time; with this date set, tapping the record opens the
        // report page.
        AppPrefs.putDate("afibcheck", System.currentTimeMillis());
        MainActivity main = openTab(R.id.tab_records);
        ((RecyclerView) main.findViewById(R.id.rv_ecg_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first row is the only record saved, k60.
        Intent open = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();

        String url = "http://127.0.0.1:8080/afib_report_en.html?key=k60";
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("AFib report", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String html = get(url);
        // The body is passed as the failure message, so a wrong page shows what was served.
        assertTrue(html, html.startsWith("200 ") && html.contains("<script src=\"/stress\">") && html.contains("js/afib_report.js"));
        assertTrue(get("http://127.0.0.1:8080/js/afib_report.js").contains("'/record?ukey=' + encodeURIComponent(key)"));
        assertEquals("200 " + RECORD, get("http://127.0.0.1:8080/record?ukey=k60"));
        String stress = get("http://127.0.0.1:8080/stress");
        // The stress entry lists its values as JSON strings: "30.5" and "96".
        assertTrue(stress, stress.startsWith("200 var stressJson = [{") && stress.contains("\"stress\":\"30.5\",\"HR\":\"96\""));
    }

    @Test
    public void recordRouteRefusesAMissingKeyAndPathsOutsideItsFolder() throws Exception {
        assertTrue(get("http://127.0.0.1:8080/record").startsWith("400 "));
        // Any 40x status passes, since the test does not fix which client error a path outside the
        // folder gets; the next line sends an encoded absolute path.
        assertTrue(get("http://127.0.0.1:8080/record?ukey=../k60").startsWith("40"));
        assertTrue(get("http://127.0.0.1:8080/record?ukey=%2Fdata%2Fk60").startsWith("40"));
    }
}
