/*
 * Feeds a RecyclerView with ECG record rows, or with a single placeholder row when there is
 * nothing to list. setReportList copies the given list, or stores null, and asks for a full
 * redraw. getItemCount then picks one of three modes from that state, and getItemViewType returns
 * the same mode for every position, so onCreateViewHolder builds one holder kind for the whole
 * list. Taps on a record go to the DetailReportListener given at construction, and taps on the
 * retry button go to the RefreshListener set by setOnRefreshListener.
 */
package com.privizo.ui.fragment.ecg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privizo.R;
import com.privizo.model.EcgRecordModel;
import com.umeng.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电报告列表数据适配器
 *
 */
public class EcgItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "EcgItemAdapter";

    private Context context;
    /**
     * Null means the last load failed and the retry row is shown; an empty list means the empty
     * row; otherwise there is one row per record.
     */
    private List<EcgRecordModel> records;
    private DetailReportListener detailListener;
    private RefreshListener refreshListener;

    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_PAGE_LIST = 1;
    public static final int VIEW_TYPE_ERROR_REFRESH = -1;
    /**
     * Written only by getItemCount and read by getItemViewType, so the type returned for any
     * position reflects the records as of the last count.
     */
    private int viewType;

    public EcgItemAdapter(Context context, DetailReportListener detailListener) {
        this.context = context;
        this.detailListener = detailListener;
    }

    /**
     * For example, three records give a count of 3 and VIEW_TYPE_PAGE_LIST at positions 0 to 2,
     * while an empty list gives a count of 1 with VIEW_TYPE_EMPTY.
     */
    @Override
    public int getItemCount() {
        // 已无数据，要求客户触发刷新
        if (null == records) {
            viewType = VIEW_TYPE_ERROR_REFRESH;
            return 1;
        }
        // 有数据
        if (records.size() > 0) {
            viewType = VIEW_TYPE_PAGE_LIST;
            return records.size();
        }
        // 无数据
        viewType = VIEW_TYPE_EMPTY;
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The holder class, not the position, picks the branch. records.get(position) is reached only
        // in list mode, where position is below records.size().
        if (viewHolder instanceof UserReportHolder) {
            UserReportHolder holder = (UserReportHolder) viewHolder;
            final EcgRecordModel ecgRecord = records.get(position);
            holder.model = ecgRecord;

            Integer totalEvent = ecgRecord.eventTot;
            // aiDoing is a Boolean object, so the null check comes first; a null or false value
            // leaves the suggestion text empty.
            Boolean doing = ecgRecord.aiDoing;

            if (null != doing && doing) {
                holder.tv_suggestion.setText(R.string.ecg_list_item_data_analysing);
            } else {
                holder.tv_suggestion.setText("");
            } //if

            // beginTime is read without a null check, so every listed record must carry a start
            // time.
            holder.tv_date.setText(DateFormatUtil.formatDateTimeMillis(ecgRecord.beginTime.getTime()));

             // Types 1, 2 and 3 pick the realtime, fast and offline labels; any other value leaves
             // type_msg as it was, which on a recycled holder may be the previous record's label.
             if (ecgRecord.type.shortValue() == 1) {
                holder.type_msg.setText(context.getString(R.string.label_ecg_test_type_realtime_measurement));

            } else if (ecgRecord.type.shortValue() == 2) {
                holder.type_msg.setText(context.getString(R.string.label_ecg_test_type_fast_measurement));

            } else if (ecgRecord.type.shortValue() == 3) {
                holder.type_msg.setText(R.string.label_ecg_test_type_offline_measurement);
            } //if

            // A new listener is set on each bind and captures this row's record, so the callback
            // receives the record that was bound here.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailListener != null) {
                        detailListener.onClick(ecgRecord);
                    }
                }
            });

        } else if (viewHolder instanceof EmptyHolder) {

            ((EmptyHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else if (viewHolder instanceof RefreshHolder) {

            ((RefreshHolder) viewHolder).bt_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "重试");
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        RecyclerView.ViewHolder viewHolder = null;

        // The type argument is the value getItemViewType returned; any value other than the list
        // or retry type, including VIEW_TYPE_EMPTY, falls through to the empty layout.
        if (type == VIEW_TYPE_PAGE_LIST) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_ecg, viewGroup, false);
            viewHolder = new UserReportHolder(view);

        } else if (type == VIEW_TYPE_ERROR_REFRESH) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_refresh_item, viewGroup, false);
            viewHolder = new RefreshHolder(view);

        } else {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_empty_item, viewGroup, false);
            viewHolder = new EmptyHolder(view);
        }//if

        return viewHolder;
    }

    /**
     * 注册"重新加载"监听器
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置报表数据
     */
    public void setReportList(List<EcgRecordModel> list) {

        // The list is copied into a fresh ArrayList, so later changes to the caller's list do not
        // reach the adapter until setReportList is called again.
        if (list != null) {
            this.records = new ArrayList<>();
            this.records.addAll(list);
        } else {
            this.records = null;
        }//if

        Log.i(TAG, "reportModels " + records);
        // A full refresh is needed because the mode, and with it every row's view type, can change
        // between calls.
        notifyDataSetChanged();
    }


    /**
     * 心电报告数据Holder
     */
    public class UserReportHolder extends RecyclerView.ViewHolder {

        public TextView tv_date;
        public TextView tv_fraction;
        public TextView tv_suggestion;
        public TextView type_msg;
        public TextView tv_append;
        public EcgRecordModel model;
        public View mView;

        public UserReportHolder(View view) {
            super(view);
            this.mView = view;
            this.tv_date = (TextView) view.findViewById(R.id.txt_date);
            this.tv_fraction = (TextView) mView.findViewById(R.id.tv_call_name);
            this.type_msg = (TextView) mView.findViewById(R.id.txt_type_msg);
            this.tv_append = (TextView) mView.findViewById(R.id.tv_append);
            this.tv_suggestion = (TextView) mView.findViewById(R.id.tv_suggestion);
        }
    }

    /**
     * 空数据Holder
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {

        public Button bt_measure;

        public EmptyHolder(View view) {
            super(view);
        }
    }

    /**
     * 点击重新加载 Holder
     */
    public class RefreshHolder extends RecyclerView.ViewHolder {

        public Button bt_refresh;

        public RefreshHolder(View view) {
            super(view);

            bt_refresh = (Button) view.findViewById(R.id.bt_refresh);
        }
    }

    /**
     * 心电详细报告监听器
     */
    public interface DetailReportListener {

        /**
         * 点击事件回调
         */
        public void onClick(EcgRecordModel ecgRecord);
    }

    /**
     * 重新加载监听器
     */
    public interface RefreshListener {

        /**
         * 重新加载
         */
        public void onRefresh();
    }
}
