/*
 * Gathers app and device facts for other code. It reads the package version through PackageManager
 * and joins it with values kept in SPUtils to build query strings for API calls and share links.
 * It also gives clipboard access, URL decoding, H5 height values and a User-Agent suffix. Every
 * version-based method goes through getPackageInfo, so a missing package yields an empty name and
 * code 0 instead of an exception. All members are static and the class keeps no state of its own.
 */
package com.ci123.babyweekend.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用信息工具类：版本号、请求公共参数、剪贴板等
 */
public class AppUtils {
    /**
     * 接口中表示安卓客户端的 mobile 参数
     */
    private static final String MOBILE = "105";

    private AppUtils() {
    }

    /**
     * Looks up this app's own package with flags 0 and returns null only when the package is not
     * found; callers turn that null into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 版本名，如 "3.1.1"
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both a missing PackageInfo and a null versionName become "", so getIntVersionName and
        // the query strings never contain the text null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 去掉点号的版本名，如 "3.1.1" 得到 "311"，作为接口的 version 参数
     */
    public static String getIntVersionName(Context context) {
        // Removing every dot maps "3.1.1" to "311"; an empty version name gives an empty version
        // parameter.
        return getVersionName(context).replace(".", "");
    }

    /**
     * 版本号
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 接口请求公共参数：平台、版本、用户、城市、定位
     */
    public static String getCommonParams(Context context) {
        // Each stored value falls back to its default when absent, so a logged-out user sends
        // user_id=0 and qq_id=0, with crc_qq and mix_id left empty.
        return "mobile=" + MOBILE
                + "&version=" + getIntVersionName(context)
                + "&user_id=" + SPUtils.getString(context, "user_id", "0")
                + "&qq_id=" + SPUtils.getString(context, "qq_id", "0")
                + "&crc_qq=" + SPUtils.getString(context, "crc_qq", "")
                + "&mix_id=" + SPUtils.getString(context, "mix_id", "")
                + "&city_id=" + SPUtils.getString(context, "home_city_code", "0")
                + "&lat=" + SPUtils.getString(context, "cur_lat", "0")
                + "&lon=" + SPUtils.getString(context, "cur_lng", "0");
    }

    /**
     * 与 getCommonParams 相同的公共参数
     */
    public static String getCommonParamsXx(Context context) {
        return getCommonParams(context);
    }

    /**
     * 分享链接上带的公共参数：只带平台、版本、分享人和城市，不带登录凭证
     */
    public static String getShareCommonParams(Context context) {
        // Leaves out qq_id, crc_qq, mix_id and the lat/lon position that getCommonParams sends.
        return "mobile=" + MOBILE
                + "&version=" + getIntVersionName(context)
                + "&user_id=" + SPUtils.getString(context, "user_id", "0")
                + "&city_id=" + SPUtils.getString(context, "home_city_code", "0");
    }

    /**
     * URL解码（UTF-8），解码失败时原样返回
     */
    public static String getDecoderUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 剪贴板中的第一条文字，没有时返回空串
     */
    public static String getClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = cm.getPrimaryClip();
        // Guards against a null clip or a clip with no items before getItemAt(0) is called.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text that the
        // caller can use as a String.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /**
     * 写入剪贴板（传空串即清空）
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A null text is stored as "", which leaves an empty plain-text clip labelled text.
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        return DeviceUtils.getStatusHeight(context);
    }

    /**
     * 给H5页面的原生高度（dp）：状态栏、导航栏、底部标签栏、底部安全区
     */
    public static Map<String, String> getNaviHeight(Context context) {
        Map<String, String> map = new HashMap<>();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides the pixel height by density and truncates, e.g. 72 px at density 2.75 gives 26
        // dp; the other three heights are fixed numbers.
        map.put("BW-STATUS", String.valueOf((int) (DeviceUtils.getStatusHeight(context) / scale)));
        map.put("BW-NAVI", String.valueOf(44));
        map.put("BW-TABBAR", String.valueOf(55));
        map.put("BW-BOTTOM", String.valueOf(0));
        return map;
    }

    /**
     * User-Agent 中的客户端信息：版本名、系统版本和机型
     */
    public static String getAppUserAgent(Context context) {
        // Yields the form 3.1.1 (Android 10; MODEL); an empty version name makes the text start
        // with a space.
        return getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
