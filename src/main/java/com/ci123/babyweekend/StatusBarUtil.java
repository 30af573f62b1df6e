/*
 * On API 19 and above, makes the status and navigation bars translucent and tints the status bar
 * with the primary color or white. It then marks the first content child to fit system windows so
 * the layout is not drawn under the bars. The context must be a FragmentActivity or the casts
 * throw.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtil {
    public static void setStatusBarLayoutStyle(Context context, boolean isDefaultColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            ((FragmentActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ((FragmentActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager((FragmentActivity) context);
            tintManager.setStatusBarTintEnabled(true);
            if (isDefaultColor) {
               tintManager.setStatusBarTintResource(R.color.colorPrimary);
            } else {
                tintManager.setStatusBarTintResource(android.R.color.white);
            }
            // The first child of android.R.id.content is the view set by setContentView, so it is
            // null if this runs before that call.
            View mChildView = ((ViewGroup) ((FragmentActivity) context).getWindow().findViewById(android.R.id.content)).getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
        }
    }
}
