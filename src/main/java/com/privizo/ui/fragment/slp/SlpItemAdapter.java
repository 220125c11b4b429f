/*
 * Backs the sleep record list with one of three row kinds: a retry row when the list is null, an
 * empty row when it has no records, and one row per record otherwise. setReportList copies the
 * given list and triggers a full rebind. getItemCount decides the row kind for the whole list and
 * caches it in viewType, which getItemViewType then returns for every position. Record rows show
 * the weekday and date, sleep duration, bed and rise times, and average heart and breath rates; a
 * tap on a finished record goes to DetailReportListener, and the retry button calls
 * RefreshListener so the owner can reload.
 */
package com.privizo.ui.fragment.slp;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privizo.R;
import com.privizo.model.SlpRecordModel;
import com.umeng.DateFormatUtil;
import com.umeng.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SlpItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "SlpItemAdapter";

    /**
     * The three row kinds. One kind applies to every position at once and is never mixed within a
     * list.
     */
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ERROR_REFRESH = -1;
    public static final int VIEW_TYPE_PAGE_LIST = 1;

    private RefreshListener refreshListener;

    private Context context;
    /**
     * Null before the first setReportList and after a failed load; both cases give the retry row.
     */
    private List<SlpRecordModel> records;
    private DetailReportListener detailListener;
    /**
     * Row kind chosen by the last getItemCount call.
     */
    private int viewType;

    public SlpItemAdapter(Context context, DetailReportListener detailListener) {
        this.context = context;
        this.detailListener = detailListener;
    }

    @Override
    public int getItemCount() {
        if (this.records == null) {
            this.viewType = VIEW_TYPE_ERROR_REFRESH;
            return 1;
        } else if (this.records.size() > 0) {
            this.viewType = VIEW_TYPE_PAGE_LIST;
            return this.records.size();
        } else {
            this.viewType = VIEW_TYPE_EMPTY; //空
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 绑定  记录列表
        if (holder instanceof UserReportHolder) {
            UserReportHolder userReportHolder = (UserReportHolder) holder;
            // position indexes records directly, which is valid only in list mode, where the count
            // equals records.size().
            final SlpRecordModel record = this.records.get(position);
            userReportHolder.model = record;
            // A null aiDoing counts as finished. Records still being analysed hide the button and
            // lose any click listener a recycled row still holds.
            if (record.aiDoing != null && record.aiDoing) {
                // 正在分析中
                userReportHolder.chooseButton.setVisibility(View.INVISIBLE);
                userReportHolder.contentView.setOnClickListener(null);
            } else {
                // 已完成分析
                userReportHolder.chooseButton.setVisibility(View.VISIBLE);
                userReportHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SlpItemAdapter.this.detailListener != null) {
                            SlpItemAdapter.this.detailListener.onClick(record);
                        }
                    }
                });
            }

            // slDate is expected as eight-digit yyyyMMdd. It is shown again as yyyy/MM/dd followed
            // by a space, or as it is when it does not parse.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd ", Locale.getDefault());
            Date date = null;
            try {
                date = parseFormat.parse(record.slDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // TimeUtils.getWeekName supplies the weekday for the same yyyyMMdd text. The weekend
            // color is chosen by matching the Chinese names for Saturday and Sunday in it.
            String week = TimeUtils.getWeekName(record.slDate, "yyyyMMdd");
            userReportHolder.dayText.setText(week + "\n" + (date == null ? record.slDate : displayFormat.format(date)));
            if (week.contains("星期六") || week.contains("星期日")) {  // 周六周日
                userReportHolder.dayText.setTextColor(Color.parseColor("#FF0099CC"));
            } else {
                userReportHolder.dayText.setTextColor(Color.parseColor("#FF088BE7"));
            }

            // Duration is end minus begin in milliseconds, divided by 1000 before formatting:
            // 27,000,500 ms becomes 27,000 seconds, and the integer division drops the leftover
            // milliseconds.
            if (record.endTime == null || null == record.beginTime) {   // 时长显示
                userReportHolder.durationText.setText(" -- ");
            } else {
                long time = record.endTime.getTime() - record.beginTime.getTime();
                userReportHolder.durationText.setText(DateFormatUtil.formatHms(time / 1000));
            }

            // 显示时间区域
            if (record.beginTime != null && record.endTime != null) {
                String txt = "上床:" + DateFormatUtil.formatTimeOnly(record.beginTime.getTime()) +
                        " 起床:" + DateFormatUtil.formatTimeOnly(record.endTime.getTime());
                userReportHolder.bedUpText.setText(txt);

                // A missing average shows "--" while the bed and rise times are still shown.
                Short avgHr = record.avgHR;
                if (avgHr == null) {
                    userReportHolder.avgHrText.setText("--");
                } else {
                    userReportHolder.avgHrText.setText(String.valueOf(avgHr));
                }
                Short avgBr = record.avgBR;
                if (avgBr == null) {
                    userReportHolder.avgBrText.setText("--");
                } else {
                    userReportHolder.avgBrText.setText(String.valueOf(avgBr));
                }
            } else {
                userReportHolder.bedUpText.setText("");
                userReportHolder.avgHrText.setText("");
                userReportHolder.avgBrText.setText("");
            }

        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            emptyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else if (holder instanceof RefreshHolder) {
            RefreshHolder refreshHolder = (RefreshHolder) holder;
            // The retry button hands control to the owner's RefreshListener, if one is set; in
            // ListSlpFragment this clears records and reloads from the first page.
            refreshHolder.bt_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than the list and retry values inflates the empty row.
        if (viewType == VIEW_TYPE_PAGE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_slp, parent, false);
            return new UserReportHolder(view);
        } else if (viewType == VIEW_TYPE_ERROR_REFRESH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_refresh_item, parent, false);
            return new RefreshHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_item, parent, false);
            return new EmptyHolder(view);
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter until the
     * next call; null switches to the retry row.
     */
    public void setReportList(List<SlpRecordModel> records) {
        if (records != null) {
            this.records = new ArrayList<>();
            this.records.addAll(records);
        } else {
            this.records = null;
        }
        Log.i(TAG, "reportModels " + this.records);
        // Rebinds everything, which also re-runs getItemCount and so refreshes viewType.
        notifyDataSetChanged();
    }


    /**
     * Holds one record row's views; model is set at bind time.
     */
    public class UserReportHolder extends RecyclerView.ViewHolder {
        public SlpRecordModel model;
        View contentView;
        TextView dayText;
        TextView durationText;
        TextView bedUpText;
        TextView avgHrText;
        TextView avgBrText;
        ImageView chooseButton;

        UserReportHolder(View itemView) {
            super(itemView);
            // The whole row is the click target for opening a report.
            contentView = itemView;
            dayText = itemView.findViewById(R.id.tv_week_day);
            durationText = contentView.findViewById(R.id.txt_duration);
            bedUpText = contentView.findViewById(R.id.tv_bed_up);
            avgHrText = contentView.findViewById(R.id.txt_avg_hr);
            avgBrText = contentView.findViewById(R.id.txt_avg_br);
            chooseButton = contentView.findViewById(R.id.btn_choose);
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the retry button of the row shown when records is null.
     */
    public class RefreshHolder extends RecyclerView.ViewHolder {
        public Button bt_refresh;

        public RefreshHolder(View view) {
            super(view);
            this.bt_refresh = (Button) itemView.findViewById(R.id.bt_refresh);
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Receives the record tapped in a finished row.
     */
    public interface DetailReportListener {
        void onClick(SlpRecordModel model);
    }

}
