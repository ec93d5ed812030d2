package com.soldaren.commons.log;

import android.util.Log;

/**
 * Logcat logger: error writes at ERROR level, log at DEBUG level, under the tag "NLog" unless one
 * is given. A null message is written as "null".
 */
public class NLog {

    private static final String TAG = "NLog";

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
