/*
 * Binds shop summaries to list rows: logo, risk grade, name, address, last check time,
 * temperature, humidity and scan status. Each bind first fills the plain fields, then picks one of
 * two styles. A shop with shopStatus 0 gets a mask, a stop-business label and no-data text in the
 * monitored fields. Any other status hides those and styles temperature, humidity and scan status
 * by their own status flags. Because holders are recycled, both branches set every view they
 * touch, so no styling carries over from a previously bound shop.
 */
package com.ralveno.sunshineshop.adapter;

import android.graphics.drawable.GradientDrawable;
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
import com.soldaren.commons.utils.UnitConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned list, filled only through setModels and addModels.
     */
    private List<ShopItemModel> models = new ArrayList<>();


    /**
     * Caches the row's views, which are looked up once per inflated row instead of on every bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShopPic;
        TextView tvLevel;
        TextView tvName;
        ImageView ivOval;
        TextView tvScanStatus;
        ImageView ivScanStatus;
        TextView tvHumidity;
        TextView tvTemperature;
        TextView tvAddress;
        TextView tvStopBusiness;
        View viewMask;
        TextView tvLastCheckTime;

        public ItemViewHolder(View view) {
            super(view);
            ivShopPic = (ImageView) view.findViewById(R.id.iv_shop_pic);
            tvLevel = (TextView) view.findViewById(R.id.tv_shop_level);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivOval = (ImageView) view.findViewById(R.id.iv_oval);
            tvScanStatus = (TextView) view.findViewById(R.id.tv_scan_status);
            tvHumidity = (TextView) view.findViewById(R.id.tv_humidity);
            tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvStopBusiness = (TextView) view.findViewById(R.id.tv_stop_business);
            viewMask = view.findViewById(R.id.view_mask);
            ivScanStatus = (ImageView) view.findViewById(R.id.iv_scan_status);
            tvLastCheckTime = (TextView) view.findViewById(R.id.tv_last_check_time);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item_layout, null));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShopItemModel model = getItem(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The 4dp value is converted to pixels with the application context, so it scales with
        // screen density.
        ImageHandler.displayRoundImageView(itemHolder.ivShopPic, model.logo, 0, UnitConvertUtil.dip2px(DDApplication.mContext, 4));
        itemHolder.tvLevel.setText(model.grade_risk);
        itemHolder.tvName.setText(model.name);
        // Both branches below overwrite these two texts: with the no-data string when shopStatus
        // is 0, or again with the same readings otherwise.
        itemHolder.tvHumidity.setText(model.humidity);
        itemHolder.tvTemperature.setText(model.temperature);
        itemHolder.tvAddress.setText(model.address);
        // TextUtils.isEmpty treats null and "" alike, so both show the no-check string; any other
        // value is inserted into the last_check_time format string.
        if (TextUtils.isEmpty(model.getCheckTime)) {
            itemHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time_no_check));
        } else {
            itemHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time, model.getCheckTime));
        }
        // Status 0 shows the mask and stop-business label and replaces scan, humidity and
        // temperature with the no-data string in the ffb7bbbf / ff888888 styling.
        if (model.shopStatus == 0) {
            itemHolder.viewMask.setVisibility(View.VISIBLE);
            itemHolder.tvStopBusiness.setVisibility(View.VISIBLE);
            // The scan indicator's background must be a GradientDrawable for the casts here and
            // below; its fill color is changed on that drawable on each bind.
            itemHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_no_data));
            ((GradientDrawable) itemHolder.ivScanStatus.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FFB7BBBF));
            itemHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
            itemHolder.tvHumidity.setText(DDApplication.mContext.getString(R.string.shop_no_data));
            itemHolder.tvHumidity.setBackgroundResource(R.drawable.corner4_stroke_color_ffb7bbbf);
            itemHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
            itemHolder.tvTemperature.setText(DDApplication.mContext.getString(R.string.shop_no_data));
            itemHolder.tvTemperature.setBackgroundResource(R.drawable.corner4_stroke_color_ffb7bbbf);
            itemHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
        } else {
            // Any nonzero status hides the mask and label again and restores the real readings,
            // which a recycled holder may still show from the no-data branch.
            itemHolder.viewMask.setVisibility(View.GONE);
            itemHolder.tvStopBusiness.setVisibility(View.GONE);
            itemHolder.tvTemperature.setText(model.temperature);
            itemHolder.tvHumidity.setText(model.humidity);
            // Status 1 gets the ffe94544 background and text color pair; any other value gets the
            // ff488dee pair.
            if (model.temperatureStauts == 1) {//温度异常
                itemHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                itemHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
            } else {
                itemHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                itemHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
            }
            // Humidity follows the same rule as temperature, keyed on its own status flag.
            if (model.humidityStauts == 1) {//湿度异常
                itemHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                itemHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
            } else {
                itemHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                itemHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
            }
            // Scan status 1 sets the indicator fill, text color and abnormal tip; any other value
            // uses the ff4dbc46 color and the normal tip.
            if (model.scanStatus == 1) {//扫描异常
                ((GradientDrawable) itemHolder.ivScanStatus.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                itemHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                itemHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_abnormal_tip));
            } else {
                ((GradientDrawable) itemHolder.ivScanStatus.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                itemHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                itemHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_normal_tip));
            }
        }
    }

    /**
     * Replaces all contents and refreshes every row; null leaves the list empty.
     */
    public void setModels(List<ShopItemModel> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range starting at the old size; for example, 20 existing
     * items plus 4 new ones reports positions 20 to 23 as inserted. The list must not be null.
     */
    public void addModels(List<ShopItemModel> list) {
        int insertIndex = models.size();
        models.addAll(list);
        notifyItemRangeInserted(insertIndex, list.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Valid only for 0 to getItemCount() - 1; other positions throw IndexOutOfBoundsException.
     */
    public ShopItemModel getItem(int position) {
        return models.get(position);
    }

}
