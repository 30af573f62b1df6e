/*
 * Sets up process-wide state when the app starts: it publishes the application context in a static
 * field, starts OkGo and Umeng push only once the privacy-policy counter in SPUtils is above 0,
 * and prepares MMKV, a tab sound, a notification channel, the image loader and the one-tap login
 * router. A lifecycle callback counts started and stopped activities to track whether the app is
 * in the background, and on return to the foreground runs pasteboard and notification checks from
 * AppActionHelper. A pending pasteboard clear, persisted in MMKV under "key_clear_pasteboard", is
 * tried at start and again when the app goes to the background.
 */
package com.ci123.babyweekend.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SoundPoolHelper;
import com.ci123.babyweekend.SplashActivity;
import com.ci123.babyweekend.adam.PushHelper;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mmkv.MMKV;

public class MyApplication extends Application {

    private final static String TAG = "BabyWeekend";
    public static final String NOTIFICATION_CHANNEL_ID_CHECK_IN = "channel_check_in",
            NOTIFICATION_CHANNEL_ID_UMENG_PUSH = "channel_umeng_push",
            NOTIFICATION_CHANNEL_NAME_CHECK_IN = "每日签到",
            NOTIFICATION_CHANNEL_NAME_UMENG_PUSH ="UMENG_PUSH";
    public static final String soundName = "tabBarSoundEffect";

    /**
     * Set first in onCreate; other classes read it statically, e.g. GlobalPopActivity's default
     * image height, so it is null before onCreate runs.
     */
    public static Context context;
    public static int OFFSET;
    public static int notchHeight;
    public static boolean HAS_NOTCH;
    public static boolean appInBackground;
    /**
     * True while a pasteboard clear is still owed; checked in onActivityStopped when the app
     * reaches the background.
     */
    public static boolean scheduleClearPasteboard;
    public static boolean isAliBCTradeSDKInitialized;
    public static String aliBCTradeSDKInitializedFailureMsg;
    public static boolean checkVersionLock;
    public static int aliBCTradeSDKInitializedFailureCode;
    public static String currentCityName;
    public static boolean isNavBarShow;
    private MMKV mmkv;
    /**
     * Set when LoginAuthActivity pauses after the privacy policy has been accepted.
     */
    public static boolean finishLoginActivity;
    public static int loginActivityResultCode;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        PushHelper.init(this);
        // initUmeng does nothing until the privacy-policy counter is non-zero, so a first launch
        // skips both OkGo and Umeng setup.
        initUmeng(this);
        MainHandlerGlobal.initialize(this);
        // MMKV.initialize must precede defaultMMKV, which the pasteboard check below reads.
        MMKV.initialize(this);
        mmkv = MMKV.defaultMMKV();
        // A clear left pending by a previous run is retried now; if setting the clipboard throws
        // IllegalStateException, the flag stays set in MMKV and scheduleClearPasteboard becomes
        // true so the background hook tries again.
        if (mmkv.decodeBool("key_clear_pasteboard", false)) {
            try {
                AppUtils.setClipboard(this, "");
                scheduleClearPasteboard = false;
                mmkv.encode("key_clear_pasteboard", false);
            } catch (IllegalStateException e) {
                scheduleClearPasteboard = true;
                e.printStackTrace();
            }
        } else {
            scheduleClearPasteboard = false;
        }
        // Loads the tab sound effect from the raw resource under soundName.
        helper = SoundPoolHelper.with(this).load(soundName, getResources().openRawResourceFd(R.raw.ui_main_4));
        createNotificationChannel(NOTIFICATION_CHANNEL_ID_CHECK_IN, NOTIFICATION_CHANNEL_NAME_CHECK_IN);


        // wechat_bind is rewritten on every start from whether bind_type is non-empty.
        if (!TextUtils.isEmpty(SPUtils.getString(this, "bind_type", ""))) {
            SPUtils.putBoolean(this, "wechat_bind", true);
        } else {
            SPUtils.putBoolean(this, "wechat_bind", false);
        }
        int int_privacyPolicyOpenedTimes;//隐私政策是否已经第一次同意
        int_privacyPolicyOpenedTimes = SPUtils.getInt(this, "key_privacy_policy_open_times", 0);
        // The login router starts only after the privacy policy has been opened at least once.
        if (int_privacyPolicyOpenedTimes > 0) {
            LogUtils.d("一键登录", "我执行到了-->11>" + SPUtils.getInt(this, "key_privacy_policy_open_times", 0));
            LoginRouterSinceV253.initialize(this);
        }

        //imageload

        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
        // activeActivityCount goes up on each start and down on each stop, so it reaches 0 only
        // when every started activity has stopped, e.g. A starts (1), B starts (2), A stops (1), B
        // stops (0) and the app counts as backgrounded.
        registerActivityLifecycleCallbacks(new LifecycleCallbacks() {

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activeActivityCount++;
                // Runs only on the first start after the app went to the background;
                // isInBackground starts false, so the initial launch skips it.
                if (isInBackground) {
                    checkVersionLock = false;
                    final String activityName = activity.getClass().getSimpleName();
                    if (!activityName.equals(SplashActivity.class.getSimpleName())) {
                        // Posting to the decor view defers the pasteboard and notification checks
                        // to the view's message queue, and the splash screen is excluded from
                        // them.
                        activity.getWindow().getDecorView().post(() -> {
                            AppActionHelper.processPasteBoard(activity);
                            AppActionHelper.showNotificationIfNecessary(activity, activityName);
                        });
                    }
                    isInBackground = false;
                }

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                super.onActivityPaused(activity);
                // Only LoginAuthActivity counts, and only after the privacy-policy counter is
                // above 0.
                if (SPUtils.getInt(activity, "key_privacy_policy_open_times", 0) > 0 && (activity.getClass() == LoginAuthActivity.class||activity.getClass() == LoginAuthActivity.class)) {
                    finishLoginActivity = true;
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activeActivityCount--;
                isInBackground = (activeActivityCount == 0);
                appInBackground = isInBackground;
                // 进入后台且需要清空剪贴板时
                if (isInBackground && scheduleClearPasteboard) {
                    // On success only the MMKV flag is cleared; scheduleClearPasteboard stays
                    // true, so the clipboard is cleared again on each later trip to the
                    // background. On failure the flag is written back as true so the next start
                    // retries.
                    try {
                        AppUtils.setClipboard(context, "");
                        Log.e(TAG, "clear pasteboard successfully.");
                        mmkv.encode("key_clear_pasteboard", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "clear pasteboard failed. -> " + e.getMessage() + " Rescheduling...");
                        mmkv.encode("key_clear_pasteboard", true);
                    }
                }
            }

        });
    }

    private int privacyPolicyOpenedTimes;
    public MyApplication getApplication(){
        return this;
    }
    /**
     * Skips all setup while "key_privacy_policy_open_times" is 0; otherwise sets up OkGo and then
     * Umeng push through a new PushHelper.
     */
    public void initUmeng(Context context) {
        if (SPUtils.getInt(MyApplication.this, "key_privacy_policy_open_times", 0) != 0) {
            initOkgo();
            pushHelper = new PushHelper();
            pushHelper.initUmeng();
        }
    }
    PushHelper pushHelper;

    /**
     * Every OkGo request gets a User-Agent of "babyweekend " plus AppUtils.getAppUserAgent, and
     * cookies persist through PersistentCookieStore; OkGo.init runs before the instance is
     * configured, and configuration failures are only printed.
     */
    public void initOkgo() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "babyweekend " + AppUtils.getAppUserAgent(this));

        OkGo.init(this);
        try {
            OkGo.getInstance()
                    .setCookieStore(new PersistentCookieStore())
                    .addCommonHeaders(headers);        //全局公共头

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建通知channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName) {
        // Channels exist only on API 26 and later, so older devices skip this entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // Set whether the current channel bypasses Do Not Disturb
            channel.setBypassDnd(true);
            channel.enableVibration(false);
            // To set whether the light is turned on, you can tell the user that there is a new notification based on the light on the mobile phone.
            channel.enableLights(true);

            // Set the color of the light when the light is turned on
            channel.setLightColor(Color.parseColor("#66AC3BFF"));

            // VISIBILITY_SECRET hides these notifications on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            // Set whether the channel shows a badge when there is a new notification
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Without a NotificationManager the channel is silently not registered.
            if (notificationManager == null) {
                return;
            }
            // Register the channel
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * True while no activity is started; shared between the start and stop callbacks and mirrored
     * into appInBackground.
     */
    private boolean isInBackground;

    private int activeActivityCount;

    private SoundPoolHelper helper;

}
