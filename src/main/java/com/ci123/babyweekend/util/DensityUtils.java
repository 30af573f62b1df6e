/*
 * Converts between dp, sp and px using the display metrics of the given Context. It also sizes
 * inline reply images from the width and height written in their file names, so that they fit the
 * screen width less a 70 dp margin.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 尺寸单位换算工具类
 */
public class DensityUtils {
    /**
     * 图片文件名中的尺寸，如 xxx_600x400.jpg
     */
    private static final Pattern IMG_SIZE = Pattern.compile("(\\d+)[xX*](\\d+)");

    private DensityUtils() {
    }

    /**
     * dp转px（Kotlin 调用方传 Int 时用这个重载）
     */
    public static int dp2px(Context context, int dpVal) {
        // Widens to float and delegates, so both overloads round the same way.
        return dp2px(context, (float) dpVal);
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpVal) {
        // The cast truncates toward zero, so 1.5 dp at density 3 gives 4 px (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }

    /**
     * px转dp
     */
    public static int px2dp(Context context, float pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest dp: 100 px at density 3 is 33.3 and
        // gives 33, while 101 px is 33.7 and gives 34.
        return (int) (pxVal / scale + 0.5f);
    }

    /**
     * 按图片地址中带的宽高（如 _600x400）算出图片在回复内容区中的显示尺寸：
     * 宽度为屏幕宽度减去左右70dp，高度按原图比例缩放。
     * 地址中没有尺寸时返回 (0, 0)，由调用方按接口给的宽高处理。
     */
    public static Point getImgPoint(String url, Activity activity) {
        Point point = new Point(0, 0);
        if (url == null || activity == null) {
            return point;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return point;
        }
        Matcher matcher = IMG_SIZE.matcher(name);
        int w = 0, h = 0;
        // The loop keeps the last match, so "a_10x10_600x400.jpg" is sized as 600x400; a number
        // too long for int resets both sides to 0, but a later match can still set them.
        while (matcher.find()) {
            try {
                w = Integer.parseInt(matcher.group(1));
                h = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                w = 0;
                h = 0;
            }
        }
        if (w <= 0 || h <= 0) {
            return point;
        }
        int maxWidth = DeviceUtils.getScreenWidth(activity) - dp2px(activity, 70);
        point.x = maxWidth;
        // Uses long arithmetic so that h*maxWidth cannot overflow int. For example, 600x400 on a
        // 1080 px screen at density 3 gives maxWidth 1080-210=870 and y 400*870/600=580.
        point.y = (int) ((long) h * maxWidth / w);
        return point;
    }
}
