package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import cn.jzvd.JZVideoPlayer;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zzhoujay.richtext.RichText;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one activity's details and routes a purchase to login, the ticket list, order submit or
 * payment, depending on login state and ticket count.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {


    private String act_id = "";
    private String store_id = "";
    private Activity activity;
    private JSONObject orderInfos;
    JSONArray tickets;
    private JSONArray coupons;

    public static int sharestatus = 0;
    public static List<Integer> clickData = new ArrayList<>();

    /**
     * The URL ends with "user_id=" so the user id is appended directly before the other
     * parameters.
     */
    private String url = "https://www.app-host.example/ios/weekend/act_info_v49.php?mobile=105&user_id=";

    JSONObject dat;
    private JSONObject detailData;

    private int origin = 1;
    private TextView bt_float_buy;
    private boolean checkTraveler;
    private String orderFrom;
    private LinearLayout llTicketComplain;

    private String phoneImei = "";

    int isInitVipAct = 0, vip_first = 0;
    private JSONObject payInfo;
    private int btnDirect = 1;
    private int collectClickNum = 0;

    private JSONArray storeInfo;
    private Thread timeThread;

    boolean isZero = false;

    List<LinearLayout> questionDetailArray = new ArrayList<>();

    private void purchase() {
        // btnDirect 1 means an order still has to be built; any other value pays directly with
        // payInfo.
        if (btnDirect == 1) {//需要登录
            String mobileState = SPUtils.getString(activity, "mobile_state", "0");
            // A missing or "0" mobile_state means no bound phone, so login runs first and its
            // result (1001) triggers a reload.
            if ("0".equals(mobileState) || "".equals(mobileState)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("need_phone", 1);
                intent.putExtra("third_show", 1);
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_none);
            } else {
                buildOrder();
            }
        } else {//否则走支付流程
            Intent intent = new Intent(activity, OrderPayActivity.class);
            intent.putExtra("order_id", payInfo.optString("pay_id"));
            intent.putExtra("order_price", payInfo.optString("price"));
            intent.putExtra("order_title", payInfo.optString("name"));
            intent.putExtra("order_ticket", payInfo.optString("ticket_name"));
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
        }
    }

    private void buildOrder() {
        if (orderInfos == null) {
            ToastUtils.showToast(activity, "数据异常");
            return;
        }

        dat = detailData.optJSONObject("data");
        // The server's min_version is compared as an integer, so getIntVersionName must return a
        // plain integer string or parseInt throws.
        if (dat != null && dat.optInt("min_version") > Integer.parseInt(AppUtils.getIntVersionName(activity))) {
            MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
            dialog.setMyDialogClickListener((view, dialog12) -> {
                if (view.getId() == R.id.dialog_ok) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.app-host.example/weekend/cashier/down/babyweekend.php");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            dialog.show();
            return;
        }

        tickets = orderInfos.optJSONArray("ticket");
        // A single ticket goes straight to order submit unless isZero forces the list screen.
        if (tickets != null && tickets.length() == 1 && !isZero) {
            skipToSubmit();
        } else {
            Intent intent = new Intent(activity, TicketListActivity.class);


            LogUtils.e("TCK", "" + orderInfos.toString());
            // Payload size in whole KB by integer division, so 21503 bytes gives 20 and stays in
            // the Intent, while 21504 bytes gives 21 and goes to a file.
            int size = orderInfos.toString().getBytes().length / 1024;
            if (size > 20) {//大于20kb
                JSONObject tempObj = orderInfos;
                intent.putExtra("useExt", true);
                // Large JSON is written to a per-activity file and the receiver is told by
                // "useExt" to read it there instead of from the Intent extras.
                JSONObject readJsonObject = FileUtils.readJsonObjectData(activity, "bigObj_act_id_tl_" + act_id);
                // Writes only when the stored copy is missing or its text differs, so an unchanged
                // payload is not rewritten.
                if (readJsonObject == null || !readJsonObject.toString().equals(tempObj.toString())) {
                    FileUtils.saveJSONObjectData(activity, "bigObj_act_id_tl_" + act_id, tempObj);
                }
            } else {
                intent.putExtra("useExt", false);
                intent.putExtra("ticket_list", orderInfos.toString());
            }


            intent.putExtra("tickets", tickets.toString());
            intent.putExtra("is_vip_ticket", isInitVipAct);
            intent.putExtra("cur_type", 0);
            intent.putExtra("act_id", act_id);
            if (dat != null) {
                intent.putExtra("act_type", dat.optInt("act_type"));
            }
            intent.putExtra("activityfrom", 1);//活动详情跳转

            intent.putExtra("origin", origin);
            intent.putExtra("need_store", dat.optInt("need_store"));

            intent.putExtra("stores", storeInfo.toString());

            intent.putExtra("is_zero", isZero);
            // isZero is passed once and then cleared, so the next purchase can take the
            // single-ticket shortcut again.
            isZero = false;

            intent.putExtra("key_check_traveler", checkTraveler);

            intent.putExtra("order_from", orderFrom);

            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these screens returning result 1 means order or login state changed, so the
        // detail is reloaded.
        if ((requestCode == 1001 || requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == 1) {
            loadData();
            // After a payment the user leaves this screen as well.
            if (data != null && data.getBooleanExtra("payReturn", false)) {//支付后返回
                //返回
                onBackPressed();
            }
        } else if (resultCode == 5) {
            String mobile_type = DeviceUtils.getDeviceModel();
            String user_id = SPUtils.getString(activity, "user_id", "0");
            String version = AppUtils.getIntVersionName(activity);
            String cityCode = SPUtils.getString(activity, "home_city_code", "");
            String lat = SPUtils.getString(activity, "cur_lat", "0");
            String lng = SPUtils.getString(activity, "cur_lng", "0");
            final String temp_url = url + user_id + "&mobile_udid=" + phoneImei
                    + "&mobile_type=" + mobile_type
                    + "&version=" + version
                    + "&act_id=" + act_id
                    + "&store_id=" + store_id
                    + "&city_id=" + cityCode
                    + "&lat=" + lat
                    + "&lon=" + lng
                    + "&mix_id=" + SPUtils.getString(activity, "mix_id", "")
                    + "&origin=" + getIntent().getIntExtra("origin", 1);
            LogUtils.i("cwt", "活动详情url:" + temp_url);
            HttpUtils.getInstance(activity).doAsyncGet(temp_url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200 && response != null && "1".equals(response.optString("ret"))) {
                        detailData = response;
                        JSONObject datas = response.optJSONObject("data");
                        if (datas != null) {
                            JSONObject replyObj = datas.optJSONObject("reply");
                            if (replyObj != null)
                                refreshComments(replyObj);
                        }
                    }
                }
            });
        }
        LogUtils.d("DetailActivity", requestCode + "");
        // sharestatus is static and set outside this method; resetting it stops a later result
        // with code 87 from reporting the same share twice.
        if (requestCode == 87 && sharestatus == 1) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            detailStatistics();
            sharestatus = 0;
        }

        // Result 309 replays the buy button, resuming the purchase that was interrupted.
        if (requestCode == 309 && resultCode == 309) {
            bt_float_buy.performClick();
        }
        if (requestCode == 313) {
            loadData();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void skipToSubmit() {
        Intent intent = new Intent(activity, OrderSubmitActivityV253.class);
        intent.putExtra("act_id", act_id);
        intent.putExtra("is_pay", orderInfos.optInt("pay"));
        intent.putExtra("show_people", orderInfos.optInt("show_people"));
        intent.putExtra("show_remark", orderInfos.optInt("show_remark"));
        intent.putExtra("title", orderInfos.optString("title"));
        // Index 0 is the only ticket, because this screen is opened only when the array holds
        // exactly one.
        intent.putExtra("time", tickets.optJSONObject(0).optString("message"));
        intent.putExtra("recharge_rule", orderInfos.optString("recharge_rule"));
        intent.putExtra("recharge_data", orderInfos.optJSONObject("recharge_data").toString());

        int size = tickets.toString().getBytes().length / 1024;
        if (size > 20) {//大于20kb
            intent.putExtra("useExt", true);
            // This key lacks the "_tl_" part used for the ticket-list object, so the two payloads
            // for one act_id never overwrite each other.
            JSONArray readJsonArray = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + act_id);
            if (readJsonArray == null || !readJsonArray.toString().equals(tickets.toString())) {
                FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, tickets);
            }
        } else {
            intent.putExtra("useExt", false);
            intent.putExtra("ticket", tickets.toString());
        }

        intent.putExtra("recvname", orderInfos.optString("recvname"));
        intent.putExtra("mobile", orderInfos.optString("mobile"));
        intent.putExtra("identity", orderInfos.optString("identity"));
        intent.putExtra("traveler", orderInfos.optInt("traveler"));
        intent.putExtra("money", orderInfos.optString("money"));
        intent.putExtra("money_show", orderInfos.optString("show_money"));

        intent.putExtra("id_card", orderInfos.optInt("id_card"));
        intent.putExtra("coupon_num", orderInfos.optInt("coupon_num"));
        intent.putExtra("show_coupon", (orderInfos.optInt("show_coupon") == 1));

        intent.putExtra("need_recvname", orderInfos.optInt("need_recvname"));
        intent.putExtra("need_store", dat.optInt("need_store"));

        LogUtils.d("活动详情跳转", dat.optInt("need_store") + "");

        intent.putExtra("stores", storeInfo.toString());
        if (dat != null) {
            intent.putExtra("act_type", dat.optInt("act_type"));
        }
        intent.putExtra("key_check_traveler", checkTraveler);
        intent.putExtra("origin", origin);
        intent.putExtra("order_from", orderFrom);
        intent.putExtra("vip_first", vip_first);
        intent.putExtra("is_vip_ticket", tickets.optJSONObject(0).optInt("is_vip_ticket"));//票类是否是vip爆款

        intent.putExtra("limit_num", tickets.optJSONObject(0).optInt("limit_num"));//每人限制多少张
        intent.putExtra("service", tickets.optJSONObject(0).optJSONArray("service").toString());

        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.right_slide_in,
                R.anim.right_slide_none);
    }

    /**
     * doSyncGet blocks, so the share report runs on its own thread and its response is ignored.
     */
    private void detailStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = "https://www.app-host.example/ios/weekend/user_share_stat.php?mobile=105" +
                        "&version=" + AppUtils.getIntVersionName(activity) +
                        "&user_id=" + SPUtils.getString(activity, "user_id", "0") +
                        "&city_id=" + SPUtils.getString(activity, "home_city_code", "0") +
                        "&act_id=" + act_id +
                        "&store_id=" + store_id;
                HttpUtils.getInstance(activity).doSyncGet(url);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, so every visible period is timed.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing collapses every expanded question detail; currentPos -1 means none is open.
        for (int i = 0; i < questionDetailArray.size(); i++) {
            questionDetailArray.get(i).setVisibility(View.INVISIBLE);
            currentPos = -1;
        }

        // Video playback is released on pause so it does not keep running in the background.
        JZVideoPlayer.releaseAllVideos();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private int currentPos = -1;

    @Override
    public void onBackPressed() {
        // When the video player consumes back, nothing else happens.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        // Launches from the splash-screen ad report result 1111 with "fromJD"; the result is set
        // even when back only closes the complaint panel.
        if (orderFrom.equals("闪屏页广告")) {
            Intent intent = new Intent();
            intent.putExtra("fromJD", true);
            setResult(1111, intent);
        }
        // A visible complaint panel is faded out over 100 ms and the screen stays open.
        if (llTicketComplain.getVisibility() == View.VISIBLE) {
            final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llTicketComplain.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alpha.setDuration(100);
            // Any pending animation is cleared first so the fade starts from full opacity.
            llTicketComplain.setAnimation(null);
            llTicketComplain.startAnimation(alpha);
        } else {
            CommonUtils.pushBackHome(activity);
            // Collect toggles flip state each click, so an odd count (for example 3) means a net
            // change the caller must hear about, and an even count means none.
            if (collectClickNum % 2 == 1) {
                Intent intent = new Intent();
                intent.putExtra("collect_change", 1);
                setResult(1, intent);
            }
            finish();
            overridePendingTransition(R.anim.right_slide_none,
                    R.anim.right_slide_out);
        }
    }

    @Override
    protected void onDestroy() {
        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
            timeThread = null;
        }
        // clickData is static and shared by every instance, so destroying any one of them empties
        // it for all.
        clickData.clear();
        // Releases the rich-text cache tied to this activity.
        RichText.clear(activity);
        super.onDestroy();
    }

    private void goToUserInfo(JSONArray users, int pos) {
        Intent intent = new Intent(activity, MyBoxActivity.class);
        // pos must index an object in users, otherwise optJSONObject returns null and the call
        // throws.
        intent.putExtra("url", "https://www.app-host.example/weekend/view/guide/user.php?uid=" + users.optJSONObject(pos).optString("user_id"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }


    /**
     * 加载优惠券
     */
    private void loadCoupons(JSONObject actObj) {
        // A null actObj leaves the previous coupons untouched; an object without "coupons" sets
        // the field to null.
        if (actObj != null) {//可能为空
            JSONArray coupons = actObj.optJSONArray("coupons");
            LogUtils.d("couponsArr", String.valueOf(coupons));
            this.coupons = coupons;
        }
    }

}
