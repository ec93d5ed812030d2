/*
 * Shows a list of shop entries as RecyclerView rows, each with a name, a circular picture loaded
 * from the entry's image URL and an optional "look" label. Callers replace the whole list with
 * setModels or append to it with addModels. A single flag, set through setShowLook, shows or hides
 * the label on every row at once.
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

public class FeedBackShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps its own list. setModels clears it and copies the entries in, so later
     * changes to the caller's list don't reach the rows unless that list is passed in again.
     */
    private List<SimpleShopItemModel> models = new ArrayList<>();

    private boolean showLook;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_list_item_layout, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleShopItemModel model = getItem(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.tvName.setText(model.getName());
        // INVISIBLE, not GONE, keeps the label's space, so the row layout stays the same whichever
        // way the flag is set.
        if (showLook) {
            itemViewHolder.tvLook.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tvLook.setVisibility(View.INVISIBLE);
        }

        ImageHandler.displayCircleImage(itemViewHolder.ivShopPic, model.getImgUrl());
    }

    public void setModels(List<SimpleShopItemModel> models) {
        this.models.clear();

        if (null != models) {
            this.models.addAll(models);
        }

        // A null argument leaves the adapter empty rather than failing, because the list was
        // already cleared above.
        notifyDataSetChanged();
    }

    public void setShowLook(boolean showLook) {
        this.showLook = showLook;
        notifyDataSetChanged();
    }

    public void addModels(List<SimpleShopItemModel> addModels) {
        int start = models.size();
        models.addAll(addModels);
        // Only the appended range is announced: with 4 rows and 2 added, positions 4 and 5 are
        // bound and existing rows are left alone. The list passed here must be non-null.
        notifyItemRangeInserted(start, addModels.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public SimpleShopItemModel getItem(int position) {
        return models.get(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView tvName;
        TextView tvLook;
        ImageView ivShopPic;

        public ItemViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            ivShopPic = (ImageView) view.findViewById(R.id.iv_shop_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvLook = (TextView) view.findViewById(R.id.tv_look);
        }
    }

}
