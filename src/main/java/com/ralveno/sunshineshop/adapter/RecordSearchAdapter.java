/*
 * Renders a searched record list that mixes month title rows with record rows, choosing the row
 * kind from each Record's item type. Record rows show the company name with the current keyword
 * highlighted through HTML, plus a formatted date, and open the sale record detail on tap. Title
 * rows show the raw createTime. Call setKeyWord before binding so the highlight matches, then
 * notify to refresh rows already shown.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.SellRecordInfoActivity;
import com.ralveno.sunshineshop.model.Record;
import com.ralveno.sunshineshop.util.DateUtils;
import com.ralveno.sunshineshop.util.TextUtil;

import java.util.List;

/**
 * 描述：记录列表adapter
 */
public class RecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Record> recordList;
    private String keyWord;

    /**
     * The list is kept by reference, so getData hands back the same list the caller passed in, and
     * edits to it need a notify call.
     */
    public RecordSearchAdapter(Context context, List<Record> recordList) {
        this.context = context;
        this.recordList = recordList;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public List<Record> getData() {
        return recordList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10 is the item type of a month title row
        if (viewType == 10) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_stickey_title, null);
            return new TitleVH(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_record_info, null);
            return new LawViewHold(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Record record = recordList.get(position);
        // The view type comes from the same record that chose the holder in onCreateViewHolder, so
        // holders match the row kind; the instanceof checks skip binding on any mismatch.
        int viewType = getItemViewType(position);
        if (viewType != 10) {
            if (holder instanceof LawViewHold) {
                LawViewHold lawViewHold = (LawViewHold) holder;
                lawViewHold.bindData(record);
            }
        } else {
            if (holder instanceof TitleVH) {
                TitleVH titleVH = (TitleVH) holder;
                titleVH.bindData(record);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Record record = recordList.get(position);
        return record.getItemType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return recordList == null ? 0 : recordList.size();
    }


    /**
     * An inner rather than static class, because bindData reads the adapter's context and keyWord.
     */
    class LawViewHold extends RecyclerView.ViewHolder {

        TextView name;
        TextView data;

        public LawViewHold(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            data = (TextView) view.findViewById(R.id.tv_date);
            // Record rows are tagged false and title rows true, so code that only has the View can
            // tell the two apart.
            view.setTag(false);
        }

        public void bindData(final Record record) {
            // A null record returns early, and the row keeps whatever the recycled holder showed
            // before.
            if (record == null) {
                return;
            }
            // Any exception is printed and swallowed. If date formatting throws, the highlighted
            // name is already set, but the old date and old click listener stay on the row.
            try {
                String checkCompany = record.checkCompany;
                name.setText(Html.fromHtml(TextUtil.getHeightlightWord(checkCompany, keyWord)));
                data.setText(DateUtils.DateToN(record.createTime));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SellRecordInfoActivity.launch(context, "" + record.id);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class TitleVH extends RecyclerView.ViewHolder {
        TextView mTv;

        public TitleVH(View view) {
            super(view);
            mTv = (TextView) view.findViewById(R.id.tv_mouth);
            view.setTag(true);
        }

        public void bindData(Record data) {
            // Shows createTime unformatted, unlike record rows, which pass it through DateUtils.
            mTv.setText(data.createTime);
        }
    }

}
