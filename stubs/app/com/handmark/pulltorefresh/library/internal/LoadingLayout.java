// Stand-in for com.handmark.pulltorefresh.library.internal.LoadingLayout of the app's altered copy
// of Android-PullToRefresh (the published library does not match it: there getInnerLayout() does
// not exist and hideAllViews() is final). Only what NLoadingLayout uses: mHeaderImage, an inner
// layout holding R.id.animation_image (a frame animation), an overridable hideAllViews() and the
// *Impl hooks, driven by the public onPull/pullToRefresh/releaseToRefresh/refreshing/reset.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.soldaren.R;

public abstract class LoadingLayout extends FrameLayout {

    private final FrameLayout mInnerLayout;
    protected final ImageView mHeaderImage;
    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;

    /**
     * attrs is accepted for the library's signature; the header image always comes from
     * getDefaultDrawableResId().
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
            TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;

        mInnerLayout = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        mInnerLayout.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView animationImage = new ImageView(context);
        animationImage.setId(R.id.animation_image);
        animationImage.setImageResource(R.drawable.head_image_background);
        animationImage.setVisibility(View.INVISIBLE);
        mInnerLayout.addView(animationImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A header (pulled from the start) hangs at the bottom of its space, a footer at the top.
        int gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
        addView(mInnerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));

        setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
        reset();
    }

    protected FrameLayout getInnerLayout() {
        return mInnerLayout;
    }

    public final void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);
    }

    public void hideAllViews() {
        if (mHeaderImage.getVisibility() == View.VISIBLE) {
            mHeaderImage.setVisibility(View.INVISIBLE);
        }
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        mHeaderImage.setVisibility(View.VISIBLE);
        resetImpl();
    }

    protected abstract int getDefaultDrawableResId();

    public abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
