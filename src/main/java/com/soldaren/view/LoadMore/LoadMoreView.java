/*
 * Footer view for a list that loads more items. It inflates a layout holding a progress bar and a
 * text label. On each state change it shows or hides the bar and sets the label to match. The
 * states are the constants of LoadMoreRecyclerView, whose listener interface this class
 * implements.
 */
package com.soldaren.view.LoadMore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.R;

public class LoadMoreView extends RelativeLayout implements LoadMoreRecyclerView.LoadMoreStateChangeListener {

    ProgressBar footerProgressBar;
    TextView footerTextView;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as parent but not attached lets the layout's own layout parameters
        // be applied; the view only appears once addView below adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_component_refresh_footer, this, false);
        footerTextView = (TextView) view.findViewById(R.id.pull_to_load_text);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.pull_to_load_progress);
        addView(view);

    }


    @Override
    public void onStateChange(int state) {
        // Only the loading state shows the progress bar, and ready and refresh both clear the
        // text; any other value matches no case and leaves the footer as it was.
        switch (state) {
            case LoadMoreRecyclerView.STATE_READY:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("");
                break;
            case LoadMoreRecyclerView.STATE_LOADING:
                footerProgressBar.setVisibility(View.VISIBLE);
                footerTextView.setText(R.string.loading_more_loading);
                break;
            case LoadMoreRecyclerView.STATE_ERROR:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText(R.string.loading_more_error);
                break;
            case LoadMoreRecyclerView.STATE_NO_MORE:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText(R.string.loading_more_no_more);
                break;
            case LoadMoreRecyclerView.STATE_REFRESH:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("");
                break;
        }
    }
}
