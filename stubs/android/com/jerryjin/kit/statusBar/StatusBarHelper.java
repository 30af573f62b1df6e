/* Stand-in for ImmersiveHelper's StatusBarHelper (com.jerryjin.kit, not served by any registry):
   status bar height and light/dark status bar text on the platform's own API. */
package com.jerryjin.kit.statusBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

public class StatusBarHelper {

    private static final int DEFAULT_HEIGHT_DP = 24;

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = res.getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return (int) (DEFAULT_HEIGHT_DP * res.getDisplayMetrics().density + 0.5f);
    }

    /** dark = true gives dark text and icons on a light status bar. */
    public static void toggleStatusBarTextColor(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** MIUI's own window flag is gone since MIUI 9, which follows the platform flag. */
    public static void toggleStatusBarTextColorForMIUI(Activity activity, boolean dark) {
        toggleStatusBarTextColor(activity, dark);
    }
}
