/*
 * Reads screen size, status bar height, device model, SDK level and ANDROID_ID from the platform,
 * and AppUtils and DensityUtils build their sizes on the values given here. Width and height come
 * from the Context's display metrics, which may leave out the system bars, while getDeviceSize
 * asks the display for its full real size.
 */
package com.ci123.babyweekend.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 设备屏幕的真实尺寸（含状态栏、导航栏），x为宽，y为高
     */
    public static Point getDeviceSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRealSize(size);
        }
        // Falls back to the display metrics when there is no WindowManager or the real size came
        // back as zero, so a 0x0 result needs the metrics to be zero as well.
        if (size.x == 0 || size.y == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no status_bar_height resource, and in
        // that case the method reports 0 px.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 系统SDK版本
     */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 设备信息：[0] 设备标识（ANDROID_ID），[1] 设备型号
     */
    @SuppressLint("HardwareIds")
    public static String[] getDeviceInfo(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so slot 0 is replaced with "" to keep it a String.
        if (deviceId == null) {
            deviceId = "";
        }
        return new String[]{deviceId, getDeviceModel()};
    }
}
