/*
 * Shows the pictures of a form being filled in, where some entries act as an add button. Items
 * with mark 0 load their server URL with a default placeholder, and any other mark shows the
 * add-more icon. The adapter uses the caller's list directly from the constructor or setData, so
 * getModels returns that same list and changes need notifyDataSetChanged to appear.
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

/**
 * @category 表单详情中，控制图片添加的过程。
 */
public class FormsignItemPicAdapter extends RecyclerView.Adapter<FormsignItemPicAdapter.ViewHolder> {

    private ArrayList<PicItemModel> mImagePath = new ArrayList<PicItemModel>();

    public FormsignItemPicAdapter(ArrayList<PicItemModel> imagePath) {
        this.mImagePath = imagePath;
    }

    public void setData(ArrayList<PicItemModel> imagePath) {
        this.mImagePath = imagePath;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.form_sign_item_center_inside_pic_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItem(position).getMark() == 0) {// 标记为0显示远程地址的数据
            ImageHandler.displayImage(holder.ivPicture, getItem(position).getServerUrl(), R.drawable.ic_default_pic);
        } else {
            // Setting a resource here replaces whatever picture a recycled holder showed with the
            // add icon.
            holder.ivPicture.setImageResource(R.drawable.ic_add_more);// 其他标记显示添加按钮。
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setData(null), gives zero rows instead of an exception.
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
