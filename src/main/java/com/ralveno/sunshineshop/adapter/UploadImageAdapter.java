/*
 * Feeds a RecyclerView of image tiles from a list of PicItemModel. A row with mark 0 shows its
 * server image rounded, with a default placeholder; any other mark shows the add-more icon. The
 * adapter keeps the caller's list itself, not a copy, so getModels and the caller share one list.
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

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {

    private ArrayList<PicItemModel> mImagePath = new ArrayList<>();

    public UploadImageAdapter(ArrayList<PicItemModel> path) {
        super();
        // Stores the reference; later changes the caller makes to this list need a notify call
        // before they show.
        mImagePath = path;
    }

    public void setData(ArrayList<PicItemModel> path){
        mImagePath=path;
        notifyDataSetChanged();
    }

    public ArrayList<PicItemModel> getModels() {
        return mImagePath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_sign_item_pic_layout, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(UploadImageAdapter.ViewHolder holder, int position) {

        if (getItem(position).getMark()==0){
            ImageHandler.displayRoundImageView(holder.ivPicture, getItem(position).getServerUrl(), R.drawable.ic_default_pic,0);
        }else {
            holder.ivPicture.setImageResource(R.drawable.ic_add_more);
        }
    }

    @Override
    public int getItemCount() {
        return mImagePath.size();
    }

    public PicItemModel getItem(int position) {
        return mImagePath.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root is the ImageView itself, so the holder casts itemView
            // instead of looking it up by id.
            ivPicture = (ImageView) itemView;
        }
    }
}
