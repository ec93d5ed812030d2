/*
 * Header view for the pull refresh layout that reacts to its callbacks by swapping the header
 * image's background and the prompt text. onStart shows the default image and the pull prompt, and
 * onStateChange switches between the pull and release prompts. onRefresh runs an animated
 * background, and onComplete stops it and restores the default image. onReset, onMove and onCancel
 * do nothing.
 */
package com.soldaren.view.pullrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.R;

/**
 * Title: PullRefreshHeader.<br>
 * Description: 下拉刷新头部视图<br>
 */
public class PullRefreshHeader extends RelativeLayout implements PullRefreshLayout.RefreshHeaderListener {

    /**
     * 刷新头部图片view
     */
    private final ImageView mHeaderImageView;
    /**
     * 刷新文字view
     */
    private final TextView mRefreshTextView;

    /**
     * Set from the image background in onRefresh and kept so that onComplete can stop it. It is
     * null before the first refresh.
     */
    private AnimationDrawable animationDrawable;

    public PullRefreshHeader(Context context) {
        this(context, null);
    }

    public PullRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With this as the root, the layout is attached as a child, and the returned view is this
        // header itself.
        View headerView = inflate(context, R.layout.view_component_refresh_header, this);
        mHeaderImageView = (ImageView) headerView.findViewById(R.id.head_image);
        mRefreshTextView = (TextView) headerView.findViewById(R.id.refresh_text);
    }

    @Override
    public void onStart(int headerHeight, int refreshPosition, int contentHeight) {
        //开始，默认状态
        mRefreshTextView.setText(R.string.pull_to_refresh_text);
        setBackground(R.drawable.pull_refresh_default_image);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onMove(int currentY, int stateChange, int headerHeight) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStateChange(int status) {
        // 1: 下拉中, 2: 松开可刷新
        if(status == 1){
            mRefreshTextView.setText(R.string.pull_to_refresh_text);
        }else if(status == 2){
            mRefreshTextView.setText(R.string.pull_to_rlease_text);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRefresh() {
        setBackground(R.drawable.head_image_background);
        // Reads back the background that was just set and casts it, so head_image_background must
        // be an animation drawable.
        animationDrawable = (AnimationDrawable) mHeaderImageView.getBackground();
        if (animationDrawable != null) {
            // Calling start on a running animation has no effect, so the animation is stopped
            // first to make it restart from the first frame.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        }
        mRefreshTextView.setText(R.string.pull_to_refreshing_text);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onComplete(boolean refreshSuccess) {
        // refreshSuccess 暂时无用
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        setBackground(R.drawable.pull_refresh_default_image);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Takes a resource id, so the calls above that pass an R.drawable value resolve here and not
     * to View.setBackground(Drawable). Below Jelly Bean it uses setBackgroundDrawable, because
     * setBackground(Drawable) exists only from that level.
     */
    private void setBackground(int resId){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mHeaderImageView.setBackgroundDrawable(getResources().getDrawable(resId));
        } else {
            mHeaderImageView.setBackground(getResources().getDrawable(resId));
        }
    }
}
