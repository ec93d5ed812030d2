/*
 * Glide bitmap transformation that scales the source to fill the requested output size,
 * center-cropping whatever overflows, and then masks the result so only its two top corners are
 * rounded by mRadius. transform draws the scaled image into an offscreen layer and composites a
 * mask from makeRoundRectFrame over it with DST_IN. getId puts the radius into the cache key.
 */
package com.soldaren.commons.imageloader.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropTopTransFormation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;
    private RectF rectF = new RectF();
    private Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius;

    public CropTopTransFormation(BitmapPool pool) {
        this.mBitmapPool = pool;
    }

    /**
     * The pool-only constructor leaves mRadius at 0, which gives square corners.
     */
    public CropTopTransFormation(Context context, int radius) {
        this(Glide.get(context).getBitmapPool());
        this.mRadius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        // The class-wide lock serializes use of the shared rectF and antiAliasPaint fields, whose
        // state changes while a call draws.
        synchronized (CropTopTransFormation.class) {
            Bitmap source = resource.get();

            // A pool miss returns null, so a fresh bitmap of the same size and config is allocated
            // instead.
            Bitmap result = mBitmapPool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (result == null){
                result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            if (source.getWidth() != outWidth || source.getHeight() != outHeight) {
                Matrix m = new Matrix();
                float scale = 0;
                float dx = 0f, dy = 0f;
                // Comparing cross-products avoids float division. For a 200x100 source and 100x100
                // output, 20000 > 10000, so scale = 100/100 = 1 and dx = (100-200)*0.5 = -50,
                // which trims 50 px from each side.
                if (source.getWidth() * outHeight > source.getHeight() * outWidth) {
                    scale = (float) outHeight / (float) source.getHeight();
                    dx = (outWidth - source.getWidth() * scale) * 0.5f;

                } else {
                    scale = (float) outWidth / (float) source.getWidth();
                    dy = (outHeight - source.getHeight() * scale) * 0.5f;

                }
                m.setScale(scale, scale);
                // The offset is rounded to whole pixels before it shifts the scaled image.
                m.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
                shader.setLocalMatrix(m);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            rectF.set(0, 0, outWidth, outHeight);
            Bitmap frameBmp = makeRoundRectFrame(outWidth, outHeight);
            int sc = canvas.saveLayer(0, 0, outWidth, outHeight, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // Zero radii make this a plain rectangle fill of the whole layer.
            canvas.drawRoundRect(rectF, 0, 0, paint);
            // DST_IN keeps layer pixels only where the mask has alpha, so the mask's red color is
            // irrelevant and only its shape matters.
            antiAliasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(frameBmp, 0, 0, antiAliasPaint);
            antiAliasPaint.setXfermode(null);
            // Restoring composites the masked layer back onto result.
            canvas.restoreToCount(sc);

            // The mask is a fresh bitmap on each call and is not pooled, so it is released here.
            if (!(frameBmp.isRecycled())) {
                frameBmp.recycle();
            }
            Resource<Bitmap> resultResource = BitmapResource.obtain(result, mBitmapPool);
            return resultResource;
        }
    }

    // Mask with only the top-left and top-right corners rounded.
    private Bitmap makeRoundRectFrame(int width, int height) {
        // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the zeros keep the bottom corners square.
        float[] r = {mRadius, mRadius, mRadius, mRadius, 0f, 0f, 0f, 0f};
        Bitmap frameBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(frameBmp);
        /**
         * CW代表顺时针方向。
         */
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), r, Path.Direction.CW);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0xffff0000);
        tempCanvas.drawPath(path, maskPaint);
        return frameBmp;
    }

    @Override
    public String getId() {
        // Different radii produce different ids, so Glide caches their outputs separately.
        return "CropTopTransFormation(" + mRadius + ")";
    }
}
