/*
 * Deprecated foreground service that asks the server whether the user has checked in and schedules
 * a reminder alarm if not. onCreate and every onStartCommand call checkSign, which subscribes
 * checkInObserver to checkInObservable. The observable makes an HTTP GET and emits the server's
 * is_sign value, which the observer handles on the main thread. When reminders are on and the
 * value is 0, one alarm for 11:05 broadcasts the check2 action to CheckInReceiverV2, carrying
 * is_sign as an extra.
 */
package com.ci123.babyweekend.serivce;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.async.RxObserverImpl;
import com.ci123.babyweekend.receiver.CheckInReceiverV2;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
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
 * @desc: 弃用
 */
@Deprecated
public class CheckInServiceV2 extends Service {

    private static final String TAG_LOG = "CheckInServiceV2";
    private Context context;
    private boolean checkInSwitch;
    /**
     * Limits each service instance to one scheduled alarm; it is never reset after being set.
     */
    private boolean alarmLock;
    private CheckInReceiverV2 checkInReceiver;

    private class NetworkResponseException extends Exception {
        private static final long serialVersionUID = -4423949974149402500L;

        NetworkResponseException(String s) {
            super(s);
        }
    }

    /**
     * Each subscription sends a new request, emits at most one item for it and never calls
     * onComplete.
     */
    private Observable<Integer> checkInObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
        @Override
        public void subscribe(final ObservableEmitter<Integer> e) {
            String baseUrl = "http://api.example/ios/weekend/message_num_v41.php";
            String url = baseUrl + "?" + AppUtils.getCommonParams(CheckInServiceV2.this);
            Log.e(TAG_LOG, "签到状态检查url: " + url);
            OkGo.get(url).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONObject res = Utils.strToObject(s);
                    if (res != null) {
                        // A ret other than 1 maps to Integer.MIN_VALUE, while an unparsable body
                        // becomes an error instead.
                        int ret = res.optInt("ret");
                        if (ret == 1) {
                            int isSign = res.optInt("is_sign");
                            Log.e(TAG_LOG, "Observable: " + (isSign == 1 ? "已签到" : "未签到"));
                            e.onNext(isSign);
                        } else {
                            e.onNext(Integer.MIN_VALUE);
                        }
                    } else {
                        e.onError(new NetworkResponseException("网络异常，暂时无法检查签到状态。"));
                    }
                }
            });
        }
    });
    private RxObserverImpl<Integer> checkInObserver = new RxObserverImpl<Integer>() {
        @Override
        public void onNext(Integer s) {
            // The preference is read again on every result, so turning reminders off takes effect
            // at the next check.
            checkInSwitch = SPUtils.getBoolean(context, "check_in", false);
            if (checkInSwitch) {
                Log.e(TAG_LOG, "Observer: " + (s == 1 ? "签到成功，无需通知" : "签到失败，需要通知"));
                // Only an explicit 0 schedules an alarm; 1 and Integer.MIN_VALUE fall through
                // without one.
                if (s == 0) {
                    long intervalMillis = 24 * 3600 * 1000;

                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // 定时触发(每天的11:05)
                    Calendar calendar = Calendar.getInstance();
                    // The trigger is today at 11:05:00 with the current milliseconds; if that time
                    // has passed, the past trigger makes AlarmManager fire at once.
                    calendar.set(Calendar.HOUR_OF_DAY, 11);
                    calendar.set(Calendar.MINUTE, 5);
                    calendar.set(Calendar.SECOND, 0);
                    long startTime = calendar.getTimeInMillis();

                    if (alarmManager != null & !alarmLock) {
                        Intent intent = new Intent("com.ci123.babyweekend.check2");
                        intent.putExtra("is_sign", s);
                        // Request code 0 with flags 0 returns any existing PendingIntent for this
                        // action unchanged, its extras included.
                        PendingIntent checkInBroadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, checkInBroadcast);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, checkInBroadcast);
                        } else {
                            // Only this pre-KitKat path repeats, every 86,400,000 ms (one day).
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), intervalMillis, checkInBroadcast);
                        }
                        alarmLock = true;
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // observeOn delivers this on the main thread, which Toast requires; the message is the
            // NetworkResponseException text.
            Toast.makeText(CheckInServiceV2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
        context = this;
        checkInSwitch = SPUtils.getBoolean(this, "check_in", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkInReceiver = new CheckInReceiverV2();
            IntentFilter intentFilter = new IntentFilter("com.ci123.babyweekend.check2");
            registerReceiver(checkInReceiver, intentFilter);
        }

        // 如果用户库中是第一次执行，那么就默认打开签到通知，只执行一次
        if (!SPUtils.getBoolean(this, "default_check_notification_open_one_shot", false) && !checkInSwitch) {
            SPUtils.putBoolean(this, "check_in", true);
            checkInSwitch = true;
            SPUtils.putBoolean(this, "default_check_notification_open_one_shot", true);
        }

        // 首次检查
        Log.e(TAG_LOG, "首次检查...");
        // On a first start both this call and onStartCommand run checkSign, so two requests go
        // out; alarmLock keeps a second 0 result from scheduling another alarm.
        checkSign();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.e(TAG_LOG, "onStartCommand");
            Log.e(TAG_LOG, intent.getStringExtra("src")+"发起的检查");
        }
        startForeground();
        checkSign();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void checkSign() {
        // subscribeOn(Schedulers.io()) starts the request off the main thread, and observeOn moves
        // the results back to the main thread.
        checkInObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkInObserver);
    }

    private void startForeground() {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID_CHECK_IN).build();
        } else {
            notification = new NotificationCompat.Builder(this).build();
        }
        // Uses notification id 110, the same id as CheckInService.
        startForeground(110, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkInReceiver != null) {
                unregisterReceiver(checkInReceiver);
            }
        }
        stopForeground(true);
    }
}
