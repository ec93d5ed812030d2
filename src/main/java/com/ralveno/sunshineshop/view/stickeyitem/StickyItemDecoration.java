/*
 * Draws a copy of the current group's header row over the top of a RecyclerView. It uses one
 * private ViewHolder, created once per adapter and rebound on every frame. The header view type is
 * learned from the first visible child tagged true. The header position is the nearest item of
 * that type found by walking back from the first visible position. The next visible header pushes
 * the copy up as it arrives.
 */
package com.ralveno.sunshineshop.view.stickeyitem;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 吸顶标题: 列表顶部始终画出当前分组的标题行, 下一个标题顶上来时把它推出去.
 * 标题行由 adapter 以 itemView.setTag(true) 标记, 其 viewType 在首次看到时记下.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private int mStickyViewType = -1;
    private RecyclerView.ViewHolder mStickyHolder;
    private RecyclerView.Adapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            return;
        }
        // A new adapter may use different view types, so the cached holder is dropped.
        if (adapter != mAdapter) {
            mAdapter = adapter;
            mStickyHolder = null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isStickyView(child)) {
                mStickyViewType = parent.getChildViewHolder(child).getItemViewType();
                break;
            }
        }
        // The type stays -1 until a tagged row has been seen on screen. Once learned, it is kept
        // even when no tagged row is visible.
        if (mStickyViewType == -1) {
            return;
        }

        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= adapter.getItemCount()) {
            return;
        }
        int stickyPosition = -1;
        for (int p = firstPosition; p >= 0; p--) {
            if (adapter.getItemViewType(p) == mStickyViewType) {
                stickyPosition = p;
                break;
            }
        }
        if (stickyPosition == -1) {
            return;
        }

        if (mStickyHolder == null || mStickyHolder.getItemViewType() != mStickyViewType) {
            // The holder is never attached to parent, so it is measured, laid out and drawn by
            // hand below.
            mStickyHolder = adapter.createViewHolder(parent, mStickyViewType);
        }
        adapter.bindViewHolder(mStickyHolder, stickyPosition);
        View stickyView = mStickyHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The copy is measured at exactly the parent's content width and at most the parent's
        // height.
        stickyView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
        stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        int stickyHeight = stickyView.getMeasuredHeight();

        // 下一个标题行进入吸顶区域时, 当前吸顶标题随之上移
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > stickyPosition && isStickyView(child)) {
                int top = child.getTop() - parent.getPaddingTop();
                // Example: a header height of 40 with the next header 25 px below the top padding
                // gives an offset of -15. The copy is drawn 15 px higher, and it scrolls out as
                // that header rises.
                if (top < stickyHeight) {
                    offset = Math.min(0, top - stickyHeight);
                }
                break;
            }
        }

        c.save();
        // The copy was laid out at 0,0, so translating the canvas places it at the top-left of the
        // content area.
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        stickyView.draw(c);
        c.restore();
    }

    private boolean isStickyView(View view) {
        return Boolean.TRUE.equals(view.getTag());
    }
}
