/*
 * Runs the payment screen for one order: it checks the order with the server, lets the user pick
 * WeChat or Alipay, starts that payment and reports the outcome to the caller. getRealPayInfo
 * sends a GET on a worker thread and fills in prices, discounts, tips and an optional deadline
 * countdown. The pay button calls getPayInfo, which fetches parameters for the method held in
 * payState; WeChat hands a PayReq to the WeChat app and checks the outcome in onResume, while
 * Alipay runs PayTask and confirms through checkPay. Worker threads never touch views; every
 * result comes back to the main thread as a message code on handler or handler2. resCode is the
 * value onBackPressed passes to setResult.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.zfbapi.PayResult;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back arrow, the pay button and the two payment-method
 * rows, all routed through onClick.
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used twice per WeChat payment: to register with the SDK and as the appId of the PayReq, so
     * the two always match.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvTicket;
    private TextView tvShowPrice, tvPayPrice;
    private TextView tvCouponPrice;
    private TextView tvWalletPrice;
    private LinearLayout qz_wallet;
    private LinearLayout coupon_ll;
    private TextView  ali_tip,wx_tip;
    private TextView btPay;
    private LinearLayout wxPayBtn, zfbPayBtn;
    private ImageView wxPayState, zfbPayState;
    private TextView  nums;
    private String orderTitle, orderTicket;
    /**
     * Guards against a second getPayInfo request while one is in flight; every failure path and
     * the return from WeChat in onResume set it back to false so the button works again.
     */
    private boolean isSending =false;
    /**
     * Set just before the WeChat app is opened, so onResume can tell that coming back to the
     * foreground follows a WeChat payment attempt.
     */
    private boolean callWx = false;
    /**
     * Handed to setResult by onBackPressed; stays 0 unless verification fails, payment info fails,
     * or a payment completes, which all set it to 1.
     */
    private int resCode = 0;
    /**
     * 1 selects WeChat and 2 selects Alipay; it defaults to Alipay and is sent to the server as
     * the source parameter.
     */
    private int payState = 2;
    private Activity activity;

    /**
     * Raw Alipay result text, kept so checkPay can forward it and case 100 of handler2 can resend
     * it.
     */
    private String resultInfo;
    private String uid, orderId;
    private ProgressDialog progressDialog;
    /**
     * The data object from the last successful payment-info reply; the Alipay runnable and
     * handler2 cases 3 and 100 read it, so they rely on handler case 1 having stored it first.
     */
    JSONObject jsonData;

    private RelativeLayout top;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    // The cast only works if the top bar sits inside a LinearLayout in the layout
                    // file; any other parent would throw ClassCastException here.
                    LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)top.getLayoutParams();
                    topParam.topMargin =  notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(topParam);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int stage, boolean isSuccess, int flag) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        activity = this;
        top = (RelativeLayout)findViewById(R.id.top);
        progressDialog = new ProgressDialog(this);
        uid = SPUtils.getString(activity, "user_id", "0");
        orderId = getIntent().getStringExtra("order_id");
        String orderPrice = getIntent().getStringExtra("order_price");
        LogUtils.d("orderPrice",orderPrice);
        orderTitle = getIntent().getStringExtra("order_title");
        orderTicket = getIntent().getStringExtra("order_ticket");
        ivBack = (ImageView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTicket = (TextView) findViewById(R.id.tv_ticket);
        tvShowPrice = (TextView) findViewById(R.id.tv_show_price);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvWalletPrice = (TextView) findViewById(R.id.tv_wallet_price);
        qz_wallet = (LinearLayout) findViewById(R.id.qz_wallet);
        tvCouponPrice = (TextView) findViewById(R.id.tv_coupon_price);
        coupon_ll = (LinearLayout) findViewById(R.id.coupon_ll);
        btPay = (TextView) findViewById(R.id.bt_pay);
        wxPayBtn = (LinearLayout) findViewById(R.id.wx_pay_btn);
        zfbPayBtn = (LinearLayout) findViewById(R.id.zfb_pay_btn);
        wxPayState = (ImageView) findViewById(R.id.wx_pay_state);
        zfbPayState = (ImageView) findViewById(R.id.zfb_pay_state);
        nums = (TextView) findViewById(R.id.nums);
        // These countdown views are declared lower in the class but must be bound here, before any
        // verification reply can start the timer.
        over_dated = (LinearLayout) findViewById(R.id.over_dated);
        min = (TextView) findViewById(R.id.min);
        second = (TextView) findViewById(R.id.second);
        semicolon = (TextView) findViewById(R.id.semicolon);
        start = (TextView) findViewById(R.id.start);

        ali_tip=(TextView)findViewById(R.id.ali_tip);
        wx_tip=(TextView)findViewById(R.id.wx_tip);
        tvTitle.setText(orderTitle);
        tvTicket.setText(orderTicket);
        tvShowPrice.setText(orderPrice);
        tvPayPrice.setText(orderPrice);
        btPay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        wxPayBtn.setOnClickListener(this);
        zfbPayBtn.setOnClickListener(this);

        // Verification runs once per creation; the non-cancelable dialog blocks the screen until
        // handler case 2 or 102 dismisses it.
        getRealPayInfo();
    }

    /**
     * Shows a blocking progress dialog, sends a GET on a new thread, and posts either what=2 with
     * the JSON reply or an empty what=102 when the request yields null.
     */
    private void getRealPayInfo(){
        progressDialog.setCancelable(false);
        progressDialog.setMessage("订单信息验证中...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order is identified by the user id and the order id passed in as pay_id; the
                // app's integer version is sent with it.
                String url = "https://www.app-server.example/ios/weekend/pay_info_v29.php?mobile=105&version=" + AppUtils.getIntVersionName(activity)+"&user_id=" + uid + "&pay_id=" + orderId;
                JSONObject jsonObject = HttpUtils.getInstance(activity).doSyncGet(url);
                LogUtils.d("验证订单信息","url-->"+url);
                if (jsonObject != null) {
                    LogUtils.d("验证订单信息","jsonObject-->"+jsonObject);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(102);
                }
            }
        }).start();
    }
    /**
     * Same pattern as getRealPayInfo, but payState is read when the thread builds the URL, so the
     * method selected at tap time decides the source parameter. The result goes back as what=1, or
     * what=101 on a null reply.
     */
    private void getPayInfo() {

        progressDialog.setCancelable(false);
        progressDialog.setMessage("支付信息生成中...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.app-server.example/ios/weekend/pay/order_pay_v28.php?source="+payState+ "&mobile=105&version=" + AppUtils.getIntVersionName(activity)+"&user_id=" + uid + "&pay_id=" + orderId;
                LogUtils.d("getPayInfo",url);
                JSONObject jsonObject = HttpUtils.getInstance(activity).doSyncGet(url);
                if (jsonObject != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Main-thread side of both server requests: 1 is the payment-info reply, 2 the verification
     * reply, and 101 and 102 their failures.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    LogUtils.i("cwt", "支付信息=" + jsonObject);
                    // A ret of "1" marks success. On the WeChat path the progress dialog stays
                    // open while WeChat takes over and is dismissed later in onPause or onResume.
                    final String ret=jsonObject.optString("ret");
                    final String message=jsonObject.optString("msg");
                    if("1".equals(ret)){
                        progressDialog.setMessage("成功生成支付信息...");
                        jsonData = jsonObject.optJSONObject("data");
                        if (payState == 1) {
                            //微信支付
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                            api.registerApp(WX_APP_ID);

                            // 判断当前微信的版本是否支持支付功能
                            int wxSdkVersion = api.getWXAppSupportAPI();
                            // Payment is attempted only if the installed WeChat reports a
                            // supported API level at least equal to the SDK's minimum for payment;
                            // otherwise the user is told to install or update it.
                            if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
                                // The pay id, the payment way and the order id go into shared
                                // preferences before WeChat opens, so they are stored for use once
                                // control returns to the app.
                                SPUtils.putString(activity, "cur_wx_pay_id",jsonData.optString("wx_pay_id"));
                                PayReq payRequest = new PayReq();
                                payRequest.appId = WX_APP_ID;
                                payRequest.partnerId = WX_PARTNER_ID;
                                payRequest.prepayId = jsonData.optString("prepay_id");
                                payRequest.nonceStr = jsonData.optString("nonce_str");
                                payRequest.timeStamp = jsonData.optString("timestamp");
                                // The package value is the fixed literal "Sign=WXPay" that the
                                // WeChat SDK expects for app payments; the other fields come
                                // straight from the server's data object.
                                payRequest.packageValue = "Sign=WXPay";
                                payRequest.sign = jsonData.optString("sign");
                                progressDialog.setMessage("进入微信支付...");
                                SPUtils.putString(activity,"wx_pay_way","wx_pay_native");
                                SPUtils.putString(activity,"wx_pay_order_id",orderId);
                                callWx = true;
                                api.registerApp(WX_APP_ID);
                                api.sendReq(payRequest);
                            } else {
                                progressDialog.dismiss();
                                isSending = false;
                                Toast.makeText(activity, "您并未安装微信客户端或当前微信版本不支持支付，请更新至最新版~", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //支付宝支付
                            progressDialog.setMessage("进入支付宝支付...");
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                            // thread; the second argument asks the SDK to show its loading UI. The
                            // raw result string is posted to handler2 as what=3.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    String result = alipay.pay(jsonData.optString("str"), true);
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = result;
                                    handler2.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }else{
                        isSending=false;
                        progressDialog.dismiss();
                        Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
                    }
                    break;

                // Verification reply. Every label is filled from the data object, so the screen
                // reflects server prices rather than the intent's price.
                case 2:
                    progressDialog.dismiss();
                    JSONObject orderJsonObject = (JSONObject) msg.obj;
                    LogUtils.i("cwt", "验证订单信息=" + orderJsonObject);
                    final String ret2=orderJsonObject.optString("ret");
                    final String msg1=orderJsonObject.optString("msg");
                    if("1".equals(ret2)){
                        final JSONObject data = orderJsonObject.optJSONObject("data");
                        String account = data.optString("account");
                        String accountDesc = data.optString("account_desc");
                        String payPrice = data.optString("pay_price");
                        final String source = data.optString("source");
                        tvShowPrice.setText(data.optString("price_desc"));
                        tvPayPrice.setText(data.optString("pay_price"));

                        // The server's preferred method is applied by simulating a tap, so onClick
                        // updates payState and both check icons together. For example, source "1"
                        // selects WeChat and sets payState to 1; any other value keeps the
                        // default.
                        if ("2".equals(source)){  //默认支付宝支付
                            zfbPayBtn.performClick();
                        }else if ("1".equals(source)){  //默认微信支付
                            wxPayBtn.performClick();
                        }

                        // The coupon row is shown only for a positive coupon_money. For example,
                        // "5.00" shows coupon_msg and "0" hides the row.
                        double couponPrice = Double.parseDouble(data.optString("coupon_money"));
                        if(couponPrice>0){
                            tvCouponPrice.setVisibility(View.VISIBLE);
                            coupon_ll.setVisibility(View.VISIBLE);
                            tvCouponPrice.setText(data.optString("coupon_msg"));
                        }else{
                            coupon_ll.setVisibility(View.GONE);
                        }
                        // Same rule for the wallet: a positive account balance shows account_desc
                        // in the wallet row.
                        double walletPrice = Double.parseDouble(account);
                        if(walletPrice>0){
                            tvWalletPrice.setVisibility(View.VISIBLE);
                            qz_wallet.setVisibility(View.VISIBLE);
                            tvWalletPrice.setText(accountDesc);
                        }else{
                            qz_wallet.setVisibility(View.GONE);
                        }
                        tvPayPrice.setText(payPrice);

                        // optInt gives 0 when num is missing, so the quantity label is hidden
                        // then. For a num of 3 it reads "x3".
                        int num = data.optInt("num");
                        if (num > 0) {
                            nums.setVisibility(View.VISIBLE);
                            nums.setText("x" + data.optString("num"));
                        } else {
                            nums.setVisibility(View.GONE);
                        }
                        // optString returns an empty string for a missing key, so each tip appears
                        // only when the server sends non-empty text.
                        if(data.optString("wx_tip")!=null && !data.optString("wx_tip").equals("")){
                            wx_tip.setVisibility(View.VISIBLE);
                            wx_tip.setText(data.optString("wx_tip"));
                        }else{
                            wx_tip.setVisibility(View.GONE);
                        }
                        if(data.optString("ali_tip")!=null && !data.optString("ali_tip").equals("")){
                            ali_tip.setVisibility(View.VISIBLE);
                            ali_tip.setText(data.optString("ali_tip"));
                        }else{
                            ali_tip.setVisibility(View.GONE);
                        }
                        // over_dated must use the form yyyy-MM-dd HH:mm:ss that initdeadLine
                        // parses; when present it starts the once-a-second countdown.
                        if(data.optString("over_dated")!=null && !data.optString("over_dated").equals("")){

                            over_dated.setVisibility(View.VISIBLE);
                            initdeadLine(data.optString("over_dated"));

                        }else{
                            over_dated.setVisibility(View.GONE);

                        }

                    }else{
                        Toast.makeText(activity,msg1, Toast.LENGTH_LONG).show();
                        resCode = 1;
                        onBackPressed();
                    }

                    break;
                // The payment-info request returned nothing. The screen stays open with the button
                // re-enabled, but resCode is already 1 for whenever the user leaves.
                case 101:
                    progressDialog.dismiss();
                    Toast.makeText(activity, "生成支付信息失败！", Toast.LENGTH_LONG).show();
                    isSending = false;
                    resCode=1;
                    break;
                // Verification failed outright, so the screen closes at once with resCode 1.
                case 102:
                    progressDialog.dismiss();
                    Toast.makeText(activity, "订单信息验证失败！", Toast.LENGTH_LONG).show();
                    resCode=1;
                    onBackPressed();
                    break;
            }

        }
    };


    private LinearLayout over_dated;
    private TextView min,second,semicolon,start;
        /**
         * Base address of the order result page; handler2 case 1 appends the order id and common
         * parameters.
         */
        private static final String url="https://www.app-server.example/ios/weekend/view/order_result2.php?order_id=";
    //计时器
    private Timer mTimer;

    //天、小时、分钟、秒
    private long mDay = 0L;
    /**
     * The four countdown parts: getTimeExpend fills them from a millisecond difference and
     * computeTime lowers them by one second per tick.
     */
    private long mHour = 0L;
    private long mMin = 0L;
    private long mSecond = 0L;
    /**
     * Runs on the main thread for each what=1 tick from the Timer. It lowers the remaining time,
     * then writes minutes and seconds only while mHour is zero or less, since the layout has only
     * minute and second fields.
     */
    private Handler timeDeadHanler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Covers the case where every part starts negative, as happens with a deadline
                // already passed by one or more units of each part.
                if (mDay < 0 && mHour < 0 && mMin < 0 && mSecond < 0) {
                    start.setText("支付已超时，请重新下单");
                    min.setVisibility(View.GONE);
                    second.setVisibility(View.GONE);
                    semicolon.setVisibility(View.GONE);

                }
                computeTime(); // 倒计时计算
                if (mHour <= 0) {
                    if (mMin > 0) {
                        min.setText(getTv(mMin));
                        second.setText(getTv(mSecond));
                    } else if (mSecond > 0) {
                        min.setText("00");

                        second.setText(getTv(mSecond));

                    }
                }
                // 当时间到了之后，结束倒计时
                if (mSecond == 0 && mDay == 0 && mHour == 0 && mMin == 0) {
                    mTimer.cancel();
                    start.setText("支付已超时，请重新下单");
                    min.setVisibility(View.GONE);
                    second.setVisibility(View.GONE);
                    semicolon.setVisibility(View.GONE);

                }
            }
        };
    };
    /**
     * The current time is formatted and parsed back with the same pattern, so both times lose
     * their milliseconds and use the same time zone. If parsing fails the parts keep their old
     * values and the timer still starts.
     */
    public void initdeadLine(String data){
        SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate2 = new Date(System.currentTimeMillis());//获取当前时间
        String current=f2.format(curDate2);
        try {
            Date d1 = f2.parse(current);
            Date d2 = f2.parse(data);
            Long tim = d1.getTime();
            Long tom = d2.getTime();
            getTimeExpend(tim,tom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 时间跑起来
        mTimer=new Timer();
        startRun();
    }
    /**
     * 获取今日与结束时间时间差
     */
    private void getTimeExpend(Long d1, Long d2) {
        long diff = d2 - d1;// 差值单位为毫秒
        long day = diff / (1000 * 60 * 60 * 24);
        long hour = (diff - day * (1000 * 60 * 60 * 24))
                / (1000 * 60 * 60);
        long min = (diff - day * (1000 * 60 * 60 * 24) - hour
                * (1000 * 60 * 60))
                / (1000 * 60);
        long second = (diff - day * (1000 * 60 * 60 * 24) - hour
                * (1000 * 60 * 60) - min * (1000 * 60)) / 1000;
        mDay = day;
        mHour = hour;
        mMin = min;
        mSecond = second;
    }

    /**
     * 计算倒计时
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                    if (mDay < 0) {
                        // 倒计时结束
                        mDay=0;
                        mHour=0;
                        mMin=0;
                        mSecond=0;
                        start.setText("支付已超时，请重新下单");
                        min.setVisibility(View.GONE);
                        second.setVisibility(View.GONE);
                        semicolon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String getTv(long con) {
        if (con >= 10) {
            return con + "";
        } else {
            return "0" + con;
        }
    }

    /**
     * 开启倒计时
     */
    private void startRun() {

            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 1;
                    timeDeadHanler.sendMessage(message);
                }
            };
            mTimer.schedule(timerTask, 0,1000);

    }

    /**
     * Asks the server to confirm an Alipay payment by posting the user id, the Alipay pay id and
     * the raw SDK result. It posts what=1 with the reply, or what=101 when nothing comes back.
     */
    private void checkPay(final String payId, final String payRes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user id is read again from preferences here rather than taken from uid.
                String uId = SPUtils.getString(activity, "user_id", "0");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", uId));
                params.add(new BasicNameValuePair("ali_pay_id", payId));
                params.add(new BasicNameValuePair("result", payRes));
                JSONObject jsonObject = HttpUtils.getInstance(activity).doSyncPost("https://www.app-server.example/ios/weekend/alipay_v2/check_pay.php", params);
                if (jsonObject != null) {
                    LogUtils.i("cwt", "---------jsonObject=" + jsonObject);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = jsonObject;
                    handler2.sendMessage(msg);
                } else {
                    handler2.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Main-thread side of the Alipay flow: 3 is the SDK result, 1 the server confirmation, 100 a
     * resend of the confirmation, 2 the share page and 101 a failure.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Any confirmation reply, whatever its ret, opens the result page for this order
                // with request code 789 and then finishes this screen.
                case 1:
                    progressDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String ret = jsonObject.optString("ret");
                    String errorMsg = jsonObject.optString("msg");
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("from", "Alipay");
                    intent.putExtra("url", url+orderId+"&bwfull=1&" + AppUtils.getCommonParams(activity));
                    startActivityForResult(intent, 789);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    finish();
                    break;
                // The share page opens only when share_info is present, non-empty and has show set
                // to 1. act_id is passed on as a string.
                case 2:  //支付成功界面
                    progressDialog.dismiss();
                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    JSONObject shareData = jsonObject1.optJSONObject("share_info");
                    if (shareData != null && shareData.length() > 0) {
                        int show = shareData.optInt("show");
                        if (show == 1) {
                            Intent i = new Intent(activity, PayResultShareActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("type", shareData.optInt("type"));
                            b.putString("tips", shareData.optString("tips"));
                            b.putString("url", shareData.optString("url"));
                            b.putString("pic", shareData.optString("pic"));
                            b.putString("title", shareData.optString("title"));
                            b.putString("content", shareData.optString("content"));
                            b.putString("id", jsonObject1.optInt("act_id")+"");
                            i.putExtras(b);
                            startActivity(i);
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                        }
                    }
                    break;
                // Status 9000 or 8000 leads to server confirmation through checkPay. Any other
                // status shows a failure and re-enables the pay button while staying on this
                // screen.
                case 3:
                    progressDialog.dismiss();
                    tvTitle.setText("支付结果");
                    PayResult payResult = new PayResult((String) msg.obj);
                    resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPay(jsonData.optString("ali_pay_id"), resultInfo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        checkPay(jsonData.optString("ali_pay_id"), resultInfo);
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        isSending = false;
                    }
                    break;
                // Resends the confirmation with the saved resultInfo; it needs jsonData from an
                // earlier payment-info reply.
                case 100:
                    progressDialog.dismiss();
                    checkPay(jsonData.optString("ali_pay_id"), resultInfo);
                    break;
                // Confirmation request returned nothing, so the failure is shown and the pay
                // button is re-enabled.
                case 101:
                    progressDialog.dismiss();
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    isSending = false;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        if (callWx) {
            progressDialog.dismiss();
            isSending=false;
            callWx=false;
            int res = SPUtils.getInt(activity, "cur_wx_pay_res", 0);
            if (res == 1) {    // 微信支付已完成
                SPUtils.remove(activity,"cur_wx_pay_res");
                resCode = 1;
                onBackPressed();
            }
        }
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The progress dialog is left showing when a payment app takes over, so it is dismissed
        // whenever this screen is paused.
        super.onPause();
        progressDialog.dismiss();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult", "resultCode" + resultCode);
        if (requestCode==1){
            isSending = false;
            progressDialog.dismiss();
            if (resultCode==1){
                Log.e("Alipay", "from AlipayEntry");
                resCode = 1;
                onBackPressed();
            }
        }else{
            if (resultCode == 200) {
                Log.e("Wechat", "from WXPayEntry");
                resCode = 1;
                onBackPressed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        setResult(resCode);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.bt_pay:
                // Ignores repeated taps until the current request ends and isSending is cleared.
                if(isSending){
                    return;
                }
                isSending=true;
                getPayInfo();
                break;
            // Both method rows set payState and swap the two check icons, so exactly one method is
            // shown as chosen.
            case R.id.wx_pay_btn:
                payState = 1;
                wxPayState.setImageResource(R.drawable.order_pay_choose_on_290);
                zfbPayState.setImageResource(R.drawable.order_pay_choose_off_290);
                break;
            case R.id.zfb_pay_btn:
                payState = 2;
                wxPayState.setImageResource(R.drawable.order_pay_choose_off_290);
                zfbPayState.setImageResource(R.drawable.order_pay_choose_on_290);
                break;
            default:
                break;
        }

    }
}
