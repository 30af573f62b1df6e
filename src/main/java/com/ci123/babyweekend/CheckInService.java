/*
 * Runs a foreground service that decides whether a daily check-in reminder must be scheduled. On
 * creation it reads the stored sign-in JSON through firstCheck and records in the "is_checked"
 * preference whether today's day is signed. Each later start command reads "check_in" and
 * "is_checked" and, if a reminder is due, sets one alarm that fires the
 * "com.ci123.babyweekend.check" broadcast. The alarmLock field and the registered CheckInReceiver
 * live only as long as this instance.
 */
package com.ci123.babyweekend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInService extends Service {
    public static final String FLAG_NEED_CHECK = "FLAG_NEED_CHECK";
    /**
     * Static so other classes can read the result of the last firstCheck without holding the
     * service; it changes only when today's entry is found.
     */
    public static boolean firstCheckPassed;
    private static final String TAG_LOG = CheckInService.class.getSimpleName();

    private JSONObject signData;
    private Context context;
    private boolean checkInSwitch;
    private PendingIntent checkInBroadcast;
    private Intent broadcast;
    private CheckInReceiver checkInReceiver;
    /**
     * Set once an alarm is scheduled, so repeated start commands on the same instance never stack
     * alarms; a new instance starts false.
     */
    private boolean alarmLock;

    public CheckInService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID_CHECK_IN);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // The service must enter the foreground with a notification; on Android O and later the
        // builder is bound to the check-in channel.
        startForeground(110, notificationBuilder.build());

        context = this;
        checkInSwitch = SPUtils.getBoolean(this, "check_in", false);
        broadcast = new Intent("com.ci123.babyweekend.check");

        // Request code 0 and flags 0 give the same PendingIntent for every call with this action,
        // so a later alarm replaces an earlier one.
        checkInBroadcast = PendingIntent.getBroadcast(this, 0, broadcast, 0);

        // On Android O and later manifest receivers get few implicit broadcasts, so the receiver
        // is registered here for the life of the service and released in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkInReceiver = new CheckInReceiver();
            registerReceiver(checkInReceiver, new IntentFilter("com.ci123.babyweekend.check"));
        }

        // Turn the check-in reminder on once by default
        if (!SPUtils.getBoolean(this, "default_check_notification_open_one_shot", false)) {
            // The one-shot flag is written only inside this branch, so while "check_in" is already
            // true the test repeats on every creation.
            if (!checkInSwitch) {
                SPUtils.putBoolean(this, "check_in", true);

                checkInSwitch = true;

                SPUtils.putBoolean(this, "default_check_notification_open_one_shot", true);
            }
        }

        Log.e(TAG_LOG, "首次检查...");

        // Runs before any onStartCommand, so the "is_checked" value read there is already
        // refreshed from the stored data.
        firstCheck();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent) {
            String src = intent.getStringExtra("src");
            Log.e(TAG_LOG, src + "发起的检查");
        }

        // Read again on each start because the user may have toggled the switch since onCreate.
        checkInSwitch = SPUtils.getBoolean(this, "check_in", false);

        if (checkInSwitch) {
            if (SPUtils.getBoolean(this, "is_checked", false)) {
                Log.e(TAG_LOG, "签到成功，无需通知");
            } else {
                Log.e(TAG_LOG, "签到失败，需要通知");

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // One day in milliseconds (24*60*60*1000 = 86,400,000), used only as the repeat
                // interval of the oldest-platform branch.
                long time = 1 * 24 * 60 * 60 * 1000;
                Calendar calendar = Calendar.getInstance();
                // Trigger time is 11:05:00 on today's date in the device time zone.
                calendar.set(Calendar.HOUR_OF_DAY, 11);
                calendar.set(Calendar.MINUTE, 5);
                calendar.set(Calendar.SECOND, 0);
                long triggerAt = calendar.getTimeInMillis();
                if (null != alarmManager & !alarmLock) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, checkInBroadcast);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, checkInBroadcast);
                    } else {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), time, checkInBroadcast);
                    }
                    alarmLock = true;
                }
            }
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Walks data -> sign_data -> data[] in the stored JSON; cur_day is 1-based, so only the entry
     * at index cur_day-1 is checked and its is_sign decides both firstCheckPassed and
     * "is_checked".
     */
    private void firstCheck() {
        signData = FileUtils.readJsonObjectData(context, "user_sign_date");
        Log.e(TAG_LOG, "onCreate check.");
        Log.e(TAG_LOG, "signData: " + signData);
        if (signData != null) {
            JSONObject jo = signData.optJSONObject("data");

            JSONObject data_sign = jo != null ? jo.optJSONObject("sign_data") : null;
            if (data_sign != null) {
                Log.e(TAG_LOG, "data_sign: " + data_sign.toString());

                JSONArray data = data_sign.optJSONArray("data");
                int cur_day = data_sign.optInt("cur_day");

                Log.e(TAG_LOG, "cur_day: " + cur_day);

                if (data != null) {
                    Log.e(TAG_LOG, "data: " + data.toString());

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject day = data.optJSONObject(i);

                        // With cur_day 3, index 2 is checked; a missing cur_day reads as 0, no
                        // index matches, and the stored flag keeps its old value.
                        if (i == cur_day - 1) {
                            if (day.optInt("is_sign") == 1) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null != checkInReceiver) {
                unregisterReceiver(checkInReceiver);
            }

        }

        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }
}
