/* Stand-in for the Alibaba Baichuan trade SDK 4.x (com.alibaba.baichuan, not served by any registry).
   Starting the SDK needs Alibaba's security component and services, which this host has not got:
   asyncInit reports onFailure on the main thread. */
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    /**
     * Ignores the application and never calls onSuccess, unlike the real SDK once it starts.
     */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "百川交易服务不可用");
            }
        });
    }
}
