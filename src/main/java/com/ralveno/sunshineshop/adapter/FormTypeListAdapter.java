/*
 * Lists form types as RecyclerView rows showing each type's name and description. The adapter
 * holds its own list, which setModels replaces (a null argument empties it) and addModels extends.
 * Rows are read by position through getItem.
 */
package com.ralveno.sunshineshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.FormTypeItemModel;

import java.util.ArrayList;
import java.util.List;

public class FormTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setModels clears and refills this list rather than swapping the reference, so it is never
     * null and getItemCount needs no guard.
     */
    private List<FormTypeItemModel> models = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_type_list_item_layout, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormTypeItemModel model = getItem(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvFormName.setText(model.name);
        itemViewHolder.tvSubTitle.setText(model.desc);
    }

    public void setModels(List<FormTypeItemModel> models) {
        this.models.clear();

        if (null != models) {
            this.models.addAll(models);
        }

        notifyDataSetChanged();
    }

    public void addModels(List<FormTypeItemModel> addModels) {
        int start = models.size();
        models.addAll(addModels);
        // Notifies only the appended positions: 3 rows plus 2 added binds positions 3 and 4. The
        // list passed in must be non-null.
        notifyItemRangeInserted(start, addModels.size());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public FormTypeItemModel getItem(int position) {
        return models.get(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView tvFormName;
        TextView tvSubTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            tvFormName = (TextView) rootView.findViewById(R.id.tv_form_name);
            tvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
        }
    }

}
