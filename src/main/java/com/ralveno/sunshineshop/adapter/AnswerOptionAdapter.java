/*
 * Shows a question's answer options as a check list and passes the user's choice up through
 * OnSetAnswerCallback instead of changing check marks itself. setData marks options checked from
 * the saved answer string: single choice (type 2) takes the whole string as one name, and multiple
 * choice (type 3) splits it on commas. A tap then builds a new answer string and hands it to the
 * callback. currentSelectedOpt is kept between setData calls and taps, so multiple-choice toggles
 * build on the last known selection.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.response.YearReportFormResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案选项
 */
public class AnswerOptionAdapter extends RecyclerView.Adapter <AnswerOptionAdapter.AnswerOptionHolder>{

    private String TAG = "AnswerOptionAdapter";
    private Context mContext;
    //题目类型 2-单选 3-多选
    private int mType = 2;
    private List<YearReportFormResponse.YearReportFormBeanInfo.OptionInfo> mList = new ArrayList<>();
    //当前已经选择的答案
    private List<String> currentSelectedOpt = new ArrayList<>();
    //设置答案回调
    private OnSetAnswerCallback callback;

    public AnswerOptionAdapter(Context context, int type){
        mContext = context;
        mType = type;
    }

    public void setCallback(OnSetAnswerCallback callback) {
        this.callback = callback;
    }

    /**
     * 处理数据
     */
    public void setData(List<YearReportFormResponse.YearReportFormBeanInfo.OptionInfo> list, String result){

        //处理已选中的答案
        if(!TextUtils.isEmpty(result)){
            // The selection is reset only for a non-empty result. An empty result leaves both the
            // previous selection and the options' check flags as they arrived.
            currentSelectedOpt.clear();
            if(mType == 2){
                currentSelectedOpt.add(result);
            }else if(mType == 3){
                // For example, "A,B" gives ["A","B"]. Matching against option names is exact, so
                // "A, B" would not match an option named "B".
                String strArr[] = result.split(",");
                for (int i =0; i< strArr.length; i++){
                    currentSelectedOpt.add(strArr[i]);
                }
            }
            //设置状态
            if(list != null) {
                for (YearReportFormResponse.YearReportFormBeanInfo.OptionInfo info :list){
                    if(currentSelectedOpt.contains(info.name)){
                        info.check = true;
                    } else {
                        info.check = false;
                    }
                }
            }
        }

        // A null list keeps the old options but still triggers a redraw.
        if(list != null) {
            mList.clear();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AnswerOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_ attributes are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_answer_option, null);
        return new AnswerOptionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerOptionHolder holder, int position) {
        final YearReportFormResponse.YearReportFormBeanInfo.OptionInfo info = mList.get(position);
        holder.tv_option_name.setText(TextUtils.isEmpty(info.name)? "": info.name);
        if(info.check){
            holder.iv_check_img.setImageResource(R.mipmap.icon_check_option);
        } else {
            holder.iv_check_img.setImageResource(R.mipmap.icon_uncheck_option);
        }
        // The listener is set again on every bind and captures the option shown at this position.
        holder.ll_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mType == 2){
                    setSingleChecked(info.name);
                }else if(mType == 3){
                    setMoreChecked(info.name);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 单选
     */
    public void setSingleChecked(String name) {

        // Single choice changes neither currentSelectedOpt nor any check flag. The tapped name
        // goes to the callback, and the caller decides what to redraw.
        if(callback != null){
            callback.setAnswer(name);
        }
    }

    /**
     * 多选
     */
    public void setMoreChecked(String name) {
        //是否存在当前 选项 存在删除数据 不存在添加数据
        if(currentSelectedOpt.contains(name)){
            // The last remaining choice cannot be removed. With ["A"], tapping A leaves ["A"] and
            // still reports "A".
            if(currentSelectedOpt.size() > 1){
                currentSelectedOpt.remove(name);
            }
        } else {
            currentSelectedOpt.add(name);
        }
        //拼接结果

        StringBuilder result = new StringBuilder();
        // Names are joined in the order they were selected. For example, ["B","A"] plus a tap on C
        // reports "B,A,C".
        for (int i =0;i< currentSelectedOpt.size(); i++) {
            result.append(currentSelectedOpt.get(i));
            if(i != currentSelectedOpt.size() -1){
                result.append(",");
            }
        }
        if(callback != null){
            callback.setAnswer(result.toString());
        }

    }

    public interface OnSetAnswerCallback {
        void setAnswer(String answer);
    }

    class AnswerOptionHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_option;
        ImageView iv_check_img;
        TextView tv_option_name;

        public AnswerOptionHolder(View view) {
            super(view);

            ll_option = view.findViewById(R.id.ll_option);
            iv_check_img = view.findViewById(R.id.iv_check_img);
            tv_option_name = view.findViewById(R.id.tv_option_name);
        }

    }
}
