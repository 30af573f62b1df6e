/*
 * Singleton Handler on the main Looper, used to run work and show Toasts on the UI thread from any
 * thread. initialize keeps the application context and creates the instance. retrieve also creates
 * it on first use when initialize never ran, because the main Looper does not depend on that call.
 * toast prefers the stored context and falls back to MyApplication.context.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ci123.babyweekend.application.MyApplication;

/**
 * 全局主线程Handler（单例），可在任意线程中提交任务或弹出Toast
 */
public class MainHandlerGlobal extends Handler {
    /**
     * volatile lets the double-checked locking in retrieve hand other threads a fully built
     * instance.
     */
    private static volatile MainHandlerGlobal instance;
    private static Context appContext;

    private MainHandlerGlobal() {
        super(Looper.getMainLooper());
    }

    /**
     * 在Application中调用，保存全局Context用于Toast
     */
    public static void initialize(Context context) {
        if (context != null) {
            // The application context is kept rather than the argument itself, so this static
            // field holds no Activity.
            appContext = context.getApplicationContext();
        }
        retrieve();
    }

    public static MainHandlerGlobal retrieve() {
        if (instance == null) {
            synchronized (MainHandlerGlobal.class) {
                if (instance == null) {
                    instance = new MainHandlerGlobal();
                }
            }
        }
        return instance;
    }

    public static boolean isInUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public void toast(final String msg, final int duration) {
        final Context context = appContext != null ? appContext : MyApplication.context;
        if (context == null) {
            LogUtils.e("MainHandlerGlobal", "toast before initialize: " + msg);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        // On the UI thread the Toast shows at once. Elsewhere it is posted, because Toast.makeText
        // needs a thread with a Looper.
        if (isInUiThread()) {
            show.run();
        } else {
            post(show);
        }
    }
}
