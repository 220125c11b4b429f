/*
 * Loads the user's ECG records from the server page by page and hands the accumulated list to an
 * EcgItemAdapter for display. The shared state is the reports list and offset. onResume,
 * pull-to-refresh and the adapter's retry row all clear the list and restart at offset 0, while
 * pull-up load-more keeps both and asks for the next page. requestReports parses the JSON rows,
 * appends them, moves offset forward by one page when rows came back, and passes the whole list to
 * the adapter; a failure passes null, so the adapter shows its retry row.
 */
package com.privizo.ui.fragment.ecg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privizo.R;
import com.privizo.model.EcgRecordModel;
import com.privizo.ui.RecyclerViewDivider;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.JsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.ResultCallback;
import com.umeng.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 心电报告列表
 *
 */
public class ListEcgFragment extends BaseFragment implements EcgItemAdapter.DetailReportListener {

    public static final String TAG = "EcgListFragment";

    private View rootView;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EcgItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds every record loaded since the last reset; each successful response appends to it
     * rather than replacing it.
     */
    private List<EcgRecordModel> reports = new ArrayList<>();

    /**
     * 分页偏移量
     */
    private int offset = 0;
    /**
     * 每页记录条数
     */
    private  int pageLimit = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_report_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_ecg_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.common_bg_color)));

        adapter = new EcgItemAdapter(getLifecycleActivity(), this);
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);

        setupListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        offset = 0;
        reports.clear();
        requestReports(offset, pageLimit);

    }

    /**
     * offset and limit are parameters, and the callback uses these values, so offset advances from
     * the page that was requested even if the field changes before the response arrives.
     */
    private void requestReports(int offset, int limit) {

        Log.i(TAG, "Begin Request Report List:  offset=" + offset + ",limit=" + limit);
        UserService service = new UserService();
        service.listEcgRecords(offset, limit, new ResultCallback<String>() {

            @Override
            public void onFailure(int httpCode, String errorMessage, Throwable cause) {
                Log.e(TAG, "获取报告列表失败");
                cause.printStackTrace();
                adapter.setReportList(null);
            }
            @Override
            public void onSuccess(String modelJson) {
                if (!TextUtils.isEmpty(modelJson)) {
                    Log.d(TAG, " 成功获取报告列表. offset=" + offset + ",limit=" + limit);
                    // The response must be a JSON object whose rows entry is a list of record
                    // objects; each row is converted back to a JSON tree and mapped onto
                    // EcgRecordModel.
                    Map result = JsonUtils.fromJson(modelJson, Map.class);
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("rows");
                    if (rows != null && rows.size() > 0) {
                        // With offset 0 and limit 10, a page of rows sets offset to 10, so the
                        // next load-more asks from record 10 onward; an empty page leaves offset
                        // unchanged, so load-more repeats the same request.
                        ListEcgFragment.this.offset = offset + limit;
                        EcgRecordModel ecgRecord;
                        for (Map<String, Object> data : rows) {
                            ecgRecord = JsonUtils.fromJsonNode(JsonUtils.toJsonNode(data), EcgRecordModel.class);
                            if (ecgRecord != null) {
                                reports.add(ecgRecord);
                            }
                        }
                    } //if
                    // Called even when no rows came back, so an empty first page shows the
                    // adapter's empty row rather than the retry row.
                    adapter.setReportList(reports);
                } else {
                    Log.e(TAG, "获取报告列表为空");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(EcgRecordModel ecgRecord) {


    }



    private void setupListeners() {

        //recycler View 重新加载监听器
        adapter.setOnRefreshListener(new EcgItemAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                reports.clear();
                ListEcgFragment.this.offset = 0;
                requestReports(offset, pageLimit);
            }
        });

        //下拉刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator is told to finish after 2000 ms, however long the request takes.
                refreshLayout.finishRefresh(2000);
                reports.clear();
                offset = 0;
                requestReports(offset, pageLimit);
            }
        });

        //上拉加载监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
                // Load-more does not clear reports, so the next page is appended to the records
                // already shown.
                requestReports(offset, pageLimit);
            }
        });
    }
}
