// Stand-in for com.handmark.pulltorefresh.library.internal.Utils of the app's altered copy of
// Android-PullToRefresh (the published library does not match it): only stringToInt(String),
// which WriteFormAdapter uses to read a typed score.
package com.handmark.pulltorefresh.library.internal;

public class Utils {

    /**
     * Returns -1 for empty or non-integer text, so range checks on scores reject it.
     */
    public static int stringToInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
