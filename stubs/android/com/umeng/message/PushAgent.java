/* Stand-in for the Umeng push SDK (com.umeng.message; the served AAR needs native libraries that
   cannot load on the JVM). Push is a device service this host has not got: the device never
   registers (empty registration id, register reports onFailure), enable/disable only switch a flag
   and report onSuccess; callbacks come on the main thread. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private volatile boolean enabled = true;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "push service unavailable");
            }
        });
    }

    /**
     * Does nothing here; in the Umeng SDK it records the app's start for push statistics.
     */
    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        succeed(callback);
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        succeed(callback);
    }

    private void succeed(final IUmengCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** The device never registered, so it has no id. */
    public String getRegistrationId() {
        return "";
    }

    /**
     * Ignored here; in the Umeng SDK it caps how many of the app's push notifications stay shown
     * at once.
     */
    public void setDisplayNotificationNumber(int number) {
    }
}
