/*
 * Turns PieHelper sweeps into filled wedges. setData rescales the positive sweeps to total 360
 * degrees and stores each wedge's start and end angle in pieList. onDraw paints those wedges as
 * arcs inside the largest square centred in the padded area.
 */
package com.soldaren.view.pie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Pie chart of PieHelper slices, drawn clockwise from 12 o'clock in list order. The slices are
 * scaled to fill the whole circle, so rounded percentages that add up to 99.99 leave no gap.
 */
public class PieView extends View {

    private final ArrayList<PieHelper> pieList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setData(ArrayList<PieHelper> data) {
        pieList.clear();
        float totalSweep = 0;
        if (data != null) {
            for (PieHelper helper : data) {
                // Null entries and non-positive sweeps are left out of the total and later out of
                // the chart.
                if (helper != null && helper.getSweep() > 0) {
                    totalSweep += helper.getSweep();
                }
            }
        }
        if (totalSweep > 0) {
            // Example: sweeps 120, 120 and 119.99 total 359.99, so each is stretched by 360/359.99
            // and the last wedge ends exactly at 270.
            float scale = 360f / totalSweep;
            // Canvas angles start at 3 o'clock and grow clockwise, so -90 is 12 o'clock.
            float start = -90f;
            // data is non-null here, since only a non-null list can give a positive total.
            for (PieHelper helper : data) {
                if (helper == null || helper.getSweep() <= 0) {
                    continue;
                }
                float end = start + helper.getSweep() * scale;
                pieList.add(new PieHelper(start, end, helper));
                start = end;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller inner side sets the diameter so the pie stays round; the leftover on the
        // longer side is split evenly by the offsets below.
        float diameter = Math.min(width, height);
        if (diameter <= 0 || pieList.isEmpty()) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        oval.set(left, top, left + diameter, top + diameter);
        for (PieHelper helper : pieList) {
            paint.setColor(helper.getColor());
            // useCenter true joins each arc to the centre, giving wedges rather than bare arc
            // strips.
            canvas.drawArc(oval, helper.getStartDegree(), helper.getEndDegree() - helper.getStartDegree(), true, paint);
        }
    }
}
