/* Stand-in for ImmersiveHelper's NavigationBarHelper (com.jerryjin.kit, not served by any registry):
   whether the navigation bar takes room at the bottom of the screen, and its height. */
package com.jerryjin.kit.navigationBar;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;

public class NavigationBarHelper {

    public static boolean isNavBarShow(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                return insets.getSystemWindowInsetBottom() > 0;
            }
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    public static void isNavBarShow(Activity activity, OnNavigationBarStateChangeListener listener) {
        boolean shown = isNavBarShow(activity);
        if (listener != null) {
            listener.onNavigationBarStateChanged(shown, shown ? getNavigationBarHeight(activity) : 0);
        }
    }

    private static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
