/*
 * A deprecated receiver that reacts to any non-null broadcast. It starts CheckInService, as a
 * foreground service from Android O on, and tags the start with its own class name. When the
 * shared preference test_notification is set, it first posts a test notification. When is_checked
 * is not set, it posts a check-in notification that opens MyBoxActivity on a sign-in page address
 * built with AppUtils.getCommonParams. Both notifications use id 1, so the later one replaces the
 * earlier.
 */
package com.ci123.babyweekend.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ci123.babyweekend.BitmapUtil;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.serivce.CheckInService;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

@Deprecated
public class CheckInReceiver extends BroadcastReceiver {

    /**
     * 广播接收器的作用：启动服务
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent){
        if (intent != null){
            Intent service = new Intent(context, CheckInService.class);
            // The src extra tells the service which component started it.
            service.putExtra("src", CheckInReceiver.class.getCanonicalName());
            Log.e("Check", "received broadcast.");
            // A debugging switch kept in shared preferences. Its notification shares id 1 and is
            // replaced by the check-in one when both are posted.
            if (SPUtils.getBoolean(context, "test_notification", false)){
                Log.e("TAG_IN_TEST", "IN");
                testNotification(context);

            }

            // From API 26 a background start needs startForegroundService, and the platform then
            // requires the service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(service);
            }else {
                context.startService(service);
            }

            // A missing is_checked preference counts as not checked in, so the reminder is shown.
            if (!SPUtils.getBoolean(context, "is_checked", false)){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent mIntent = new Intent(context, MyBoxActivity.class);
                mIntent.putExtra("url", "http://www.weekend-app.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(context));
                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
                // this activity, so the tap carries the freshly built URL extra.
                PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder;
                // On O and later a notification needs a channel id, and the check-in channel is
                // used here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(context, MyApplication.NOTIFICATION_CHANNEL_ID_CHECK_IN);
                    Log.e("Check", "Android O at least.");
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_launcher)))
                        .setContentTitle("每日签到")
                        .setContentText("【签到有礼】一大波鱼丸和限量无敌优惠券送给你，买完竟能省一半~点击领取！❤")
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(mContentIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL);

                // On API 21 and up the large icon set above is replaced with one decoded directly
                // from the resource.
                if (DeviceUtils.getAndroidSDKVersion() >= 21){
                    LogUtils.d("AndroidSDKVersion", "CheckInReceiver>=21");
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                            .setSmallIcon(R.drawable.ic_launcher);
                } else {
                    LogUtils.d("AndroidSDKVersion", "CheckInReceiver<21");
                    builder.setSmallIcon(R.drawable.ic_launcher);
                }
                if (manager != null){
                    // Id 1 makes a repeated broadcast replace the shown notification rather than
                    // add another.
                    manager.notify(1, builder.build());
                }

            }
        }
    }

    /**
     * Posts the same check-in notification as onReceive, but the small icon is set only in the API
     * branch below, not at the start of the builder chain.
     */
    private void testNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, MyBoxActivity.class);
        mIntent.putExtra("url", "http://www.weekend-app.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(context));
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("Check", "Android O at least.");
            builder = new NotificationCompat.Builder(context, MyApplication.NOTIFICATION_CHANNEL_ID_CHECK_IN);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle("每日签到")
                .setContentText("【签到有礼】一大波鱼丸和限量无敌优惠券送给你，买完竟能省一半~点击领取！❤")
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(mContentIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        if (DeviceUtils.getAndroidSDKVersion() >= 21){
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_launcher);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        if (manager != null){
            manager.notify(1, builder.build());
        }
    }
}
