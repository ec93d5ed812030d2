/*
 * Shows a strip of picture tiles for composing a notice. Entries with mark 0 load their server
 * image, and any other mark shows an add-more tile. The adapter keeps the caller's list reference
 * rather than a copy, so getModels returns the same live list and setData swaps it wholesale.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;

public class PublishNotifyAdapter extends RecyclerView.Adapter<PublishNotifyAdapter.ViewHolder> {

    private ArrayList<PicItemModel> mImagePath = new ArrayList<>();

    /**
     * The given list is stored directly, so changes the caller makes afterwards appear after the
     * next notify call.
     */
    public PublishNotifyAdapter(ArrayList<PicItemModel> mImagePath) {
        this.mImagePath = mImagePath;
    }

    public void setData(ArrayList<PicItemModel> items) {
        mImagePath = items;
        notifyDataSetChanged();
    }

    public ArrayList<PicItemModel> getModels() {
        return mImagePath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, since RecyclerView attaches the view
        // itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_notify_item_pic_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Mark 0 means a real picture; any other mark renders the fixed add-more drawable and
        // ignores the URL.
        if (getItem(position).getMark() == 0) {
            ImageHandler.displayRoundImageView(holder.ivPicture, getItem(position).getServerUrl(), R.drawable.ic_default_pic, 0);
        } else {
            holder.ivPicture.setImageResource(R.drawable.ic_add_more);
        }
    }

    @Override
    public int getItemCount() {
        return mImagePath.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must itself be an ImageView, or this cast throws.
            ivPicture = (ImageView) itemView;
        }
    }

    public PicItemModel getItem(int position) {
        return mImagePath.get(position);
    }
}
