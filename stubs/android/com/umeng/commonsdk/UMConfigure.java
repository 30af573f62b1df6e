/* Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which starts analytics and push.
   Both are stand-ins here, so there is nothing to start: a no-op. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
