/*
 * Shows a pharmacy check summary as a RecyclerView. Position 0 is a header with the total, a
 * two-slice pie chart and a legend, and every later position is one shop from models. setTopModel
 * must be called before the list binds, because the header reads topModel and totalNum. setPieView
 * runs inside the header bind and writes the percent strings that the legend then shows. Clicking
 * a shop opens WriteNewFormActivity with the shop id, the adapter's type, and a form title and
 * save code chosen from that type.
 */
package com.ralveno.sunshineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.WriteNewFormActivity;
import com.ralveno.sunshineshop.model.CheckResultItemOptionModel;
import com.ralveno.sunshineshop.model.CheckResultItemShopModel;
import com.ralveno.sunshineshop.model.UnCheckResultTopModel;
import com.soldaren.view.pie.PieHelper;
import com.soldaren.view.pie.PieView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UnCheckResultShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder. The click handler casts it to Activity, so the
     * list must sit in an Activity context.
     */
    private Context context;
    private List<CheckResultItemShopModel> models = new ArrayList<>();

    private static final int TYPE_TOP_INFO = 1;
    private static final int TYPE_ITEM_SHOP = 2;

    /**
     * Number of header rows before the shop rows: adapter position p shows models.get(p - OFFSET),
     * and every change notification adds this shift.
     */
    private static final int OFFSET = 1;

    private UnCheckResultTopModel topModel;
    //总数
    private int totalNum;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read when a shop is clicked, to pick the form title and save code and to pass on to
     * WriteNewFormActivity, so set it with setType before shops can be clicked.
     */
    private int type;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_TOP_INFO) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_check_result_for_uncheck_top_layout, parent, false);
            return new TopInfoHolder(layout);
        }

        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.uncheck_result_list_item_shop_layout, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TOP_INFO:
                TopInfoHolder topInfoHolder = (TopInfoHolder) holder;
                topInfoHolder.tvTotalNum.setText(DDApplication.mContext.getResources().getString(R.string.shop_total_num, totalNum));
                // Must run before the two legend texts below, because setPieView is what fills
                // topModel.checkedPercent and unCheckedPercent.
                setPieView(topInfoHolder.flPieChart);

                ((GradientDrawable) topInfoHolder.ivColorLeft.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FF2F5AFF));
                topInfoHolder.tvOptionLeft.setText("已检查药店");
                // Legend text is the formatted count followed by the percent in parentheses; for
                // example, 2 checked of 3 gives the count string plus " (66.67%)".
                topInfoHolder.tvNumLeft.setText(DDApplication.mContext.getResources().getString(R.string.shop_num, topModel.checkedNum) + " ("+topModel.checkedPercent+"%)");
                topInfoHolder.tvOptionRight.setText("未检查药店");
                topInfoHolder.tvNumRight.setText(DDApplication.mContext.getResources().getString(R.string.shop_num, topModel.unCheckedNum) + " ("+topModel.unCheckedPercent+"%)");
                ((GradientDrawable) topInfoHolder.ivColorRight.getBackground()).setColor(DDApplication.mContext.getResources().getColor(R.color.color_FF9EA5BA));
                break;

            case TYPE_ITEM_SHOP:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                final CheckResultItemShopModel shopModel = getItem(position);
                itemViewHolder.tvName.setText(shopModel.pharmacyName);
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 2 and 6 open the same form, as do 3 and 5; any type outside 1 to 6
                        // leaves title and code at their empty defaults.
                        String title = "";
                        String code = "";
                        switch (type) {
                            case 1:
                                title = "药店分类分级检查表";
                                code = "org.fda.form.pharRiskGrade.save";
                                break;
                            case 2:
                            case 6:
                                title = "药品监督检查笔录";
                                code = "org.fda.form.pharInspectNew.save";
                                break;
                            case 3:
                            case 5:
                                title = "医疗器械监督检查笔录";
                                code = "org.fda.form.apparInspectNew.save";
                                break;
                            case 4:
                                title = "市场监督抽查表";
                                code = "org.fda.form.medicApparNew.save";
                                break;

                        }

                        // shopModel is captured fresh on every bind, so a recycled row opens the
                        // shop it was last bound to.
                        WriteNewFormActivity.launch((Activity) context, shopModel.pharmacyId, type, title, code);

                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a shop.
        return position == 0 ? TYPE_TOP_INFO : TYPE_ITEM_SHOP;
    }

    /**
     * Replaces the whole list; a null argument just clears it, and the header row stays.
     */
    public void setModels(List<CheckResultItemShopModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void addModels(List<CheckResultItemShopModel> models) {
        int count = this.models.size();
        this.models.addAll(models);
        // New rows start after the header and the existing rows: with 4 shops already shown, the
        // inserted rows begin at adapter position 5.
        notifyItemRangeInserted(count + OFFSET, models.size());
    }

    public void setTopModel(UnCheckResultTopModel topModel) {
        this.topModel = topModel;
        // totalNum is cached here for the header text; topModel must not be null.
        totalNum = this.topModel.checkedNum + this.topModel.unCheckedNum;
    }

    public void clearData() {
        // Removes only the shop rows at positions 1 to count; the header stays, so getItemCount
        // drops to 1.
        int count = this.models.size();
        this.models.clear();
        notifyItemRangeRemoved(OFFSET, count);
    }

    @Override
    public int getItemCount() {
        return models.size() + OFFSET;
    }

    /**
     * Maps an adapter position to a model: position 0 (the header) returns null, and position 3
     * returns models.get(2).
     */
    public CheckResultItemShopModel getItem(int position) {
        position = position - OFFSET;
        if (position < 0) return null;
        return models.get(position);
    }

    public static class TopInfoHolder extends RecyclerView.ViewHolder {
        TextView tvTotalNum;
        ImageView ivColorLeft;
        TextView tvOptionLeft;
        TextView tvNumLeft;
        ImageView ivColorRight;
        TextView tvOptionRight;
        TextView tvNumRight;
        PieView flPieChart;
        View rootView;

        public TopInfoHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvTotalNum = itemView.findViewById(R.id.tv_total_num);
            ivColorLeft = itemView.findViewById(R.id.iv_color_left);
            tvOptionLeft = itemView.findViewById(R.id.tv_option_left);
            tvNumLeft = itemView.findViewById(R.id.tv_num_left);
            ivColorRight = itemView.findViewById(R.id.iv_color_right);
            tvOptionRight = itemView.findViewById(R.id.tv_option_right);
            tvNumRight = itemView.findViewById(R.id.tv_num_right);
            flPieChart = itemView.findViewById(R.id.fl_pie_chart);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Slices built by the last setPieView call, in draw order.
     */
    private ArrayList<CheckResultItemOptionModel> optionModels;
    /**
     * colors[0] is the unchecked color and colors[1] the checked color; colorsArr holds one color
     * per slice in optionModels.
     */
    private int[] colors;
    private int[] colorsArr;

    private void initColor() {
        colorsArr = new int[optionModels.size()];
        for (int i = 0; i < optionModels.size(); i++) {
            // The shift applies when there is no unchecked slice: with counts 0 unchecked and 5
            // checked, the only slice is index 0 and reads colors[1].
            colorsArr[i] = colors[i + (topModel.unCheckedNum == 0 ? 1 : 0)];
        }
    }

    /**
     * Rebuilt on every header bind. It computes both percentages, stores them on topModel, then
     * turns each nonzero count into a PieHelper sized by its percent parsed back to a float.
     */
    private void setPieView(PieView pieView) {
        optionModels = new ArrayList<>();

        // Rounds to at most two decimals: 1 checked of 3 gives "33.33", and 3 of 3 gives "100".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数
        int total = topModel.checkedNum + topModel.unCheckedNum;
        float checked = topModel.checkedNum;
        float unChecked = topModel.unCheckedNum;
        // The text uses the English number format (a decimal point in any locale), so stringToFloat
        // later turns it back into a float for the slice size.
        String checkedPercent = numberFormat.format(checked / total * 100);
        String unCheckedPercent = numberFormat.format(unChecked / total * 100);

        topModel.checkedPercent = checkedPercent;
        topModel.unCheckedPercent = unCheckedPercent;

        // A zero count gets no slice. Unchecked is added first, so when both are present it takes
        // colors[0]; checked always takes colors[1].
        if (topModel.unCheckedNum!=0){
            optionModels.add(new CheckResultItemOptionModel(unCheckedPercent, "未检查店铺", topModel.unCheckedNum));
        }
        if (topModel.checkedNum!=0){
            optionModels.add(new CheckResultItemOptionModel(checkedPercent, "已检查店铺", topModel.checkedNum));
        }
        // Must be filled before initColor, which indexes into it.
        colors = new int[]{DDApplication.mContext.getResources().getColor(R.color.color_FF9EA5BA), DDApplication.mContext.getResources().getColor(R.color.color_FF2F5AFF)};
        initColor();
        ArrayList<PieHelper> pies = new ArrayList<>();
        for (int i = 0; i < optionModels.size(); i++) {
            pies.add(new PieHelper(stringToFloat(optionModels.get(i).percentage), colorsArr[i]));
        }
        pieView.setData(pies);
    }

    /**
     * Returns 0 when the text cannot be parsed, so that slice gets no size instead of the bind
     * failing.
     */
    private float stringToFloat(String str) {
        try {
            return Float.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
