/*
 * Binds law search results into rows with a cause line and an illegal-activity line, each led by a
 * rounded label and with every occurrence of the current keyword coloured. The adapter keeps the
 * caller's list by reference and reads it on each bind, so changes show after the caller notifies
 * the adapter. setKeyWord only stores the term and affects rows bound afterwards. Tapping a row's
 * detail link opens LawsAndRegulationsDetailActivity with that result's id.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.LawsAndRegulationsDetailActivity;
import com.ralveno.sunshineshop.model.LawStatusSearchBean;
import com.soldaren.commons.log.NLog;
import com.soldaren.view.RoundBackgroundColorSpan;

import java.util.List;
import java.util.regex.Pattern;

public class LawSearchAdapter extends RecyclerView.Adapter<LawSearchAdapter.LawViewHold> {
    /**
     * Used both to inflate rows and to start the detail screen on click.
     */
    private Context context;
    /**
     * May be null, in which case getItemCount reports 0 and no row is bound.
     */
    private List<LawStatusSearchBean> lawStatusSearchBeanList;
    /**
     * Term to highlight; null or empty turns highlighting off.
     */
    private String keyWord;

    public LawSearchAdapter(Context context, List<LawStatusSearchBean> list) {
        this.context = context;
        this.lawStatusSearchBeanList = list;
    }

    @Override
    public LawViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_law_search, null);
        return new LawViewHold(view);
    }

    @Override
    public void onBindViewHolder(LawViewHold holder, int position) {
        // A null entry skips all binding for this position.
        final LawStatusSearchBean lawStatusSearchBean = lawStatusSearchBeanList.get(position);
        if (lawStatusSearchBean != null) {
            // The label is prepended to the text, so the label spans cover 0 to 2 and keyword
            // indices found below are already positions in the combined string.
            String cause = "案由" + lawStatusSearchBean.cause;
            SpannableString causeSpannable = new SpannableString(cause);
            RoundBackgroundColorSpan roundBackgroundColorSpan = new RoundBackgroundColorSpan(Color.parseColor("#666666"),
                    Color.parseColor("#eeeeee"), Color.parseColor("#F8F8F8"), "", "案由");
            causeSpannable.setSpan(roundBackgroundColorSpan, 0, "案由".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String maskedCause = cause;
            // Empty keywords are excluded because indexOf of an empty string always returns 0 and
            // the masking below would never advance; contains skips the loop when nothing matches.
            if (!TextUtils.isEmpty(keyWord) && maskedCause.contains(keyWord)) {
                // Each pass highlights the first match, then masks it in maskedCause with the
                // same number of NUL characters, which no keyword holds. Indices stay aligned with
                // causeSpannable, and indexOf moves on to the next occurrence. For example, with
                // "案由药品过期" and keyword "药品": the span covers 2 to 4, maskedCause becomes "案由\0\0过期",
                // and the next indexOf returns -1, which ends the loop.
                while (maskedCause.indexOf(keyWord) >= 0) {
                    int index = maskedCause.indexOf(keyWord);
                    NLog.error("index " + index);
                    // 高亮设置
                    if (index >= 0) {
                        causeSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#488DEE")), index, index + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < keyWord.length(); i++) {
                            builder.append("\0");
                        }
                        // Pattern.quote makes replaceFirst treat the keyword literally, so dots or
                        // brackets in a search term match themselves instead of acting as regex
                        // syntax.
                        maskedCause = maskedCause.replaceFirst(Pattern.quote(keyWord), builder.toString());
                    }
                }
            }
            // Shrinks the label to 80% of the text size; the keyword search starts at index 0, so
            // a match inside the label is coloured too.
            causeSpannable.setSpan(new RelativeSizeSpan(0.8f), 0, "案由".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.cause.setText(causeSpannable);
            // Same layout as the cause, with a four-character label prefix whose spans cover 0 to
            // 4.
            String illegalActivities = "违法行为" + lawStatusSearchBean.illegalActivities;
            SpannableString illegalActivitiesSpannable = new SpannableString(illegalActivities);
            RoundBackgroundColorSpan illegalActivitiesSpan = new RoundBackgroundColorSpan(Color.parseColor("#666666"),
                    Color.parseColor("#eeeeee"), Color.parseColor("#F8F8F8"), "", "违法行为");
            illegalActivitiesSpannable.setSpan(illegalActivitiesSpan, 0, "违法行为".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String maskedIllegalActivities = illegalActivities;
            if (!TextUtils.isEmpty(keyWord) && maskedIllegalActivities.contains(keyWord)) {
                // This uses the same highlight-and-mask loop as for the cause, run on the
                // illegal-activity text and its own copy maskedIllegalActivities.
                while (maskedIllegalActivities.indexOf(keyWord) >= 0) {
                    int index = maskedIllegalActivities.indexOf(keyWord);
                    NLog.error("index " + index);
                    // 高亮设置
                    if (index >= 0) {
                        illegalActivitiesSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#488DEE")), index, index + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < keyWord.length(); i++) {
                            builder.append("\0");
                        }
                        maskedIllegalActivities = maskedIllegalActivities.replaceFirst(Pattern.quote(keyWord), builder.toString());
                    }
                }
            }
            illegalActivitiesSpannable.setSpan(new RelativeSizeSpan(0.8f), 0, "违法行为".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.illegalActivities.setText(illegalActivitiesSpannable);
            // A fresh listener on each bind; the final bean supplies this row's id to the detail
            // screen under the extra key "id".
            holder.seeDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LawsAndRegulationsDetailActivity.class);
                    intent.putExtra("id", lawStatusSearchBean.id);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lawStatusSearchBeanList == null ? 0 : lawStatusSearchBeanList.size();
    }

    class LawViewHold extends RecyclerView.ViewHolder {
        TextView cause;
        TextView illegalActivities;
        TextView seeDetail;

        public LawViewHold(View itemView) {
            super(itemView);
            cause = (TextView) itemView.findViewById(R.id.cause);
            illegalActivities = (TextView) itemView.findViewById(R.id.illegalActivities);
            seeDetail = (TextView) itemView.findViewById(R.id.seeDetail);
        }
    }

    /**
     * Only stores the term and issues no notify, so rows already on screen keep their old
     * highlighting until they are bound again.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
