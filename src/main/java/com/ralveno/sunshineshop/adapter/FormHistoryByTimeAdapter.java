/*
 * Lists form-history entries for a by-time view. Each RecyclerView row shows a form name, a check
 * count and a last-check line built from the entry's finish time. The adapter owns its list, fills
 * it through setModels or addModels, and getModels hands out that same live list.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.FormHistoryItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 按时间查看数据分析
 */
public class FormHistoryByTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FormHistoryItemModel> models = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_history_item_by_time_layout, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormHistoryItemModel model = getItem(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvTableName.setText(model.formName);
        itemViewHolder.tvCheckNum.setText(model.count);

        Resources resources = itemViewHolder.tvTableName.getContext().getResources();
        // The finish time is inserted into the form_last_check_time string resource, using the
        // resources of the row's own context.
        itemViewHolder.tvLastCheckTime.setText(resources.getString(R.string.form_last_check_time, model.finishTime));
    }

    public void setModels(List<FormHistoryItemModel> models) {
        this.models.clear();

        if (null != models) {
            this.models.addAll(models);
        }

        notifyDataSetChanged();
    }

    public List<FormHistoryItemModel> getModels() {
        // Returns the adapter's own list, not a copy. A caller that changes it must notify the
        // adapter itself, or the rows shown and getItemCount go out of step.
        return this.models;
    }

    public void addModels(List<FormHistoryItemModel> addModels) {
        int start = models.size();
        models.addAll(addModels);
        // New rows are announced from the old size onward: 10 rows plus 5 added notifies positions
        // 10 to 14. The argument must not be null.
        notifyItemRangeInserted(start, addModels.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public FormHistoryItemModel getItem(int position) {
        return models.get(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView tvTableName;
        TextView tvCheckNum;
        TextView tvLastCheckTime;

        public ItemViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            tvTableName = (TextView) view.findViewById(R.id.tv_table_name);
            tvCheckNum = (TextView) view.findViewById(R.id.tv_check_num);
            tvLastCheckTime = (TextView) view.findViewById(R.id.tv_last_check_time);
        }
    }

}
