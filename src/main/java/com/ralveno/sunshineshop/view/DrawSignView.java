/*
 * Records finger strokes as paths and draws them, while tracking the box around every touched
 * point for export. onTouchEvent starts a path on down, extends it on move and ends it on up, and
 * all strokes share one paint. clear empties the paths, which also makes the next down reset the
 * bounds. getSignBitmap crops the strokes to those bounds plus a margin, limited to the view, and
 * paints them on white.
 */
package com.ralveno.sunshineshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralveno.sunshineshop.model.DrawPathModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名板: one DrawPathModel per stroke; getSignBitmap gives the strokes cut to their bounds on
 * white.
 */
public class DrawSignView extends View {
    private List<DrawPathModel> paths = new ArrayList<>();
    /**
     * Every stroke holds this same Paint, so a change to it restyles strokes already drawn.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset at the first down after the list is empty, then grown by every down, move and up
     * point.
     */
    private RectF bounds = new RectF();
    /**
     * The previous touch point, used as the control point for smoothing.
     */
    private float lastX, lastY;

    public DrawSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 4 dp converted to pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A clear in the middle of a stroke drops the rest of that stroke.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && paths.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paths.isEmpty()) {
                    bounds.set(x, y, x, y);
                }
                DrawPathModel model = new DrawPathModel();
                model.path = new Path();
                model.path.moveTo(x, y);
                model.paint = paint;
                paths.add(model);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint between it and the new one.
                // For example, last (0,0) and new (10,4) add a curve ending at (5,2).
                paths.get(paths.size() - 1).path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the lift point, drawing the half segment that the midpoint
                // smoothing left out.
                paths.get(paths.size() - 1).path.lineTo(x, y);
                break;
            default:
                // Other actions, such as extra pointers, leave the paths, bounds and last point
                // unchanged.
                return true;
        }
        bounds.union(x, y);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawPathModel model : paths) {
            canvas.drawPath(model.path, model.paint);
        }
    }

    public void clear() {
        paths.clear();
        invalidate();
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    public Bitmap getSignBitmap() {
        Rect rect = new Rect();
        bounds.roundOut(rect);
        // A margin of three stroke widths keeps the round caps inside the crop. At density 2 the
        // width is 8 px and the margin 24 px.
        int margin = (int) (paint.getStrokeWidth() * 3);
        rect.inset(-margin, -margin);
        // Keeps the crop inside the view, so the margin near an edge does not extend the image
        // past it.
        rect.intersect(0, 0, getWidth(), getHeight());
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Shifts the drawing so the crop's top-left corner lands at the bitmap's origin.
        canvas.translate(-rect.left, -rect.top);
        for (DrawPathModel model : paths) {
            canvas.drawPath(model.path, model.paint);
        }
        return bitmap;
    }
}
