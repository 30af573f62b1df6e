/*
 * Lazily created singleton that wraps the phone-number auth SDK helper. initialize stores the
 * context, then init builds the helper, a TokenResult and a LoginRunnable, and registers the
 * router on EventBus. startLogin requests pre-acceleration when it has not yet succeeded, then
 * opens the normal login page through LoginHelper. EventBus events close the SDK login page after
 * a phone login and, in debug mode, toast the initialization event. initialize must run before
 * initializeLogin or setOnGetTokenCallback, because both dereference fields that only init
 * assigns.
 */
package com.ci123.babyweekend.login.core;

import android.app.Activity;
import android.content.Context;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.login.event.LoginByPhoneEvent;
import com.ci123.babyweekend.login.event.LoginInitializingEvent;
import com.ci123.babyweekend.login.interfaces.LoginInitializingListener;
import com.ci123.babyweekend.login.interfaces.OnGetTokenCallback;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 使用单例模式完成 登录入口的，支持 V253(包括)版本的统一跳入登录的入口
 */
public final class LoginRouterSinceV253 {
    /**
     * Captured once by checkEnvAvailable in init and not refreshed afterwards.
     */
    private boolean isEnvAvailable;

    private PhoneNumberAuthHelper mAuthHelper;
    private TokenResult mTokenResult = new TokenResult();

    /**
     * Held weakly so the singleton does not keep the given context alive; init falls back to
     * MyApplication.context once it has been cleared.
     */
    private WeakReference<Context> contextWeakReference;

    // 是否已经加速
    private boolean isPreAccelerated;

    /**
     * 默认的最大等待时间
     */
    public static final int DEFAULT_MAX_WAIT_TIME = 3 * 1000;
    /**
     * 获取token的最大等待时间
     */
    private int maxWaitTime = DEFAULT_MAX_WAIT_TIME;

    /**
     * Package-private so LoginHelper.setCallbackState can reach it; it stays null until init runs.
     */
    LoginRunnable loginRunnable;

    static final String TAG = "LoginRouterSinceV253";

    private final static String KEY = "YOUR_AUTH_SDK_KEY";

    /**
     * Each call replaces the context and runs init again, building a new helper and LoginRunnable,
     * while the EventBus registration is guarded so that it happens only once.
     */
    public static void initialize(Context context) {
        getRouter().contextWeakReference = new WeakReference<>(context);
        getRouter().init();
    }

    private LoginRouterSinceV253() {}

    /**
     * volatile lets the double-checked locking in getRouter publish a fully built instance.
     */
    private static volatile LoginRouterSinceV253 instance;

    public static LoginRouterSinceV253 getRouter() {
        if (instance == null) {
            synchronized (LoginRouterSinceV253.class) {
                if (instance == null) {
                    instance = new LoginRouterSinceV253();
                }
            }
        }
        return instance;
    }

    public void initializeLogin(int timeout, final LoginInitializingListener listener) {
        LogUtils.e(TAG, "Accelerating LoginPage.");
        // "唤起授权页"，提高拉起授权页的速度
        mAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                isPreAccelerated = true;
                LogUtils.e(TAG, "Accelerated.");
                if (listener != null) {
                    listener.onSuccess(s);
                }
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                isPreAccelerated = false;
                LogUtils.e(TAG, "Failed to accelerate.");
                if (listener != null) {
                    listener.onFailed(s, s1);
                }
            }
        });
    }

    private void init() {
        LogUtils.d("initv253", "initv253");
        Context context = contextWeakReference.get();
        if (context == null) {
            context = MyApplication.context;
        }
        // mTokenResult is given to the helper here and again through setAuthListener, and is then
        // handed loginRunnable as its result listener.
        mAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResult);
        mAuthHelper.setAuthSDKInfo(KEY);
        // Checks if the environment is available
        isEnvAvailable = mAuthHelper.checkEnvAvailable();
        mAuthHelper.setAuthListener(mTokenResult);
        // Reads maxWaitTime at this moment, so setMaxWaitTime affects only a later init.
        loginRunnable = new LoginRunnable(mAuthHelper, maxWaitTime);
        mTokenResult.setTokenResultListener(loginRunnable);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns the singleton for chaining; the new value is used only when init next builds a
     * LoginRunnable.
     */
    public LoginRouterSinceV253 setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
        return instance;
    }

    /**
     * Throws NullPointerException if initialize has not run, since loginRunnable is still null.
     */
    public LoginRouterSinceV253 setOnGetTokenCallback(OnGetTokenCallback callback) {
        loginRunnable.onGetTokenCallback = callback;
        return instance;
    }

    public void startLogin(Activity activity) {
        startLogin(activity, -1);
    }

    /**
     * The one-argument overload passes -1. Acceleration is requested with a 1000 ms timeout and no
     * listener, and the page opens without waiting for the result.
     */
    public void startLogin(Activity activity, int requestCode) {
        if (!isPreAccelerated) {
            initializeLogin(1000, null);
        }
        LoginHelper.goToNormalLoginPage(activity, requestCode);
    }

    /**
     * Does nothing before init, while mAuthHelper is still null.
     */
    public void quitLogin() {
        if (mAuthHelper == null) {
            return;
        }
        mAuthHelper.hideLoginLoading();
        mAuthHelper.quitLoginPage();
    }

    public boolean isEnvAvailable() {
        return isEnvAvailable;
    }

    public boolean isPreAccelerated() {
        return isPreAccelerated;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginByPhoneSuccessfully(LoginByPhoneEvent event) {
        MyApplication.finishLoginActivity = true;
        MyApplication.loginActivityResultCode = 1;

        if (mAuthHelper != null) {
            mAuthHelper.hideLoginLoading();
            mAuthHelper.quitLoginPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void preAcceleratedSuccessfully(LoginInitializingEvent event) {
        // Re-reads the debug flag from MMKV on every event, defaulting to false, and overwrites
        // ConstantsUtils.DEBUG before deciding whether to toast.
        ConstantsUtils.DEBUG = MMKV.defaultMMKV().decodeBool("key_debug", false);
        if (ConstantsUtils.DEBUG) {
            MainHandlerGlobal.retrieve().toast(event.toString());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }
}
