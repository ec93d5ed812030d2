package com.velrevia.thecamhi.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiTools {

    private static final Pattern UID_PARTS = Pattern.compile("([A-Z]+)-?([0-9]+)-?([A-Z]+)");

    /**
     * Uid as the camera expects it: trimmed, upper case, prefix-number-check letters joined by '-'
     * (e.g. "abcd123456efghi" becomes "ABCD-123456-EFGHI"); any other form is only trimmed and upper-cased.
     */
    public static String handUid(String uid) {
        if (uid == null) {
            return null;
        }
        String s = uid.trim().toUpperCase();
        Matcher m = UID_PARTS.matcher(s);
        if (m.matches()) {
            return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
        }
        return s;
    }

    /** Hides the navigation and status bars until the user swipes them back. */
    public static void hideVirtualKey(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Writes bitmap as a JPEG file at path, creating its folder. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e("HiTools", "saveBitmap " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("HiTools", "saveBitmap close", e);
                }
            }
        }
    }
}
