/*
 * Keeps one application context, set early, and later uses it to start analytics and push, and
 * separately the trade SDK, on demand. init should run before the other calls; otherwise they fall
 * back to MyApplication.context. If that is missing too, initUmeng does nothing and initTaoBao
 * records a failure. The trade SDK's outcome is not returned but written to MyApplication's static
 * fields, so callers read those fields.
 */
package com.ci123.babyweekend.adam;

import android.app.Application;
import android.content.Context;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Starts the SDKs that may only run after the user accepted the privacy policy.
 * {@link #init(Context)} runs in Application.onCreate and only keeps the application context;
 * {@link #initUmeng()} (after consent) starts Umeng and registers for push;
 * {@link #initTaoBao()} (after the user agreed in the fish-ball shop) starts the Alibaba trade SDK.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    /**
     * Holds the application context rather than the given one, so this static reference does not
     * keep an activity alive.
     */
    private static Context appContext;

    public PushHelper() {
    }

    /**
     * A null context leaves any earlier value in place. When getApplicationContext returns null,
     * the passed context itself is stored.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Prefers the context from init, then MyApplication.context, and returns null if neither is
     * set.
     */
    private static Context context() {
        return appContext != null ? appContext : MyApplication.context;
    }

    /** Umeng analytics + push; the app key and push secret come from the manifest meta-data. */
    public void initUmeng() {
        Context context = context();
        if (context == null) {
            return;
        }
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Registration is asynchronous, and its outcome is only logged here. The device token is
        // not stored anywhere.
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.d(TAG, "push registered, device token: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e(TAG, "push registration failed: " + code + " " + message);
            }
        });
    }

    /**
     * Starts the Alibaba trade SDK once; the result lands in MyApplication's
     * isAliBCTradeSDKInitialized / aliBCTradeSDKInitializedFailure* fields, which the trade
     * helpers check before opening a Taobao page.
     */
    public static void initTaoBao() {
        // Returns at once after a success. After a failure the flag stays false, so a later call
        // tries again.
        if (MyApplication.isAliBCTradeSDKInitialized) {
            return;
        }
        Context context = context();
        // asyncInit needs an Application. A plain Context, or null, is recorded as a failure
        // instead of being cast.
        if (!(context instanceof Application)) {
            MyApplication.aliBCTradeSDKInitializedFailureMsg = "no application context";
            return;
        }
        AlibcTradeSDK.asyncInit((Application) context, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // On success, any failure code and message left by an earlier attempt are cleared.
                MyApplication.isAliBCTradeSDKInitialized = true;
                MyApplication.aliBCTradeSDKInitializedFailureCode = 0;
                MyApplication.aliBCTradeSDKInitializedFailureMsg = null;
                LogUtils.d(TAG, "AliBCTradeSDK initialized.");
            }

            @Override
            public void onFailure(int code, String msg) {
                MyApplication.isAliBCTradeSDKInitialized = false;
                MyApplication.aliBCTradeSDKInitializedFailureCode = code;
                MyApplication.aliBCTradeSDKInitializedFailureMsg = msg;
                LogUtils.e(TAG, "AliBCTradeSDK failed: " + code + " " + msg);
            }
        });
    }
}
