/*
 * Thin static front over android.util.Log with one shared null rule. A null tag falls back to the
 * app-wide TAG, and a null message is logged as the text "null". The one-argument d always logs
 * under TAG.
 */
package com.ci123.babyweekend.util;

import android.util.Log;

/**
 * 日志工具类：android.util.Log 的简单封装
 */
public class LogUtils {
    private static final String TAG = "BabyWeekend";

    private LogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Log refuses a null message, so null is written out as "null".
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    /**
     * A null tag lands in the same TAG as d(msg), so those lines stay together in logcat.
     */
    private static String tagOf(String tag) {
        return tag == null ? TAG : tag;
    }
}
