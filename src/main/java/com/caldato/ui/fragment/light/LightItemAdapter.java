/*
 * Feeds a RecyclerView with measurement records in one of three modes: a single retry row when the
 * list is null, a single empty row when it holds nothing, or one row per record. getItemCount
 * picks the mode and stores it in viewType, which getItemViewType then returns for every position.
 * Each record row shows a localized date and time, the average heart rate with a slow, fast or
 * normal label, and an AF label when the duration exceeds 30. Taps on a record go to the
 * DetailReportListener, and taps on retry go to the RefreshListener.
 */
package com.caldato.ui.fragment.light;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldato.ui.MyApplication;
import com.privizo.R;
import com.privizo.model.LightRecordModel;

import java.util.ArrayList;
import java.util.List;

public class LightItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_PAGE_LIST = 1;
    public static final int VIEW_TYPE_ERROR_REFRESH = -1;
    public static final String TAG = "SlpItemAdapter";

    /**
     * Mode set by the last getItemCount call; always one of the three VIEW_TYPE constants.
     */
    private int viewType;

    /**
     * Null selects the retry row and an empty list selects the empty row; setReportList is the
     * only writer.
     */
    private List<LightRecordModel> records;

    private Context context;

    private DetailReportListener detailListener;

    private RefreshListener refreshListener;

    public interface DetailReportListener {
        void onClick(LightRecordModel record);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public LightItemAdapter(Context context, DetailReportListener detailListener) {

        this.context = context;
        this.detailListener = detailListener;
    }

    void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }


    @Override
    public int getItemCount() {

        if (records == null) {
            viewType = VIEW_TYPE_ERROR_REFRESH;
            return 1;
        }

        if (records.size() > 0) {
            viewType = VIEW_TYPE_PAGE_LIST;
            return records.size();
        }
        viewType = VIEW_TYPE_EMPTY;
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof UserReportHolder) {
            UserReportHolder reportHolder = (UserReportHolder) holder;

            // Only list mode builds UserReportHolder, so position indexes records directly.
            LightRecordModel record = records.get(position);
            reportHolder.model = record;

            reportHolder.chooseIcon.setVisibility(View.VISIBLE);
            // Long date followed by time, both formatted with the device's locale and time-format
            // settings.
            String formattedTime = DateFormat.getLongDateFormat(MyApplication.instance()).format(record.time) + " "
                    + DateFormat.getTimeFormat(MyApplication.instance()).format(record.time);


            reportHolder.timeText.setText(formattedTime);
            String resultText;
            // The bounds are exclusive: 59 reads as bradycardia, 60 and 110 as normal, and 111 as
            // tachycardia.
            if (record.avgHR < 60) {
                resultText = MyApplication.instance().getString(R.string.app_heart_rate_result_bradycardia);

            } else if (record.avgHR > 110) {
                resultText = MyApplication.instance().getString(R.string.app_heart_rate_result_tachycardia);
            } else {
                resultText = MyApplication.instance().getString(R.string.app_heart_rate_result_normal);
            }
            reportHolder.statusText.setText(resultText);
            reportHolder.avgHrText.setText(String.valueOf(record.avgHR));

            // A null duration hides the label; INVISIBLE keeps its space in the row.
            if (record.dur != null && record.dur > 30 ) {
                reportHolder.afText.setVisibility(View.VISIBLE);
            } else {
                reportHolder.afText.setVisibility(View.INVISIBLE);
            }

            // Captures this record, so the tap reports the record bound at this position.
            reportHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (detailListener != null) {
                        detailListener.onClick(record);
                    }
                }
            });
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // An empty listener makes the empty row take taps without doing anything.
            emptyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (holder instanceof RefreshHolder) {
            RefreshHolder refreshHolder = (RefreshHolder) holder;
            refreshHolder.refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.i(TAG, "重试");
                    // The null check lets the adapter work when setRefreshListener was never
                    // called.
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than list or retry gets the empty layout.
        if (viewType == VIEW_TYPE_PAGE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.raldabex.afibcheck.R.layout.list_item_light, parent, false);
            return new UserReportHolder(view);
        } else if (viewType == VIEW_TYPE_ERROR_REFRESH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.raldabex.afibcheck.R.layout.list_refresh_page, parent, false);
            return new RefreshHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.raldabex.afibcheck.R.layout.list_item_empty, parent, false);
            return new EmptyHolder(view);
        }
    }


    /**
     * Copies into a new list, so if the caller later clears its own list, what is shown does not
     * change until the next call.
     */
    void setReportList(List<LightRecordModel> reports) {
        if (reports != null) {
            records = new ArrayList<>();
            records.addAll(reports);
        } else {
            records = null;
        }
        Log.i(TAG, "reportModels " + records);
        // Full redraw; getItemCount then picks the mode again.
        this.notifyDataSetChanged();

    }


    public class UserReportHolder extends RecyclerView.ViewHolder {
        /**
         * Record bound to this row; it is set again on each bind.
         */
        public LightRecordModel model;


        View itemView;
        TextView timeText;
        TextView avgHrText;
        TextView statusText;
        ImageView chooseIcon;

        TextView afText;

        UserReportHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.timeText = itemView.findViewById(com.raldabex.afibcheck.R.id.tv_day_time);
            avgHrText = this.itemView.findViewById(com.raldabex.afibcheck.R.id.txt_avg_hr);
            statusText = this.itemView.findViewById(com.raldabex.afibcheck.R.id.txt_status);
            chooseIcon = this.itemView.findViewById(com.raldabex.afibcheck.R.id.btn_choose);
            afText = this.itemView.findViewById(com.raldabex.afibcheck.R.id.tv_af);

        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public class RefreshHolder extends RecyclerView.ViewHolder {

        Button refreshButton;

        RefreshHolder(View itemView) {
            super(itemView);
            refreshButton = itemView.findViewById(com.raldabex.afibcheck.R.id.bt_refresh);
        }
    }
}
