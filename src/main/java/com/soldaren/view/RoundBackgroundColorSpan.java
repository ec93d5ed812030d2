/*
 * Both getSize and draw size the badge with the same helpers, so the space reserved in the line
 * matches what is drawn. Every size scales with the paint's text size: the horizontal padding and
 * the gap are 0.3 of it and the vertical padding is 0.1. draw changes the shared paint's colour,
 * style, stroke width and anti-aliasing, then restores them, because the same paint goes on to
 * draw the rest of the line.
 */
package com.soldaren.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

/**
 * Draws text as a rounded badge: the label on a filled background with a 1px border. suffix is
 * drawn after the badge in the surrounding text's own colour, e.g. a space to set the badge off.
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    private final int textColor;
    private final int bgColor;
    private final int borderColor;
    private final String suffix;
    private final String label;

    public RoundBackgroundColorSpan(int textColor, int bgColor, int borderColor, String suffix, String label) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        // A null suffix is stored as empty, so it measures 0 and is not drawn.
        this.suffix = suffix == null ? "" : suffix;
        this.label = label;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: at text size 40px, a label measuring 60px gives a badge of 60 + 2*12 = 84, plus
        // a gap of 12 and the suffix width. The gap is added even when the suffix is empty.
        return Math.round(badgeWidth(paint, text, start, end) + gap(paint) + paint.measureText(suffix));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            @NonNull Paint paint) {
        String badgeText = badgeText(text, start, end);
        float badgeWidth = badgeWidth(paint, text, start, end);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float vPadding = paint.getTextSize() * 0.1f;
        // y is the baseline, so the rectangle spans the font's ascent to its descent, each side
        // widened by vPadding.
        RectF rect = new RectF(x, y + fm.ascent - vPadding, x + badgeWidth, y + fm.descent + vPadding);
        // The corner radius is a quarter of the badge height.
        float radius = rect.height() / 4f;

        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldStrokeWidth = paint.getStrokeWidth();
        boolean oldAntiAlias = paint.isAntiAlias();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(badgeText, x + horizontalPadding(paint), y, paint);

        // The suffix is drawn in the paint's original colour, so it matches the surrounding text.
        paint.setColor(oldColor);
        if (suffix.length() > 0) {
            canvas.drawText(suffix, x + badgeWidth + gap(paint), y, paint);
        }
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setAntiAlias(oldAntiAlias);
    }

    private String badgeText(CharSequence text, int start, int end) {
        // When a label is given, it replaces the characters the span covers.
        return label != null ? label : text.subSequence(start, end).toString();
    }

    private float badgeWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(badgeText(text, start, end)) + horizontalPadding(paint) * 2;
    }

    private float horizontalPadding(Paint paint) {
        return paint.getTextSize() * 0.3f;
    }

    private float gap(Paint paint) {
        return paint.getTextSize() * 0.3f;
    }
}
