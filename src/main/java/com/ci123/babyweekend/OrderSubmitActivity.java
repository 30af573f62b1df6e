/*
 * Collects and submits one ticket order for an activity. It reads the activity's ticket packages
 * and display flags from the launching Intent and shows the package picked by the curType index.
 * The user sets quantity, travel date, travelers, coupon, wallet use, mailing address and contact
 * details, and each choice made in a child screen comes back through onActivityResult. That method
 * updates shared fields such as ticketPrice, ticketLimit, couponInfo and okList, then reruns
 * checkPayNum or updatePayMoney so the shown total stays current. Submitting validates the form,
 * posts the order on a worker thread and hands the JSON reply to the main-thread handler, which
 * opens a payment or result screen or shows the server's message.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.IDCardUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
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

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable row and button, and onClick dispatches on
 * the view id.
 */
public class OrderSubmitActivity extends SwipeBaseActivity implements View.OnClickListener {
    private static final String TAG = OrderSubmitActivity.class.getSimpleName();

    private Activity activity;
    private ProgressDialog progressDialog;
    private EditText etName, etMobile, etIdentity, etRemark;
    private TextView btnSubmit, tvNum, tvActTitle, tvActTime, tvActType, tvActPrice, tvTotalPrice, tvTravelInfo,
            tvPostAddress, tvRecipient, tvRecipientPhone, tvMoney, tvRecvnameTitle, tvChoosedDate,
            tvCouponName, tvCouponWarningLimit;
    private LinearLayout llChooseDateBtn, llTravelBtn, llIdentity, llPostAddressBtn, llPostAddress,
            llRemark, llMoney, llBookUser, llCoupon;
    private ImageView ivBack, ivMinus, ivPlus, ivMoney;
    private ScrollView scrollView;
    private View viewCouponDivider, moneyDivider;

    /**
     * Index into jsonArray of the ticket package being ordered; every package lookup here reads
     * jsonArray.optJSONObject(curType).
     */
    private int curType = 0;
    /**
     * totalNum is the quantity being ordered. It starts at startNum, moves in steps of addNum and
     * may not pass the smaller of limitNum (from the Intent) and ticketLimit (the package limit,
     * later replaced by the chosen date's remaining count). adultNum and babyNum are travelers per
     * ticket, while resAdultNum and resBabyNum are the counts actually picked.
     */
    private int limitNum = 1, totalNum = 1, showPeople, showRemark,
            adultNum = 0, babyNum = 0, resAdultNum = 0, resBabyNum = 0, idCard = 0,
            startNum = 1, addNum = 1, ticketLimit = 1, couponNum = 0;
    private JSONArray jsonArray;
    private String actId, title, timeLimit, recvname, mobile, totalMoney, ticketId, uid, showMoney, orderFrom;
    /**
     * Entries returned by the traveler screen under ok_list. They are handed back to it when it
     * reopens and posted in their toString form, such as [a, b].
     */
    private ArrayList<String> okList = new ArrayList<>();
    /**
     * Set while an order post is in flight so repeated taps on submit do not start a second one;
     * the worker thread clears it once the post returns.
     */
    private boolean isSending = false;
    /**
     * Result code given to the caller by onBackPressed. It becomes 1 once a payment or result
     * screen has returned or the server's confirmation dialog is accepted.
     */
    private int resCode = 0;
    /**
     * payMoney is what is left to pay after coupon and wallet, and canMoney is the part the wallet
     * balance covers; updatePayMoney recomputes both.
     */
    private double payMoney = 0, canMoney = 0;
    private int isWalletPay = 0; // 0-未启用钱包支付, 1-启用钱包支付
    private boolean showCoupon = false;

    /**
     * An id of "0" means no date or time slot is chosen, and both submit and the date-result
     * branch treat "0" or empty as unset.
     */
    private String selectTravelDateId = "0", // 出行日期id
            selectTravelDateTimeId = "0", // 出行时间id
            selectTravelDate = "", // 保存用户选择好的出行日期
            ticketPrice = ""; // 当前套餐价格

    private int actType = 0;
    private RelativeLayout top;
    private int navBarHeight;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On notched screens the top bar is pushed down by the notch height plus 20 pixels so it
        // clears the cutout.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean isImmersive, int navBarHeight) {
                // Stored for onWindowFocusChanged, which uses it as the bottom bar's margin.
                OrderSubmitActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    private int showIdentity = 0; // 0-不显示取票人身份证, 1-显示

    /**
     * Coupon chosen in CouponActivity, or null for none. updatePayMoney reads its money_floor as
     * the minimum subtotal and its money as the discount.
     */
    private JSONObject couponInfo = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lifts the bottom bar above a visible navigation bar on notched devices. If the optimize
        // callback has not run yet, navBarHeight is still 0.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    private FrameLayout bottomBox;
    private LinearLayout.LayoutParams bottomParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        LogUtils.e(getClass().getSimpleName(), "origin: " + getIntent().getIntExtra("origin", 0));
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);

        bottomBox = (FrameLayout) findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();

        progressDialog = new ProgressDialog(this);
        // Extras are read without a null check, so the caller must supply a Bundle. limit_num is
        // the activity-wide purchase cap that is compared with the package cap.
        limitNum = getIntent().getExtras().getInt("limit_num");
        showPeople = getIntent().getExtras().getInt("show_people");
        showRemark = getIntent().getExtras().getInt("show_remark");
        actId = getIntent().getExtras().getString("act_id");
        title = getIntent().getExtras().getString("title");
        timeLimit = getIntent().getExtras().getString("time");
        recvname = getIntent().getExtras().getString("recvname");
        mobile = getIntent().getExtras().getString("mobile");
        totalMoney = getIntent().getExtras().getString("money");
        showMoney = getIntent().getExtras().getString("money_show");
        curType = getIntent().getIntExtra("curType", 0);
        idCard = getIntent().getIntExtra("id_card", 0);
        couponNum = getIntent().getIntExtra("coupon_num", 0);
        showCoupon = getIntent().getBooleanExtra("show_coupon", false);
        actType = getIntent().getIntExtra("act_type", 0);
        showIdentity = getIntent().getIntExtra("traveler", 0);
        showBookUser = getIntent().getIntExtra("need_recvname", 0);
        boolean useExt = getIntent().getBooleanExtra("useExt", false);
        String ticket = getIntent().getExtras().getString("ticket");
        // With useExt the ticket list is read from a file keyed by the activity id instead of the
        // extra, and a missing file yields an empty string.
        if (useExt) {
            JSONArray ticketArr = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + actId);
            ticket = ticketArr == null ? "" : ticketArr.toString();
        }
        LogUtils.e(TAG, "ticket: " + (TextUtils.isEmpty(ticket) ? "null" : "not null"));
        LogUtils.e(TAG, "useExt: " + useExt);
        orderFrom = getIntent().getExtras().getString("order_from");
        // An empty or malformed ticket string cannot become a JSONArray, so the screen closes at
        // once.
        try {
            jsonArray = new JSONArray(ticket);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Falls back to "0" when no user id is stored, and this value is posted as user_id on
        // submit.
        uid = SPUtils.getString(activity, "user_id", "0");
        ivBack = (ImageView) findViewById(R.id.back);

        ivMinus = (ImageView) findViewById(R.id.iv_minus);
        ivPlus = (ImageView) findViewById(R.id.iv_plus);
        etName = (EditText) findViewById(R.id.et_recvname);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etIdentity = (EditText) findViewById(R.id.et_identity);
        etRemark = (EditText) findViewById(R.id.et_remark);
        btnSubmit = (TextView) findViewById(R.id.bt_submit);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvActTitle = (TextView) findViewById(R.id.tv_act_title);
        tvActTime = (TextView) findViewById(R.id.tv_act_time);
        tvActType = (TextView) findViewById(R.id.tv_act_type);
        tvActPrice = (TextView) findViewById(R.id.tv_act_price);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvTravelInfo = (TextView) findViewById(R.id.tv_travel_info);
        tvPostAddress = (TextView) findViewById(R.id.tv_post_address);
        tvRecipient = (TextView) findViewById(R.id.tv_recipient);
        tvRecipientPhone = (TextView) findViewById(R.id.tv_recipient_phone);
        tvNeedTip = (TextView) findViewById(R.id.tv_need_tip);
        llChooseDateBtn = (LinearLayout) findViewById(R.id.ll_choose_date_btn);
        llTravelBtn = (LinearLayout) findViewById(R.id.ll_travel_btn);
        llIdentity = (LinearLayout) findViewById(R.id.ll_identity);
        llPostAddressBtn = (LinearLayout) findViewById(R.id.ll_post_address_btn);
        llPostAddress = (LinearLayout) findViewById(R.id.ll_post_address);
        llRemark = (LinearLayout) findViewById(R.id.ll_remark);
        llMoney = (LinearLayout) findViewById(R.id.ll_money);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        ivMoney = (ImageView) findViewById(R.id.iv_money);
        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tvCouponName = (TextView) findViewById(R.id.tv_coupon_name);
        tvCouponWarningLimit = (TextView) findViewById(R.id.tv_warning_limit);
        moneyDivider = findViewById(R.id.money_divider);
        viewCouponDivider = findViewById(R.id.view_coupon_divider);
        scrollView = (ScrollView) findViewById(R.id.sv_scrollview);
        tvChoosedDate = (TextView) findViewById(R.id.tv_choosed_date);
        tvRecvnameTitle = (TextView) findViewById(R.id.tv_recvname_title);
        llBookUser = (LinearLayout) findViewById(R.id.ll_book_user);
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        llTravelBtn.setOnClickListener(this);
        ivMinus.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        llPostAddressBtn.setOnClickListener(this);

        // 设置身份证号EditText限制
        etIdentity.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0','1','2','3','4','5','6','7','8','9','x','X'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        tvActTitle.setText(title);
        tvActTime.setText(timeLimit);
        if (showCoupon) {
            llCoupon.setVisibility(View.VISIBLE);
            // With the coupon row shown, the label gives the coupon count or a greyed "none
            // available" text.
            if (couponNum > 0) {
                tvCouponName.setText("有 " + couponNum + " 张优惠券");
            } else {
                tvCouponName.setText("无可用优惠券");
                tvCouponName.setTextColor(Color.parseColor("#BDBDBD"));
            }
        } else {
            llCoupon.setVisibility(View.GONE);
        }

        // Reads the package at curType. A step of 0 would leave the plus and minus buttons unable
        // to change totalNum, hence the fallback to 1 below.
        JSONObject jsonObject = jsonArray.optJSONObject(curType);
        startNum = jsonObject.optInt("start_num");
        addNum = jsonObject.optInt("add_num");
        if (startNum == 0) startNum = 1;// 如果套餐未设置开始购买数量, 就默认为1
        if (addNum == 0) addNum = 1;// 如果套餐未设置每次加一次购买数量, 就默认为1
        // The package limit applies until a date is chosen, and then that date's or slot's
        // remaining count replaces it.
        ticketLimit = jsonObject.optInt("limit_num");
        ticketId = jsonObject.optString("id");
        tvActType.setText(jsonObject.optString("name"));
        tvActPrice.setText("￥" + jsonObject.optString("price"));
        // Packages flagged is_first get a badge drawn left of the package name; setBounds is
        // required for setCompoundDrawables to show it.
        if (jsonObject.optInt("is_first") == 1) {
            Drawable dra = getResources().getDrawable(R.drawable.ticket_list_first);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            tvActType.setCompoundDrawables(dra, null, null, null);
        }
        // When a date is required, the picker opens immediately with first_in set. Request code 5
        // comes back to onActivityResult, which closes this screen if no date was picked.
        if (jsonObject.optInt("select_date") == 0) { //0-不需要选择日期
            llChooseDateBtn.setVisibility(View.GONE);
        } else {
            llChooseDateBtn.setVisibility(View.VISIBLE);
            llChooseDateBtn.setOnClickListener(this);
            final String dateContent = jsonArray.optJSONObject(curType).optJSONArray("date").toString();
            final String timeContent = jsonArray.optJSONObject(curType).optJSONArray("time").toString();
            LogUtils.d("OrderSubmitActivity1", "curType-->" + jsonArray.optJSONObject(curType));
            LogUtils.d("OrderSubmitActivity1", "timeContent-->" + timeContent);
            Intent intent = new Intent(activity, ChooseDateActivity.class);
            intent.putExtra("date", dateContent);
            intent.putExtra("select_date", selectTravelDate);
            intent.putExtra("first_in", true);
            startActivityForResult(intent, 5);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

        // adult and baby are travelers needed per ticket. The tip lists children first, then
        // adults, joined by a plus only when both are positive. INVISIBLE keeps the tip's space
        // when there is no requirement.
        this.adultNum = jsonObject.optInt("adult");
        this.babyNum = jsonObject.optInt("baby");
        ticketPrice = jsonObject.optString("price");
        if (this.adultNum > 0 || this.babyNum > 0) {
            StringBuilder sb = new StringBuilder();
            if (this.babyNum > 0) {
                sb.append(String.valueOf(this.babyNum)).append("名儿童");
            }
            if (this.babyNum > 0 && this.adultNum > 0) {
                sb.append("+ ");
            }
            if (this.adultNum > 0) {
                sb.append(String.valueOf(this.adultNum)).append("名成人");
            }
            tvNeedTip.setText(sb.toString());
            tvNeedTip.setVisibility(View.VISIBLE);
        } else {
            tvNeedTip.setVisibility(View.INVISIBLE);
        }

        // Only the traveler row's visibility depends on show_people; submit also skips the
        // traveler check when it is 0.
        if (showPeople == 0) {
            llTravelBtn.setVisibility(View.GONE);
        } else {
            llTravelBtn.setVisibility(View.VISIBLE);
        }
        if (showRemark == 0) { // 0-不需要填写说明, 1-需要
            llRemark.setVisibility(View.GONE);
        }
        etName.setText(recvname);
        etMobile.setText(mobile);

        // If the wallet row is shown and the balance is positive, the simulated click toggles
        // isWalletPay from 0 to 1, so wallet payment starts selected. totalMoney must parse as a
        // number.
        if ("1".equals(showMoney)) {
            llMoney.setVisibility(View.VISIBLE);
            if (Double.parseDouble(totalMoney) > 0) {
                llMoney.setOnClickListener(this);
                llMoney.performClick();
            }
        }

        // The coupon divider is hidden only when the coupon row is shown without the wallet row;
        // the money divider is hidden only when neither row is shown.
        if (!("1".equals(showMoney)) && showCoupon) {
            viewCouponDivider.setVisibility(View.GONE);
        } else {
            viewCouponDivider.setVisibility(View.VISIBLE);
        }

        // 处理分割线显示问题
        if (!("1".equals(showMoney)) && !showCoupon) { // 不显示钱包并且不显示优惠券
            moneyDivider.setVisibility(View.GONE);
        } else {
            moneyDivider.setVisibility(View.VISIBLE);
        }

        // Mailing-address orders fetch the preferred address now, and submit stays blocked while
        // selectId is 0.
        if (actType == 4) { // 邮寄礼包
            llPostAddress.setVisibility(View.VISIBLE);
            loadDefualtAddress();
        } else {
            llPostAddress.setVisibility(View.GONE);
        }

        if (showBookUser == 0) {
            llBookUser.setVisibility(View.GONE);
        } else {
            llBookUser.setVisibility(View.VISIBLE);
        }

        // When identity is required, the name field is retitled for the ticket collector and
        // prefilled with the identity extra.
        if (showIdentity == 1) {
            tvRecvnameTitle.setText("取票人");
            llIdentity.setVisibility(View.VISIBLE);
            etIdentity.setText(getIntent().getStringExtra("identity"));
        } else {
            llIdentity.setVisibility(View.GONE);
        }

        // Sets the starting quantity and first total. It runs again whenever a newly chosen date
        // changes price or stock.
        checkPayNum();
        scrollView.smoothScrollTo(0, 0);
    }

    private void checkPayNum() {
        // Resets the quantity to startNum, capped at the smaller of the two limits. For example,
        // with limitNum 5, ticketLimit 3, startNum 2 and addNum 2, the cap is 3 and totalNum is 2.
        // Since 2 + 2 > 3, plus is disabled. With startNum 4 the quantity becomes the cap, 3, and
        // a cap of 0 gives a quantity of 0.
        int limitTempNum = Math.min(limitNum, ticketLimit);
        if (startNum < limitTempNum) {
            totalNum = startNum;
        } else {
            totalNum = limitTempNum;
        }
        if (totalNum + addNum > limitTempNum) {
            ivPlus.setImageResource(R.drawable.os_plus_off);
        } else {
            ivPlus.setImageResource(R.drawable.os_plus_on);
        }
        // totalNum is never above startNum here, so minus is shown off.
        ivMinus.setImageResource(R.drawable.os_minus_off);
        tvNum.setText(totalNum + "");
        updatePayMoney(totalNum, ticketPrice);
    }

    /**
     * Base of the order-result page opened when the server replies with turn_type 3; the order's
     * pay_id is appended.
     */
    private static final String url = "https://www.weekend-app.example/ios/weekend/view/order_result2.php?order_id=";
    /**
     * Request code for the address list screen; its reply carries id, address, recvname and
     * mobile.
     */
    private final int INTENT_REQUESTCODE_POST_ADDRESS = 1001;
    /**
     * Id of the chosen mailing address, where 0 means none and blocks submit for mailing orders.
     */
    private int selectId = 0;

    private void loadDefualtAddress() {
        // Asks for the user's preferred addresses. On failure nothing changes, so selectId keeps
        // its current value.
        String addressUrl = "https://www.weekend-app.example/ios/weekend/user_address.php?"
                + "preferred=1&user_id="
                + SPUtils.getString(activity, "user_id", "0")
                + "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
        HttpUtils.getInstance(activity).doAsyncGet(addressUrl, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                if (object != null && object.optInt("ret") == 1) {
                    JSONArray data = object.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int length = data.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject oneDefault = data.optJSONObject(i);
                            int preferred = oneDefault.optInt("preferred");
                            String street = oneDefault.optString("street");
                            // Each entry marked preferred with a non-empty street overwrites the
                            // shown address and selectId, so if there are several, the last one
                            // wins.
                            if (preferred == 1 && !TextUtils.isEmpty(street)) {
                                selectId = oneDefault.optInt("id");
                                // Joins the p_name, c_name, a_name and s_name parts and street
                                // with single spaces.
                                String address = oneDefault.optString("p_name") + " "
                                        + oneDefault.optString("c_name") + " "
                                        + oneDefault.optString("a_name") + " "
                                        + oneDefault.optString("s_name") + " "
                                        + oneDefault.optString("street");
                                tvPostAddress.setText(address);
                                tvRecipient.setText(oneDefault.optString("recvname"));
                                tvRecipientPhone.setText(oneDefault.optString("mobile"));
                                tvPostAddress.setVisibility(View.VISIBLE);
                                tvRecipientPhone.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    progressDialog.dismiss();
                    break;
                case 1:
                    progressDialog.dismiss();
                    final JSONObject apply_jsonObject = (JSONObject) msg.obj;
                    LogUtils.i("xys", "红包支付返回值=" + apply_jsonObject.toString());
                    int ret = apply_jsonObject.optInt("ret");
                    String message = apply_jsonObject.optString("msg");
                    // ret 1 is success. turn_type 3 opens the result page and turn_type 2 the
                    // payment screen, both with request code 2, so returning from either closes
                    // this screen with resCode 1.
                    if (ret == 1) {
                        JSONObject data = apply_jsonObject.optJSONObject("data");
                        int turn_type = data.optInt("turn_type");
                        if (turn_type == 3) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            // The result page URL carries pay_id plus the stored user id, home
                            // city code and current latitude and longitude, each defaulting to
                            // "0".
                            intent.putExtra("url", url
                                    + data.optString("pay_id") + "&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                    + "&city_id=" + SPUtils.getString(activity, "home_city_code", "0")
                                    + "&lat=" + SPUtils.getString(activity, "cur_lat", "0")
                                    + "&lon=" + SPUtils.getString(activity, "cur_lng", "0"));
                            startActivityForResult(intent, 2);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else if (turn_type == 2) {
                            Intent intent = new Intent(activity, OrderPayActivity.class);
                            intent.putExtra("order_id", data.optString("pay_id"));
                            intent.putExtra("order_price", data.optString("price"));
                            intent.putExtra("order_title", data.optString("name"));
                            intent.putExtra("order_ticket", data.optString("ticket_name"));
                            startActivityForResult(intent, 2);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            // Any other turn_type shows msg, plus warning when it is non-empty, in
                            // a dialog without a cancel button. Its OK sets resCode 1 and closes
                            // this screen.
                            String warning = apply_jsonObject.optString("warning");
                            MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
                            if (warning.length() > 0) {
                                dialog.setTitleAndMessage(message, warning);
                            } else {
                                dialog.setMyTitle(message);
                            }
                            dialog.setCancelBtnVisibility(View.GONE);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
                                @Override
                                public void onClick(View view, TextView editText) {
                                    switch (view.getId()) {
                                        case R.id.dialog_ok:
                                            resCode = 1;
                                            onBackPressed();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        // A ret other than 1 shows the server's msg as a long toast and leaves the
                        // form as is.
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Reports page start and resume to the analytics agent under the tag from getUmTag; onPause
     * reports the matching end.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getUmTag());
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmTag());
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the page name from the canonical class name, adding ", from " and order_from when
     * that extra is non-empty. It expects order_from to be present.
     */
    private String getUmTag() {
        StringBuilder sb = new StringBuilder();
        if (orderFrom.equals("")) {
            sb.append(getClass().getCanonicalName());
        } else {
            sb.append(getClass().getCanonicalName()).append(", from ").append(orderFrom);
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // The date, wallet and address rows only get this listener when onCreate enables them,
        // except the address button, which is always wired.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_travel_btn:
                // The traveler screen receives the adults and children allowed for the current
                // quantity, so 2 adults per ticket times 3 tickets gives 6. The current picks are
                // passed too, so they stay selected.
                Intent intent = new Intent(activity, TravelListActivity.class);
                intent.putExtra("is_ok", 1);
                intent.putExtra("adult_num", this.adultNum * this.totalNum);
                intent.putExtra("baby_num", this.babyNum * this.totalNum);
                intent.putExtra("id_card", idCard);
                intent.putStringArrayListExtra("ok_list", okList);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.iv_minus:
                // Steps down by addNum only while above startNum. The minus icon turns off once
                // the start is reached, and plus turns back on since there is room again.
                if (this.totalNum > this.startNum) {
                    this.totalNum -= this.addNum;
                    tvNum.setText("" + totalNum);
                    if (this.totalNum <= this.startNum) {
                        ivMinus.setImageResource(R.drawable.os_minus_off);
                    }
                    ivPlus.setImageResource(R.drawable.os_plus_on);
                    updatePayMoney(totalNum, ticketPrice);
                }
                break;
            case R.id.iv_plus:
                LogUtils.i("cwt", "limitNum=" + limitNum);
                // Steps up by addNum only if the result stays within the smaller cap. For example,
                // with cap 5, addNum 2 and totalNum 3, the quantity becomes 5, and then 5 + 2 > 5
                // disables plus.
                int limitTempNum = Math.min(limitNum, ticketLimit);
                if (totalNum + addNum <= limitTempNum) {
                    this.totalNum += this.addNum;
                    tvNum.setText(totalNum + "");
                    if (totalNum + addNum > limitTempNum) {
                        ivPlus.setImageResource(R.drawable.os_plus_off);
                    }
                    ivMinus.setImageResource(R.drawable.os_minus_on);
                    updatePayMoney(totalNum, ticketPrice);
                }
                break;
            case R.id.bt_submit:
                // Spaces are stripped from name and phone, so a phone typed with spaces between
                // digit groups still counts by its digits alone.
                final String recvname = etName.getText().toString().replaceAll(" ", "");
                final String mobile = etMobile.getText().toString().replaceAll(" ", "");
                final String identityStr = etIdentity.getText().toString().trim();

                // Contact checks apply only when the booking-person row is shown. The name must be
                // non-empty, the phone exactly 11 characters, and, when identity is required, the
                // identity must be non-empty and pass IDCardUtils.
                if (showBookUser != 0) {
                    if (recvname.length() <= 0) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        ToastUtils.showToast(activity, "联系人姓名不能为空！", true);
                        etName.requestFocus();
                        KeyBoardUtils.openKeyBoard(activity, etName);
                        return;
                    } else if (mobile.length() != 11) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        ToastUtils.showToast(activity, "请填写11位的联系人号码！", true);
                        etMobile.requestFocus();
                        KeyBoardUtils.openKeyBoard(activity, etMobile);
                        return;
                    } else if (showIdentity == 1) {
                        if (TextUtils.isEmpty(identityStr)) {
                            ToastUtils.showToast(activity, "身份证号码不能为空");
                            return;
                        } else if (!IDCardUtils.IDCardValidate(identityStr)) {
                            ToastUtils.showToast(activity, "身份证号码格式不正确");
                            return;
                        }
                    }
                }

                // With travelers required, each kind follows its per-ticket rule. If none is
                // allowed per ticket, none may be picked; otherwise at least one and at most the
                // per-ticket count times totalNum. For example, with adult 2, baby 0 and totalNum
                // 2, 1 to 4 adults and no children pass, while 5 adults or 1 child fail.
                if (showPeople != 0
                        && (adultNum == 0 && resAdultNum > 0
                        || adultNum != 0
                        && (resAdultNum > adultNum * totalNum || resAdultNum <= 0)
                        || (babyNum == 0 && resBabyNum > 0
                        || babyNum != 0
                        && (resBabyNum > babyNum * totalNum || resBabyNum <= 0)))) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    etName.clearFocus();
                    etMobile.clearFocus();
                    ToastUtils.showToast(activity, "请选择出行人", true);
                    scrollView.smoothScrollTo(0, scrollView.getBottom());
                    etName.clearFocus();
                    etMobile.clearFocus();
                    return;
                }
                // A visible coupon warning means the subtotal is below the coupon's minimum, so
                // submit repeats that text and stops.
                if (tvCouponWarningLimit.getVisibility() == View.VISIBLE) {
                    ToastUtils.showToast(activity, tvCouponWarningLimit.getText().toString());
                    return;
                }
                // Packages that need a date cannot be submitted until the picker has returned a
                // date id.
                if (jsonArray.optJSONObject(curType).optInt("select_date") == 1) {
                    if (TextUtils.isEmpty(selectTravelDateId) || "0".equals(selectTravelDateId)) {
                        ToastUtils.showToast(activity, "请选择出行日期");
                        scrollView.smoothScrollTo(0, scrollView.getTop());
                        etName.clearFocus();
                        etMobile.clearFocus();
                        return;
                    }
                }
                if (actType == 4 && selectId == 0) {
                    ToastUtils.showToast(activity, "请选择邮寄地址");
                    scrollView.smoothScrollTo(0, scrollView.getTop());
                    return;
                }
                // The synchronous post runs on a new thread so the main thread stays free, and its
                // reply reaches the views only through handler.
                if (!isSending) {
                    isSending = true;
                    progressDialog.setMessage("订单生成中...");
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String model = "";
                            try {
                                // If encoding fails, the device model is sent empty.
                                model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String udid = SPUtils.getString(activity, "phone_device_id", "");
                            String url = "https://www.weekend-app.example/ios/weekend/apply_v19.php?mobile=105&version=" + AppUtils.getIntVersionName(activity);
                            LogUtils.i("cwt", "url==" + url);
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            // use_account carries the wallet toggle as 0 or 1, and date_id and
                            // time_id stay "0" when no date is needed.
                            params.add(new BasicNameValuePair("use_account", isWalletPay + ""));
                            params.add(new BasicNameValuePair("mobile_type", model));
                            params.add(new BasicNameValuePair("mobile_udid", udid));
                            params.add(new BasicNameValuePair("user_id", uid));
                            params.add(new BasicNameValuePair("act_id", actId));
                            params.add(new BasicNameValuePair("mix_id", SPUtils.getString(activity, "mix_id", "")));
                            params.add(new BasicNameValuePair("ticket_id", ticketId));
                            params.add(new BasicNameValuePair("ticket_num", totalNum + ""));
                            params.add(new BasicNameValuePair("remark", etRemark.getText().toString()));
                            params.add(new BasicNameValuePair("recvname", recvname));
                            params.add(new BasicNameValuePair("phone", mobile));
                            params.add(new BasicNameValuePair("people", okList.toString()));
                            params.add(new BasicNameValuePair("date_id", selectTravelDateId));
                            params.add(new BasicNameValuePair("time_id", selectTravelDateTimeId));
                            params.add(new BasicNameValuePair("origin", getIntent().getIntExtra("origin", 0) + ""));
                            // code_id, identity and address_id are added only when a coupon is
                            // chosen, identity is required or the order is mailed.
                            if (couponInfo != null) {
                                params.add(new BasicNameValuePair("code_id", couponInfo.optString("id")));
                                LogUtils.i("xys", "优惠券的id" + couponInfo.optString("id"));
                            }
                            if (showIdentity == 1) {
                                params.add(new BasicNameValuePair("identity", identityStr));
                            }
                            if (actType == 4) {
                                params.add(new BasicNameValuePair("address_id", String.valueOf(selectId)));
                            }
                            JSONObject apply_jsonObject = HttpUtils.getInstance(activity).doSyncPost(url, params);
                            // Cleared before the reply is handled, so a new submit is accepted as
                            // soon as the post returns, success or not.
                            isSending = false;
                            LogUtils.i("cwt", "apply_jsonObject=" + apply_jsonObject);
                            if (apply_jsonObject != null) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = apply_jsonObject;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(101);
                            }
                        }
                    }).start();
                }
                break;
            case R.id.ll_money:
                // Toggles wallet use and recomputes the total, so the wallet share is subtracted
                // or restored at once.
                isWalletPay = isWalletPay == 1 ? 0 : 1;
                ivMoney.setImageResource(isWalletPay == 1 ? R.drawable.order_pay_choose_on : R.drawable.order_pay_choose_off);
                updatePayMoney(totalNum, ticketPrice);
                break;
            case R.id.ll_coupon:
                // Opens the coupon picker only when coupons exist, passing the current coupon's id
                // or an empty string. The result returns under request code 100.
                if (couponNum > 0) {
                    intent = new Intent(activity, CouponActivity.class);
                    intent.putExtra("act_id", actId);
                    intent.putExtra("canChoose", true);
                    intent.putExtra("choosedCouponId", couponInfo != null ? couponInfo.optString("id") : "");
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    ToastUtils.showToast(activity, "无可用优惠券！");
                }

                break;
            case R.id.ll_choose_date_btn:
                // Reopens the date picker without first_in, passing the date already chosen so it
                // can be shown.
                final String dateContent = jsonArray.optJSONObject(curType).optJSONArray("date").toString();
                final String timeContent = jsonArray.optJSONObject(curType).optJSONArray("time").toString();
                LogUtils.d("OrderSubmitActivity1", "curType-->" + jsonArray.optJSONObject(curType));
                LogUtils.d("OrderSubmitActivity1", "timeContent-->" + timeContent);
                intent = new Intent(activity, ChooseDateActivity.class);
                intent.putExtra("date", dateContent);
                intent.putExtra("select_date", selectTravelDate);
                startActivityForResult(intent, 5);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_post_address_btn:
                // Opens the address list in selection mode with the current selectId.
                intent = new Intent(activity, UserAddressListActivity.class);
                intent.putExtra("from", "user_select");
                intent.putExtra("id", selectId);
                startActivityForResult(intent, INTENT_REQUESTCODE_POST_ADDRESS);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    /**
     * Stays -1 until a payment or result screen returns, after which onBackPressed adds payReturn
     * to the result Intent.
     */
    private int orderPayRequestCode = -1;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles each child screen by request code: 1 travelers, 2 payment or result page, 100
        // coupon, 5 date, and the address code.
        JSONObject dateTag = null;
        if (requestCode == 1) {
            if (data != null) {
                // The picked counts build a label listing adults then children. An empty list
                // resets the prompt, and a null Intent leaves the earlier picks unchanged.
                okList = data.getStringArrayListExtra("ok_list");
                LogUtils.i("cwt", okList.toString());
                resAdultNum = data.getExtras().getInt("res_adult_num");
                resBabyNum = data.getExtras().getInt("res_baby_num");
                if (okList.size() <= 0) {
                    tvTravelInfo.setText("请选择出行人");
                } else {
                    StringBuilder sb = new StringBuilder("已选择（");
                    if (resAdultNum > 0) {
                        sb.append(String.valueOf(resAdultNum)).append("成人");
                    }
                    if (resAdultNum > 0 && resBabyNum > 0) {
                        sb.append("+ ");
                    }
                    if (resBabyNum > 0) {
                        sb.append(String.valueOf(resBabyNum)).append("儿童");
                    }
                    sb.append("）");
                    tvTravelInfo.setText(sb.toString());
                }
                LogUtils.i("cwt", "oklist=" + okList.toString());
            }
        } else if (requestCode == 2) {
            // Any return from the payment or result screen, whatever its result code, closes this
            // screen with resCode 1 and payReturn set.
            orderPayRequestCode = requestCode;
            resCode = 1;
            onBackPressed();
        } else if (requestCode == 100) { // 优惠券选择结果请求码
            // resultCode 1 carries the chosen coupon as JSON. An unparsable value leaves
            // couponInfo null, and the row falls back to the count label. Result codes other than
            // 1 and 2 keep the current coupon.
            if (resultCode == 1 && data != null) {
                couponInfo = null;
                try {
                    couponInfo = new JSONObject(data.getStringExtra("coupon"));
                } catch (Exception e) {
                }
                if (couponInfo != null) {
                    tvCouponName.setText("省" + couponInfo.optString("money") + "元:" + couponInfo.optString("name"));
                    updatePayMoney(totalNum, ticketPrice);
                } else {
                    if (couponNum <= 0) {
                        tvCouponName.setText("无可用优惠券");
                    } else {
                        tvCouponName.setText("有 " + couponNum + " 张优惠券");
                    }
                    tvCouponWarningLimit.setVisibility(View.INVISIBLE);
                    updatePayMoney(totalNum, ticketPrice);
                }
            } else if (resultCode == 2) {
                // 没有选中优惠券的处理
                couponInfo = null;
                if (couponNum <= 0) {
                    tvCouponName.setText("无可用优惠券");
                } else {
                    tvCouponName.setText("有 " + couponNum + " 张优惠券");
                }
                tvCouponWarningLimit.setVisibility(View.INVISIBLE);
                updatePayMoney(totalNum, ticketPrice);
            }
        } else if (requestCode == 5) {
            if (resultCode == 1 && data != null) {
                String dateJson = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(dateJson)) {
                    try {
                        dateTag = new JSONObject(dateJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dateTag != null) {
                        LogUtils.i("xys", dateTag.toString());
                        selectTravelDateId = dateTag.optString("id");
                        // The picker's month is treated as 1-based, while Calendar months start at
                        // 0, hence the minus 1; month 3, day 5 builds 5 March.
                        Calendar c = new GregorianCalendar(dateTag.optInt("year"),
                                dateTag.optInt("month") - 1, dateTag.optInt("day"));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        selectTravelDate = simpleDateFormat
                                .format(c.getTime());
                        Calendar curDate = Calendar.getInstance();
                        // Compares year, month and day with the device clock to decide whether the
                        // label says today or a weekday.
                        boolean isCurrentDay = c.get(Calendar.YEAR) == curDate
                                .get(Calendar.YEAR)
                                && c.get(Calendar.MONTH) == curDate
                                .get(Calendar.MONTH)
                                && c.get(Calendar.DAY_OF_MONTH) == curDate
                                .get(Calendar.DAY_OF_MONTH);
                        // If the date has time slots, the first slot's price, remaining count and
                        // id are used. Otherwise the date's own price and remaining count are
                        // used, with time id "0".
                        JSONArray timeArr = dateTag.optJSONArray("time");
                        JSONObject timeTag = null;
                        if (timeArr != null && timeArr.length() > 0) {
                            timeTag = timeArr.optJSONObject(0);
                            ticketPrice = timeTag.optString("price");
                            ticketLimit = timeTag.optInt("remain");
                            selectTravelDateTimeId = timeTag.optString("id");
                        } else {
                            ticketPrice = dateTag.optString("price");
                            ticketLimit = dateTag.optInt("remain");
                            selectTravelDateTimeId = "0";
                        }
                        // The label is the date followed by today or the weekday name in the
                        // device locale, with the slot time on a second line when there is one.
                        StringBuilder sb = new StringBuilder(selectTravelDate);
                        if (isCurrentDay) {
                            if (timeTag == null) {
                                sb.append(" 今天");
                            } else {
                                sb.append(" 今天\n");
                                sb.append(timeTag.optString("time"));
                            }
                            tvChoosedDate.setText(sb.toString());
                        } else {
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                                    "EEE");
                            sb.append(" ").append(simpleDateFormat1.format(c.getTime()));
                            if (timeTag != null) {
                                sb.append("\n");
                                sb.append(timeTag.optString("time"));
                            }
                            tvChoosedDate.setText(sb.toString());
                        }
                        tvActTime.setText("有效日期：" + selectTravelDate);
                        tvActPrice.setText("￥" + ticketPrice);
                        // Price and stock may have changed, so the quantity is reset and the total
                        // recomputed against the new cap.
                        checkPayNum();
                    }

                }
            }
            // Leaving the picker with no date chosen, including on its automatic first opening,
            // closes this screen, since submit needs a date.
            if (TextUtils.isEmpty(selectTravelDateId)
                    || "0".equals(selectTravelDateId)) {
                onBackPressed();
            }
        } else if (requestCode == this.INTENT_REQUESTCODE_POST_ADDRESS) {
            if (resultCode == 1 && data != null) {
                // Stores the picked address id and fills the address rows from the returned text;
                // other result codes keep the current address.
                this.selectId = data.getIntExtra("id", 0);
                tvPostAddress.setText(data.getStringExtra("address"));
                tvRecipient.setText(data.getStringExtra("recvname"));
                tvRecipientPhone.setText(data.getStringExtra("mobile"));
                tvPostAddress.setVisibility(View.VISIBLE);
                tvRecipientPhone.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unit price times quantity, minus the coupon when the subtotal reaches its money_floor (never
     * below 0), minus the wallet share when wallet pay is on. With price 50, num 2, floor 80,
     * discount 20, balance 30 and wallet on: 100, then 80, wallet 30, pay 50. A floor of 120 skips
     * the coupon and asks for 20 more.
     */
    private void updatePayMoney(int num, String price) {
        LogUtils.e("cwt", num + "---");
        // Both price and totalMoney must parse as numbers, or this throws.
        double unitPrice = Double.parseDouble(price);
        double total = Double.parseDouble(totalMoney);
        payMoney = unitPrice * num;
        if (couponInfo != null) {
            double coupon = Double.parseDouble(couponInfo.optString("money_floor"));
            if (coupon <= payMoney) {
                tvCouponWarningLimit.setVisibility(View.INVISIBLE);
                double couponMoney = Double.parseDouble(couponInfo.optString("money"));
                if (payMoney >= couponMoney) {
                    payMoney -= couponMoney;
                } else {
                    payMoney = 0;
                }
            } else {
                tvCouponWarningLimit.setText("还需" + String.valueOf(formatMoney(coupon - payMoney))
                        + "元才能使用此优惠券");
                tvCouponWarningLimit.setVisibility(View.VISIBLE);
            }
        }
        // The wallet row always shows what the balance could cover, even when wallet pay is off.
        canMoney = total >= payMoney ? payMoney : total;
        tvMoney.setText("钱包支付 " + formatMoney(canMoney) + "元");
        if (isWalletPay == 1) {
            payMoney = payMoney - canMoney;
        }
        tvTotalPrice.setText(formatMoney(payMoney) + "");
    }

    private double formatMoney(double money) {
        // Rounds to two decimals, half up, so 3.456 becomes 3.46.
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onBackPressed() {
        // Sets the caller's result before closing: resCode alone, or with payReturn true once a
        // payment or result screen has returned. super.finish is called directly because this
        // class's finish calls back here.
        if (orderPayRequestCode == -1) {
            setResult(resCode);
        } else {
            Intent intent = new Intent();
            intent.putExtra("payReturn", true);
            setResult(resCode, intent);
        }
        super.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void finish() {
        onBackPressed();
    }

    /**
     * When 0, submit also skips the name, phone and identity checks.
     */
    private int showBookUser = 0; // 0-不显示预约人, 1-显示预约人
    /**
     * Shows the travelers needed per ticket, set once in onCreate.
     */
    private TextView tvNeedTip;
}
