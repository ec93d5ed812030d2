/*
 * Feeds a RecyclerView whose position 0 is always a summary header bound from one HomeTopModel,
 * followed by one row per ShopItemModel in the models list. getItemViewType picks the header type
 * only for position 0, so getItemCount, getItem, addModels and clearData all shift list indices by
 * OFFSET to keep adapter positions and list indices apart. setTopModel replaces the header data
 * and rebinds everything, while addModels and clearData change only the shop rows and notify exact
 * ranges. Header tiles open their screens on click, and the filter tile is forwarded to an
 * OnSelectClickListener the host registers with setSelectClickListener.
 */
package com.ralveno.sunshineshop.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.CheckResultActivity;
import com.ralveno.sunshineshop.activity.FeedbackDetailListActivity;
import com.ralveno.sunshineshop.activity.NotifyDetailListActivity;
import com.ralveno.sunshineshop.activity.SelectMessageTypeActivity;
import com.ralveno.sunshineshop.activity.SellRecordInfoActivity;
import com.ralveno.sunshineshop.activity.SellRecordListActivity;
import com.ralveno.sunshineshop.activity.YearReportListActivity;
import com.ralveno.sunshineshop.model.FormTypeItemModel;
import com.ralveno.sunshineshop.model.HomeTopModel;
import com.ralveno.sunshineshop.model.ShopItemModel;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.soldaren.NAccountManager;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType; onCreateViewHolder builds a header holder for
     * TYPE_TOP_INFO and a shop-row holder for any other value.
     */
    private static final int TYPE_TOP_INFO = 1;
    private static final int TYPE_ITEM_SHOP = 2;
    // 粘性头部也在Recyerview中了，所以position需要偏移1
    private static final int OFFSET = 1;

    /**
     * Shop rows in display order, where index i is shown at adapter position i + OFFSET. It starts
     * empty and is changed only through addModels and clearData.
     */
    private List<ShopItemModel> models;
    /**
     * Null until setSelectClickListener is called; the filter click checks for null before calling
     * it.
     */
    private OnSelectClickListener selectClickListener;
    /**
     * Starts as an empty HomeTopModel so the header can bind before setTopModel is called; the
     * header binding and tile clicks read its fields directly, so it must not be set to null.
     */
    HomeTopModel homeTopModel;
    public HomeAdapter() {
        models = new ArrayList<>();
        homeTopModel = new HomeTopModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_TOP_INFO gets a shop-row holder, which matches
        // getItemViewType returning only these two values.
        if (viewType == TYPE_TOP_INFO) {
            View view = View.inflate(parent.getContext(), R.layout.fragment_home_top_layout, null);
            return new HomeTopHolder(view);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.shop_list_item_layout, null);
            return new ShopItemViewHolder(view);
        }
    }

    //保存首页信息
    public void setTopModel(HomeTopModel bean) {
        // Rebinds the header and every shop row so the new counts show at once; the bean must be
        // non-null because onBindViewHolder reads its fields without a check.
        homeTopModel = bean;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem returns null for position 0, so model is read only in the shop-row branch; for
        // position 3 it is models.get(2).
        final ShopItemModel model = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_ITEM_SHOP:
                ShopItemViewHolder shopHolder = (ShopItemViewHolder) holder;
                ImageHandler.displayRoundImageView(shopHolder.ivShopPic, model.logo, 0, 8);
                shopHolder.tvLevel.setText(model.grade_risk);
                shopHolder.tvName.setText(model.name);
                shopHolder.tvAddress.setText(model.address);
                // A null or empty check time shows the no-check string instead of formatting an
                // empty time into last_check_time.
                if (TextUtils.isEmpty(model.getCheckTime)) {
                    shopHolder.tvLastCheckTime.setText(DDApplication.mContext.getResources().getString(R.string.last_check_time_no_check));
                } else {
                    shopHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time, model.getCheckTime));
                }
                // shopStatus 0 renders the row greyed out: the mask and stop-business label are
                // shown, and scan status, humidity and temperature show the no-data string in
                // grey. Every property touched in this branch is also set in the other one, so a
                // recycled holder never keeps the previous shop's look.
                if (model.shopStatus == 0) {
                    shopHolder.viewMask.setVisibility(View.VISIBLE);
                    shopHolder.tvStopBusiness.setVisibility(View.VISIBLE);
                    shopHolder.tvScanStatus.setText(DDApplication.mContext.getResources().getString(R.string.shop_no_data));
                    // The cast requires the layout to give ivScanStatus a GradientDrawable
                    // background; setColor then recolours that drawable in place.
                    GradientDrawable grayDrawable = (GradientDrawable) shopHolder.ivScanStatus.getBackground();
                    grayDrawable.setColor(DDApplication.mContext.getResources().getColor(R.color.color_FFB7BBBF));
                    shopHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
                    shopHolder.tvHumidity.setText(DDApplication.mContext.getResources().getString(R.string.shop_no_data));
                    shopHolder.tvHumidity.setBackgroundResource(R.drawable.corner4_stroke_color_ffb7bbbf);
                    shopHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
                    shopHolder.tvTemperature.setText(DDApplication.mContext.getResources().getString(R.string.shop_no_data));
                    shopHolder.tvTemperature.setBackgroundResource(R.drawable.corner4_stroke_color_ffb7bbbf);
                    shopHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF888888));
                } else {
                    shopHolder.viewMask.setVisibility(View.GONE);
                    shopHolder.tvStopBusiness.setVisibility(View.GONE);
                    shopHolder.tvTemperature.setText(model.temperature);
                    shopHolder.tvHumidity.setText(model.humidity);
                    // A status of 1 draws the temperature in the red style and any other value,
                    // including 0, falls back to blue; humidityStauts below follows the same rule.
                    if (model.temperatureStauts == 1) {
                        shopHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                        shopHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                    } else {
                        shopHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                        shopHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
                    }
                    if (model.humidityStauts == 1) {
                        shopHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                        shopHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                    } else {
                        shopHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                        shopHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
                    }
                    // scanStatus 1 shows the abnormal tip in red, and any other value shows the
                    // normal tip in green.
                    if (model.scanStatus == 1) {
                        GradientDrawable grayDrawable = (GradientDrawable) shopHolder.ivScanStatus.getBackground();
                        grayDrawable.setColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                        shopHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                        shopHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_abnormal_tip));
                    } else {
                        GradientDrawable grayDrawable = (GradientDrawable) shopHolder.ivScanStatus.getBackground();
                        grayDrawable.setColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                        shopHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                        shopHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_normal_tip));
                    }
                }
                // A new listener is set on each bind, replacing the one from the holder's previous
                // shop; model is final, so the click opens the id of the shop bound here.
                shopHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewShopDetailActivity.launch(v.getContext(), model.id, 0);
                    }
                });
                break;
            case TYPE_TOP_INFO:
                final HomeTopHolder homeTopHolder = (HomeTopHolder) holder;
                // Counts become strings by concatenation with an empty string; checked counts are
                // formatted into the checked_num string while unchecked counts and the year-report
                // count are shown as bare numbers.
                homeTopHolder.tvDeviceCheckedNum.setText(DDApplication.mContext.getResources().getString(R.string.checked_num, homeTopModel.deviceCheckedNum + ""));
                homeTopHolder.tvDeviceUnCheckedNum.setText(homeTopModel.deviceUncheckNum + "");
                homeTopHolder.tvShopCheckedNum.setText(DDApplication.mContext.getResources().getString(R.string.checked_num, homeTopModel.shopCheckedNum + ""));
                homeTopHolder.tvShopUnCheckedNum.setText(homeTopModel.shopUncheckNum + "");
                homeTopHolder.tvDrugCheckedNum.setText(DDApplication.mContext.getResources().getString(R.string.checked_num, homeTopModel.drugCheckedNum + ""));
                homeTopHolder.tvDrugUnCheckedNum.setText(homeTopModel.drugUncheckNum + "");
                homeTopHolder.tvMarketCheckedNum.setText(DDApplication.mContext.getResources().getString(R.string.checked_num, homeTopModel.medicApparNewCheckedNum + ""));
                homeTopHolder.tvMarketUnCheckedNum.setText(homeTopModel.medicApparNewUncheckNum + "");
                homeTopHolder.tvShopYearReportNum.setText(homeTopModel.yearlyReportNum + "");
                // The publish entry is shown only for USER_LEVEL_ONLY_PUBLISH or USER_LEVEL_BOTH
                // and hidden for any other level; its click listener is set further down either
                // way.
                if (NAccountManager.getUserLevel() == NAccountManager.USER_LEVEL_ONLY_PUBLISH
                        || NAccountManager.getUserLevel() == NAccountManager.USER_LEVEL_BOTH) {
                    homeTopHolder.llPublish.setVisibility(View.VISIBLE);
                } else {
                    homeTopHolder.llPublish.setVisibility(View.GONE);
                }
                // The red dot reflects feedbackUnreadNum at bind time; the feedback click hides it
                // at once, and the next bind shows it again if feedbackUnreadNum is still above
                // zero.
                if (homeTopModel.feedbackUnreadNum > 0) {
                    homeTopHolder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    homeTopHolder.redPoint.setVisibility(View.GONE);
                }
                homeTopHolder.rlFeedbackDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeTopHolder.redPoint.setVisibility(View.GONE);
                        FeedbackDetailListActivity.launch(view.getContext());
                    }
                });

                homeTopHolder.rlNotifyDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotifyDetailListActivity.launch(view.getContext());
                    }
                });

                // Each check tile passes its form type, a fixed title and its checked and
                // unchecked counts. The listener reads homeTopModel when clicked, so after
                // setTopModel it already uses the new bean's counts.
                homeTopHolder.rlShopCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckResultActivity.launch(v.getContext(), FormTypeItemModel.FORM_TYPE_SHOP_CHECK, "药店分级分类检查表", homeTopModel.shopCheckedNum, homeTopModel.shopUncheckNum);
                    }
                });
                homeTopHolder.rlDrugCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckResultActivity.launch(v.getContext(), FormTypeItemModel.FORM_TYPE_DRUG_CHECK, "药品监督检查笔录", homeTopModel.drugCheckedNum, homeTopModel.drugUncheckNum);
                    }
                });
                homeTopHolder.rlDeviceCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckResultActivity.launch(v.getContext(), FormTypeItemModel.FORM_TYPE_DEVICE_CHECK, "医疗器械监督检查笔录", homeTopModel.deviceCheckedNum, homeTopModel.deviceUncheckNum);
                    }
                });
                homeTopHolder.rlMarketCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckResultActivity.launch(v.getContext(), FormTypeItemModel.FORM_TYPE_MARKET_CHECK, "市场监督抽查表", homeTopModel.medicApparNewCheckedNum, homeTopModel.medicApparNewUncheckNum);
                    }
                });
                homeTopHolder.rlYldj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SellRecordInfoActivity.launch(v.getContext());
                    }
                });
                homeTopHolder.rlYljl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SellRecordListActivity.launch(v.getContext());
                    }
                });
                homeTopHolder.llPublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectMessageTypeActivity.launch(v.getContext());
                    }
                });
                homeTopHolder.rlShopYearReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YearReportListActivity.launch(v.getContext());
                    }
                });
                // Filtering is handed to the host; with no listener registered the click does
                // nothing.
                homeTopHolder.tvSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectClickListener != null) {
                            selectClickListener.onSelectClick();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Appends to the end and notifies the inserted range shifted past the header: with 5 shops
     * loaded and 3 new ones, startPo is 6 and positions 6 to 8 are inserted. startPo is read
     * before addAll because the list size changes, and the last models.size() refers to the
     * parameter, the new batch. An empty batch notifies a zero-length range.
     */
    public void addModels(List<ShopItemModel> models) {
        int startPo = this.models.size() + OFFSET;
        this.models.addAll(models);
        notifyItemRangeInserted(startPo, models.size());
    }

    /**
     * Removes every shop row but keeps the header: with 4 shops, positions 1 to 4 are removed and
     * getItemCount drops from 5 to 1. count is read before clear so the removed range is still
     * known.
     */
    public void clearData() {
        int count = this.models.size();
        this.models.clear();
        notifyItemRangeRemoved(OFFSET, count);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still yields a count of 1.
        return models.size() + OFFSET;
    }

    /**
     * Maps an adapter position to a list index by subtracting OFFSET; position 0 gives null, and a
     * position past the end throws from List.get.
     */
    public ShopItemModel getItem(int position) {
        int pos = position - OFFSET;
        if (pos < 0) {
            return null;
        }
        return models.get(pos);
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header and every later position is a shop row, matching an OFFSET
        // of 1.
        if (position == 0) {
            return TYPE_TOP_INFO;
        } else {
            return TYPE_ITEM_SHOP;
        }
    }

    /**
     * Holds the header's views, looked up once when the header layout is inflated.
     */
    private static class HomeTopHolder extends RecyclerView.ViewHolder {
        View rootView;
        RelativeLayout rlFeedbackDetail;//反馈信息
        RelativeLayout rlNotifyDetail;//通知信息
        LinearLayout llPublish;//发布
        TextView tvSelect;//筛选
        RelativeLayout rlShopCheck;//药店检查记录
        RelativeLayout rlDeviceCheck;//医疗器械检查记录
        RelativeLayout rlDrugCheck;//药品监督检查记录
        RelativeLayout rlMarketCheck;//市场监督抽查记录
        RelativeLayout rlYldj;
        RelativeLayout rlYljl;
        TextView tvMarketCheckedNum;
        TextView tvMarketUnCheckedNum;
        TextView tvShopCheckedNum;
        TextView tvShopUnCheckedNum;
        TextView tvDeviceCheckedNum;
        TextView tvDeviceUnCheckedNum;
        TextView tvDrugCheckedNum;
        TextView tvDrugUnCheckedNum;
        TextView tvShopYearReportNum;
        RelativeLayout rlShopYearReport;//年报
        View redPoint;

        public HomeTopHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            rlFeedbackDetail = (RelativeLayout) itemView.findViewById(R.id.rl_feedback_detail);
            rlNotifyDetail = (RelativeLayout) itemView.findViewById(R.id.rl_notify_detail);
            llPublish = (LinearLayout) itemView.findViewById(R.id.ll_publish);
            tvSelect = (TextView) itemView.findViewById(R.id.tv_select);
            rlShopCheck = (RelativeLayout) itemView.findViewById(R.id.rl_shop_check);
            rlDeviceCheck = (RelativeLayout) itemView.findViewById(R.id.rl_device_check);
            rlDrugCheck = (RelativeLayout) itemView.findViewById(R.id.rl_drug_check);
            // The market tile and its two counts are bound to the free_check view ids in the
            // layout.
            rlMarketCheck = (RelativeLayout) itemView.findViewById(R.id.rl_free_check);
            rlYldj = (RelativeLayout) itemView.findViewById(R.id.rl_yldj);
            rlYljl = (RelativeLayout) itemView.findViewById(R.id.rl_yljl);
            tvMarketCheckedNum = (TextView) itemView.findViewById(R.id.tv_free_checked_num);
            tvMarketUnCheckedNum = (TextView) itemView.findViewById(R.id.tv_free_uncheck_num);
            tvShopCheckedNum = (TextView) itemView.findViewById(R.id.tv_shop_checked_num);
            tvShopUnCheckedNum = (TextView) itemView.findViewById(R.id.tv_shop_uncheck_num);
            tvDeviceCheckedNum = (TextView) itemView.findViewById(R.id.tv_device_checked_num);
            tvDeviceUnCheckedNum = (TextView) itemView.findViewById(R.id.tv_device_uncheck_num);
            tvDrugCheckedNum = (TextView) itemView.findViewById(R.id.tv_drug_checked_num);
            tvDrugUnCheckedNum = (TextView) itemView.findViewById(R.id.tv_drug_uncheck_num);
            tvShopYearReportNum = (TextView) itemView.findViewById(R.id.tv_shop_years_num);
            rlShopYearReport = (RelativeLayout) itemView.findViewById(R.id.rl_shop_years);
            redPoint = itemView.findViewById(R.id.view_red_point);
        }
    }


    /**
     * Holds one shop row's views, looked up once per inflated row and reused as the RecyclerView
     * recycles the holder.
     */
    public static class ShopItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShopPic;
        TextView tvLevel;
        TextView tvName;
        ImageView ivOval;
        TextView tvScanStatus;
        TextView tvHumidity;
        TextView tvTemperature;
        TextView tvAddress;
        TextView tvStopBusiness;
        View viewMask;
        ImageView ivScanStatus;
        TextView tvLastCheckTime;

        public ShopItemViewHolder(View itemView) {
            super(itemView);
            ivShopPic = (ImageView) itemView.findViewById(R.id.iv_shop_pic);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_shop_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivOval = (ImageView) itemView.findViewById(R.id.iv_oval);
            tvScanStatus = (TextView) itemView.findViewById(R.id.tv_scan_status);
            tvHumidity = (TextView) itemView.findViewById(R.id.tv_humidity);
            tvTemperature = (TextView) itemView.findViewById(R.id.tv_temperature);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvStopBusiness = (TextView) itemView.findViewById(R.id.tv_stop_business);
            viewMask = itemView.findViewById(R.id.view_mask);
            ivScanStatus = (ImageView) itemView.findViewById(R.id.iv_scan_status);
            tvLastCheckTime = (TextView) itemView.findViewById(R.id.tv_last_check_time);
        }
    }

    /**
     * Stores a single filter callback, replacing any earlier one; passing null makes the filter
     * click a no-op.
     */
    public void setSelectClickListener(OnSelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    /**
     * Fired on each click of the header's filter text, with no arguments.
     */
    public interface OnSelectClickListener {
        void onSelectClick();
    }
}
