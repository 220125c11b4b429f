/*
 * Lists stored heart-rate measurements, newest first, reading them from LitePal fifteen at a time.
 * The fragment keeps the rows loaded so far in records and the next read position in offset.
 * Resume, pull-to-refresh and the adapter's retry row all clear both and load the first page,
 * while pull-up appends the next page. Each load hands the whole accumulated list to
 * LightItemAdapter, which copies it. Tapping a record with a duration over 30 opens a web report
 * or WXPayActivity, depending on AppConfigV1.isAfibCheckRecent(); shorter records open
 * LightRecordDetailActivity.
 */
package com.caldato.ui.fragment.light;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.model.HeartRateEntity;
import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.LightRecordDetailActivity;
import com.caldato.ui.activity.WebViewRewardActivity;
import com.privizo.R;
import com.privizo.model.LightRecordModel;
import com.privizo.ui.RecyclerViewDivider;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.AppPrefs;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.AppConfigV1;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public class ListLightFragment extends BaseFragment implements LightItemAdapter.DetailReportListener, View.OnClickListener {
    public static final String TAG = "LightListFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private LightItemAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RefreshLayout refreshLayout;

    private TextView trendButton;

    /**
     * All pages loaded since the last reset, in query order.
     */
    private List<LightRecordModel> records = new ArrayList<>();
    /**
     * Row index where the next page starts.
     */
    private int offset = 0;
    private int pageSize = 15;

    /**
     * Example: offset 0 with 15 rows found moves offset to 15, and a following page of 4 rows
     * moves it to 30. An empty page leaves offset unchanged but still hands the list to the
     * adapter, which shows its empty row if nothing has been loaded.
     */
    private void loadRecords(int startOffset, int pageSize) {


        // Sorted by start descending, so the newest measurement comes first and later pages go
        // back in time.
        List<HeartRateEntity> heartRateEntities = LitePal
                .order("start desc")
                .offset(startOffset)
                .limit(pageSize)
                .find(HeartRateEntity.class);

        if (heartRateEntities.size() > 0) {
            this.offset = startOffset + pageSize;

            LightRecordModel lightRecordModel;
            for (HeartRateEntity model : heartRateEntities) {
                lightRecordModel = new LightRecordModel();
                lightRecordModel.time = model.start;
                lightRecordModel.uKey = model.uKey;
                lightRecordModel.status = model.status;
                lightRecordModel.stress = model.stress;
                // The entity's hr becomes the average heart rate shown in the list.
                lightRecordModel.avgHR = model.hr;
                lightRecordModel.dur = model.dur;
                records.add(lightRecordModel);
            }
        }
        this.adapter.setReportList(records);
    }

    private void initRefreshListeners() {
        adapter.setRefreshListener(this::reloadFirstPage);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NotNull RefreshLayout refreshLayout) {
                // finishRefresh(2000) closes the indicator after a 2000 ms delay; the load below
                // runs at once on this thread.
                refreshLayout.finishRefresh(2000);
                // Clearing the list and resetting offset before loading makes the first page
                // replace the rows instead of being appended.
                records.clear();
                offset = 0;
                loadRecords(offset, pageSize);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NotNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
                // Reads from the offset left by the previous load.
                loadRecords(offset, pageSize);
            }
        });
    }


    /**
     * 重新加载第一页
     */
    private void reloadFirstPage() {

        offset = 0;
        records.clear();
        loadRecords(offset, pageSize);

    }


    @Override
    public void onClick(LightRecordModel record) {

        Intent intent;
        // Same threshold of 30 as the adapter's AF label: 31 takes the report branch and 30 the
        // detail branch.
        if (record.dur > 30) {
            // When AppConfigV1.isAfibCheckRecent() is false, WXPayActivity opens instead and no report is shown.
            if (!AppConfigV1.isAfibCheckRecent()) {
                startActivity(new Intent(this.getLifecycleActivity(), WXPayActivity.class));
                return;
            }

            intent = new Intent(getLifecycleActivity(), WebViewActivity.class);
            // The page name carries the app language tag, and the query carries the record's uKey.
            String url = "http://"
                    + "127.0.0.1:8080" +
                    "/afib_report_" + MyApplication.instance().getAppConfig().getLanguageTag() + ".html?key=" + record.uKey;

            intent.putExtra("URL", url);
            intent.putExtra("title", getString(R.string.app_afib_report_title));

        } else {
            intent = new Intent(getLifecycleActivity(), LightRecordDetailActivity.class);
            // The whole record goes to the detail screen as the extra "item".
            intent.putExtra("item", record);
        }
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.raldabex.afibcheck.R.layout.fragment_report_list, container, false);
        recyclerView = rootView.findViewById(com.raldabex.afibcheck.R.id.rv_ecg_list);
        trendButton = rootView.findViewById(com.raldabex.afibcheck.R.id.btn_trend);
        if (!AppConfigV1.isAfibCheckRecent()) {
            trendButton.setVisibility(View.GONE);
        }

        // This runs after the check above in every case, so the button ends up INVISIBLE whatever
        // the config returns, and an invisible view takes no taps.
        trendButton.setVisibility(View.INVISIBLE);
        trendButton.setOnClickListener(this);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerViewDivider viewDivider = new RecyclerViewDivider(this.getLifecycleActivity(), 0, 1, getResources().getColor(com.raldabex.afibcheck.R.color.common_bg_color));
        recyclerView.addItemDecoration(viewDivider);

        // The fragment is the detail listener, so record taps come back to
        // onClick(LightRecordModel).
        adapter = new LightItemAdapter(getLifecycleActivity(), this);
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(com.raldabex.afibcheck.R.id.refreshLayout);
        // Uses adapter and refreshLayout, so it must come after both are assigned.
        initRefreshListeners();
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the first page on every resume, so records saved while the fragment was
        // away show up on return.
        offset = 0;
        records.clear();
        loadRecords(offset, pageSize);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.raldabex.afibcheck.R.id.btn_trend) {
            // The trend page takes the app language tag and the token from AppPrefs as query
            // values.
            String url = "https://api.example/light/trend_" + MyApplication.instance().getAppConfig().getLanguageTag() +
                    ".html?key="+ AppPrefs.getToken();

            Intent intent = new Intent(getLifecycleActivity(), WebViewRewardActivity.class);

            intent.putExtra("URL", url);
            intent.putExtra("title", getString(R.string.app_afib_report_title));
            startActivity(intent);
        }
    }
}
