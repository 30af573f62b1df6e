/*
 * Handles taps on push notifications through Umeng's notification-click activity. onMessage parses
 * the "body" extra as JSON and reads push_type, push_id and push_url from its "extra" object. It
 * then starts HomeActivity and hands off to dealWithJump, which opens the screen matching the type
 * and finishes this activity. SharedPreferences flags record that the launch came from a push and,
 * on Android 10 and later, whether the app's task was already running.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.OrderListActivity;
import com.ci123.babyweekend.PostDetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealWithUmengActivity extends UmengNotifyClickActivity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_with_umeng);
        activity = this;
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        LogUtils.d("DealWithUmengActivity","bodyData1-->"+body);
        LogUtils.d("DealWithUmengActivity","bodyData2-->"+intent.getExtras());
        try {
            JSONObject bodyData = new JSONObject(body);
            // A body without an "extra" object throws here. The catch only logs it, so no screen
            // opens and this activity is not finished.
            JSONObject extraData = bodyData.getJSONObject("extra");

            String pushType = extraData.optString("push_type");
            String pushId = extraData.optString("push_id");
            String pushUrl = extraData.optString("push_url");
            LogUtils.d("DealWithUmengActivity","pushType-->"+pushType);
            LogUtils.d("DealWithUmengActivity","pushId-->"+pushId);
            LogUtils.d("DealWithUmengActivity","pushUrl-->"+pushUrl);

            //首先启动HomeActivity
            Intent startAppintent = new Intent(DealWithUmengActivity.this, HomeActivity.class);
            // HomeActivity starts before the target screen, so the target lands on top of it and
            // back returns home.
            startActivity(startAppintent);
            dealWithJump(pushType,pushId,pushUrl);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    private void dealWithJump(String pushType, String pushId, String pushUrl) {
        // Only Android 10 and later write app_start; on older versions any earlier value is left
        // as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isAppStart(activity)) {
                //如果是运行时启动的
                SPUtils.putInt(activity, "app_start",1);
            }else{
                //如果是没运行启动的
                SPUtils.putInt(activity, "app_start",0);
            }
        }
        // Set for every push, including types that match no branch below.
        SPUtils.putInt(activity, "from_push",1);
        if ("4".equals(pushType)) { //文章
            Intent intentPost = new Intent(activity, PostDetailActivity.class);
            intentPost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentPost.putExtra("post_id", pushId);
            activity.startActivity(intentPost);
        } else if ("1".equals(pushType)) { //消息
            Intent intent = new Intent(activity, MessageCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_type", 1);
            activity.startActivity(intent);
        } else if ("3".equals(pushType)) { //外链
            String city_id = SPUtils.getString(this, "home_city_code", "0");
            final String userId = SPUtils.getString(this, "user_id", "0");
            final String qqId = SPUtils.getString(this, "qq_id", "0");
            String version = AppUtils.getIntVersionName(this);
            // For example, push_url "page.php" becomes "page.php?mobile=105&city_id=…&version=…",
            // and "page.php?a=1" gets "&mobile=105…" instead.
            if (pushUrl.contains("?")){
                pushUrl += "&mobile="+105+"&city_id="+city_id+"&user_id="+userId+"&qq_id="+qqId+"&version="+version;
            }else{
                pushUrl += "?mobile="+105+"&city_id="+city_id+"&user_id="+userId+"&qq_id="+qqId+"&version="+version;
            }
            Intent intent = new Intent(activity,MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", pushUrl);
            activity.startActivity(intent);
        }
        else if ("5".equals(pushType)) {
            Intent intentDetail = new Intent(activity, DetailActivity.class);
            intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentDetail.putExtra("act_type", "3");
            intentDetail.putExtra("act_id", pushId);
            intentDetail.putExtra("origin", 3);//3为推送跳转
            activity.startActivity(intentDetail);
        }
        else if ("6".equals(pushType)) { //待出游
            Intent intentOrder = new Intent(activity,  OrderListActivity.class);
            intentOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentOrder.putExtra("type", 2);
            intentOrder.putExtra("title", "待出行");
            activity.startActivity(intentOrder);
        }
        else if ("11".equals(pushType)) { //门店
            try {
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                // Store pushes need a numeric push_id. A non-numeric id is caught and skips the
                // screen, but finish below still runs.
                intent.putExtra("store_id", Integer.parseInt(pushId));
                intent.putExtra("origin", 3);
                MobclickAgent.onEvent(activity,"storeMark","1");
                activity.startActivity(intent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else if ("12".equals(pushType)) {
            Intent intent = new Intent(activity, TenantDetailActivity.class);
            Log.d("wherewhere", "DealWithOutsideActivity");
            // Unlike type 11, the tenant screen receives store_id as the raw string.
            intent.putExtra("store_id", pushId);
            intent.putExtra("origin", 3);//3为推送跳转
            MobclickAgent.onEvent(activity,"storeMark","2");
            activity.startActivity(intent);
        }
        else if ("100".equals(pushType)) { //主题
            MobclickAgent.onEvent(activity,"homeTheme","2");
            String userId = SPUtils.getString(activity, "user_id", "");
            String intVersionName = AppUtils.getIntVersionName(activity);
            String path = "http://www.family-outing.example/weekend/view/theme/theme.php?mobile=105&version="+intVersionName+"&user_id="+userId+"&theme_id="+pushId;
            Intent intent = new Intent(activity,MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url",path);
            activity.startActivity(intent);
        }
        else if ("101".equals(pushType)) { //蛋糕页
            MobclickAgent.onEvent(activity,"userCakeBook","3");
            String userId = SPUtils.getString(activity, "user_id", "");
            String intVersionName = AppUtils.getIntVersionName(activity);
            // The city falls back to "40000" when no home city is saved.
            String cakeUrl = "http://www.family-outing.example/weekend/view/theme/cake.php?user_id="+userId+"&version="+intVersionName+"&mobile=105&city_id="+SPUtils.getString(activity,"home_city_code","40000");
            Intent intent = new Intent(activity,MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url",cakeUrl);
            activity.startActivity(intent);
        }
        else if ("102".equals(pushType)) { //优惠券列表
            Intent intent = new Intent(activity,CouponActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // Reached for every type, so unknown types just leave HomeActivity showing.
        activity.finish();
    }

    /**
     * 判断APP是否重运行中启动的
     * @param context 上下文
     * @return true or false
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean isAppStart(Context context) {
        // Returns true if any of up to 10 running tasks has both a top and a base activity and
        // either one belongs to this package.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        String PACKAGE_NAME = "com.ci123.babyweekend";
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo info : list) {
            ComponentName topActivity = info.topActivity;
            ComponentName baseActivity = info.baseActivity;
            if (topActivity != null) {
                if (baseActivity != null) {
                    if (topActivity.getPackageName().equals(PACKAGE_NAME) || baseActivity.getPackageName().equals(PACKAGE_NAME)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
