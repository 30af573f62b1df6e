/*
 * Answers whether the app may currently show notifications, using the compat manager so the same
 * call works on every API level.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification permission checks for the "turn on notifications" prompt.
 */
public class NotificationPermissionUtils {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private NotificationPermissionUtils() {
    }

    /** Whether the user lets this app post notifications (false for a null activity). */
    public static boolean hasNotificationPermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
