/*
 * Reads the default display's height once, when constructed, through the activity's window
 * manager.
 */
package com.ci123.babyweekend.timepickers;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the screen the activity is shown on, in px; the pickers size their text from the
 * height.
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored once, so a later rotation or resize is not reflected; a new ScreenInfo reads the
        // height again.
        this.height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
