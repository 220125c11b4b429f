/*
 * Shows a pageable list of sleep records fetched through UserService.listSlpRecords and opens
 * server-hosted reports in WebViewActivity. Every load goes through loadReports. A successful
 * page's rows are converted to SlpRecordModel and appended to the shared records list, and the
 * whole list is then handed to SlpItemAdapter; a failure hands the adapter null so it shows its
 * retry row. onResume, pull-to-refresh and the adapter's retry row all clear records and restart
 * at offset 0, while load-more asks for the next page from the current offset. Tapping a finished
 * record opens its detail report, and the trend button opens the current month's report for the
 * logged-in user.
 */
package com.privizo.ui.fragment.slp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.model.SlpRecordModel;
import com.privizo.service.ApiUrls;
import com.privizo.ui.RecyclerViewDivider;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.TimeUtils;
import com.umeng.ResultCallback;
import com.umeng.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 睡眠PLUS 记录分析
 */
public class ListSlpFragment extends BaseFragment implements SlpItemAdapter.DetailReportListener,
        View.OnClickListener {
    public static final String TAG = "SlpListFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SlpItemAdapter adapter;
    private RefreshLayout refreshLayout;
    private TextView trendButton;

    /**
     * Accumulates every page loaded since the last reset; the adapter receives a copy of it after
     * each successful response.
     */
    private List<SlpRecordModel> records = new ArrayList<>();
    /**
     * Start of the next page to request. It advances only when a page returns rows: from 0, with
     * pageSize 10 and ten rows back, it becomes 10, so load-more then asks for offset 10. An empty
     * page leaves it unchanged, so the next load-more repeats the same request.
     */
    private int offset = 0;
    private int pageSize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_ecg_list);
        trendButton = rootView.findViewById(R.id.btn_trend);
        trendButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, 1,
                getResources().getColor(R.color.common_bg_color)));

        adapter = new SlpItemAdapter(getLifecycleActivity(), this);
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        setupListeners();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, including after returning from a report page, the list
        // is rebuilt from the first page.
        super.onResume();
        offset = 0;
        records.clear();
        loadReports(offset, pageSize);
    }

    /**
     * The parameters shadow the fields of the same name, so inside the callback offset and limit
     * are the values of this request, not the current field.
     */
    private void loadReports(final int offset, final int limit) {
        Log.i(TAG, "Begin Request Report List:  offset=" + offset + ",limit=" + limit);
        new UserService().listSlpRecords(offset, limit, new ResultCallback<String>() {
            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                Log.e(TAG, "获取报告列表失败");
                throwable.printStackTrace();
                // Passing null switches the adapter to its single retry row.
                adapter.setReportList(null);
            }

            @Override
            public void onSuccess(String json) {
                // An empty body is only logged; the adapter keeps showing whatever it had.
                if (!TextUtils.isEmpty(json)) {
                    Log.d(TAG, " 成功获取报告列表. offset=" + offset + ",limit=" + limit);

                    Map map = JsonUtils.fromJson(json, Map.class);
                    // The response is read as a map whose "rows" entry holds the record objects.
                    // Each is converted through a JSON node into SlpRecordModel, and rows that do
                    // not convert are dropped.
                    List<Map> items = (List<Map>) map.get("rows");
                    if (items != null && items.size() > 0) {
                        ListSlpFragment.this.offset = offset + limit;
                        for (Map item : items) {
                            SlpRecordModel record = JsonUtils.fromJsonNode(JsonUtils.toJsonNode(item), SlpRecordModel.class);
                            if (record != null) {
                                records.add(record);
                            }
                        }
                    }
                    // This runs even when no rows came back, so an empty first page shows the
                    // adapter's empty row instead of the retry row it starts with.
                    adapter.setReportList(records);
                } else {
                    Log.e(TAG, "获取报告列表为空");
                }
            }
        });
    }

    private void setupListeners() {
        // Used by the adapter's retry row after a failed load; it restarts from the first page
        // just like pull-to-refresh.
        adapter.setOnRefreshListener(new SlpItemAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                records.clear();
                ListSlpFragment.this.offset = 0;
                loadReports(ListSlpFragment.this.offset, pageSize);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator is closed after a 2000 ms delay, independent of when the request
                // answers.
                refreshLayout.finishRefresh(2000);
                records.clear();
                ListSlpFragment.this.offset = 0;
                loadReports(ListSlpFragment.this.offset, pageSize);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
                // Load-more keeps the existing records and appends the next page at the stored
                // offset.
                loadReports(ListSlpFragment.this.offset, pageSize);
            }
        });
    }

    @Override
    public void onClick(SlpRecordModel record) {
        Intent intent = new Intent(getLifecycleActivity(), WebViewActivity.class);
        // The detail URL is the configured server URL, then ApiUrls.REPORT_DETAIL_URL, then the
        // record's uKey appended directly.
        String url = BaseApplication.instance().getAppConfig().getServerUrl() +
                ApiUrls.REPORT_DETAIL_URL + record.uKey;
        Log.i(TAG, "Open URL:" + url);
        intent.putExtra("URL", url);
        intent.putExtra("title", "睡眠报告");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_trend) {
            Intent intent = new Intent(getLifecycleActivity(), WebViewActivity.class);
            String uKey = AppPrefs.getLoginUser().uKey;
            // Only the current month is requested, as six digits (year then month), appended as a
            // yearMonth query parameter after the user's uKey.
            String yearMonth = TimeUtils.format(System.currentTimeMillis(), "yyyyMM");

            String url = BaseApplication.instance().getAppConfig().getServerUrl() +
                    ApiUrls.REPORT_URL + uKey + "&yearMonth=" + yearMonth;
            Log.i(TAG, "Open URL:" + url);
            intent.putExtra("URL", url);
            intent.putExtra("title", "睡眠月报");
            startActivity(intent);
        }
    }
}
