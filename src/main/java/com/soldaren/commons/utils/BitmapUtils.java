package com.soldaren.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import com.soldaren.view.imageselector.BitmapProcessUtil;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as Base64 JPEG text for requests that carry the image inline.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 90;

    /**
     * Reads the picture at filePath shrunk to at most 1280 pixels on its longer side and turned
     * upright per its EXIF rotation, then encodes it. A file that is not a readable picture
     * gives "", which the server rejects like any missing image.
     */
    public static String bitmapToBase64(String filePath) {
        Bitmap bitmap;
        try {
            bitmap = BitmapProcessUtil.compressImageMeasure(filePath, MAX_SIDE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
        int degree = BitmapProcessUtil.readPictureDegree(filePath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        String result = bitmapToBase64(bitmap);
        bitmap.recycle();
        return result;
    }

    /**
     * JPEG at quality 90, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
