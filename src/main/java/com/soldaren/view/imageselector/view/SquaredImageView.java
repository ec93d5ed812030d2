/*
 * Package-private image view that reports a square size by measuring as usual and then copying the
 * measured width into the height, so a view measured 120 wide becomes 120 by 120.
 */
package com.soldaren.view.imageselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set the height to match the width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
