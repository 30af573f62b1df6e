/*
 * Handles a broadcast by starting the check-in through CheckInHelper's shared instance rather than
 * by starting a service. When the intent's is_sign extra is 0 or absent, it also posts a
 * high-priority, auto-cancelling check-in notification with id 1. Tapping it opens MyBoxActivity
 * on a sign-in address built with AppUtils.getCommonParams.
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
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

public class CheckInReceiverV3 extends BroadcastReceiver {

    private static final String TAG = "CheckInReceiverV3";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null){
            int isSign = intent.getIntExtra("is_sign", 0);
            Log.e(TAG, "received broadcast.");
            // The check-in is started on every non-null broadcast, whether or not the user has
            // signed in.
            CheckInHelper.getInstance().startCheckIn();
            if (isSign == 0){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent mIntent = new Intent(context, MyBoxActivity.class);
                mIntent.putExtra("url", "http://www.weekend-app.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(context));
                // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so
                // the tap uses the newly built URL.
                PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder;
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

                // On API 21 and up the large icon decoded from the resource overrides the one from
                // BitmapUtil.
                if (DeviceUtils.getAndroidSDKVersion() >= 21){
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                            .setSmallIcon(R.drawable.ic_launcher);
                    LogUtils.d("AndroidSDKVersion", "CheckInReceiver3>=21");
                } else {
                    LogUtils.d("AndroidSDKVersion", "CheckInReceiver3<21");
                    builder.setSmallIcon(R.drawable.ic_launcher);
                }
                if (manager != null){
                    // Posting under id 1 replaces any earlier check-in notification instead of
                    // stacking them.
                    manager.notify(1, builder.build());
                }
            }
        }
    }
}
