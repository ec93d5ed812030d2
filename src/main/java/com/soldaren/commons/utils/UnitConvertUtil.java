package com.soldaren.commons.utils;

import android.content.Context;

/**
 * dp / sp 与像素之间的换算
 */
public class UnitConvertUtil {

    /**
     * Rounds to the nearest pixel, so 1.5dp at density 3 gives 5px rather than 4.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
