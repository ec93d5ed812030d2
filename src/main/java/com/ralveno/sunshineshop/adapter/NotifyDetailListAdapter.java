/*
 * Binds notification detail rows in a RecyclerView. Each row shows a title, content, time, a pile
 * of avatars for unread pictures, a total read count and a read/unread summary whose unread number
 * is coloured. Tapping the read-info area opens the read shop list for the item's id, and tapping
 * the top area opens the article detail for the same id. Callers fill the adapter through
 * setModels or addModels, which copy entries into the adapter's own list; getItem and getItemCount
 * read from that list.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.ArticleDetailActivity;
import com.ralveno.sunshineshop.activity.ReadShopListActivity;
import com.ralveno.sunshineshop.model.NotifyDetailItemModel;
import com.ralveno.sunshineshop.view.PileAvertView;

import java.util.ArrayList;
import java.util.List;

public class NotifyDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: setModels and addModels copy into it, so later changes to a caller's
     * list are not seen until that list is passed in again.
     */
    private List<NotifyDetailItemModel> models = new ArrayList<>();

    public NotifyDetailListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_detail_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every field and both click listeners are set on each bind because holders are recycled;
        // skipping one would leave another row's value or id behind.
        final NotifyDetailItemModel model = getItem(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.pileAvertView.setAvertImages(model.unReadPictures);
        itemViewHolder.tvTitle.setText(model.title);
        itemViewHolder.tvContent.setText(model.content);
        itemViewHolder.tvTime.setText(model.createTime);
        itemViewHolder.tvTotalReadNum.setText(itemViewHolder.tvReadInfo.getResources().getString(R.string.feedback_read_num, model.readQuantity));
        // Only more than three unread shows tvMore: 4 shows it and 3 hides it.
        if (model.unReadQuantity > 3) {
            itemViewHolder.tvMore.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tvMore.setVisibility(View.GONE);
        }
        String readInfo;
        // An ntype of 1 picks one format string and any other value picks the other; both receive
        // the read and unread counts in that order.
        if (model.ntype == 1) {
            readInfo = itemViewHolder.tvReadInfo.getResources().getString(R.string.feedback_public_info_read_info, model.readQuantity, model.unReadQuantity);
        } else {
            readInfo = itemViewHolder.tvReadInfo.getResources().getString(R.string.feedback_notify_read_info, model.readQuantity, model.unReadQuantity);
        }

        String unReadCount = String.valueOf(model.unReadQuantity);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(readInfo);
        // The span assumes the formatted text ends with the unread number followed by exactly one
        // character. For a 20-character readInfo and 12 unread, start is 20-1-2=17 and end is 19,
        // so characters 17 and 18 are coloured.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE)),
                readInfo.length() - 1 - unReadCount.length(),
                readInfo.length() - 1 - unReadCount.length() + unReadCount.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        itemViewHolder.tvReadInfo.setText(spannableStringBuilder);

        // A showType of 1 shows the global label; every other value shows the part label.
        if (model.showType == 1) {
            itemViewHolder.tvType.setText(DDApplication.mContext.getResources().getString(R.string.notify_global));
        } else {
            itemViewHolder.tvType.setText(DDApplication.mContext.getResources().getString(R.string.notify_part));
        }
        itemViewHolder.rlReadInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadShopListActivity.launch(itemViewHolder.rlReadInfo.getContext(), model.id);
            }
        });
        itemViewHolder.rlTopInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses rlReadInfo's context; it belongs to the same item view as rlTopInfo, so the
                // launching context is the same.
                ArticleDetailActivity.launch(itemViewHolder.rlReadInfo.getContext(), model.id);
            }
        });
    }

    /**
     * A null list empties the adapter instead of failing, and the full refresh redraws every row.
     */
    public void setModels(List<NotifyDetailItemModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range: with 10 rows and 5 added, positions 10 to 14 are
     * announced as inserted. The argument must not be null.
     */
    public void addModels(List<NotifyDetailItemModel> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        TextView tvTotalReadNum;
        PileAvertView pileAvertView;
        RelativeLayout rlReadInfo;
        RelativeLayout rlTopInfo;
        TextView tvReadInfo;
        TextView tvMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTotalReadNum = (TextView) itemView.findViewById(R.id.tv_total_read_num);
            pileAvertView = (PileAvertView) itemView.findViewById(R.id.pav_pile_view);
            rlReadInfo = (RelativeLayout) itemView.findViewById(R.id.rl_read_info);
            rlTopInfo = (RelativeLayout) itemView.findViewById(R.id.rl_top_info);
            tvReadInfo = (TextView) itemView.findViewById(R.id.tv_read_info);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
     */
    public NotifyDetailItemModel getItem(int position) {
        return models.get(position);
    }
}
