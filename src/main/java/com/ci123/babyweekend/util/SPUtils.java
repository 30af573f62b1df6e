/*
 * Every value, whatever its type, goes through sp into the one private file FILE_NAME, read via
 * the application context. Writes use apply, so they are asynchronous to disk but visible to reads
 * at once. The image list helpers store a List<String> as one JSON array string under a key.
 * getMD5 is a separate hashing helper kept here.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 存取工具类：所有值保存在同一个文件中
 */
public class SPUtils {
    /**
     * 保存数据的文件名
     */
    public static final String FILE_NAME = "babyweekend";

    private SPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // A fragment asks before it is attached (ViewPager's setUserVisibleHint): use the application then
        if (context == null) {
            context = com.ci123.babyweekend.application.MyApplication.context;
        }
        // getApplicationContext keeps the preference object tied to the application, never to the
        // caller's Activity.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns before the disk write finishes. A read right after still sees the new
        // value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was saved with another type throws ClassCastException from
     * SharedPreferences, so each key must keep one type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    /**
     * 移除某个key对应的值
     */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * 保存已选图片的路径列表（以JSON数组形式保存在key下）
     */
    public static void saveSelectedImags(Context context, String key, List<String> paths) {
        // A null list is saved as "[]". Example: ["a.jpg","b.jpg"] is stored as the string
        // ["a.jpg","b.jpg"] under key, replacing what was there.
        JSONArray array = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                array.put(path);
            }
        }
        putString(context, key, array.toString());
    }

    /**
     * 读取已选图片的路径列表，没有保存过时返回空列表
     */
    public static List<String> getSeletedImages(Context context, String key) {
        List<String> list = new ArrayList<>();
        String json = getString(context, key, "");
        // Also covers a key that was removed or never written.
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes the whole list stored under key.
     */
    public static void removeSelectedImags(Context context, String key) {
        remove(context, key);
    }

    /**
     * 字符串的MD5值（32位小写十六进制）
     */
    public static String getMD5(String str) {
        if (str == null) {
            // null hashes like the empty string, so it never throws.
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two lowercase hex digits, high nibble first, with a leading zero
                // kept. Example: 0x0A becomes "0a", so the result is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns "" only when the platform offers no MD5, which the standard Java runtime
            // always provides.
            return "";
        }
    }
}
