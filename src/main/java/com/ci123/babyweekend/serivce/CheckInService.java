/*
 * Deprecated foreground service that schedules a check-in reminder alarm. onCreate posts a blank
 * foreground notification and prepares a broadcast PendingIntent. It also turns the check_in
 * preference on once by default and reads a cached JSON file to set is_checked for the current
 * day. Each onStartCommand then arms one alarm for 11:05, if reminders are on and today is not
 * checked, and the alarm delivers the broadcast to CheckInReceiver. State passes through SPUtils
 * preferences and the static firstCheckPassed flag.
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

import androidx.core.app.NotificationCompat;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.receiver.CheckInReceiver;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc: 弃用
 */
@Deprecated
public class CheckInService extends Service {

    private boolean checkInSwitch;
    private JSONObject signData;
    /**
     * Set by firstCheck from the cached data and readable by other classes; it is left unchanged
     * when no entry for the current day is found.
     */
    public static boolean firstCheckPassed;
    public static final String FLAG_NEED_CHECK = "FLAG_NEED_CHECK";

    private static final String TAG_LOG = "CheckInService";
    /**
     * Limits each service instance to one scheduled alarm; it is never reset, so another alarm
     * needs a new service instance.
     */
    private boolean alarmLock;
    private PendingIntent checkInBroadcast;
    private Intent broadcast;
    private CheckInReceiver checkInReceiver;
    private Context context;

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
        broadcast = new Intent("com.ci123.babyweekend.check");
        // Request code 0 and this action identify the PendingIntent that the alarms fire.
        checkInBroadcast = PendingIntent.getBroadcast(this, 0, broadcast, 0);

        // From Android O the receiver is registered at runtime, since manifest receivers no longer
        // get most implicit broadcasts; it is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkInReceiver = new CheckInReceiver();
            IntentFilter intentFilter = new IntentFilter("com.ci123.babyweekend.check");
            registerReceiver(checkInReceiver, intentFilter);
        }

        // 如果用户库中是第一次执行，那么就默认打开签到通知，只执行一次
        if (!SPUtils.getBoolean(this, "default_check_notification_open_one_shot", false) && !checkInSwitch) {
            SPUtils.putBoolean(this, "check_in", true);
            checkInSwitch = true;
            SPUtils.putBoolean(this, "default_check_notification_open_one_shot", true);
        }

        // 首次检查，用本地数据
        LogUtils.e(TAG_LOG, "首次检查...");
        firstCheck();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtils.e(TAG_LOG, intent.getStringExtra("src")+"发起的检查");
        }
        startForeground();
        checkInSwitch = SPUtils.getBoolean(this, "check_in", false);
        if (checkInSwitch) {
            LogUtils.e(TAG_LOG, SPUtils.getBoolean(this, "is_checked", false) ? "签到成功，无需通知" : "签到失败，需要通知");
            if (!SPUtils.getBoolean(this, "is_checked", false)) {
                long intervalMillis = 24*3600*1000;

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // 定时触发(每天的11:05)
                Calendar calendar = Calendar.getInstance();
                // Keeps today's date and forces the time to 11:05:00, while milliseconds keep
                // their current value. If 11:05 has already passed, the trigger lies in the past
                // and AlarmManager fires it at once.
                calendar.set(Calendar.HOUR_OF_DAY, 11);
                calendar.set(Calendar.MINUTE, 5);
                calendar.set(Calendar.SECOND, 0);
                long startTime = calendar.getTimeInMillis();

                // The non-short-circuit & evaluates both operands, giving the same result as &&
                // here.
                if (alarmManager != null & !alarmLock) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, checkInBroadcast);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, checkInBroadcast);
                    } else {
                        // Only this pre-KitKat branch repeats, using intervalMillis of 86,400,000
                        // ms (one day); the exact alarms above fire once.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), intervalMillis, checkInBroadcast);
                    }
                    alarmLock = true;
                }

            }
        }
        // START_STICKY goes into the flags argument; the returned start mode comes from the base
        // Service.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void firstCheck() {
        signData = FileUtils.readJsonObjectData(context, "user_sign_date");
        LogUtils.e(TAG_LOG, "onCreate check.");
        LogUtils.e(TAG_LOG, "signData: " + signData);
        if (signData != null) {
            JSONObject dataObj = signData.optJSONObject("data");

            JSONObject data_sign = dataObj != null ? dataObj.optJSONObject("sign_data") : null;
            if (data_sign != null) {
                Log.e(TAG_LOG, "data_sign: " + data_sign.toString());
                JSONArray data = data_sign.optJSONArray("data");
                // 获取当前日期
                int curDay = data_sign.optInt("cur_day");
                Log.e(TAG_LOG, "cur_day: " + curDay);

                if (data != null) {
                    Log.e(TAG_LOG, "data: " + data.toString());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject singleDay = data.optJSONObject(i);
                        if (i == (curDay - 1)) {
                            if (singleDay.optInt("is_sign") == 1) {
                                firstCheckPassed = true;
                                SPUtils.putBoolean(context, "is_checked", true);
                                Log.e(TAG_LOG, "签到成功");
                            } else {
                                firstCheckPassed = false;
                                SPUtils.putBoolean(context, "is_checked", false);
                                Log.e(TAG_LOG, "签到失败");
                            }
                            break;
                        }
                    }
                }
            }

        } else {
            Log.e(TAG_LOG, "未获取到签到数据，请先获取网络数据");
        }
    }

    private void startForeground() {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID_CHECK_IN).build();
        } else {
            notification = new NotificationCompat.Builder(this).build();
        }
        // Notification id 110 is the same id CheckInServiceV2 uses.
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
        // Passing true removes the foreground notification along with the foreground state.
        stopForeground(true);
    }
}
