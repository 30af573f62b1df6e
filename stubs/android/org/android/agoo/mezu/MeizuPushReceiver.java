/* Stand-in for Umeng's Meizu push channel receiver (org.android.agoo.mezu, not served by any
   registry). Meizu's push service never sends anything on this host: the receiver ignores what it
   gets. */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
