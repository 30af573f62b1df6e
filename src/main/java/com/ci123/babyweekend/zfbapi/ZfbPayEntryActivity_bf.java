/*
 * Runs an Alipay payment from order data in the launching intent, then asks the server to confirm
 * it. onCreate reads the pay string, pay id and order id, and runs PayTask on a background thread,
 * which sends the raw result to the main-thread handler as message 3. For a success or pending
 * status, the handler calls checkPay, which posts on its own thread and reports back as message 1
 * (a server reply) or message 101 (no reply). Message 1 opens MyBoxActivity with the order result
 * page, and when that screen returns code 100 this one finishes with result 1. Separately, the
 * window callbacks move the top bar below a notch and lift the bottom box above the navigation
 * bar.
 */
package com.ci123.babyweekend.zfbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PayResultShareActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付宝支付回调界面
 */
public class ZfbPayEntryActivity_bf extends BaseActivity implements View.OnClickListener{

    /**
     * Lets anonymous callbacks and background threads reach this activity as a Context; onCreate
     * assigns it before the pay thread starts, so PayTask always gets a non-null value.
     */
    private  Activity activity=null;

    private RelativeLayout top;
    private View tipsDivider;
    private FrameLayout bottomBox;

    private TextView tvName;
    private TextView tvTicket;
    private TextView tvTitle;
    private TextView tvRes;
    private TextView tvUseName;
    private TextView tvUserPhone;
    private TextView tvUserAddress;
    private TextView tvTips;
    private TextView tvHadUseTip;
    private View tvUseQuan;
    private LinearLayout llRes;
    private LinearLayout llList;
    private RelativeLayout rlShowAddress;
    private ImageView ivBack;
    private ImageView ivRes;
    private ImageView ivQRCode;
    private TextView tvQRCommend;
    private ImageView redBtn;

    /**
     * The bottom box's params, captured once in onCreate. onWindowFocusChanged edits and reapplies
     * them, so the cast in onCreate requires the box to sit inside a LinearLayout.
     */
    private LinearLayout.LayoutParams bottomParams;

    /**
     * Set by the optimize callback in onAttachedToWindow; stays 0 until that callback runs, so an
     * earlier focus change would apply a zero margin.
     */
    private int navBarHeight;

    /**
     * Passed to setResult on back press; nothing here assigns it again, so a back press always
     * returns 0.
     */
    private int resCode=0;
    private int checkNum=0;
    /**
     * The result string from the parsed pay response, kept so message 100 can rerun checkPay with
     * the same data.
     */
    private String   resultInfo;

    private static final String url="http://www.family-trips.example/ios/weekend/view/order_result2.php?order_id=";
    private String  payId;
    private String  orderId;
    /**
     * Filled only when message 2 arrives; the red button click reads it.
     */
    private JSONObject redbag= null;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The notch callback sets the top bar's top margin to the notch height plus 20, so a 30 px
        // notch gives a 50 px margin. The cast means the top bar must also sit in a LinearLayout.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
                         @Override
                         public void onNotchReady(NotchProperty notchProperty) {
                             if (notchProperty.isNotchEnable()) {
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)top.getLayoutParams();
                                 lp.topMargin = notchProperty.getNotchHeight() + 20;
                                 top.setLayoutParams(lp);
                             }
                         }
                     }, ConstantsUtils.APP_TOOL_BAR_COLOR,
                new OnOptimizeCallback() {
                    @Override
                    public void onOptimized(int notchHeight, boolean notchEnable, int navigationBarHeight) {
                        // Stored for onWindowFocusChanged, which runs later and applies it as the
                        // bottom margin.
                        navBarHeight = navigationBarHeight;
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The bottom box is lifted only when a navigation bar is showing and the device has a
        // notch; otherwise the layout's own margin stays. This runs on every focus change and
        // reapplies the same value each time.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        activity=this;

        top = findViewById(R.id.wx_pay_top);
        bottomBox = findViewById(R.id.bottom_box);
        // Kept as a field so later margin changes update the same params object instead of looking
        // it up again.
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        tvTitle= findViewById(R.id.tv_title);
        tvRes=  findViewById(R.id.tv_res);
        tvName= findViewById(R.id.tv_act_name);
        tvTicket= findViewById(R.id.tv_ticket_name);
        ivRes=  findViewById(R.id.iv_res);
        llRes=  findViewById(R.id.ll_res);
        llList=  findViewById(R.id.ll_quan_list);
        ivBack=  findViewById(R.id.back);
        ivQRCode=  findViewById(R.id.iv_qr_code);
        tvQRCommend=  findViewById(R.id.tv_qr_commend);
        redBtn=  findViewById(R.id.red_btn);
        rlShowAddress= findViewById(R.id.rl_show_address);
        tvUseName= findViewById(R.id.tv_use_name);
        tvUserPhone= findViewById(R.id.tv_user_phone);
        tvUserAddress= findViewById(R.id.tv_user_address);
        tvTips= findViewById(R.id.tv_tips);
        tvHadUseTip=   findViewById(R.id.tv_had_use_tip);
        tipsDivider= findViewById(R.id.tips_divider);
        tvUseQuan=  findViewById(R.id.tv_use_quan);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZfbPayEntryActivity_bf.this.onBackPressed();
            }
        });
        // Red button clicks go to this activity's onClick, which switches on the view id.
        redBtn.setOnClickListener(this);


        tvTitle.setText("支付宝支付");
        tvRes.setText("进入支付宝支付...");

        // A missing extra yields null. pay_str is handed unchanged to PayTask, and payId and
        // orderId are read later by checkPay and by the message 1 URL.
        final  String  act_name_str =getIntent().getStringExtra("act_name") ;
        final  String  act_ticket_str =getIntent().getStringExtra("act_ticket") ;
        final  String   payStr =getIntent().getStringExtra("pay_str") ;
        payId=getIntent().getStringExtra("pay_id") ;
        orderId=getIntent().getStringExtra("order_id");

        tvName.setText(act_name_str);
        tvTicket.setText(act_ticket_str);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user leaves the Alipay flow; true asks the SDK to
                // show its own loading UI.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payStr, true);

                // The result goes back as message 3 so every view update happens on the main
                // thread.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built during field initialization on the main thread, so handleMessage runs on the UI
     * thread. Codes: 1 is a server check reply, 2 is redbag and share info, 3 is the raw pay
     * result, 100 reruns the check and 101 is a failed check.
     */
    private  Handler    handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Any non-null check reply reaches here; ret is not tested before the hand-off
                    // to the result page.
                    llRes.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    jsonObject.optString("ret");
                    jsonObject.optString("msg");
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("from", "Alipay");
                    // Stored user id, city, latitude and longitude each fall back to "0" when
                    // absent, so the page URL is always fully formed.
                    intent.putExtra("url",
                            "http://www.family-trips.example/ios/weekend/view/order_result2.php?order_id=" +
                                    orderId +
                                    "&user_id=" + SPUtils.getString(activity,"user_id","0") +
                                    "&city_id=" + SPUtils.getString(activity,"home_city_code","0") +
                                    "&lat=" + SPUtils.getString(activity,"cur_lat","0") +
                                    "&lon=" + SPUtils.getString(activity,"cur_lng","0") +
                                    "&bwfull=1");
                    // Request code 789 is what onActivityResult matches to decide whether to close
                    // this screen.
                    startActivityForResult(intent,789);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                case 2:
                    final JSONObject redbagsure = (JSONObject) msg.obj;
                    // Expects the reply to carry a redbag object; the red button shows only when
                    // its show_redbag is the string "1".
                    redbag = redbagsure.optJSONObject("redbag");
                    JSONObject sharesure = redbagsure.optJSONObject("share_info");

                    if ("1".equals(redbag.optString("show_redbag"))) {
                        redBtn.setVisibility(View.VISIBLE);
                    }
                    // The share screen opens only when share_info exists, has at least one key and
                    // its show is 1.
                    if (sharesure != null && sharesure.length() > 0 && sharesure.optInt("show") == 1) {
                        //请求分享
                        Intent shareIntent = new Intent(activity, PayResultShareActivity.class);
                        Bundle c = new Bundle();
                        c.putInt("type", sharesure.optInt("type"));
                        c.putString("tips", sharesure.optString("tips"));
                        c.putString("url", sharesure.optString("url"));
                        c.putString("pic", sharesure.optString("pic"));
                        c.putString("title", sharesure.optString("title"));
                        c.putString("content", sharesure.optString("content"));
                        // act_id is read as an int and turned into a string, so a missing id
                        // becomes "0".
                        c.putString("id", redbagsure.optInt("act_id") + "");
                        shareIntent.putExtras(c);
                        startActivity(shareIntent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                    }
                    break;
                case 3:
                    tvTitle.setText("支付结果");
                    // PayResult splits the raw SDK string into a status code and a result payload.
                    PayResult payResult = new PayResult((String) msg.obj);
                    resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        tvRes.setText("正在验证支付结果...");
                        // Both 9000 and 8000 go to the server check, because only the server can
                        // settle the order. Any other status is marked failed locally with no
                        // server call.
                        checkPay(payId,resultInfo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        tvRes.setText("支付结果确认中...");
                        checkPay(payId,resultInfo);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        tvRes.setText("支付失败");
                        ivRes.setImageResource(R.drawable.wx_pay_failure);
                    }
                    break;
                // Reruns the check with the stored payId and resultInfo; resultInfo is only set
                // once message 3 has arrived.
                case 100:
                    checkPay(payId,resultInfo);
                    break;
                // Sent by checkPay when the synchronous post returns null.
                case 101:
                    tvRes.setText("支付失败");
                    ivRes.setImageResource(R.drawable.wx_pay_failure);
                    break;
            }

        }
    };

    /**
     * Fetches the delivery address for a pay id and fills the address views. The block is shown
     * only when province, city and street are all non-empty; on failure nothing is shown.
     */
    private void requestAddressInfo(final String pay_id) {
        String user_id = SPUtils.getString(activity, "user_id", "0");
        String qq = SPUtils.getString(activity, "crc_qq", "0");
        // mix_id falls back to an empty string, while user_id and crc_qq fall back to "0".
        String url = "http://www.family-trips.example/ios/weekend/address_info_v13.php?mobile=105" +
                "&version=" + AppUtils.getIntVersionName(activity) +
                "&user_id=" + user_id +
                "&crc_qq=" + qq +
                "&pay_id=" + pay_id +
                "&mix_id=" + SPUtils.getString(activity,"mix_id","");

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response != null && response.optInt("ret") == 1){
                    JSONObject jo = response.optJSONObject("data");
                    if(jo != null && !TextUtils.isEmpty(jo.optString("p_name"))
                            && !TextUtils.isEmpty(jo.optString("c_name")) && !TextUtils.isEmpty(jo.optString("street"))){
                        tvUseName.setText(jo.optString("recvname"));
                        tvUserPhone.setText(jo.optString("mobile"));
                        StringBuilder sb = new StringBuilder();

                        // This is a substring test on the joined list, so a p_name such as 上海
                        // matches and the address starts at the city instead of repeating the
                        // province. An empty p_name would also match, but the check above already
                        // rules that out.
                        if("北京-上海-重庆-天津-海外".contains(jo.optString("p_name"))){
                            sb.append(jo.optString("c_name"))
                                    .append(jo.optString("a_name"))
                                    .append(jo.optString("s_name"))
                                    .append(jo.optString("street"));
                        }else {
                            sb.append(jo.optString("p_name"))
                                    .append(jo.optString("c_name"))
                                    .append(jo.optString("a_name"))
                                    .append(jo.optString("s_name"))
                                    .append(jo.optString("street"));
                        }
                        tvUserAddress.setText(sb.toString());
                        rlShowAddress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    
    /**
     * Each call counts itself in checkNum and starts a new thread. The thread posts the user id,
     * pay id and SDK result string synchronously, then reports through the handler as message 1
     * with the JSON reply or as message 101.
     */
    private  void   checkPay(final String payId,final String payRes){
        checkNum++;

        new  Thread( new Runnable() {
            @Override
            public void run() {
                String user=SPUtils.getString(activity,"user_id","0") ;
                String url="http://www.family-trips.example/ios/weekend/alipay_v2/check_pay.php";
                List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("user_id",user));
                params.add(new BasicNameValuePair("ali_pay_id",payId));
                params.add(new BasicNameValuePair("result",payRes));
                JSONObject   obj=HttpUtils.getInstance(activity).doSyncPost(url,params);
                if(obj!=null){
                    LogUtils.i("cwt","---------jsonObject="+obj);
                    // A pooled Message is used here, where the pay thread allocates a new one;
                    // both reach the same handler.
                    Message  msg=Message.obtain() ;
                    msg.what=1;
                    msg.obj=obj;
                    handler.sendMessage(msg);
                }else{
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();

    }


    @Override
    public void onBackPressed() {
        // setResult has to come before finish so the caller receives resCode.
        setResult(resCode);
        activity.finish();
        // Called after finish so the exit uses the slide-out animation instead of the default.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is keyed by the canonical class name; onPause ends the same page, so the
        // two calls must stay paired.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.red_btn: //红包分享
                // The pic URL serves as both the share head and the image, and pid is the redbag
                // id prefixed with "redbag=".
                Intent send = new Intent(activity, PostShareActivity.class);
                Bundle c = new Bundle();
                c.putString("url", redbag.optString("url"));
                c.putString("title", redbag.optString("title"));
                c.putString("msg",  redbag.optString("content"));
                c.putString("head", redbag.optString("pic"));
                c.putString("pid", "redbag=" + redbag.optString("redbag_id"));
                c.putString("image", redbag.optString("pic"));
                send.putExtras(c);
                startActivity(send);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
            case R.id.tv_use_quan://立即使用
                // The view's tag must hold JSON with a data array; only the single-code case sends
                // a request, and any other length does nothing.
                JSONObject jo = (JSONObject) view.getTag();
                if(jo != null){
                    JSONArray array = jo.optJSONArray("data");
                    if(array != null && array.length() == 1){
                        // INVISIBLE keeps the button's space, so the layout does not shift while
                        // the request runs. Success hides it for good and shows the used time,
                        // while a failure or network error makes it visible again for a retry.
                        tvUseQuan.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(activity,"正在验券……");
                        Map<String, String> params = new HashMap<>();
                        params.put("code",array.optJSONObject(0).optString("code"));
                        params.put("user_id", SPUtils.getString(activity, "user_id", "0"));
                        HttpUtils.getInstance(activity).doAsyncPost("http://www.family-trips.example/ios/weekend/use_code_offline.php", params, new ArrayList<>(), new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                LogUtils.i("xys","点击用券返回："+response);
                                if(response != null && response.optInt("ret") == 1){
                                    ToastUtils.showToast(activity, response.optString("msg"));
                                    tvUseQuan.setVisibility(View.GONE);
                                    tvHadUseTip.setVisibility(View.VISIBLE);
                                    tvHadUseTip.setText("验券时间：" + response.optString("time"));
                                }else{
                                    ToastUtils.showToast(activity, "验券失败！");
                                    tvUseQuan.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                ToastUtils.showToast(activity, "连接网络失败！");
                                tvUseQuan.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the order page closes this screen, and it reports 1 to its own
        // caller. Any other result leaves it open.
        if(requestCode == 789 && resultCode == 100){
            Log.e("Alipay", "from MyBox");
            setResult(1);
            finish();
        }
    }

}
