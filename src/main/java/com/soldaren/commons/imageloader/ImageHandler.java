/*
 * Loads a URL into an ImageView through Glide 3, either as it is, cropped to a circle or with
 * rounded corners. Each public method asks load for a request that already carries the placeholder
 * and error drawables. It skips the view when load gives null, and otherwise adds its own
 * transformations before calling into. The two nested BitmapTransformation classes draw the
 * decoded bitmap through a BitmapShader onto an ARGB_8888 bitmap, which is taken from Glide's pool
 * or created when the pool has none.
 */
package com.soldaren.commons.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 图片加载（Glide 3）。The int after the URL is the drawable shown while loading and on failure;
 * 0 shows a plain grey block instead.
 */
public class ImageHandler {

    /**
     * Opaque colour used for both the placeholder and the error drawable when no resource id is
     * given.
     */
    private static final int DEFAULT_PLACEHOLDER_COLOR = 0xFFEEEEEE;

    public static void displayImage(ImageView imageView, String url, int defaultResId) {
        DrawableRequestBuilder<String> request = load(imageView, url, defaultResId);
        // Null means there is no view or its activity is finishing, so nothing is loaded and the
        // view keeps what it shows.
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void displayCircleImage(ImageView imageView, String url) {
        // Passing 0 as the resource gives the grey block, and passing 0 as the border width draws
        // no ring.
        displayCircleImage(imageView, url, 0, 0);
    }

    public static void displayCircleImage(ImageView imageView, String url, int defaultResId) {
        displayCircleImage(imageView, url, defaultResId, 0);
    }

    /**
     * borderWidth is in pixels; 0 draws no border.
     */
    public static void displayCircleImage(ImageView imageView, String url, int defaultResId, int borderWidth) {
        DrawableRequestBuilder<String> request = load(imageView, url, defaultResId);
        if (request != null) {
            Context context = imageView.getContext();
            // CenterCrop runs first and scales and crops to the target size, so the circle is cut
            // from that result rather than from the full download.
            request.transform(new CenterCrop(context), new CircleTransformation(context, borderWidth)).into(imageView);
        }
    }

    /**
     * radius is the corner radius in pixels; 0 gives square corners.
     */
    public static void displayRoundImageView(ImageView imageView, String url, int defaultResId, int radius) {
        DrawableRequestBuilder<String> request = load(imageView, url, defaultResId);
        if (request != null) {
            Context context = imageView.getContext();
            // The corners are rounded after CenterCrop, on the cropped bitmap, so they match the
            // edges of the view.
            request.transform(new CenterCrop(context), new RoundCornerTransformation(context, radius)).into(imageView);
        }
    }

    /**
     * Returns null when the view belongs to an activity that is already finishing, because Glide
     * refuses to start loads for destroyed activities.
     */
    private static DrawableRequestBuilder<String> load(ImageView imageView, String url, int defaultResId) {
        if (imageView == null) {
            return null;
        }
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return null;
            }
        }
        // dontAnimate turns off Glide's fade, so the image replaces the placeholder at once.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).dontAnimate();
        if (defaultResId != 0) {
            // The same resource serves as the placeholder while loading and as the image on
            // failure.
            request = request.placeholder(defaultResId).error(defaultResId);
        } else {
            request = request.placeholder(new ColorDrawable(DEFAULT_PLACEHOLDER_COLOR))
                    .error(new ColorDrawable(DEFAULT_PLACEHOLDER_COLOR));
        }
        return request;
    }

    private static class CircleTransformation extends BitmapTransformation {
        private final int borderWidth;

        CircleTransformation(Context context, int borderWidth) {
            super(context);
            this.borderWidth = borderWidth;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output is the centred square of the shorter side, e.g. a 300x200 input gives
            // size 200, x 50, y 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            // Moving the shader by (-x, -y) shifts the source so its centred square starts at the
            // canvas origin; when both are 0 no matrix is needed.
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            if (borderWidth > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(0xFFFFFFFF);
                // A stroke is centred on its path, so the radius r - borderWidth/2 keeps the whole
                // white ring inside the bitmap, e.g. size 200 and border 4 give radius 98 and a
                // ring from 96 to 100.
                canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
            }
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id as the transformation's cache key, so including borderWidth
            // keeps circles with different borders apart.
            return "ImageHandler.CircleTransformation(" + borderWidth + ")";
        }
    }

    private static class RoundCornerTransformation extends BitmapTransformation {
        private final int radius;

        RoundCornerTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A radius of 0 or less hands back the input bitmap itself without drawing a new one.
            if (radius <= 0) {
                return toTransform;
            }
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            // The result has the same size as the source, so the clamped shader maps pixels one to
            // one, and only the corners outside the rounded rectangle are left out.
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // As for circles, the radius is part of the cache key.
            return "ImageHandler.RoundCornerTransformation(" + radius + ")";
        }
    }
}
