/*
 * Replaces its text range with the same text drawn on a rounded rectangle, padded left and right
 * by 0.3 of the text size. getSize reports the padded width so the line reserves room for the
 * block.
 */
package com.ralveno.sunshineshop.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景色 span: 文字画在一块圆角色块上(如药店等级标签)
 */
public class SSRoundBackgroundColorSpan extends ReplacementSpan {
    private static final float PADDING_RATIO = 0.3f;
    private static final float RADIUS_RATIO = 0.25f;

    private final int bgColor;
    private final int textColor;

    public SSRoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copies the paint's metrics unchanged, so the span does not alter the line height.
            paint.getFontMetricsInt(fm);
        }
        float padding = paint.getTextSize() * PADDING_RATIO;
        // Example: a text size of 40 and a text width of 100 give padding 12 and a width of 124.
        return Math.round(paint.measureText(text, start, end) + padding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int originalColor = paint.getColor();
        float padding = paint.getTextSize() * PADDING_RATIO;
        float textWidth = paint.measureText(text, start, end);
        // ascent is negative, so the block runs from the top to the bottom of the glyphs around
        // baseline y.
        RectF rect = new RectF(x, y + paint.ascent(), x + textWidth + padding * 2, y + paint.descent());
        float radius = paint.getTextSize() * RADIUS_RATIO;
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        // The paint is shared with the rest of the text, so its colour is put back.
        paint.setColor(originalColor);
    }
}
