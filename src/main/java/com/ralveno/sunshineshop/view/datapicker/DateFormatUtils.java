/*
 * Converts between millisecond timestamps and month strings in one of two patterns, chosen by
 * isShowText, using Chinese locale rules.
 */
package com.ralveno.sunshineshop.view.datapicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 月份选择用的时间格式转换: isShowText 为 false 时是提交给服务端的 yyyy-MM,
 * 为 true 时是界面显示的 yyyy年MM月
 */
public class DateFormatUtils {
    private static final String DATA_PATTERN = "yyyy-MM";
    private static final String SHOW_PATTERN = "yyyy年MM月";

    /**
     * 按格式开头解析, 所以 "2009-05-01" 也按 2009-05 解析; 解析失败返回 0
     */
    public static long str2Long(String dateStr, boolean isShowText) {
        if (dateStr == null) {
            return 0;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat instances keep parsing
            // state and are not meant to be shared across threads. The result is the first instant
            // of the parsed month in the default time zone.
            return new SimpleDateFormat(isShowText ? SHOW_PATTERN : DATA_PATTERN, Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String long2Str(long timestamp, boolean isShowText) {
        return new SimpleDateFormat(isShowText ? SHOW_PATTERN : DATA_PATTERN, Locale.CHINA).format(new Date(timestamp));
    }
}
