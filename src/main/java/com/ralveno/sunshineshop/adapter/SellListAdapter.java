/*
 * Shows sale records as rows of company name and formatted creation date; tapping a row opens the
 * sale record detail for the record's id. Records are copied into the adapter's list by setModels
 * or appended by addModels.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.SellRecordInfoActivity;
import com.ralveno.sunshineshop.model.Record;
import com.ralveno.sunshineshop.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SellListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Record> models = new ArrayList<>();
    /**
     * Captured from the parent in onCreateViewHolder, which runs before any bind, so click
     * handlers find it set.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_info, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Record model = getItem(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Empty or null values set an empty string, so a recycled row does not keep the previous
        // record's text; only non-empty dates go through DateUtils.
        if (!TextUtils.isEmpty(model.checkCompany)) {
            itemViewHolder.tvName.setText(model.checkCompany);
        } else {
            itemViewHolder.tvName.setText("");
        }
        if (!TextUtils.isEmpty(model.createTime)) {
            itemViewHolder.tvData.setText(DateUtils.DateToN(model.createTime));
        } else {
            itemViewHolder.tvData.setText("");
        }
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is turned into a string by concatenation before the launch.
                SellRecordInfoActivity.launch(context, "" + model.id);
            }
        });

    }

    /**
     * A null list empties the adapter; otherwise the entries are copied and every row is redrawn.
     */
    public void setModels(List<Record> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and announces the range from the old size: 5 rows plus 3 new ones reports positions
     * 5 to 7. A null list throws.
     */
    public void addModels(List<Record> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvData;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvData = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Positions outside the list throw IndexOutOfBoundsException.
     */
    public Record getItem(int position) {
        return models.get(position);
    }
}
