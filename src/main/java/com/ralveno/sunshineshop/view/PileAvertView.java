/*
 * Rebuilds, on each call, a horizontal row of at most three fixed-size ImageViews from a URL list.
 * Each URL is loaded as a circular image with a default drawable. Every avatar after the first is
 * shifted left by a negative margin so neighbours overlap.
 */
package com.ralveno.sunshineshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralveno.sunshineshop.R;
import com.soldaren.commons.imageloader.ImageHandler;

import java.util.List;

/**
 * 叠加头像: 最多显示前 3 个圆形头像, 后一个压住前一个的一部分
 */
public class PileAvertView extends LinearLayout {
    private static final int MAX_COUNT = 3;
    private static final int AVATAR_SIZE_DP = 24;
    private static final int OVERLAP_DP = 8;

    public PileAvertView(Context context) {
        super(context);
        init();
    }

    public PileAvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setAvertImages(List<String> imageUrls) {
        // Old avatars are removed first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (imageUrls == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the size is 48 px and the overlap 16 px, so three avatars take 48*3 - 16*2
        // = 112 px.
        int size = (int) (AVATAR_SIZE_DP * density + 0.5f);
        int overlap = (int) (OVERLAP_DP * density + 0.5f);
        int count = Math.min(MAX_COUNT, imageUrls.size());
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            if (i > 0) {
                // LinearLayout draws children in order, so each later avatar sits on top of the
                // one before it.
                lp.leftMargin = -overlap;
            }
            addView(imageView, lp);
            ImageHandler.displayCircleImage(imageView, imageUrls.get(i), R.drawable.ic_user_default);
        }
    }
}
