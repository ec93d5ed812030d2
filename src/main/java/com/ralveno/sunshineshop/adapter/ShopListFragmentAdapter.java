/*
 * Feeds a RecyclerView with one summary header row at adapter position 0, followed by one row per
 * ShopItemModel, so every index is shifted by OFFSET when mapping between adapter positions and
 * the models list. The header shows the normal and exception counts from deviceNumModel and opens
 * DeviceListActivity from either count panel. It also forwards taps on its filter entry to the
 * registered OnSelectClickListener. Shop rows show logo, grade, name, address, last check time and
 * colour-coded temperature, humidity and scanner status, and a tap opens NewShopDetailActivity for
 * the row's id. Callers fill the list with addModels, empty it with clearData and update the
 * header with setTopModel, and each of these issues its own change notification.
 */
package com.ralveno.sunshineshop.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.DeviceListActivity;
import com.ralveno.sunshineshop.model.DeviceNumModel;
import com.ralveno.sunshineshop.model.ShopItemModel;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.utils.UnitConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragmentAdapter extends RecyclerView.Adapter {
    /**
     * View types returned by getItemViewType: 1 for the header, 2 for shop rows.
     */
    private static final int TYPE_ITEM_SHOP = 2;
    private static final int TYPE_TOP_INFO = 1;
    /**
     * Number of rows ahead of the first shop; getItemCount, getItem, addModels and clearData all
     * add or subtract it.
     */
    private static final int OFFSET = 1;

    /**
     * Backing list of shop rows; the model at index i is shown at adapter position i + OFFSET.
     */
    private List<ShopItemModel> models = new ArrayList<>();
    /**
     * Header counts; created in the constructor so the header has a model to read before
     * setTopModel is first called.
     */
    DeviceNumModel deviceNumModel;
    private OnSelectClickListener selectClickListener;

    public ShopListFragmentAdapter() {
        if (models == null) {
            models = new ArrayList<>();
        }

        //初始化数值
        deviceNumModel = new DeviceNumModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_TOP_INFO gets the header layout; any other view type gets a shop row.
        if (viewType == TYPE_TOP_INFO) {
            View view = View.inflate(parent.getContext(), R.layout.fragment_shop_list_top_layout, null);
            TopInfoHolder holder = new TopInfoHolder(view);
            return holder;
        } else {
            View view = View.inflate(parent.getContext(), R.layout.shop_list_item_layout, null);
            ShopItemViewHolder holder = new ShopItemViewHolder(view);
            return holder;
        }
    }

    /**
     * Replaces the header counts; notifyDataSetChanged rebinds every row, not just the header.
     */
    public void setTopModel(DeviceNumModel deviceNumModel) {
        this.deviceNumModel = deviceNumModel;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the header at position 0; only the shop branch below reads it.
        final ShopItemModel model = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_TOP_INFO:
                final TopInfoHolder topHolder = (TopInfoHolder) holder;
                topHolder.tvDeviceNormalNum.setText(deviceNumModel.normalStatusNum);
                topHolder.tvDeviceExceptionNum.setText(deviceNumModel.excepStatusNum);

                topHolder.rlDeviceNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The normal-count panel passes 1 and the exception panel passes 0 to
                        // DeviceListActivity.launch.
                        DeviceListActivity.launch(view.getContext(), 1);
                    }
                });
                topHolder.rlDeviceException.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeviceListActivity.launch(view.getContext(), 0);
                    }
                });
                /**
                 * 数据筛选入口
                 */
                topHolder.tvSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing until setSelectClickListener has supplied a listener; the
                        // field is read at tap time.
                        if (selectClickListener != null) {
                            selectClickListener.onSelectClick();
                        }
                    }
                });
                break;
            case TYPE_ITEM_SHOP:
                final ShopItemViewHolder itemHolder = (ShopItemViewHolder) holder;
                // Logo is loaded with rounded corners, using 4dp converted to pixels against the
                // application context.
                ImageHandler.displayRoundImageView(itemHolder.ivShopPic, model.logo, 0, UnitConvertUtil.dip2px(DDApplication.mContext, 4.0F));
                itemHolder.tvLevel.setText(model.grade_risk);
                itemHolder.tvName.setText(model.name);
                // Humidity and temperature are set here and again below: the closed branch
                // overwrites them with the no-data text, and the open branch writes the same model
                // values back.
                itemHolder.tvHumidity.setText(model.humidity);
                itemHolder.tvTemperature.setText(model.temperature);
                itemHolder.tvAddress.setText(model.address);

                // Null or empty getCheckTime shows the no-check text; otherwise the time is
                // formatted into the last_check_time string.
                if (TextUtils.isEmpty(model.getCheckTime)) {
                    itemHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time_no_check));
                } else {
                    itemHolder.tvLastCheckTime.setText(DDApplication.mContext.getString(R.string.last_check_time, model.getCheckTime));
                }

                //ShopStatus，店铺状态，0:歇业;1:营业
                //temperatureStauts,温度状态，0:正常；1:异常
                //humidityStauts，湿度状态，0:正常；1:异常
                //scanStatus,扫描仪状态，0:正常；1:异常
                if (model.shopStatus == 0) {
                    // Closed shop (status 0): show the mask and the closed label, and give all
                    // three readings the grey no-data styling, ignoring their status flags.
                    itemHolder.viewMask.setVisibility(View.VISIBLE);
                    itemHolder.tvStopBusiness.setVisibility(View.VISIBLE);

                    // The scan dot's background must be a GradientDrawable; setColor recolours
                    // that drawable in place.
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

                    // Rows are recycled, so an open shop must undo everything the closed branch
                    // set: hide the overlay and restore the readings and their colours.
                    itemHolder.viewMask.setVisibility(View.GONE);
                    itemHolder.tvStopBusiness.setVisibility(View.GONE);

                    itemHolder.tvHumidity.setText(model.humidity);
                    itemHolder.tvTemperature.setText(model.temperature);

                    // Status 1 draws the red E94544 outline and text; any other value draws the
                    // blue 488DEE style. Humidity below follows the same rule.
                    if (model.temperatureStauts == 1) {
                        itemHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                        itemHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                    } else {
                        itemHolder.tvTemperature.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                        itemHolder.tvTemperature.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
                    }
                    if (model.humidityStauts == 1) {
                        itemHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ffe94544);
                        itemHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                    } else {
                        itemHolder.tvHumidity.setBackgroundResource(R.drawable.bg_corner2_solid_color_ffffffff_stroke_color_ff488dee);
                        itemHolder.tvHumidity.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF488DEE));
                    }

                    // Scanner status 1 turns the dot and text red with the abnormal tip; any other
                    // value uses green 4DBC46 with the normal tip.
                    if (model.scanStatus == 1) {
                        ((GradientDrawable) itemHolder.ivScanStatus.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                        itemHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FFE94544));
                        itemHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_abnormal_tip));
                    } else {
                        ((GradientDrawable) itemHolder.ivScanStatus.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                        itemHolder.tvScanStatus.setTextColor(DDApplication.mContext.getResources().getColor(R.color.color_FF4DBC46));
                        itemHolder.tvScanStatus.setText(DDApplication.mContext.getString(R.string.shop_scanstatus_normal_tip));
                    }
                }


                // model is final and captured, so a tap opens the detail of the shop bound at that
                // moment; a fresh listener is set on every bind.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewShopDetailActivity.launch(view.getContext(), model.id, 0);
                    }
                });
                break;
        }
    }

    /**
     * Appends shops after the current ones; the first new row sits at models.size() + OFFSET. For
     * example, with 3 shops already loaded the new block starts at adapter position 4. Expects a
     * non-null list.
     */
    public void addModels(List<ShopItemModel> list) {
        int startPosition = models.size() + OFFSET;
        models.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * Removes every shop row but keeps the header, so removal starts at position OFFSET; for
     * example, 5 shops remove positions 1 through 5.
     */
    public void clearData() {
        int count = models.size();
        models.clear();
        notifyItemRangeRemoved(OFFSET, count);
    }

    @Override
    public int getItemCount() {
        // Always at least 1, so the header shows even when there are no shops.
        return models.size() + OFFSET;
    }

    /**
     * Maps an adapter position to a model: position 0 gives null, and position p gives models[p -
     * 1].
     */
    public ShopItemModel getItem(int position) {
        int itemPosition = position - OFFSET;
        if (itemPosition < 0) {
            return null;
        } else {
            return models.get(itemPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every later one is a shop row.
        if (position == 0) {
            return TYPE_TOP_INFO;
        }
        return TYPE_ITEM_SHOP;
    }

    /**
     * Views of the header row, looked up once when the holder is created.
     */
    private static class TopInfoHolder extends RecyclerView.ViewHolder {
        View rootView;
        RelativeLayout rlDeviceNormal;
        RelativeLayout rlDeviceException;
        TextView tvSelect;
        TextView tvDeviceNormalNum;
        TextView tvDeviceExceptionNum;
        ShopListAdapter adapter;

        public TopInfoHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            rlDeviceNormal = (RelativeLayout) rootView.findViewById(R.id.rl_device_normal);
            rlDeviceException = (RelativeLayout) rootView.findViewById(R.id.rl_device_exception);
            tvSelect = (TextView) rootView.findViewById(R.id.tv_select);
            tvDeviceNormalNum = (TextView) rootView.findViewById(R.id.tv_device_normal_num);
            tvDeviceExceptionNum = (TextView) rootView.findViewById(R.id.tv_device_exception_num);
        }
    }

    /**
     * Views of one shop row, looked up once per holder and rewritten on each bind.
     */
    public static class ShopItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShopPic;
        TextView tvLevel;
        TextView tvName;
        TextView tvScanStatus;
        TextView tvHumidity;
        TextView tvTemperature;
        TextView tvAddress;
        TextView tvLastCheckTime;
        View viewMask;
        TextView tvStopBusiness;
        ImageView ivOval;
        ImageView ivScanStatus;

        public ShopItemViewHolder(View view) {
            super(view);
            ivShopPic = (ImageView) view.findViewById(R.id.iv_shop_pic);
            tvLevel = (TextView) view.findViewById(R.id.tv_shop_level);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivOval = (ImageView)view.findViewById(R.id.iv_oval);
            tvScanStatus = (TextView)view.findViewById(R.id.tv_scan_status);
            tvHumidity = (TextView) view.findViewById(R.id.tv_humidity);
            tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvStopBusiness = (TextView) view.findViewById(R.id.tv_stop_business);
            viewMask = view.findViewById(R.id.view_mask);
            ivScanStatus = (ImageView) view.findViewById(R.id.iv_scan_status);
            tvLastCheckTime = (TextView) view.findViewById(R.id.tv_last_check_time);
        }
    }

    /**
     * 筛选回调
     */
    public interface OnSelectClickListener {
        void onSelectClick();
    }

    /**
     * Receives taps on the header's filter entry; it can be set before or after the header is
     * bound, because the click handler reads the field when tapped.
     */
    public void setSelectClickListener(OnSelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }
}
