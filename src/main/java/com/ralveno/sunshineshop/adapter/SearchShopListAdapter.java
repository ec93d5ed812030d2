/*
 * Shows shop search results: a rounded logo, an optional risk grade, the name, address and last
 * check time, and a stop-business overlay. Items are copied into the adapter's list by setModels
 * or appended by addModels. Every bind sets each view's text and visibility from the model, so
 * recycled rows carry nothing over.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.ShopItemModel;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShopItemModel> models = new ArrayList<>();

    public SearchShopListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_shop_list_item_layout, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShopItemModel model = getItem(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ImageHandler.displayRoundImageView(itemViewHolder.ivShopPic,model.logo , 0, 8);
        // An empty or null grade hides the label entirely; otherwise the label is shown with the
        // grade text.
        if (TextUtils.isEmpty(model.grade_risk)) {
            itemViewHolder.tvLevel.setVisibility(View.GONE);
        } else {
            itemViewHolder.tvLevel.setVisibility(View.VISIBLE);
            itemViewHolder.tvLevel.setText(model.grade_risk);
        }
        itemViewHolder.tvName.setText(model.name);
        // A non-empty check time is formatted into the last-check string; an empty or null one
        // shows the never-checked string instead.
        if (!TextUtils.isEmpty(model.getCheckTime)) {
            itemViewHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time, model.getCheckTime));
        } else {
            itemViewHolder.tvLastCheckTime.setText(DDApplication.mContext.getResources().getString(R.string.last_check_time_no_check));
        }
        itemViewHolder.tvAddress.setText(model.address);
        // A shopStatus of 0 shows both the mask and the stop-business label, and any other value
        // hides both. Both branches are needed so a reused row does not keep the overlay.
        if (model.shopStatus == 0) {
            itemViewHolder.viewMask.setVisibility(View.VISIBLE);
            itemViewHolder.tvStopBusiness.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.viewMask.setVisibility(View.GONE);
            itemViewHolder.tvStopBusiness.setVisibility(View.GONE);
        }
    }

    /**
     * A null list clears the adapter; otherwise the entries are copied and the whole list is
     * redrawn.
     */
    public void setModels(List<ShopItemModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * The inserted range starts at the previous size: 20 rows plus 10 new ones reports positions
     * 20 to 29. A null argument throws.
     */
    public void addModels(List<ShopItemModel> models) {
        int currentCount = this.models.size();
        this.models.addAll(models);
        notifyItemRangeInserted(currentCount, models.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Caches the row's child views; viewMask is kept as a plain View because only its visibility
     * changes.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShopPic;
        TextView tvLevel;
        TextView tvName;
        TextView tvAddress;
        TextView tvLastCheckTime;
        View viewMask;
        TextView tvStopBusiness;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivShopPic = (ImageView) itemView.findViewById(R.id.iv_shop_pic);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_shop_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvLastCheckTime = (TextView) itemView.findViewById(R.id.tv_last_check_time);
            viewMask = itemView.findViewById(R.id.view_mask);
            tvStopBusiness = (TextView) itemView.findViewById(R.id.tv_stop_business);
        }
    }

    public ShopItemModel getItem(int position) {
        return models.get(position);
    }
}
