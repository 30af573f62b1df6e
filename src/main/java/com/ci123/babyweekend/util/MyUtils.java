/*
 * Grab bag of static helpers used across screens: screen sizes, Activity state, member flags kept
 * in SPUtils, date spans, string checks, distance text, Base64, URL parameters, permissions and
 * location services. The member flags read and write MyApplication.context through SPUtils, so
 * they must not be used before the application context exists. runOnUiThread depends on
 * MainHandlerGlobal.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ci123.babyweekend.application.MyApplication;

import org.json.JSONArray;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class MyUtils {
    /**
     * Both member keys share the single SPUtils file with all other saved values.
     */
    private static final String KEY_IS_VIP = "is_vip";
    private static final String KEY_IS_FUN = "is_fun";
    /**
     * 弹窗记录时间的格式，与调用方保存时一致
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private MyUtils() {
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Activity 为空、正在结束或已销毁时返回 true
     */
    public static boolean isDestroy(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older systems only isFinishing
        // is checked.
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * 底部导航栏高度（px），系统没有该尺寸时为0
     */
    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, e.g. on devices without
        // a soft navigation bar.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // Begin: 会员状态（保存在本地，登录和刷新用户信息时更新）

    public static void saveIsVip(int isVip) {
        SPUtils.putInt(MyApplication.context, KEY_IS_VIP, isVip);
    }

    /**
     * 1 表示会员
     */
    public static int getIsVip() {
        // Returns 0 when nothing has been saved yet.
        return SPUtils.getInt(MyApplication.context, KEY_IS_VIP, 0);
    }

    public static void saveIsFun(int isFun) {
        SPUtils.putInt(MyApplication.context, KEY_IS_FUN, isFun);
    }

    public static boolean isFun() {
        // Only a stored 1 counts. Any other value, including the default 0, means not a member.
        return SPUtils.getInt(MyApplication.context, KEY_IS_FUN, 0) == 1;
    }

    /**
     * 已是会员时隐藏"购买会员"入口，否则显示
     */
    public static void updateUserFunStatus(View buyFunVip) {
        if (buyFunVip == null) {
            return;
        }
        buyFunVip.setVisibility(isFun() ? View.GONE : View.VISIBLE);
    }

    // End: 会员状态

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and the catch turns that into false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same answer as checkApkExist under another name.
     */
    public static boolean isInstalled(Context context, String packageName) {
        return checkApkExist(context, packageName);
    }

    /**
     * 在主线程执行（当前已是主线程时直接执行）
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the UI thread the runnable runs at once, before this method returns. Elsewhere it is
        // queued and runs later.
        if (MainHandlerGlobal.isInUiThread()) {
            runnable.run();
        } else {
            MainHandlerGlobal.retrieve().post(runnable);
        }
    }

    public static boolean checkNonNull(Object object) {
        return object != null;
    }

    /**
     * 距上次记录的时间（yyyy-MM-dd HH:mm:ss）是否已过了一天
     */
    public static boolean compareDate(String date) {
        return compareDate(date, 1);
    }

    /**
     * 今天距记录的日期是否已过了至少 days 天（按日历日计算）；记录为空或无法解析时返回 true
     */
    public static boolean compareDate(String date, int days) {
        if (TextUtils.isEmpty(date)) {
            return true;
        }
        Date saved;
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe. The
            // default locale and time zone apply.
            saved = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        if (saved == null) {
            return true;
        }
        Calendar from = startOfDay(saved);
        Calendar today = startOfDay(new Date());
        // Both times are cut to midnight first, so only calendar days count. Example: saved at
        // 23:50 one day and checked at 00:10 the next gives 1 day, so compareDate(date, 1) is true
        // after 20 minutes.
        long diffDays = (today.getTimeInMillis() - from.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        // A saved time in the future gives a negative difference and returns false.
        return diffDays >= days;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 是否为整数（int 范围内）
     */
    public static boolean isInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Surrounding spaces are allowed (" 12 " passes). A value beyond int range such as
            // "2147483648" fails.
            Integer.parseInt(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是否含有数字
     */
    public static boolean hasNum(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, e.g. full-width ones.
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户位置 (lng1, lat1) 到目标位置的距离，如 "1.2km"，100公里以上取整；
     * 用户位置为 0,0 或目标坐标无效时返回空串
     */
    public static String computeDistance(double lng1, double lat1, String lng2, String lat2) {
        // A user position of exactly 0,0 is taken as "no fix yet".
        if (lng1 == 0 && lat1 == 0) {
            return "";
        }
        double targetLng, targetLat;
        try {
            targetLng = Double.parseDouble(lng2);
            targetLat = Double.parseDouble(lat2);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        if (targetLng == 0 && targetLat == 0) {
            return "";
        }
        // The result of Utils.GetDistance is treated as meters and turned into km.
        double km = Utils.GetDistance(lng1, lat1, targetLng, targetLat) / 1000.0;
        if (km >= 100.0) {
            // Example: 123.6 km gives "124km".
            return Math.round(km) + "km";
        }
        // "#.#" keeps at most one decimal with half-even rounding and the default locale's
        // separator, e.g. 1.25 gives "1.2km" and 0.04 gives "0km".
        return new DecimalFormat("#.#").format(km) + "km";
    }

    /**
     * Base64 解码，可带 "data:image/...;base64," 前缀；内容无效时返回 null
     */
    public static byte[] decodeBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String data = str;
        // Everything up to and including the first "base64," is dropped. Text without it is
        // decoded whole.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // An empty decode result is also reported as null, so callers only need one check.
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSONArray 转为字符串列表；为 null 时返回空列表
     */
    public static List<String> jsonToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * 链接中名为 name 的参数值，没有时返回空串
     */
    public static String getValueByName(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return "";
        }
        String query = url;
        // Without '?' the whole string is read as the query. Example: "p?id=5&t=x%20y#top" with
        // name "t" yields "x y".
        int q = url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A bare key such as "flag" in "a=1&flag" matches and yields "". The first match wins,
            // and keys are compared undecoded.
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(key)) {
                return eq >= 0 ? Uri.decode(pair.substring(eq + 1)) : "";
            }
        }
        return "";
    }

    /**
     * 权限是否全部已授予
     */
    public static boolean allPermissionsGranted(Context context, String[] permissions) {
        // An empty array grants trivially and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 系统定位服务（GPS或网络定位）是否打开
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either provider being enabled is enough.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
