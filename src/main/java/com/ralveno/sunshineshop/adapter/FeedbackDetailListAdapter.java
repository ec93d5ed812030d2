/*
 * Turns feedback records into RecyclerView rows showing a title, a creation time, a read/unread
 * summary with the unread count colored, a pile of reader avatars and a "more" marker. Each row
 * has two tap areas, and both pass the record's id: the top block opens the shop list and the file
 * block opens the article detail. The list is replaced through setModels or extended through
 * addModels, and onBindViewHolder reads it by position.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.ArticleDetailActivity;
import com.ralveno.sunshineshop.activity.FeedbackShopListActivity;
import com.ralveno.sunshineshop.model.FeedBackItemModel;
import com.ralveno.sunshineshop.view.PileAvertView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FeedBackItemModel> models = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_detail_list_item_layout, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeedBackItemModel model = getItem(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // The view's context is captured as final so the click listener below can still launch an
        // activity with it after binding returns.
        final Context context = itemViewHolder.tvTitle.getContext();

        itemViewHolder.tvTitle.setText(model.title);
        // The string resource is formatted with the read count first, then the unread count.
        String contentStr = context.getString(R.string.feedback_info, model.readQuantity, model.unReadQuantity);
        String unReadCount = String.valueOf(model.unReadQuantity);
        SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
        // The colored range starts at contentStr.length() - 1 - unReadCount.length() and ends one
        // character before the string's end, covering unReadCount.length() characters. For
        // example, a 20-character text with 12 unread colors indices 17 and 18.
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the range take the color.
        style.setSpan(new ForegroundColorSpan(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE)), contentStr.length() - 1 - unReadCount.length(), contentStr.length() - 1 - unReadCount.length() + unReadCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        itemViewHolder.tvFeedbackInfo.setText(style);

        itemViewHolder.tvTime.setText(model.createTime);


        itemViewHolder.pileAvertView.setAvertImages(model.readPictures);

        // More than three readers shows the "more" marker. Three or fewer hide it with GONE, so it
        // takes no space in the row.
        if (model.readQuantity > 3) {
            itemViewHolder.tvMore.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tvMore.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled holder always launches with the id
        // of the row it now shows, captured through the final model.
        itemViewHolder.rlTopInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackShopListActivity.launch(context, model.id);
            }
        });


        itemViewHolder.llFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailActivity.launch(itemViewHolder.llFileInfo.getContext(), model.id);
            }
        });
    }

    public void setModels(List<FeedBackItemModel> models) {
        this.models.clear();

        if (null != models) {
            this.models.addAll(models);
        }

        notifyDataSetChanged();
    }

    public void addModels(List<FeedBackItemModel> addModels) {
        int start = models.size();

        models.addAll(addModels);

        // New rows are announced as a range starting at the previous size, so existing rows are
        // not rebound. The list passed in must be non-null.
        notifyItemRangeInserted(start, addModels.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public FeedBackItemModel getItem(int position) {
        return models.get(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvFeedbackInfo;
        TextView tvTitle;
        TextView tvTime;
        PileAvertView pileAvertView;
        RelativeLayout rlTopInfo;
        LinearLayout llFileInfo;
        TextView tvMore;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvFeedbackInfo = (TextView) itemView.findViewById(R.id.tv_feedback_info);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            pileAvertView = (PileAvertView) itemView.findViewById(R.id.pav_pile_view);
            rlTopInfo = (RelativeLayout) itemView.findViewById(R.id.rl_top_info);
            llFileInfo = (LinearLayout) itemView.findViewById(R.id.ll_file_info);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

}
