/*
 * Shows year reports as rows of name, creation time and a coloured status label. setData copies
 * the given beans into the adapter's own list and redraws every row. onBindViewHolder reads one
 * bean per position, maps its status code to text and colour, and installs a click listener that
 * opens YearReportDetailActivity with that bean's id and status. The holder looks up its three
 * text views once per inflated row.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.YearReportDetailActivity;
import com.ralveno.sunshineshop.response.YearReportListResponse;

import java.util.ArrayList;
import java.util.List;

public class YearReportListAdapter extends RecyclerView.Adapter<YearReportListAdapter.YearReportListHolder> {

    /**
     * Owned by the adapter: setData copies elements in, so later changes to the caller's list show
     * only after another setData.
     */
    private List<YearReportListResponse.YearReportBean> beanList = new ArrayList<>();

    private Context mContext;

    public YearReportListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list keeps the current rows but still redraws; an empty list clears them.
     */
    public void setData(List<YearReportListResponse.YearReportBean> data) {
        if (data != null) {
            beanList.clear();
            beanList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public YearReportListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_year_report_list, null);

        return new YearReportListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull YearReportListHolder holder, int position) {

        // Final so the click listener below opens the bean bound at this position.
        final YearReportListResponse.YearReportBean bean = beanList.get(position);
        holder.tv_drugname.setText(TextUtils.isEmpty(bean.pharName) ? "" : bean.pharName);
        holder.tv_time.setText(TextUtils.isEmpty(bean.createTime) ? "" : bean.createTime);
        //        0待审核 1审核通过，2审核拒绝
        if (bean.reportStatus == 0) {
            // Codes 0, 1 and 2 each pick a label and colour; any other code sets neither, so the
            // view keeps its earlier values.
            holder.tv_status.setText("待审核");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.c488DEE));
        } else if (bean.reportStatus == 1) {
            holder.tv_status.setText("已审核");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.c333333));
        } else if (bean.reportStatus == 2) {
            holder.tv_status.setText("未通过");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.cE94544));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes through String.valueOf, so the detail screen receives it as text.
                YearReportDetailActivity.launch(mContext, String.valueOf(bean.id), bean.reportStatus);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    class YearReportListHolder extends RecyclerView.ViewHolder {

        TextView tv_drugname;
        TextView tv_time;
        TextView tv_status;

        public YearReportListHolder(View itemView) {
            super(itemView);
            tv_drugname = itemView.findViewById(R.id.tv_drugname);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_status = itemView.findViewById(R.id.tv_status);
        }


    }
}
