/*
 * Shows check results as a list whose first row is a summary header (total count, pie chart and a
 * colored legend of result options), followed by one row per shop. Header data comes from
 * setTotalNum and setOptionList, and shop rows come from setModels or addModels. Positions are
 * shifted by OFFSET, so position 0 is the header and position p shows models[p-1]. Each time the
 * header binds, getNewColors gives each option a palette color, and setPieView and addOptions both
 * read those colors so slices and legend entries match. Tapping a shop opens
 * FormHistoryByTimeActivity with its pharmacyId and the type set through setFormType.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.CheckResultItemOptionModel;
import com.ralveno.sunshineshop.model.CheckResultItemShopModel;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;
import com.soldaren.view.pie.PieHelper;
import com.soldaren.view.pie.PieView;

import java.util.ArrayList;
import java.util.List;

public class CheckResultShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * OFFSET is the number of header rows and is also the header's view type; shop rows use OFFSET
     * + 1, which is 2.
     */
    private static final int OFFSET = 1;
    private static final int TYPE_ITEM_SHOP = OFFSET + 1;
    private static final int TYPE_TOP_INFO = OFFSET;
    private List<CheckResultItemShopModel> models = new ArrayList<>();
    private List<CheckResultItemOptionModel> optionList = new ArrayList<>();
    private int[] colors;
    private int[] newColors;
    private int totalNum;

    /**
     * Resource lookups and the shop-tap launch use the application context, not the
     * RecyclerView's.
     */
    Context context = DDApplication.mContext;

    public void setFormType(int formType) {
        this.formType = formType;
    }

    /**
     * formType is passed on as a string through formType+"".
     */
    private int formType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_TOP_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_check_result_top_layout, parent, false);
            return new TopInfoHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_result_list_item_shop_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case TYPE_ITEM_SHOP:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // getItem removes the header offset, so position 1 shows models[0].
                final CheckResultItemShopModel model = getItem(position);
                itemHolder.tvLevel.setText(model.riskGrade);
                itemHolder.tvName.setText(model.pharmacyName);
                itemHolder.tvCheckCount.setText(DDApplication.mContext.getResources().getString(R.string.shop_checked_count, model.sum));

                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FormHistoryByTimeActivity.launch(context,model.pharmacyId,formType+"");
                    }
                });

                break;
            case TYPE_TOP_INFO:
                TopInfoHolder topHolder = (TopInfoHolder) holder;

                // setTotalNum does not redraw, so a new total appears only when the header binds
                // again.
                topHolder.tvTotalNum.setText(DDApplication.mContext.getResources().getString(R.string.shop_total_num, totalNum));

                // getNewColors must run before setPieView, because initColor inside setPieView
                // copies newColors.
                getNewColors();
                setPieView(topHolder.flPieChart);
                addOptions(topHolder, optionList);
                break;
            default:
                break;
        }
    }

    public void addOptions(TopInfoHolder holder, List<CheckResultItemOptionModel> array) {

        // A rebound header holder keeps its old legend rows, so they are removed here to keep them
        // from stacking.
        if(holder.llOptions.getChildCount() > 0){
            holder.llOptions.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(holder.llOptions.getContext());

        int length = array.size();
        // Two options share each legend row, so there are ceil(length/2) rows. For example, 5
        // options give 3 rows.
        int row = (length % 2 == 0) ?  length / 2 : length / 2 + 1;
        for(int i = 0; i < row; i ++) {
            // Entries are read from optionList, and the only caller passes optionList as array, so
            // the row count and the entries agree.
            CheckResultItemOptionModel leftModel = optionList.get(i * 2);
            View view = inflater.inflate(R.layout.check_result_item_option_layout, holder.llOptions, false);
            ImageView ivLeftColor = (ImageView) view.findViewById(R.id.iv_color_left);
            TextView tvLeftName = (TextView) view.findViewById(R.id.tv_option_left);
            TextView tvLeftNum = (TextView) view.findViewById(R.id.tv_num_left);
            ((GradientDrawable) ivLeftColor.getBackground()).setColor(newColors[ i * 2 ]);
            tvLeftName.setText(leftModel.inspectResult);
            // For example, count 3 with percentage "25" gives the shop_num text followed by "
            // (25%)".
            tvLeftNum.setText(context.getResources().getString(R.string.shop_num, leftModel.count) + " (" + leftModel.percentage +"%)");
            LinearLayout llRight = (LinearLayout) view.findViewById(R.id.ll_right);
            // With an odd option count, the right half of the last row is hidden because there is
            // no option i*2+1 for it.
            if(array.size() % 2 == 1 && i == row - 1) {
                llRight.setVisibility(View.GONE);
            } else {
                llRight.setVisibility(View.VISIBLE);
                CheckResultItemOptionModel rightModel = optionList.get(i * 2 + 1);
                ImageView ivRightColor = (ImageView) view.findViewById(R.id.iv_color_right);
                TextView tvRightName = (TextView) view.findViewById(R.id.tv_option_right);
                TextView tvRightNum = (TextView) view.findViewById(R.id.tv_num_right);
                ((GradientDrawable) ivRightColor.getBackground()).setColor(newColors[i * 2 +1]);
                tvRightName.setText(rightModel.inspectResult);
                tvRightNum.setText(context.getResources().getString(R.string.shop_num, rightModel.count) + " (" + rightModel.percentage +"%)");
            }

            holder.llOptions.addView(view);
        }
    }

    /**
     * A null list clears every shop row and keeps the header.
     */
    public void setModels(List<CheckResultItemShopModel> models) {
        this.models.clear();
        if(models != null) {
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void setOptionList(List<CheckResultItemOptionModel> list) {
        this.optionList.clear();
        if(list != null) {
            this.optionList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addModels(List<CheckResultItemShopModel> models) {
        int start = this.models.size();
        this.models.addAll(models);
        // Inserted positions are shifted past the header. With 10 shops, adding 5 reports
        // positions 11 to 15.
        notifyItemRangeInserted(start + OFFSET, models.size());
    }


    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void clearData() {
        // only the shop items after the header are removed
        int itemCount = this.models.size();
        this.models.clear();
        // With 4 shops, positions 1 to 4 are reported removed and position 0 stays.
        notifyItemRangeRemoved(OFFSET, itemCount);
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so an empty model list still yields one item.
        return models.size() + OFFSET;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvLevel;
        TextView tvCheckCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_shop_level);
            tvCheckCount = (TextView) itemView.findViewById(R.id.tv_check_count);
        }
    }

    public static class TopInfoHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvTotalNum;
        LinearLayout llOptions;
        PieView flPieChart;

        public TopInfoHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvTotalNum = (TextView) itemView.findViewById(R.id.tv_total_num);
            llOptions = (LinearLayout) itemView.findViewById(R.id.ll_options);
            flPieChart = (PieView) itemView.findViewById(R.id.fl_pie_chart);
        }
    }

    public CheckResultItemShopModel getItem(int position) {
        int index = position - OFFSET;
        // Position 0 is the header and has no shop model, so it returns null.
        if(index < 0) {
            return null;
        }
        return models.get(index);
    }

    private void getNewColors() {
        // The palette has ten colors. Option i takes colors[i]; from the eleventh option on it
        // starts over.
        colors = new int[10];
        colors[0] = context.getResources().getColor(R.color.color_FF2F5AFF);
        colors[1] = context.getResources().getColor(R.color.color_FF642EE2);
        colors[2] = context.getResources().getColor(R.color.color_FF009CFF);
        colors[3] = context.getResources().getColor(R.color.color_FF00DAB9);
        colors[4] = context.getResources().getColor(R.color.color_FF4AB024);
        colors[5] = context.getResources().getColor(R.color.color_FF8FD200);
        colors[6] = context.getResources().getColor(R.color.color_FF00B0C9);
        colors[7] = context.getResources().getColor(R.color.color_FFFF8F2C);
        colors[8] = context.getResources().getColor(R.color.color_FFFFC600);
        colors[9] = context.getResources().getColor(R.color.color_FF9EA5BA);

        // With no options, newColors keeps its previous value. setPieView then empties the pie and
        // addOptions draws no rows.
        if(optionList == null || optionList.size() == 0) {
            return;
        }
        // newColors is rebuilt on each header bind and sized to the current option count.
        newColors = new int[optionList.size()];
        for(int i = 0; i < optionList.size(); i++) {
            newColors[i] = colors[i % colors.length];
        }
    }

    private int[] colorsArr;
    private void initColor() {

        // colorsArr copies newColors for exactly the current option count, so slice i and legend
        // entry i use the same color.
        colorsArr = new int[optionList.size()];
        for(int i = 0; i < optionList.size(); i++) {
            colorsArr[i] = newColors[i];
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP_INFO;
        }
        return TYPE_ITEM_SHOP;
    }

    private void setPieView(PieView pieView) {
        // Without options the pie is given null, and the early return skips initColor.
        if(optionList == null || optionList.size() == 0) {
            pieView.setData(null);
            return;
        }

        //设置每项饼图所占角度
        initColor();
        ArrayList<PieHelper> pieList = new ArrayList<>();

        for (int i = 0; i < optionList.size(); i++) {
            // Each slice's size is the option's percentage string parsed as a float.
            pieList.add(new PieHelper(stringToFloat(optionList.get(i).percentage), colorsArr[i]));
        }
        pieView.setData(pieList);
    }

    /**
     * 将String转化为float;
     */
    private float stringToFloat(String angle){
        // "12.5" gives 12.5f. A null or unparsable string is caught and gives 0, so that slice
        // takes no angle.
        try {
            return Float.valueOf(angle);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
