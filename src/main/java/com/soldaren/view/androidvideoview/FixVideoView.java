/*
 * VideoView that takes the whole space its parent offers instead of fitting the video's aspect
 * ratio.
 */
package com.soldaren.view.androidvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FixVideoView extends VideoView {
    public FixVideoView(Context context) {
        super(context);
    }

    public FixVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fill the measured space instead of keeping the video's aspect ratio
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        // With 0 as the default, an EXACTLY or AT_MOST spec yields its size, for example 1080 by
        // 600, and UNSPECIFIED yields 0; fixing the surface to that size stretches the frame to
        // fill it.
        getHolder().setFixedSize(width, height);
        setMeasuredDimension(width, height);
    }

}
