/* Stand-in for NotchFit (com.wcl.notchfit, not served by any registry). The real library asks each
   vendor's API whether the screen has a notch; this host's screen has none, so the callback gets a
   NotchProperty with the notch disabled and height 0. TRANSLUCENT still lays the content under a
   transparent status bar, as the real library does. */
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        if (activity != null && type == NotchScreenType.TRANSLUCENT
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (callBack != null) {
            callBack.onNotchReady(new NotchProperty(false, 0));
        }
    }
}
