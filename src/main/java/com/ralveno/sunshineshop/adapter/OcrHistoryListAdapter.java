/*
 * Shows OCR history entries as rows of a title and subtitle, reusing the form type list item
 * layout. Entries are copied into the adapter's own list by setModels or appended by addModels,
 * and onBindViewHolder reads them back through getItem.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.response.OcrHistoryListResponse;

import java.util.ArrayList;
import java.util.List;

public class OcrHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OcrHistoryListResponse.ResultBean> models = new ArrayList<>();

    public OcrHistoryListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_type_list_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both texts are set on every bind, so a recycled holder never keeps the previous entry's
        // title or subtitle.
        final OcrHistoryListResponse.ResultBean model = getItem(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvFormName.setText(model.typeTitle);
        itemViewHolder.tvSubTitle.setText(model.subTitle);
    }

    /**
     * A null list clears the adapter rather than throwing, and the whole list is redrawn.
     */
    public void setModels(List<OcrHistoryListResponse.ResultBean> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * The insert notification starts at the old size: 3 existing rows plus 2 new ones reports
     * positions 3 and 4. A null list throws.
     */
    public void addModels(List<OcrHistoryListResponse.ResultBean> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvFormName;
        TextView tvSubTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tvFormName = (TextView) itemView.findViewById(R.id.tv_form_name);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
        }
    }

    /**
     * Positions outside the list throw IndexOutOfBoundsException.
     */
    public OcrHistoryListResponse.ResultBean getItem(int position) {
        return models.get(position);
    }
}
