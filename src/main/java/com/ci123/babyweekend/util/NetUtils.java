/*
 * Reads the active network from ConnectivityManager and reduces it to connected, Wi-Fi, or a
 * three-way NetWorkState. All three callers go through getActiveNetworkInfo, so a null context, a
 * missing service or no active network all end up as "not connected" or NONE.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtils {

    public enum NetWorkState {
        WIFI, MOBILE, NONE
    }

    /**
     * The constructor is public because getConnectState is an instance method.
     */
    public NetUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // The application context is used for the system service, so no Activity is held by the
        // manager.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是否为WIFI
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接状态：无网络、WIFI 或移动网络
     */
    public NetWorkState getConnectState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetWorkState.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkState.WIFI;
        }
        // Any connected type other than Wi-Fi counts as MOBILE, including Ethernet or Bluetooth.
        return NetWorkState.MOBILE;
    }
}
