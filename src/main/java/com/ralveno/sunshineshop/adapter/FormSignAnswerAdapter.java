/*
 * Shows form-answer pictures in a RecyclerView. Items with mark 0 load their server URL with a
 * default placeholder, and other items get an empty picture. The adapter keeps the very list it is
 * given in the constructor or setData, so callers and getModels share it, and a null list yields
 * zero rows.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;

/**
 * @category 查看表单详情，图片显示
 */
public class FormSignAnswerAdapter extends RecyclerView.Adapter<FormSignAnswerAdapter.ViewHolder> {
    /**
     * The constructor and setData both replace this reference, so it may hold null. getItem may
     * only be called with a position below getItemCount.
     */
    private ArrayList<PicItemModel> mImagePath = new ArrayList<PicItemModel>();

    public FormSignAnswerAdapter(ArrayList<PicItemModel> imagePath) {
        this.mImagePath = imagePath;
    }

    public void setData(ArrayList<PicItemModel> imagePath) {
        this.mImagePath = imagePath;
        this.notifyDataSetChanged();
    }

    @Override
    public FormSignAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets the layout's parameters resolve against the
        // RecyclerView, while RecyclerView itself attaches the view.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.form_sign_item_center_inside_pic_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(FormSignAnswerAdapter.ViewHolder holder, int position) {
        // Only mark 0 loads an image; items with other marks clear the picture a recycled holder
        // showed.
        if (getItem(position).getMark() == 0) {// 标记为0显示远程地址的数据
            ImageHandler.displayImage(holder.ivPicture, getItem(position).getServerUrl(), R.drawable.ic_default_pic);
        } else {
            // Glide.clear cancels any pending load on this view, so a request started for the
            // holder's earlier row can't fill the cleared picture.
            Glide.clear(holder.ivPicture);
        }
    }

    @Override
    public int getItemCount() {
        if (mImagePath == null) {
            return 0;
        } else {
            return mImagePath.size();
        }
    }

    public ArrayList<PicItemModel> getModels() {
        return mImagePath;
    }

    public PicItemModel getItem(int position) {
        return mImagePath.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.imageItem);
        }
    }
}
