/*
 * Lists the shops for a read notification, each with a circular shop image and a name, reusing the
 * feedback list item layout. Data enters through setModels (a null-tolerant copy), addModels (an
 * append) or clear, and each call notifies the RecyclerView.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.SimpleShopItemModel;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class ReadShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SimpleShopItemModel> models = new ArrayList<>();

    public ReadShopListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_list_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SimpleShopItemModel model = getItem(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvName.setText(model.getName());
        ImageHandler.displayCircleImage(itemViewHolder.ivShopPic, model.getImgUrl());
        // INVISIBLE hides the look label but keeps its space in the row layout.
        itemViewHolder.tvLook.setVisibility(View.INVISIBLE);
    }

    /**
     * A null list empties the adapter; otherwise the entries are copied and every row is redrawn.
     */
    public void setModels(List<SimpleShopItemModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Announces only the appended range, starting at the old size. The argument must not be null.
     */
    public void addModels(List<SimpleShopItemModel> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    /**
     * Empties the list and redraws everything, leaving no rows.
     */
    public void clear() {
        this.models.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivShopPic;
        TextView tvName;
        TextView tvLook;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ivShopPic = (ImageView) itemView.findViewById(R.id.iv_shop_pic);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLook = (TextView) itemView.findViewById(R.id.tv_look);
        }
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException.
     */
    public SimpleShopItemModel getItem(int position) {
        return models.get(position);
    }
}
