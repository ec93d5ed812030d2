package com.soldaren.commons.utils;

import android.os.SystemClock;

import java.util.regex.Pattern;

public class CheckUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final String BLANKS = "[\\s\\u3000\\u00A0]";

    /**
     * True when the previous call that returned false was less than 500 ms ago (elapsed
     * realtime); a false answer starts a new interval.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * A mainland China mobile number: 11 digits, "1" then 3 to 9, e.g. 13812345678.
     */
    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * An SMS code: 4 to 6 digits.
     */
    public static boolean isCodeNumber(String text) {
        return text != null && CODE.matcher(text).matches();
    }

    /**
     * A decimal number such as "12", "-3" or "36.5".
     */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /**
     * True for non-empty text made only of spaces (full-width too), tabs and line breaks.
     */
    public static boolean isWhiteSpace(String text) {
        return text != null && text.length() > 0 && text.matches(BLANKS + "+");
    }

    /**
     * Trims blanks at both ends, full-width spaces included; null gives "".
     */
    public static String expandTrim(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("^" + BLANKS + "+|" + BLANKS + "+$", "");
    }
}
