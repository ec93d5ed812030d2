/*
 * Load-more is driven by a state field kept in the view. checkLoadMore moves READY, ERROR or
 * REFRESH to LOADING and calls the listener. Only a later public state call moves the state out of
 * LOADING, so scrolling during a load starts no second one. Checks run on downward scrolls and,
 * after loadMoreSucces, once after the next layout. The adapter wrapper records the bound footer
 * view as the state listener, so the footer's display follows every setState.
 */
package com.soldaren.view.LoadMore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView with a LoadMoreView footer after the rows of the adapter it is given. When the
 * user scrolls the footer into view and more pages may exist, the load-more listener is called
 * once; the caller then reports the outcome with loadMoreSucces(), noMoreData() or loadMoreFail().
 * <p>
 * setAdapter wraps the caller's adapter, so getAdapter() returns the wrapper, whose last position
 * is the footer. The caller's adapter keeps its own positions and view types, and its notify
 * calls are passed on.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * These values are sent to the footer. checkLoadMore starts a load only from READY, ERROR or
     * REFRESH, so LOADING and NO_MORE block further loads.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_NO_MORE = 4;
    public static final int STATE_REFRESH = 5;

    /**
     * The footer's view type. An inner adapter view type equal to Integer.MIN_VALUE would also be
     * built as a footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private int state = STATE_READY;
    private LoadMoreListener loadMoreListener;
    /**
     * The footer view last bound; null until the footer first binds. State changes before then are
     * only stored, and bindFooter sends the current state.
     */
    private LoadMoreStateChangeListener footer;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Set by loadMoreSucces: after the next layout, a footer that is still in view (the page did
     * not fill the screen) starts the next load without waiting for a scroll.
     */
    private boolean checkAfterLayout;

    /**
     * Kept as a field so removeCallbacks can drop a pending check before a new post, leaving at
     * most one check queued.
     */
    private final Runnable checkLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public interface LoadMoreListener {
        void onLoadMore(RecyclerView recyclerView);
    }

    public interface LoadMoreStateChangeListener {
        /**
         * 1: ready, 2: loading, 3: error, 4: no more, 5: refresh
         */
        void onStateChange(int state);
    }

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters the observer from the previous inner adapter so its notifications stop
        // reaching the discarded wrapper.
        if (loadMoreAdapter != null) {
            loadMoreAdapter.release();
        }
        // A null adapter clears the list without creating a wrapper.
        loadMoreAdapter = adapter == null ? null : new LoadMoreAdapter(adapter);
        super.setAdapter(loadMoreAdapter);
    }

    /**
     * The page loaded and more may follow.
     */
    public void loadMoreSucces() {
        setState(STATE_READY);
        checkAfterLayout = true;
    }

    public void noMoreData() {
        setState(STATE_NO_MORE);
    }

    /**
     * The page failed; scrolling towards the footer again retries.
     */
    public void loadMoreFail() {
        setState(STATE_ERROR);
    }

    /**
     * Before reloading from the first page: clears a no-more or error state.
     */
    public void resetState() {
        setState(STATE_REFRESH);
    }

    private void setState(int state) {
        this.state = state;
        if (footer != null) {
            footer.onStateChange(state);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only scrolling down (dy > 0) can start a load; scrolling up never does.
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared before posting, so each loadMoreSucces leads to at most one check
        // even if several layouts follow.
        if (checkAfterLayout) {
            checkAfterLayout = false;
            // Posted, because the listener may change the adapter, which is not allowed during
            // a layout.
            removeCallbacks(checkLoadMoreRunnable);
            post(checkLoadMoreRunnable);
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null) {
            return;
        }
        if (state != STATE_READY && state != STATE_ERROR && state != STATE_REFRESH) {
            return;
        }
        if (!isFooterVisible()) {
            return;
        }
        // LOADING is set before the listener runs, so scroll events while the listener is working
        // find LOADING and return.
        setState(STATE_LOADING);
        loadMoreListener.onLoadMore(this);
    }

    private boolean isFooterVisible() {
        // The footer counts as visible when its top lies above the bottom inner edge, even by one
        // pixel. Example: height 1000, bottom padding 0, footer top 990 gives visible.
        int bottom = getHeight() - getPaddingBottom();
        // Scans from the last child because the footer is the last position; returns false when
        // the footer is not currently laid out.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof LoadMoreView) {
                return child.getTop() < bottom;
            }
        }
        return false;
    }

    private static class FooterViewHolder extends ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("unchecked")
    private class LoadMoreAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        /**
         * Passes inner notifications on with unchanged positions. This is valid because the footer
         * comes after every inner row, so inner positions equal wrapper positions.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves a single item, so a move of several items falls back to a
                // full data change.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        LoadMoreAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean isFooter(ViewHolder holder) {
            return holder instanceof FooterViewHolder;
        }

        @Override
        public int getItemCount() {
            // The footer is always present; with an empty inner adapter it is position 0.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the inner count is the footer.
            if (position < inner.getItemCount()) {
                return inner.getItemViewType(position);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            if (position < inner.getItemCount()) {
                return inner.getItemId(position);
            }
            return NO_ID;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                LoadMoreView footerView = new LoadMoreView(parent.getContext());
                footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(footerView);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer is recognised by its holder class rather than its position.
            if (isFooter(holder)) {
                bindFooter(holder);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isFooter(holder)) {
                bindFooter(holder);
            } else {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        private void bindFooter(ViewHolder holder) {
            // Records the bound footer as the state listener, which requires the footer view to
            // implement LoadMoreStateChangeListener, then shows the current state.
            footer = (LoadMoreStateChangeListener) holder.itemView;
            footer.onStateChange(state);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // Holder callbacks for the footer are not passed on, because the inner adapter did not
            // create that holder.
            if (!isFooter(holder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) {
                return inner.onFailedToRecycleView(holder);
            }
            // Returning false means a footer that failed to recycle is not reused.
            return false;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Lets the inner adapter see the RecyclerView it is attached to through the wrapper.
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
