/*
 * Static time helpers: millisecond constants from seconds up to years, formatting of millis or a
 * Date through SimpleDateFormat, and leap-year counting. getUsedTimeString reads calendar fields
 * from both timestamps but only outputs the year difference. The counting methods build on
 * isLeapYear, and getNonLeapYearsNum builds on getLeapYearsNum.
 */
package com.ci123.babyweekend.tag;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil
{
    public static final String DEFAULT_PATTERN = "yyyy.MM.dd HH:mm:ss";
    public static final String DEFAULT_PATTERN_WITH_MILLIS =
            "yyyy.MM.dd HH:mm:ss:SSS";
    /**
     * SECOND is a long, so the products below are computed in long arithmetic; NON_LEAP_YEAR is
     * 365 × 86,400,000 = 31,536,000,000 ms, which would overflow an int.
     */
    public static final long SECOND = 1000L;
    public static final long MINUTE = 60 * SECOND;
    public static final long QUARTER = 15 * MINUTE;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final long NON_LEAP_YEAR = (365 * DAY);
    public static final long LEAP_YEAR = (366 * DAY);
    /**
     * 每年的月份的毫秒数
     */
    public static final long[] NON_LEAP_MONTHS =
            {31 * DAY, 28 * DAY, 31 * DAY, 30 * DAY, 31 * DAY, 30 * DAY,
                    31 * DAY, 31 * DAY, 30 * DAY, 31 * DAY, 30 * DAY, 31 * DAY};
    public static final long[] LEAP_MONTHS =
            {31 * DAY, 29 * DAY, 31 * DAY, 30 * DAY, 31 * DAY, 30 * DAY,
                    31 * DAY, 31 * DAY, 30 * DAY, 31 * DAY, 30 * DAY, 31 * DAY};

    /**
     * 日期转换为字符串
     *
     * @param pattern
     *            格式化字符串
     * @param date
     *            日期
     * @return 字符串
     */
    public static String format(String pattern, Date date)
    {
        // A null date throws NullPointerException here.
        return format(pattern, date.getTime());
    }

    /**
     * 毫秒数转字符串，此字符串按传入的方式进行格式化
     *
     * @param pattern
     *            格式化方式 yyyy表示年 MM表示月 dd表示日期 HH表示时（24小时格式） hh表示时（12小时格式） mm表示分
     *            ss表示秒 SSS表示毫秒
     * @param mills
     *            毫秒数
     * @return 对毫秒进行格式化后的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String format(String pattern, long mills)
    {
        // A null or empty pattern falls back to DEFAULT_PATTERN.
        if (TextUtils.isEmpty(pattern))
        {
            pattern = DEFAULT_PATTERN;
        }
        // A new formatter is built on each call with the device's default locale, so output such
        // as month names follows the device language.
        SimpleDateFormat format =
                new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(mills);
    }

    /**
     * 获取当前时间，此字符串按{@link #DEFAULT_PATTERN}进行格式化
     *
     * @return 当前时间的字符串
     */
    public static String getCurrentTime()
    {
        return format(DEFAULT_PATTERN, new Date());
    }

    public static String getUsedTimeString(long startTime, long endTime) {
        StringBuilder timeString = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        int startY = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);
        int startD = cal.get(Calendar.DATE);
        cal.clear();
        cal.setTimeInMillis(endTime);
        int endY = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH);
        int endD = cal.get(Calendar.DATE);
        int usedY = endY - startY;
        int usedM = endMonth - startMonth;
        int usedD = endD - startD;

        // The result is discarded, but the call throws IllegalArgumentException when the end year
        // precedes the start year.
        getLeapYearsNum(startY, endY);

        // count for years
        boolean isnotSameYear = usedY > 0;
        // Produces an empty string for the same year or an earlier end year, otherwise the year
        // count followed by the character 年.
        timeString.append(isnotSameYear ? usedY : "")
                .append(isnotSameYear ? "年" : "");

        return timeString.toString();
    }

    /**
     * 判断是否为闰年
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (divisible by 100 but not
        // 400), and 2024 is leap.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 获取闰年的数量
     *
     * @return 从y1年到y2年之间的闰年数量
     */
    public static int getLeapYearsNum(int y1, int y2) {
        if (y1 > y2) {
            throw new IllegalArgumentException(
                    "The value of From has to be smaller than that of To.");
        }
        int y = 0;
        // Both ends are inclusive; for 1999 to 2001 only 2000 counts, giving 1.
        for (int i = y1; i <= y2; i++) {
            if (isLeapYear(i)) {
                y++;
            }
        }
        return y;
    }

    /**
     * 获取非闰年的数量
     *
     * @return 从y1年到y2年之间的非闰年数量
     */
    public static int getNonLeapYearsNum(int y1, int y2) {
        // Total inclusive years minus leap years; for 1999 to 2001 that is 3 − 1 = 2.
        return (y2 - y1 + 1) - getLeapYearsNum(y1, y2);
    }

    /**
     * 获取从from到to之间的毫秒数
     */
    public static long getUsedTime(long from, long to) {
        long used;
        // The difference is negative when to is earlier than from.
        used = to - from;
        return used;
    }
}
