/*
 * Shows a flat list of image address strings in a RecyclerView, one ImageView per string, loading
 * each through ImageHandler.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralveno.sunshineshop.R;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class ShopQualityPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> models = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_quality_item_pic_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String item = getItem(position);
        // ic_default_pic is passed as the default drawable argument of ImageHandler.displayImage.
        ImageHandler.displayImage(((ItemViewHolder) holder).imageView, item, R.drawable.ic_default_pic);
    }

    /**
     * Replaces the whole list and redraws it; a null argument leaves the list empty.
     */
    public void setModels(List<String> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends items and notifies only the inserted range, which starts at the old size; expects a
     * non-null list.
     */
    public void addModels(List<String> list) {
        int startPosition = models.size();
        models.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public String getItem(int position) {
        return models.get(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
