/*
 * Checks the detail page of one stored measurement, reached the way a user reaches it: a row in
 * the database plus a JSON file named after the record key in the external files directory. The
 * test then opens the Records tab and taps the first row. The intent captured from that tap builds
 * the detail activity. The test checks the average, the heart-rate status text, the icons and the
 * wave, and then that tapping a status button writes that status back to the LitePal row.
 */
package com.caldato.ui.activity;

import static com.caldato.LightTests.openTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldato.LightTests;
import com.caldato.model.HeartRateEntity;
import com.raldabex.afibcheck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The detail of a 20 s measurement opened from the Records tab. */
@RunWith(RobolectricTestRunner.class)
public class LightRecordDetailActivityTest {

    @Test
    public void detailShowsTheMeasurementAndSavesTheChosenStatus() throws Exception {
        LightTests.save("k1", 1_700_000_000_000L, 55, 20, 10.5f);
        // The detail page reads the file named after the record key; its dt array holds six
        // values, which the wave view is expected to hold.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "k1.json"))) {
            out.write("{\"time\":\"2023-11-14 22:13:20\",\"avgHR\":55,\"dur\":20,\"dt\":[5,9,4,-3,-8,0]}".getBytes());
        }
        MainActivity main = openTab(R.id.tab_records);
        RecyclerView list = main.findViewById(R.id.rv_ecg_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's launch is captured rather than performed, so the detail activity is built
        // explicitly from that same intent and its extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        LightRecordDetailActivity detail = Robolectric.buildActivity(LightRecordDetailActivity.class, open).setup().get();

        assertEquals("55", ((TextView) detail.findViewById(R.id.tv_avg_hr)).getText().toString());
        // An average of 55 is expected to read as bradycardia.
        assertEquals(detail.getString(com.privizo.R.string.app_heart_rate_result_bradycardia), ((TextView) detail.findViewById(R.id.tv_hr_status)).getText().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.icon_stress_01).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_stress_02).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_afib_report).getVisibility());
        // The wave view keeps its points in a private field named values, read here by reflection.
        assertEquals(6, ((List<?>) ReflectionHelpers.getField(detail.findViewById(R.id.view_wave), "values")).size());

        detail.findViewById(R.id.btn_status_05).performClick();
        // Tapping the fifth status button stores 5 in the database row found by its key.
        assertEquals(5, LitePal.where("uKey = ?", "k1").find(HeartRateEntity.class).get(0).status);
    }
}
