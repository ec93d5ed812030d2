/*
 * Shows a list of image paths as a grid of pictures, loading each path into its item's ImageView
 * through ImageHandler along with the ic_default_pic drawable. The adapter holds the caller's list
 * by reference rather than copying it. setData swaps that reference and refreshes everything, and
 * getItemCount and getItem read it directly.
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

public class ShopCorrectItemPicAdapter extends RecyclerView.Adapter<ShopCorrectItemPicAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        public ViewHolder(View view) {
            super(view);
            // The item layout's root view must itself be an ImageView, since the whole view is
            // cast.
            ivPicture = (ImageView) view;
        }
    }

    /**
     * The constructor replaces this initial list; passing null there would make getItemCount
     * throw.
     */
    private ArrayList<String> mImagePath = new ArrayList<>();

    public ShopCorrectItemPicAdapter(ArrayList<String> imagePath) {
        this.mImagePath = imagePath;
    }

    /**
     * Stores the given list itself, not a copy, then refreshes every item.
     */
    public void setData(ArrayList<String> imagePath) {
        this.mImagePath = imagePath;
        notifyDataSetChanged();
    }

    public ArrayList<String> getModels() {
        return mImagePath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_correct_list_item_pic_layout, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageHandler.displayImage(holder.ivPicture, getItem(position), R.drawable.ic_default_pic);
    }

    @Override
    public int getItemCount() {
        return mImagePath.size();
    }

    public String getItem(int position) {
        return mImagePath.get(position);
    }
}
