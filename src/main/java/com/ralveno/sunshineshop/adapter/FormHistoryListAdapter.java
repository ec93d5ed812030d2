/*
 * Shows form-check history rows, each with a form name, a finished or unfinished icon, a result
 * text and a time line. onBindViewHolder picks one of two branches from the item's status:
 * finished rows show the finish time, and all others show the creation time. Data enters through
 * setModels, which copies a possibly null list, and through addModels, which appends and notifies
 * only the new range.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.FormHistoryItemModel;

import java.util.ArrayList;
import java.util.List;

public class FormHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FormHistoryItemModel> models = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_history_list_item_layout, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormHistoryItemModel model = getItem(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvTableName.setText(model.formName);
        // Only FORM_STATUS_FINISHED counts as finished. Every other status value falls into the
        // unfinished branch.
        if (model.status == FormHistoryItemModel.FORM_STATUS_FINISHED) {
            // The result text comes from the application-wide context's resources, while the time
            // line below uses the row view's context.
            itemViewHolder.tvCheckResult.setText(DDApplication.mContext.getResources().getString(R.string.form_check_result_finished));
            // Both branches set the icon, the result text and the time line, so each bind
            // overwrites everything a recycled holder showed before.
            itemViewHolder.ivFinishStatus.setBackgroundResource(R.drawable.ic_form_finish);
            Resources resources = itemViewHolder.tvTableName.getContext().getResources();
            itemViewHolder.tvLastCheckTime.setText(resources.getString(R.string.form_last_check_time, model.finishTime));
        } else {
            itemViewHolder.tvCheckResult.setText(DDApplication.mContext.getResources().getString(R.string.form_check_result_empty));
            itemViewHolder.ivFinishStatus.setBackgroundResource(R.drawable.ic_form_unfinish);
            Resources resources = itemViewHolder.tvTableName.getContext().getResources();
            // For rows that are not finished, the same last-check label is filled with the
            // creation time instead of the finish time.
            itemViewHolder.tvLastCheckTime.setText(resources.getString(R.string.form_last_check_time, model.createTime));
        }
    }

    public void setModels(List<FormHistoryItemModel> models) {
        this.models.clear();

        if (null != models) {
            this.models.addAll(models);
        }

        notifyDataSetChanged();
    }

    public void addModels(List<FormHistoryItemModel> addModels) {
        int start = models.size();
        models.addAll(addModels);
        // Notifies only the appended positions, so rows already on screen keep their bindings. The
        // list passed in must be non-null.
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
        ImageView ivFinishStatus;
        TextView tvTableName;
        TextView tvCheckResult;
        TextView tvLastCheckTime;

        public ItemViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            ivFinishStatus = (ImageView) view.findViewById(R.id.iv_finish_status);
            tvTableName = (TextView) view.findViewById(R.id.tv_table_name);
            tvCheckResult = (TextView) view.findViewById(R.id.tv_check_result);
            tvLastCheckTime = (TextView) view.findViewById(R.id.tv_last_check_time);
        }
    }

}
