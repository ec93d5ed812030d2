/*
 * Static helpers that format, parse and compare dates and countdown durations with
 * SimpleDateFormat, Calendar and Time, in the device's default time zone and locale. Parse
 * failures mostly yield null or 0 rather than exceptions, while getAge and StringToDateHMS can
 * still throw. No method keeps state, and formatters are created per call, never shared.
 */
package com.ralveno.sunshineshop.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	// 获取到秒
    public static String getParametersTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String time = format.format(date);
        return time;
    }




    /**
     * 倒计时转换天，时，分，秒（xx天xx:xx:xx）
     * @param timer
     * @return
     */
    public static String getDayHMS(long timer) {
        // Splits the milliseconds into whole days, hours, minutes and seconds. For example,
        // 90061000 ms is 1 day (86400000) plus 3661000, giving 1 h, 1 min and 1 s, so
        // "01天01:01:01". Leftover milliseconds are dropped, and zero or negative input gives the
        // all-zero text.
        if(timer > 0) {
            // 先算出相差的天数
            long day = timer / (1000 * 60 * 60 * 24);
            long hourSec = timer % (1000 * 60 * 60 * 24);
            long hour = hourSec / (1000*60*60);
            long minSec = hourSec % (1000 * 60 * 60);
            long min = minSec / (1000 * 60);
            long minSecs = minSec % (1000 * 60);
            long sec = minSecs / 1000;

            String hms = formatDoubleStr(day) + "天" + formatDoubleStr(hour) + ":" +formatDoubleStr(min) +":"+formatDoubleStr(sec);
            return hms;
        }
        return "00天00:00:00";
    }


    /**
     * 倒计时转换时，分，秒（xx:xx:xx）
     * @param timer 获取到的倒计时的long值
     * @return
     */
    public static String getHMS(long timer) {
        if(timer > 0) {
            // 先算出相差的天数
            long day = timer / (1000 * 60 * 60 * 24);
            long hourSec = timer % (1000 * 60 * 60 * 24);
            long hour = hourSec / (1000*60*60);
            long minSec = hourSec % (1000 * 60 * 60);
            long min = minSec / (1000 * 60);
            long minSecs = minSec % (1000 * 60);
            long sec = minSecs / 1000;

            String hms = formatDoubleStr(hour) + ":" +formatDoubleStr(min) +":"+formatDoubleStr(sec);
            return hms;
        }
        return "00:00:00";
    }

    /**
     * 如果数字不足两位在前方补"0"
     * @param number
     * @return
     */
    private static String formatDoubleStr(long number){
        String strNew = String.valueOf(number);
        // Only one-digit values get a leading zero. Longer ones, such as a day count of 123, come
        // back unchanged, and the else branch leaves the text as it is.
        if (strNew.length() == 1){
            strNew = "0" + strNew ;
        } else {
            strNew = strNew + "";
        }
        return strNew;
    }

	/**
     * 根据生日计算年龄
     * @param birthDay
     * @return
     */
	public static int getAge(String birthDay) {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	Date birthDayDate = null;
    	try {
    		birthDayDate = simpleDateFormat.parse(birthDay);
    	} catch (ParseException e) {
    		e.printStackTrace();
    		// Text that does not parse as yyyy-MM-dd yields age 0 rather than an exception; a
    		// birth date later than now throws IllegalArgumentException below.
    		return 0;
    	}

        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthDayDate)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDayDate);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // The year difference drops by one when this year's birthday is still ahead. A later birth
        // month lowers it, an earlier one keeps it, and in the same month a later birth day lowers
        // it. For example, born on the 15th and today the 14th of that month ten years on gives 9.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * 按指定格式格式化日期，格式为空时使用"yyyy-MM-dd"
     */
    @SuppressLint("SimpleDateFormat")
    public static String DateToStringCustom(Date date,String timeFormat) {
        try {
            // An empty format falls back to yyyy-MM-dd. An invalid pattern throws inside the try
            // and gives an empty string, while a null date gives null.
            if (TextUtils.isEmpty(timeFormat)) {
                timeFormat="yyyy-MM-dd";
            }
            SimpleDateFormat format = new SimpleDateFormat(timeFormat);
            return date == null ? null : format.format(date);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * long 类型 转换为 String 类型
     */
    public static String LongToDate(Long date, String timeFormat) {
        if (TextUtils.isEmpty(timeFormat)) {
            timeFormat = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        // The Long is unboxed by new Date, so date must not be null.
        return df.format(new Date(date));
    }

    public static String DateToString(Date date) {
        return date == null ? null : DateToStringCustom(date,"yyyy-MM-dd");
    }
    public static String DateTimeToString(Date date) {
        return date == null ? null : DateToStringCustom(date,"yyyy-MM-dd HH:mm:ss");
    }
    public static String DateToS(Date date) {
        return date == null ? null : DateToStringCustom(date,"yyyy-MM-dd HH:mm:ss");
    }
    public static String DateToS(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        try {
            // Expects a full yyyy-MM-dd HH:mm:ss text and returns only month and day. Text that
            // fails to parse gives null.
            date1 = format.parse(date);
            return date1 == null ? null : DateToStringCustom(date1,"MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String DateToN(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        try {
            date1 = format.parse(date);
            return date1 == null ? null : DateToStringCustom(date1,"yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

	public static Date StringToDate(String date, String timeFormat) {
         try {
			// Null or empty text gives null, and any parse error or invalid pattern is caught and
			// also gives null.
			return (date == null || date.equals("") ? null : new SimpleDateFormat(timeFormat).parse(date));
		} catch (Exception e) {
			return null;
		}
    }

    public static Date StringToDate(String date) {
        return StringToDate(date, "yyyy-MM-dd");
    }

    public static Date StringToDateTime(String date) {
        return StringToDate(date, "yyyy-MM-dd HH:mm:ss");
    }


    public static Timestamp StringToDateHMS(String date) {
    	// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
    	// IllegalArgumentException on anything else, including a date with no time.
    	return Timestamp.valueOf(date);
   }

    public static Date YmdToDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 is January. Hour, minute, second and
        // millisecond keep the current time of day because the calendar starts from now.
        c.set(year, month, day);

        return c.getTime();
    }

    public static String communityDateToString(Date date){
    	SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss");
        return date == null?null:format.format(date);
    }

    /**
     * 获得指定日期若干天后的日期
     * @param date 起始日期
     * @param Day 几天后
     * @return
     */
    public static Date getAfterDay(Date date,int Day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls over month and year boundaries, and a negative count moves backwards.
        calendar.add(Calendar.DATE, Day);
        return calendar.getTime();
    }
    /**
     * 获得指定日期若干毫秒后的日期
     * @param date 起始日期
     * @param millis 几毫秒后
     * @return
     */
    public static Date getAfterMilli(Date date,int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    public static int DateDiff(Date date1,Date date2){
    	// Divides the millisecond gap by a day's length with truncation toward zero, so 36 hours
    	// gives 1 and minus 36 hours gives -1. The result is positive when date1 is later.
    	return (int)((date1.getTime()-date2.getTime())/3600/24/1000);
    }

    public static int MinDiff(Date date1,Date date2){
        return (int)((date1.getTime()-date2.getTime())/1000/60);
    }
    public static int TimeDiff(Date date1,Date date2){

        try {
            long d1=date1.getTime();
            long d2=date2.getTime();
            // The millisecond difference fits an int only up to about 24.8 days either way. A null
            // argument throws inside the try and returns 0.
            return (int)(d1-d2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 判断当前时间是否在某个时刻区间内
     * 支持跨天的情况
     * @param beginHour
     * @param beginMin
     * @param endHour
     * @param endMin
     * @return
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        // Builds start and end on the current day from the given hour and minute, keeping the
        // current second. When start is not before end, the window crosses midnight: 22:00–08:00
        // tests yesterday 22:00 ≤ now ≤ today 08:00, then also accepts now ≥ today 22:00, so 23:00
        // and 07:00 match but 12:00 does not. Equal begin and end take this branch and match at
        // any time.
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }
}
