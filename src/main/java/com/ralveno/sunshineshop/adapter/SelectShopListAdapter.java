/*
 * Shows shops as checkable rows and reports taps to an optional listener. The checkbox only
 * mirrors each model's checked flag, and the adapter never toggles it. For the tick to change, the
 * listener must update the model and notify the adapter. Data is copied in by setModels or
 * appended by addModels.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.SimpleShopItemModel;

import java.util.ArrayList;
import java.util.List;

public class SelectShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SimpleShopItemModel> models = new ArrayList<>();
    private OnItemShopClickListener clickListener;

    public SelectShopListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_shop_list_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SimpleShopItemModel model = getItem(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvShopName.setText(model.getName());
        // Set on every bind so a recycled row shows this model's state, not the previous one's.
        itemViewHolder.cbCheckbox.setChecked(model.isChecked());
        // The whole row is clickable. The listener field is read at click time, so setting it
        // after binding still takes effect, and a null listener makes taps do nothing.
        itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemShopClick(model);
                }
            }
        });
    }

    public void setModels(List<SimpleShopItemModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Reports the insertion from the old size. The argument must not be null.
     */
    public void addModels(List<SimpleShopItemModel> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvShopName;
        CheckBox cbCheckbox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            cbCheckbox = (CheckBox) itemView.findViewById(R.id.cb_checkbox);
        }
    }

    public SimpleShopItemModel getItem(int position) {
        return models.get(position);
    }

    public void setOnItemShopClickListener(OnItemShopClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives the tapped row's own model object, so changes made to it show on the next bind.
     */
    public interface OnItemShopClickListener {
        void onItemShopClick(SimpleShopItemModel model);
    }
}
