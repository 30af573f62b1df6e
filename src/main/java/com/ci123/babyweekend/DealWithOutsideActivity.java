/*
 * An entry activity for links that arrive from outside the app. On create and on each new intent,
 * it forwards the incoming URI to HomeActivity for a result. When that returns, it reopens
 * HomeActivity if a user id is stored, then closes itself. dealWithJump holds a separate routing
 * table from jump_type codes to target screens. It stores app_start and from_push flags in shared
 * preferences before routing and finishes the activity afterwards.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ci123.babyweekend.application.AppActionHelper;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 处理外部跳转数据逻辑
 */
public class DealWithOutsideActivity extends Activity {
    /**
     * The same object as this, set in onCreate before processJump runs; dealWithJump and
     * onActivityResult use it as their Context.
     */
    private Activity activity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_with_outside);
        activity = this;
        processJump();
    }

    private void dealWithJump(String jump_type, String jump_id, String jump_url) {

        // The running-task check only runs on Q and above; on older versions app_start keeps
        // whatever value was stored before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isAppStart(activity)) {
                //app 已经启动
                SPUtils.putInt(activity, "app_start", 1);
            } else {
                SPUtils.putInt(activity, "app_start", 0);
            }
        }
        // from_push is set to 1 on every call, whatever the jump type.
        SPUtils.putInt(activity, "from_push", 1);

        Intent intent;

        Uri uri = getIntent().getData();

        // Falls back to generic URI handling when jump_type is empty, or when both the id and the
        // url are empty; for example, type "4" with neither goes here. With no URI it returns
        // without finishing.
        if (TextUtils.isEmpty(jump_type) || (!TextUtils.isEmpty(jump_type)
                && TextUtils.isEmpty(jump_id) && TextUtils.isEmpty(jump_url))) {
            if (uri != null) {
                AppActionHelper.globalProcess(this, uri.toString());
                activity.finish();
            }
            return;
        }

        if ("4".equals(jump_type)) {

            intent = new Intent(activity, PostDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("post_id", jump_id);
            activity.startActivity(intent);

        } else if ("1".equals(jump_type)) {

            intent = new Intent(activity, MessageCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_type", 1);
            activity.startActivity(intent);

        } else if ("3".equals(jump_type)) {

            // Each stored value defaults to "0" when absent.
            String city_code = SPUtils.getString(this, "home_city_code", "0");
            String user_id = SPUtils.getString(this, "user_id", "0");
            String qq_id = SPUtils.getString(this, "qq_id", "0");
            String version = AppUtils.getIntVersionName(this);
            // The query joiner is chosen by whether a query string already exists. For example,
            // "a.php" becomes "a.php?mobile=105&city_id=…" and "a.php?x=1" becomes
            // "a.php?x=1&mobile=105&…".
            if (jump_url.contains("?")) {

                jump_url += "&mobile=105&city_id=" + city_code + "&user_id=" + user_id + "&qq_id=" + qq_id + "&version=" + version;

            } else {
                jump_url += "?mobile=105&city_id=" + city_code + "&user_id=" + user_id + "&qq_id=" + qq_id + "&version=" + version;
            }

            intent = new Intent(activity, MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", jump_url);
            activity.startActivity(intent);

        } else if ("5".equals(jump_type)) {

            intent = new Intent(activity, DetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("act_type", "3");
            intent.putExtra("act_id", jump_id);
            intent.putExtra("origin", 3);
            activity.startActivity(intent);

        } else if ("6".equals(jump_type)) {

            intent = new Intent(activity, OrderListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", 2);
            intent.putExtra("title", "待出行");
            activity.startActivity(intent);

        } else if ("11".equals(jump_type)) {

            intent = new Intent(activity, StoreDetailActivity.class);
            // jump_id is parsed to an int here, and non-numeric text throws NumberFormatException;
            // type "12" below passes it on as a String instead.
            intent.putExtra("store_id", Integer.parseInt(jump_id));
            intent.putExtra("origin", 3);
            MobclickAgent.onEvent(activity, "storeMark", "1");
            activity.startActivity(intent);

        } else if ("12".equals(jump_type)) {
            intent = new Intent(activity, TenantDetailActivity.class);
            Log.d("wherewhere", "DealWithOutsideActivity");
            intent.putExtra("store_id", jump_id);
            intent.putExtra("origin", 3);
            MobclickAgent.onEvent(activity, "storeMark", "2");
            activity.startActivity(intent);
        } else if ("100".equals(jump_type)) {

            MobclickAgent.onEvent(activity, "homeTheme", "2");

            String user_id = SPUtils.getString(activity, "user_id", "");
            String version = AppUtils.getIntVersionName(activity);
            String url = "http://www.site.example/weekend/view/theme/theme.php?mobile=105&version=" + version + "&user_id=" + user_id + "&theme_id=" + jump_id;
            intent = new Intent(activity, MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } else if ("101".equals(jump_type)) {


            MobclickAgent.onEvent(activity, "userCakeBook", "3");
            String user_id = SPUtils.getString(activity, "user_id", "");
            String version = AppUtils.getIntVersionName(activity);
            String city_code = SPUtils.getString(activity, "home_city_code", "40000");
            String url = "http://www.site.example/weekend/view/theme/cake.php?user_id=" + user_id + "&version=" + version + "&mobile=105&city_id=" + city_code;
            intent = new Intent(activity, MyBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            activity.startActivity(intent);

        } else if ("102".equals(jump_type)) {
            intent = new Intent(activity, CouponActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // Unknown jump types get the same generic URI handling as the fallback, but here the
            // activity finishes even when there is no URI.
            if (uri != null) {
                AppActionHelper.globalProcess(this, uri.toString());
            }
        }
        // Every routed branch ends by closing this activity after starting its target.
        activity.finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean isAppStart(Context context) {
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (m == null) {
            return false;
        }
        // Looks at up to 10 tasks. A task counts when either its top or its base activity belongs
        // to the package com.ci123.babyweekend; tasks missing either component are skipped.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = m.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            ComponentName cn = runningTaskInfo.topActivity;
            ComponentName botCn = runningTaskInfo.baseActivity;
            if (cn == null || botCn == null) {
                continue;
            }

            if (cn.getPackageName().equals("com.ci123.babyweekend") || botCn.getPackageName().equals("com.ci123.babyweekend")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes processJump read the new link's data rather than the
        // one from creation.
        setIntent(intent);
        processJump();
    }

    private void processJump() {
        LogUtils.d("dealWithJump", "DealWithOutsideActivity");
        Uri uri = getIntent().getData();
        LogUtils.d("dealWithJump", String.valueOf(uri));
        // The URI is forwarded unchanged and may be null; request code 1 is not checked when the
        // result comes back.
        Intent intent = new Intent(DealWithOutsideActivity.this, HomeActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("dealWithJump", "onActivityResult");
        String user_id = SPUtils.getString(activity, "user_id", "");
        // HomeActivity is restarted only for a stored user_id that is neither empty nor "0". This
        // activity finishes in both cases, so it does not stay in the back stack.
        if (!TextUtils.isEmpty(user_id) && !"0".equals(user_id)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
