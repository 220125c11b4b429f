/*
 * Tests the Records tab list of stored light measurements. The rows are saved through
 * LightTests.save, and the tab is opened in MainActivity. The list shows a first page of 15 rows,
 * newest first. Loading more adds the rest, and refreshing goes back to the first page. Tapping a
 * row opens either the record's detail page or WXPayActivity, depending on the record. With no
 * records the adapter shows a single empty row.
 */
package com.caldato.ui.fragment.light;

import static com.caldato.LightTests.openTab;
import static com.caldato.LightTests.pass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldato.LightTests;
import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.ui.activity.LightRecordDetailActivity;
import com.caldato.ui.activity.MainActivity;
import com.privizo.model.LightRecordModel;
import com.raldabex.afibcheck.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Records tab: stored measurements newest first, 15 a page, pull to refresh, load more, taps. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Scrolls to the position and idles the main looper so the RecyclerView binds a holder there;
     * without this an off-screen position has no holder and the lookup returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void recordsArePagedNewestFirstAndOpenTheirPages() throws Exception {
        for (int i = 0; i < 17; i++) {
            // Records are one minute apart with averages 60 + i, so the newest (i = 16) has 76;
            // only that record gets 60 in the fourth argument, while the others get 20.
            LightTests.save("k" + i, 1_700_000_000_000L + i * 60_000L, 60 + i, i == 16 ? 60 : 20, 5);
        }
        MainActivity main = openTab(R.id.tab_records);
        RecyclerView list = main.findViewById(R.id.rv_ecg_list);
        RefreshLayout refresh = main.findViewById(R.id.refreshLayout);

        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("76", ((TextView) row(list, 0).findViewById(R.id.txt_avg_hr)).getText().toString());
        // Only the newest row, whose fourth argument differs, shows the tv_af marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_af).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_af).getVisibility());

        refresh.autoLoadMore();
        pass(3000);
        // Loading more appends the two oldest records; position 16 is k0, the oldest, with average
        // 60.
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals("60", ((TextView) row(list, 16).findViewById(R.id.txt_avg_hr)).getText().toString());
        refresh.autoRefresh();
        pass(3000);
        // A refresh reloads only the first page, dropping back to 15 rows.
        assertEquals(15, list.getAdapter().getItemCount());

        row(list, 1).performClick();
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LightRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 is the second newest record, k15, passed to the detail page as the serializable
        // extra "item".
        assertEquals("k15", ((LightRecordModel) detail.getSerializableExtra("item")).uKey);
        row(list, 0).performClick();
        // The newest row, the one with the marker, opens WXPayActivity instead of the detail page.
        assertEquals(WXPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noMeasurementsShowTheEmptyRow() {
        RecyclerView list = openTab(R.id.tab_records).findViewById(R.id.rv_ecg_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(LightItemAdapter.VIEW_TYPE_EMPTY, list.getAdapter().getItemViewType(0));
    }
}
