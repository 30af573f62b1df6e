/* Stand-in for ImmersiveHelper's ViewHelper (com.jerryjin.kit, not served by any registry): adds, clears
   and sets the decor view's system UI visibility flags. */
package com.jerryjin.kit;

import android.app.Activity;
import android.view.View;

public class ViewHelper {

    /** Sets the decor's flags to current plus each of options. */
    public static void addUiOptions(Activity activity, int current, int... options) {
        int flags = current;
        for (int option : options) {
            flags |= option;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void clearUiOption(Activity activity, int option) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~option);
    }

    /** Replaces the decor's flags with the given ones. */
    public static void setUiOptions(Activity activity, int... options) {
        int flags = 0;
        for (int option : options) {
            flags |= option;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
