/*
 * Binds a list of PicItemModel to rounded image tiles that show the picture answers of a form,
 * loading each row's server URL through ImageHandler with a default placeholder. setData swaps in
 * the caller's list by reference and redraws every row. getModels hands back that same list.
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
 * Read-only image answers. Only rows with mark 0 load an image; other rows clear the picture a
 * recycled holder showed.
 */
public class WriteFormPicsAnswerAdapter extends RecyclerView.Adapter<WriteFormPicsAnswerAdapter.ViewHolder> {

    private ArrayList<PicItemModel> mImagePath = new ArrayList<>();

    public WriteFormPicsAnswerAdapter(ArrayList<PicItemModel> path) {
        super();
        // Keeps the caller's list without copying it; a null list is allowed and shows no rows.
        mImagePath = path;
    }

    public void setData(ArrayList<PicItemModel> path) {
        mImagePath = path;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_pic_answer_layout, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(WriteFormPicsAnswerAdapter.ViewHolder holder, int position) {

        if (getItem(position).getMark() == 0) {
            ImageHandler.displayRoundImageView(holder.ivPicture, getItem(position).getServerUrl(), R.drawable.ic_default_pic, 0);
        } else {
            Glide.clear(holder.ivPicture);
        }
    }

    @Override
    public int getItemCount() {
        // Null counts as empty, so the adapter can be built before any data arrives.
        return mImagePath==null?0:mImagePath.size();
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
            // The ImageView sits inside the row layout here and is found by id, unlike the upload
            // tiles, whose root view is the image.
            ivPicture = (ImageView) itemView.findViewById(R.id.iv_picture);
        }
    }
}
