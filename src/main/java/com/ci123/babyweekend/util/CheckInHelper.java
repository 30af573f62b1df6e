/*
 * Keeps one shared helper that checks whether today's check-in is done and, if it isn't and
 * reminders are on, schedules a broadcast alarm for 11:05. startCheckIn registers
 * CheckInReceiverV3 for the reminder action and turns reminders on once on first use. It then
 * subscribes the observer to the observable. The observable fetches status on an IO thread; the
 * observer, on the main thread, re-reads the switch and schedules the alarm. onDestroy unregisters
 * the receiver.
 */
package com.ci123.babyweekend.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.async.RxObserverImpl;
import com.ci123.babyweekend.receiver.CheckInReceiverV3;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * describe: 签到操作类
 * 核心机制：首次启动时默认打开签到提醒开关，每次启动检查签到状态，未签到则设置提醒。
 */
public class CheckInHelper {

    private static final String TAG = "CheckInHelper";
    private boolean checkInSwitch;
    /**
     * Set to true only after an alarm is scheduled and never cleared here, so a process's
     * singleton schedules at most one alarm.
     */
    private boolean alarmLock;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CheckInHelper checkInHelper;
    private CheckInReceiverV3 checkInReceiver;

    private CheckInHelper() {
        checkInReceiver = new CheckInReceiverV3();
    }

    public static CheckInHelper getInstance() {
        if (checkInHelper == null) {
            synchronized (CheckInHelper.class) {
                if (checkInHelper == null) {
                    checkInHelper = new CheckInHelper();
                }
            }
        }
        return checkInHelper;
    }

    /**
     * Built once; each subscribe in checkSign sends a fresh request.
     */
    private Observable<Integer> checkInObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
        @Override
        public void subscribe(final ObservableEmitter<Integer> rxEmitter) throws Exception {
            String url = "http://www.weekend-app.example/ios/weekend/message_num_v41.php?" +
                    AppUtils.getCommonParams(MyApplication.context);
            LogUtils.e(TAG,"签到状态检查url: " + url);
            OkGo.get(url)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            JSONObject json = Utils.strToObject(s);
                            // A body that Utils.strToObject can't parse goes to onError, which
                            // shows the message as a toast.
                            if (json != null) {
                                // Only ret 1 passes is_sign on (1 means signed, 0 means not); any
                                // other ret emits Integer.MIN_VALUE, which fails the observer's
                                // is_sign == 0 test, so no alarm is set.
                                if (json.optInt("ret") == 1) {
                                    int is_sign = json.optInt("is_sign");
                                    Log.e(TAG, "Observable: " + (is_sign == 1 ? "已签到" : "未签到"));
                                    rxEmitter.onNext(is_sign);
                                } else rxEmitter.onNext(Integer.MIN_VALUE);
                            } else rxEmitter.onError(new NetworkResponseException("网络异常，暂时无法检查签到状态。"));
                        }
                    });
        }
    });

    private RxObserverImpl<Integer> checkInObserver = new RxObserverImpl<Integer>() {

        @Override
        public void onNext(Integer is_sign) {
            // Re-read here so a switch change made after startCheckIn still takes effect.
            checkInSwitch = SPUtils.getBoolean(MyApplication.context, "check_in", false);
            if (checkInSwitch) {
                Log.e(TAG, "Observer: " + (is_sign == 1 ? "签到成功，无需通知" : "签到失败，需要通知"));
                if (is_sign == 0) {
                    AlarmManager alarmManager = (AlarmManager) MyApplication.context.getSystemService(Context.ALARM_SERVICE);
                    // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; used only by the pre-KitKat
                    // repeating branch.
                    long repeatInterval = 24 * 60 * 60 * 1000;
                    //发送提醒的时间
                    Calendar calendar = Calendar.getInstance();
                    // Only the time of day is changed, so the trigger is 11:05:00 today;
                    // AlarmManager treats a time already past as due and delivers it promptly.
                    calendar.set(Calendar.HOUR_OF_DAY, 11);
                    calendar.set(Calendar.MINUTE, 5);
                    calendar.set(Calendar.SECOND, 0);
                    long timeInMillis = calendar.getTimeInMillis();
                    if (alarmManager != null & !alarmLock) {
                        // The action must match the IntentFilter registered in startCheckIn so
                        // CheckInReceiverV3 receives it.
                        Intent outReceiverIntent = new Intent("com.ci123.babyweekend.check3");
                        outReceiverIntent.putExtra("is_sign", is_sign);
                        PendingIntent outPendingIntent = PendingIntent.getBroadcast(MyApplication.context, 0, outReceiverIntent, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            // 4.4- 精准的进行每天的定时任务（有可能系统自身进行时间修正）
                            // 4.4+ 精准的进行非重复的定时任务（有可能系统自身进行时间修正）
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, outPendingIntent);
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, outPendingIntent);

                        else
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), repeatInterval, outPendingIntent);
                        alarmLock = true;
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            MainHandlerGlobal.retrieve().toast(e.getMessage());
        }
    };

    private void checkSign() {
        // The request runs on the IO scheduler and the observer on the Android main thread, where
        // the alarm and toast code run.
        checkInObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkInObserver);
    }

    public void startCheckIn() {
        checkInSwitch = SPUtils.getBoolean(MyApplication.context, "check_in", false);
        // Registered before the check so the receiver is in place when the alarm fires; each call
        // registers it again.
        MyApplication.context.registerReceiver(checkInReceiver, new IntentFilter("com.ci123.babyweekend.check3"));
        // The one-shot flag turns reminders on only on the first run with the switch off; after
        // that, a user who turns the switch off keeps it off.
        if (!SPUtils.getBoolean(MyApplication.context, "default_check_notification_open_one_shot", false) && !checkInSwitch) {
            SPUtils.putBoolean(MyApplication.context, "check_in", true);
            checkInSwitch = true;
            SPUtils.putBoolean(MyApplication.context, "default_check_notification_open_one_shot", true);
        }
        Log.e(TAG, "开始检查...");
        checkSign();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver isn't registered, for
     * example with no prior startCheckIn or a second call; this is caught and logged.
     */
    public void onDestroy() {
        try {
            MyApplication.context.unregisterReceiver(checkInReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException e -> " + e.getMessage());
        }
    }

    private class NetworkResponseException extends Exception {

        private static final long serialVersionUID = -4423949974149402500L;

        NetworkResponseException(String detailMessage) {
            super(detailMessage);
        }
    }
}
