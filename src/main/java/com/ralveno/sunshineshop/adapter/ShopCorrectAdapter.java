/*
 * Renders a list of correction feedback entries, each from either a checker (type 1) or the shop,
 * as rows that collapse and expand. onBindViewHolder reads the model at the position and fills the
 * header. It then shows either a collapsed view or an expanded view with the reply text and a
 * two-column picture grid backed by ShopCorrectItemPicAdapter. Tapping a row flips the model's
 * expand flag, rebinds that row and scrolls to it, so the expanded state lives in the models
 * rather than in the recycled views. Picture taps are forwarded to the OnPreviewImageListener set
 * by the host.
 */
package com.ralveno.sunshineshop.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.ShopCorrectItemModel;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopCorrectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept so a row tap can scroll the list to the toggled position; it should be the RecyclerView
     * this adapter is attached to.
     */
    RecyclerView recyclerView;
    /**
     * Adapter-owned backing list: setModels and addModels copy entries into it, so later changes
     * to the caller's list object do not shift positions here.
     */
    private List<ShopCorrectItemModel> models = new ArrayList<>();


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivType;
        TextView tvTime;
        TextView tvName;
        TextView tvContent;
        TextView tvMessageTime;
        View viewLine;
        TextView tvTimeCollapsed;
        RecyclerView rvPics;
        /**
         * The touch listener currently attached to rvPics, remembered so a later bind can remove
         * it before adding a new one.
         */
        OnRecyclerItemClickListener picsListener;


        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
            ivType = (ImageView) view.findViewById(R.id.iv_type);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvMessageTime = (TextView) view.findViewById(R.id.tv_message_time);
            viewLine = view.findViewById(R.id.view_line);
            tvTimeCollapsed = (TextView) view.findViewById(R.id.tv_message_time_collapsed);
            rvPics = (RecyclerView) view.findViewById(R.id.rv_pics);
            // Two-column grid for the reply pictures; auto-measure lets the nested grid take the
            // height of its content inside the row.
            GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
            layoutManager.setAutoMeasureEnabled(true);
            rvPics.setLayoutManager(layoutManager);
            rvPics.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Odd adapter positions sit in the right column and get a 12dp left gap, and
                    // even positions sit in the left column and get a 12dp right gap, so the
                    // columns end up 24dp apart. An unresolved position (-1) gives -1 % 2 == -1 in
                    // Java, so neither branch applies.
                    if (parent.getChildAdapterPosition(view) % 2 == 1) {
                        outRect.left = UnitConvertUtil.dip2px(view.getContext(), 12);
                    } else if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.right = UnitConvertUtil.dip2px(view.getContext(), 12);
                    }
                    // Every cell, including those in the first row, gets 15dp above it.
                    outRect.top = UnitConvertUtil.dip2px(view.getContext(), 15);
                }
            });
        }
    }

    public ShopCorrectAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_correct_list_item_layout, null));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ShopCorrectItemModel model = getItem(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.tvTime.setText(model.createTime);
        // Type 1 is shown as the checker; any other value is shown as shop feedback.
        if (model.type == 1) {
            itemHolder.ivType.setImageResource(R.drawable.ic_checker);
            itemHolder.tvName.setText(DDApplication.mContext.getString(R.string.checker));
        } else {
            itemHolder.ivType.setImageResource(R.drawable.ic_drug_store);
            itemHolder.tvName.setText(DDApplication.mContext.getString(R.string.shop_feedback));
        }
        // Stays empty if parsing fails, so the date views then show blank text.
        String newTimeStr = "";
        try {
            // parse reads only the leading year-month-day part and ignores any trailing text such
            // as a time, so formatting it back yields just the date. Text that does not start with
            // that pattern throws ParseException, which is caught below.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(model.createTime);  //将字符串转为时间日期
            newTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When collapsed, the date goes into tvTimeCollapsed and tvMessageTime carries the reply
        // text instead of the date. When expanded, these are swapped. Each branch sets the
        // visibility of every toggled view, because recycled holders keep the previous row's
        // state.
        if (!model.expand) {
            itemHolder.tvTimeCollapsed.setVisibility(View.VISIBLE);
            itemHolder.tvTimeCollapsed.setText(newTimeStr);
            itemHolder.tvMessageTime.setText(model.replyContent);
            itemHolder.viewLine.setVisibility(View.GONE);
            itemHolder.tvContent.setVisibility(View.GONE);
            itemHolder.rvPics.setVisibility(View.GONE);
        } else {
            itemHolder.tvTimeCollapsed.setVisibility(View.GONE);
            itemHolder.tvMessageTime.setText(newTimeStr);
            itemHolder.viewLine.setVisibility(View.VISIBLE);
            itemHolder.tvContent.setVisibility(View.VISIBLE);
            itemHolder.tvContent.setText(model.replyContent);
            if (model.replyPics != null && model.replyPics.size() > 0) {
                itemHolder.rvPics.setVisibility(View.VISIBLE);
                // A new picture adapter is made on each bind and starts empty; setData then points
                // it at model.replyPics itself, so the grid reads the model's list directly.
                ArrayList<String> pics = new ArrayList<>();
                final ShopCorrectItemPicAdapter adapter = new ShopCorrectItemPicAdapter(pics);
                itemHolder.rvPics.setAdapter(adapter);
                adapter.setData(model.replyPics);
                // Holders are recycled, so without removing the earlier listener, each rebind
                // would stack another one and a single tap would trigger the preview once per
                // stacked listener.
                if (itemHolder.picsListener != null) {
                    itemHolder.rvPics.removeOnItemTouchListener(itemHolder.picsListener);
                }
                itemHolder.rvPics.addOnItemTouchListener(itemHolder.picsListener = new OnRecyclerItemClickListener(itemHolder.rvPics) {

                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int position, int type) {
                        // Here position is the picture's index in the grid, which matches its
                        // index in replyPics because the grid adapter shows that same list.
                        if (previewImageListener != null && model.replyPics != null && model.replyPics.size() > 0) {
                            previewImageListener.previewImage(model.replyPics, position);
                        }
                    }

                    // Long presses on a picture are ignored.
                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int type) {

                    }
                });
            } else {
                itemHolder.rvPics.setVisibility(View.GONE);
            }
        }
        // The listener captures this bind's position and model; notifyItemChanged leads to a
        // rebind that installs a fresh listener.
        itemHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on position 0 return early, so the first row never toggles.
                if (position == 0) {
                    return;
                }
                if (model.expand) {
                    model.expand = false;
                } else {
                    model.expand = true;
                }
                // Rebinding just this row redraws it in its new state through the branches above;
                // the scroll then brings it into view.
                notifyItemChanged(position);
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Implemented by the host to show the full image list starting at the tapped index.
     */
    public interface OnPreviewImageListener {
        void previewImage(List<String> imageList, int position);
    }

    private OnPreviewImageListener previewImageListener;

    public void setPreviewImageListener(OnPreviewImageListener listener) {
        this.previewImageListener = listener;
    }

    /**
     * Replaces all contents with a full refresh; a null list leaves the adapter empty.
     */
    public void setModels(List<ShopCorrectItemModel> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range: with 10 items and 5 added, positions 10 to 14 are
     * notified as inserted. The list must not be null, since addAll(null) throws
     * NullPointerException.
     */
    public void addModels(List<ShopCorrectItemModel> list) {
        int insertIndex = models.size();
        models.addAll(list);
        notifyItemRangeInserted(insertIndex, list.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() - 1.
     */
    public ShopCorrectItemModel getItem(int position) {
        return models.get(position);
    }

}
