package com.soldaren.commons.utils.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.view.LoadMore.LoadMoreView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's holder, adapter
 * position and view type. It never intercepts, so the rows' own clickable children still work.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position, int viewType);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh, int position, int viewType);

    /**
     * The load-more footer and rows that are being removed (no adapter position) are not items, so
     * they give null.
     */
    private RecyclerView.ViewHolder findItemHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || child instanceof LoadMoreView) {
            return null;
        }
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
        if (vh == null || vh.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return null;
        }
        return vh;
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder vh = findItemHolder(e);
            if (vh != null) {
                onItemClick(vh, vh.getAdapterPosition(), vh.getItemViewType());
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder vh = findItemHolder(e);
            if (vh != null) {
                onItemLongClick(vh, vh.getAdapterPosition(), vh.getItemViewType());
            }
        }
    }
}
