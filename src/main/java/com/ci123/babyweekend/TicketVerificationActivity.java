/*
 * Shows a ticket's QR code and details, then watches for the ticket to be checked. initData reads
 * a few values from the Intent extras and requests the order info by user id and code id. The
 * response fills the remaining fields and views. If the ticket is still unused ("0"), the activity
 * registers with the CheckQuanListener singleton and asks it to check the order. A success
 * callback then opens MyBoxActivity with a result page. onResume and onPause re-register and
 * remove that listener. The window callbacks shift the top bar below a notch and lift the bottom
 * view above the navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.CheckQuanListener;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import org.apache.http.Header;
import org.json.JSONObject;

/** 查看二维码
 *说明 验票成功 跳转到 我的页面
 */
public class TicketVerificationActivity extends SwipeBaseActivity implements View.OnClickListener, CheckQuanListener.CheckListener {

    /**
     * Holds this activity so the anonymous HTTP handler can reach it, because inside that handler
     * `this` is the handler itself.
     */
    private Activity activity;
    private Context context;
    /**
     * Extra keys for the launching Intent. initData reads only travel time, appointment time,
     * ticket name, use state and code id; the ticket code, order id, title, detail and QR content
     * come from the server response instead.
     */
    public static final String KEY_TRAVEL_TIME = "KEY_TRAVEL_TIME";
    public static final String KEY_APPOINTMENT_TIME = "KEY_APPOINTMENT_TIME";
    public static final String KEY_TICKET_NAME = "KEY_TICKET_NAME";
    public static final String KEY_CODE_ID = "KEY_CODE_ID";
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_TICKET_CODE = "KEY_TICKET_CODE";
    public static final String KEY_TICKET_TITLE = "KEY_TICKET_TITLE";
    public static final String KEY_TICKET_DETAIL = "KEY_TICKET_DETAIL";
    public static final String KEY_QR_URL = "KEY_QR_URL";
    public static final String KEY_USE_STATE = "KEY_USE_STATE";
    private TextView tvAppointmentTime, tvTicketName, tvTicketCode, tvTicketTitle, tvTicketDetail, tvTravelTime;
    private ImageView qrCodeImg;
    /**
     * Only useState changes after loading. It arrives as "0" for an unused ticket and becomes "1"
     * in onShowSuccess, which stops onResume from starting another check.
     */
    private String travelTime, appointmentTime, ticketName, ticketCode, ticketTitle, ticketDetail, qrUrl, useState, codeId, orderId, act_id;
    private static final String APPOINTMENT_TIME = "预约时间：";
    private static final String TRAVEL_TIME = "出行时间：";
    private static final String url = "http://www.weekend-app.example/ios/weekend/view/use_result.php?order_id=";
    private LinearLayout skip_detail;
    private ImageView back;
    private RelativeLayout top;
    private LinearLayout.LayoutParams bottomParams;
    private View bottom;
    /**
     * Written by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged. It
     * stays 0 if the callback has not run yet.
     */
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_verification);
        context = this;
        activity = this;
        // Views and bottomParams are looked up before the request is sent, so the response handler
        // and the window callbacks can use them.
        initViews();
        initData();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only for a notch, the top bar's margin grows by the notch height plus 20. For example, a
        // notch of 80 px adds 100 px to the existing top margin. Because of the +=, each extra
        // call to this callback would add the amount again.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.topMargin += (notchProperty.getNotchHeight()+ 20);
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean showNavBar, int navBarHeight) {
                // Stores the reported navigation bar height for use when focus changes.
                TicketVerificationActivity.this.navBarHeight = navBarHeight;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom margin is replaced only when the navigation bar is showing and the device has
        // a notch. Otherwise the layout's own margin stays.
        if (NavigationBarHelper.isNavBarShow(this)) {
            if (ImmersiveHelper.hasNotch(this)) {
                bottomParams.bottomMargin = navBarHeight;
                bottom.setLayoutParams(bottomParams);
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // With no Intent or no extras, no request is sent and the views keep their layout
        // defaults.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                travelTime = bundle.getString(KEY_TRAVEL_TIME);
                appointmentTime = bundle.getString(KEY_APPOINTMENT_TIME);
                ticketName = bundle.getString(KEY_TICKET_NAME);
                useState = bundle.getString(KEY_USE_STATE); //是否已经使用  0未使用
                codeId = bundle.getString(KEY_CODE_ID);

                // The user id comes from shared preferences and falls back to "0" when none is
                // saved.
                String requestUrl = "http://www.weekend-app.example/ios/weekend/get_order_info.php?user_id="+ SPUtils.getString(this,"user_id","0") + "&code_id="+codeId;
                LogUtils.d("TicketVerificationActivity",requestUrl);
                HttpUtils.getInstance(this).doAsyncGet(requestUrl, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only a response with ret == 1 updates the screen. Any other ret, or a
                        // failed request, leaves the views as they were.
                        if (response != null) {
                            int ret = response.optInt("ret");
                            if (ret == 1) {
                                LogUtils.d("initData", response.toString());
                                JSONObject data = response.optJSONObject("data");
                                ticketCode = data.optString("code");
                                orderId = data.optString("order_id");
                                act_id = data.optString("act_id");
                                ticketTitle = data.optString("ticket_name");
                                ticketDetail = data.optString("act_name");
                                qrUrl = data.optString("qr_code");

                                // The check can start only here, because it needs the order id and
                                // ticket code that this response just supplied. It runs only for
                                // tickets marked "0".
                                if (!TextUtils.isEmpty(useState) && useState.equals("0")) {
                                    CheckQuanListener.getInstance().addListener(TicketVerificationActivity.this);
                                    CheckQuanListener.getInstance().getCheck(orderId, SPUtils.getString(context, "user_id", "0"), ticketCode);
                                }
                                LogUtils.d("TicketVerificationActivity", "act_id-->" + act_id);

                                qrCodeImg.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrCodeImg.getLayoutParams();
                                // The QR view is a square 55% of the screen width. For example, a
                                // screen 1080 px wide gives 594 × 594 px.
                                int wid = (int) (MyUtils.getWidth(activity) * 0.55);// 宽度是屏幕的百分之55
                                int hei = wid;
                                params.width = wid;
                                params.height = hei;
                                // The width goes from pixels to dp and back, so the bitmap comes
                                // out about the view's pixel width, up to rounding in the
                                // conversion.
                                Bitmap bitmap = QRCodeUtil.createQRImage(qrUrl, DensityUtils.dp2px(context, DensityUtils.px2dp(context, wid)));
                                qrCodeImg.setImageBitmap(bitmap);
                                // FIT_XY stretches the bitmap to fill the square view exactly.
                                qrCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                tvTicketCode.setText(ticketCode);
                                if (!TextUtils.isEmpty(ticketName)) {
                                    tvTicketName.setText(ticketName);
                                    tvTicketName.setVisibility(View.GONE);
                                } else tvTicketName.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(travelTime)) {
                                    tvTravelTime.setVisibility(View.VISIBLE);
                                    // The label is added only when the value lacks the word 出行, so
                                    // an already labelled value is not prefixed twice. For
                                    // example, "周六上午" becomes "出行时间：周六上午".
                                    if (!travelTime.contains("出行")) {
                                        travelTime = TRAVEL_TIME + travelTime;
                                    }
                                    tvTravelTime.setText(travelTime);
                                } else tvTravelTime.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(appointmentTime)) {
                                    // Same rule as travel time: the 预约时间： prefix is added only
                                    // when 预约 is missing.
                                    if (!appointmentTime.contains("预约")) {
                                        appointmentTime = APPOINTMENT_TIME + appointmentTime;
                                    }
                                    tvAppointmentTime.setText(appointmentTime);
                                    tvAppointmentTime.setVisibility(View.VISIBLE);
                                    tvAppointmentTime.setVisibility(View.GONE);

                                } else tvAppointmentTime.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(ticketTitle)) {
                                    tvTicketTitle.setVisibility(View.VISIBLE);
                                    tvTicketTitle.setText(ticketTitle);
                                } else tvTicketTitle.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(ticketDetail)) {
                                    tvTicketDetail.setVisibility(View.VISIBLE);
                                    tvTicketDetail.setText(ticketDetail);
                                } else tvTicketDetail.setVisibility(View.GONE);
                            }

                        }

                    }
                });

            }
        }
    }

    private void initViews() {
        // Finds views by their layout ids. back, the title, the detail text and the skip_detail
        // row all route clicks to onClick.
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        qrCodeImg = (ImageView) findViewById(R.id.qr_code);
        tvTicketCode = (TextView) findViewById(R.id.text_ticket_code);
        tvTicketName = (TextView) findViewById(R.id.text_ticket_name);
        tvTravelTime = (TextView) findViewById(R.id.text_travel_time);
        tvAppointmentTime = (TextView) findViewById(R.id.text_appointment_time);
        tvTicketTitle = (TextView) findViewById(R.id.text_ticket_title);
        tvTicketTitle.setOnClickListener(this);
        tvTicketDetail = (TextView) findViewById(R.id.text_ticket_detail);
        skip_detail = (LinearLayout) findViewById(R.id.skip_detail);
        tvTicketDetail.setOnClickListener(this);
        skip_detail.setOnClickListener(this);

        bottom = findViewById(R.id.bottom);
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        Utils.changeAppBrightness(this, 100);
        LogUtils.d("TicketVerificationActivity", "initViews");
    }


    /**
     * Called through CheckQuanListener when the ticket check succeeds. It sets useState to "1" so
     * later resumes do not check again. It then opens MyBoxActivity with a result URL built from
     * the order id, user id, ticket code and the cached longitude and latitude, each defaulting to
     * "0". This activity is not finished, so back returns to it.
     */
    @Override
    public void onShowSuccess() {
        LogUtils.e(TicketVerificationActivity.class.getSimpleName(),"验票成功");
        useState = "1";
        Intent intent = new Intent(this, MyBoxActivity.class);
        intent.putExtra("url", "http://www.weekend-app.example/ios/weekend/view/use_result.php?order_id=" + orderId
                + "&user_id=" + SPUtils.getString(context, "user_id", "0") + "&code=" + ticketCode + "&lon=" + SPUtils.getString(context, "cur_lng", "0") + "&lat=" + SPUtils.getString(context, "cur_lat", "0"));
        // Passes this class's canonical name so the target screen knows which screen opened it.
        intent.putExtra("from",TicketVerificationActivity.class.getCanonicalName());
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The title, detail text and skip_detail row all open DetailActivity with act_id.
            // Before the order response arrives, act_id is still null.
            case R.id.skip_detail://详情
            case R.id.text_ticket_detail:
            case R.id.text_ticket_title:
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("act_id", act_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        // This condition is false on the first resume, because orderId is still null, so the first
        // check comes from the response handler. Later resumes restart the check only while the
        // ticket is still unused.
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(useState) && useState.equals("0")) {
            CheckQuanListener.getInstance().addListener(this);
            CheckQuanListener.getInstance().getCheck(orderId, SPUtils.getString(context, "user_id", "0"), ticketCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed on every pause, so no success callback arrives while another
        // screen is in front. onResume adds it back when the conditions still hold.
        CheckQuanListener.getInstance().removeListener();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the slide-out animation replaces the default exit
        // transition.
        finish();
        this.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
