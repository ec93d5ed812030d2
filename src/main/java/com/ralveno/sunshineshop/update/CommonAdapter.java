/*
 * Base RecyclerView adapter where every row uses mLayoutId. onCreateViewHolder inflates that
 * layout through CommonViewHolder, onBindViewHolder passes the item at the position to the
 * subclass's convert, and getItemCount reads the list size.
 */
package com.ralveno.sunshineshop.update;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView adapter: 每项用同一个布局, 由子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    /**
     * Held by reference, not copied. A null list shows no rows, and changes to the list appear
     * only after a notify call.
     */
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(CommonViewHolder holder, T t);
}
