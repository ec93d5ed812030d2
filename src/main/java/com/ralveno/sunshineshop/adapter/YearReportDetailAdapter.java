/*
 * Renders a year-report form as a RecyclerView whose row kind follows each entry's type: a text
 * input, a single-choice list, a two-column multi-choice grid, or plain text. Each row writes the
 * user's answer straight back into its YearReportFormBeanInfo.value, through a TextWatcher for
 * inputs and an AnswerOptionAdapter callback for choices. Because of that, getList returns the
 * live answers for the caller to submit. In details mode, inputs are disabled and no choice
 * callbacks are set, so answers are shown but cannot change. Entries with hide set stay in the
 * list but take no space.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.response.YearReportFormResponse;

import java.util.ArrayList;
import java.util.List;

public class YearReportDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These equal the type values carried by each entry, so getItemViewType can hand a known
     * info.type straight through as the view type.
     */
    private static final int TYPE_EDIT = 1;
    private static final int TYPE_SELECT_SINGLE = 2;
    private static final int TYPE_SELECT_MORE = 3;
    private static final int TYPE_TXT = -1;

    private Context mContext;
    private List<YearReportFormResponse.YearReportFormBeanInfo> mList = new ArrayList<>();
    /**
     * Fixed at construction; when true, every row is shown without being editable.
     */
    private boolean isDetails = false;  // 年报详情

    public YearReportDetailAdapter(Context context, boolean isDetails){
        this.mContext = context;
        this.isDetails = isDetails;
    }

    /**
     * Copies the entries into mList; a null list keeps the current entries but still redraws.
     */
    public void setData(List<YearReportFormResponse.YearReportFormBeanInfo> list){
        if(list != null){
            mList.clear();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<YearReportFormResponse.YearReportFormBeanInfo> getList(){
        // Returns the adapter's own list, whose entries hold every value typed or selected so far.
        return mList;
    }


    @Override
    public int getItemViewType(int position) {
        YearReportFormResponse.YearReportFormBeanInfo info = mList.get(position);
        if(info.type == TYPE_EDIT){  // 输入框
            return TYPE_EDIT;
        }else if (info.type == TYPE_SELECT_SINGLE){  // 单选
            return TYPE_SELECT_SINGLE;
        }else if (info.type == TYPE_SELECT_MORE){  // 多选
            return TYPE_SELECT_MORE;
        }else if (info.type == TYPE_TXT){  // 文本描述
            return TYPE_TXT;
        }
        // Any other type value maps to 0.
        return 0;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_EDIT){
            return new YearReportSubmitHolder1(LayoutInflater.from(mContext).inflate(R.layout.item_year_report_submit_type1, parent, false));
        }else if (viewType == TYPE_SELECT_SINGLE){
            return new YearReportSubmitHolder2(LayoutInflater.from(mContext).inflate(R.layout.item_year_report_submit_type2, parent, false));
        }else if (viewType == TYPE_SELECT_MORE){
            // Multi-choice reuses the single-choice row layout; only the layout manager and the
            // mode passed to AnswerOptionAdapter differ.
            return new YearReportSubmitHolder3(LayoutInflater.from(mContext).inflate(R.layout.item_year_report_submit_type2, parent, false));
        }else if (viewType == TYPE_TXT){
            return new YearReportSubmitHolder4(LayoutInflater.from(mContext).inflate(R.layout.item_year_report_submit_type3, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final YearReportFormResponse.YearReportFormBeanInfo info = mList.get(position);

        if (holder != null){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Holders are reused, so both branches are needed: a hidden row shrinks to zero size
            // and GONE, and a shown row gets its normal size and visibility back.
            if(info.hide){  // 隐藏当前item
                lp.height = 0;
                lp.width  = 0;
                holder.itemView.setVisibility(View.GONE);
            }else {
                lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                lp.width  = RecyclerView.LayoutParams.MATCH_PARENT;
                holder.itemView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setLayoutParams(lp);

            if(holder instanceof YearReportSubmitHolder1){

                // 输入框布局
                final YearReportSubmitHolder1 holder1 = (YearReportSubmitHolder1)holder;
                // 品种检查的标题
                if (info.passed == 0){
                    holder1.tv_passed.setVisibility(View.VISIBLE);  // 未达标
                }else if (info.passed == 1){
                    holder1.tv_passed.setVisibility(View.GONE);     // 达标
                }
                holder1.tv_name.setText(TextUtils.isEmpty(info.subject)?"":info.subject);

                // 先清除之前的监听
                if(holder1.et_edit.getTag() instanceof TextWatcher){
                    // The tag holds the watcher from this holder's previous bind. Removing it
                    // before the setText below stops the new text from being written into the
                    // previous row's entry.
                    holder1.et_edit.removeTextChangedListener((TextWatcher)holder1.et_edit.getTag());
                }

                if(isDetails){
                    // Disabled but still filled with the saved value below, so details mode shows
                    // the answers.
                    holder1.et_edit.setEnabled(false);
                }else {
                    holder1.et_edit.setEnabled(true);
                    // 提示词
                    if(!TextUtils.isEmpty(info.subject)){
                        // Strips every parenthesized part, matching the shortest span each time;
                        // for example, a subject "Area(m2)(total)" leaves "Area" for the hint.
                        String hint = info.subject.replaceAll("(\\()(.*?)(\\))", "");// 去掉括号里的提示内容
                        holder1.et_edit.setHint("请输入" + hint);
                    }

                    if(info.number == 1){  // ==1  可输入数字
                        // Numeric keyboard that also allows a decimal point.
                        holder1.et_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }else {  // ==0 可输入任意字符
                        holder1.et_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Overrides the input type set just above with multi-line text; top
                        // gravity and wrapping instead of horizontal scrolling suit longer
                        // answers.
                        holder1.et_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                        holder1.et_edit.setGravity(Gravity.TOP);
                        holder1.et_edit.setSingleLine(false);
                        holder1.et_edit.setHorizontallyScrolling(false);
                    }
                }

                // 输入字符长度
                if(info.length > 0){
                    // Caps how many characters can be entered; length 20 stops input at 20
                    // characters.
                    holder1.et_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.length)});
                }else {
                    // A length of 0 or less means no limit, so the filter from the holder's
                    // previous bind is dropped.
                    holder1.et_edit.setFilters(new InputFilter[0]);
                }

                // 初始值
                if(!TextUtils.isEmpty(info.value)){
                    holder1.et_edit.setText(info.value);
                }else {
                    // Cleared explicitly so a recycled holder never shows another row's value.
                    holder1.et_edit.setText("");
                }

                // 监听文本变化
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String content = holder1.et_edit.getText().toString();
                        // info is the final entry captured at bind time, so each watcher updates
                        // only the entry it was bound with.
                        info.value = content;
                    }
                };
                holder1.et_edit.addTextChangedListener(textWatcher);
                // Saved on the view so the next bind of this holder can remove it first.
                holder1.et_edit.setTag(textWatcher);

            }else if(holder instanceof YearReportSubmitHolder2){

                // 单选布局
                final YearReportSubmitHolder2 holder2 = (YearReportSubmitHolder2)holder;
                // 品种检查的标题
                if (info.passed == 0){
                    holder2.tv_passed.setVisibility(View.VISIBLE);
                }else if (info.passed == 1){
                    holder2.tv_passed.setVisibility(View.GONE);
                }
                holder2.tv_name.setText(TextUtils.isEmpty(info.subject)?"" : info.subject);

                // A new layout manager and option adapter are made on each bind, so nothing from a
                // previously bound row carries over.
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                holder2.rv_recyclerview.setLayoutManager(manager);
                final AnswerOptionAdapter adapter = new AnswerOptionAdapter(mContext, TYPE_SELECT_SINGLE);
                holder2.rv_recyclerview.setAdapter(adapter);
                // Passes the entry's options and its saved value to the option adapter.
                adapter.setData(info.items, info.value);

                if(!isDetails){
                    adapter.setCallback(new AnswerOptionAdapter.OnSetAnswerCallback() {
                        @Override
                        public void setAnswer(String ids) {
                            // Stores the ids string from the option adapter, then resets its data
                            // so the shown selection follows the stored value.
                            info.value = ids;
                            adapter.setData(info.items, info.value);
                        }
                    });
                }

            }else if(holder instanceof YearReportSubmitHolder3){

                // 多选
                final YearReportSubmitHolder3 holder3 = (YearReportSubmitHolder3)holder;

                // 品种检查的标题
                if (info.passed == 0){
                    holder3.tv_passed.setVisibility(View.VISIBLE);
                }else if (info.passed == 1){
                    holder3.tv_passed.setVisibility(View.GONE);
                }
                holder3.tv_name.setText(TextUtils.isEmpty(info.subject)?"" : info.subject);

                // Multi-choice options are laid out two per row.
                GridLayoutManager manager = new GridLayoutManager(mContext, 2);
                holder3.rv_recyclerview.setLayoutManager(manager);
                // Passes the multi-choice constant where the single-choice row passes
                // TYPE_SELECT_SINGLE.
                final AnswerOptionAdapter adapter = new AnswerOptionAdapter(mContext, TYPE_SELECT_MORE);
                holder3.rv_recyclerview.setAdapter(adapter);
                adapter.setData(info.items, info.value);
                if(!isDetails){
                    adapter.setCallback(new AnswerOptionAdapter.OnSetAnswerCallback() {
                        @Override
                        public void setAnswer(String ids) {
                            // Same write-back as single choice: the entry value takes the new ids
                            // and the options are redrawn from it.
                            info.value = ids;
                            adapter.setData(info.items, info.value);
                        }
                    });
                }

            }else if(holder instanceof YearReportSubmitHolder4){

                // 文本内容
                YearReportSubmitHolder4 holder4 = (YearReportSubmitHolder4)holder;
                // Text rows show only the subject; they hold no answer and no passed marker.
                holder4.tv_name.setText(TextUtils.isEmpty(info.subject)?"" : info.subject);

            }

        }

    }

    @Override
    public int getItemCount() {
        // Hidden entries still count here; onBindViewHolder sizes them to zero instead.
        return mList.size();
    }


    // 输入框
    class YearReportSubmitHolder1 extends RecyclerView.ViewHolder {
        TextView tv_passed;
        TextView tv_name;
        EditText et_edit;

        public YearReportSubmitHolder1(View view) {
            super(view);
            tv_passed = view.findViewById(R.id.tv_passed);
            tv_name   = view.findViewById(R.id.tv_name);
            et_edit   = view.findViewById(R.id.et_edit);
        }
    }

    // 单选
    class YearReportSubmitHolder2 extends RecyclerView.ViewHolder {
        TextView tv_passed;
        TextView tv_name;
        RecyclerView rv_recyclerview;

        public YearReportSubmitHolder2(View view) {
            super(view);
            tv_passed       = view.findViewById(R.id.tv_passed);
            tv_name         = view.findViewById(R.id.tv_name);
            rv_recyclerview = view.findViewById(R.id.rv_recyclerview);
        }
    }

    // 多选
    class YearReportSubmitHolder3 extends RecyclerView.ViewHolder {
        TextView tv_passed;
        TextView tv_name;
        RecyclerView rv_recyclerview;

        public YearReportSubmitHolder3(View view) {
            super(view);
            tv_passed       = view.findViewById(R.id.tv_passed);
            tv_name         = view.findViewById(R.id.tv_name);
            rv_recyclerview = view.findViewById(R.id.rv_recyclerview);
        }
    }

    // 文本内容
    class YearReportSubmitHolder4 extends RecyclerView.ViewHolder {
        TextView tv_name;

        public YearReportSubmitHolder4(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }

}
