package com.soldaren.view.LoadMore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.R;

/**
 * Footer row for LoadMoreRecyclerView that shows a spinner and a status text for each load state
 * it is told about.
 */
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
        // Inflated with attachToRoot false and added by hand, so the layout params from the XML
        // root are kept when it becomes this view's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_component_refresh_footer, this, false);
        footerTextView = (TextView) view.findViewById(R.id.pull_to_load_text);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.pull_to_load_progress);
        addView(view);

    }


    @Override
    public void onStateChange(int state) {
        // 1: ready, 2: loading, 3: error, 4: no more, 5: refresh
        switch (state) {
            case 1:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("");
                break;
            case 2:
                footerProgressBar.setVisibility(View.VISIBLE);
                footerTextView.setText(R.string.loading_more_loading);
                break;
            case 3:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText(R.string.loading_more_error);
                break;
            case 4:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText(R.string.loading_more_no_more);
                break;
            case 5:
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("");
                break;
        }
    }
}
