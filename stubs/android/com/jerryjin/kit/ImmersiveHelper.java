/* Stand-in for ImmersiveHelper (com.jerryjin.kit, JerryJin's 1.x static API; not served by any registry).
   It sets up the status bar (a colour, or a transparent bar with the content laid out under it), reports
   the notch through NotchFit's callback (this host has no notch: disabled, height 0) and then reports the
   status bar height and the navigation bar's state through OnOptimizeCallback. */
package com.jerryjin.kit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.navigationBar.OnNavigationBarStateChangeListener;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class ImmersiveHelper {

    /** The colour value the callers pass when they want no colour but a transparent bar. */
    private static final int NO_COLOR = -1;

    public static boolean hasNotch(Activity activity) {
        return false;
    }

    /** Colours the status bar (or, for -1, makes it transparent with the content under it). */
    public static void optimize(Activity activity, OnNotchCallBack notchCallBack, int statusBarColor,
                                OnOptimizeCallback callback) {
        if (statusBarColor == NO_COLOR) {
            setTranslucent(activity);
        } else {
            setStatusBarColor(activity, statusBarColor);
        }
        report(activity, notchCallBack, callback);
    }

    /** optimizeStatusBar: lay the content under a transparent status bar. */
    public static void optimize(Activity activity, OnNotchCallBack notchCallBack, boolean optimizeStatusBar,
                                OnOptimizeCallback callback) {
        optimize(activity, hasNotch(activity), notchCallBack, optimizeStatusBar, callback);
    }

    /** As above, with the notch state the caller already found out. */
    public static void optimize(Activity activity, boolean hasNotch, OnNotchCallBack notchCallBack,
                                boolean optimizeStatusBar, OnOptimizeCallback callback) {
        if (optimizeStatusBar) {
            setTranslucent(activity);
        }
        // The notch state the caller cached can only be "none" on this host.
        report(activity, notchCallBack, callback);
    }

    private static void report(Activity activity, OnNotchCallBack notchCallBack,
                               final OnOptimizeCallback callback) {
        if (notchCallBack != null) {
            notchCallBack.onNotchReady(new NotchProperty(false, 0));
        }
        if (callback != null) {
            final int statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);
            NavigationBarHelper.isNavBarShow(activity, new OnNavigationBarStateChangeListener() {
                @Override
                public void onNavigationBarStateChanged(boolean isShow, int navBarHeight) {
                    callback.onOptimized(statusBarHeight, isShow, navBarHeight);
                }
            });
        }
    }

    private static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
