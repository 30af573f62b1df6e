/*
 * Builds and runs the order confirmation screen for one ticket of an activity. It reads the ticket
 * list and page flags from the launching intent, or, when web_strip is 1, fetches the activity
 * detail over HTTP first. It then lays out the item, address, contact, traveler, coupon, wallet,
 * membership and coupon-package cards and works out the amount to pay. Quantity buttons, the
 * coupon choice, the wallet switch, the membership box and the package card all feed
 * updatePayMoney, which rewrites the price bar and decides whether the recharge-offer panel
 * replaces it. Child screens for date, store, travelers, address and coupons report back through
 * onActivityResult and update shared fields such as ticketPrice, ticketLimit, couponInfo and
 * selectTravelDateId. makeOrder validates the form and starts OrderThread, which posts the order
 * and hands the JSON reply to OrderSubmitV253Handler to open payment, a result page or a dialog.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.AbsActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.keyboard.KeyboardWatcher;
import com.ci123.babyweekend.model.Traveler;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.IDCardUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements four listener interfaces, so clicks, keyboard open and close events,
 * focus changes of the text fields and the wallet switch all arrive in methods of this one class
 * and share its fields directly.
 */
public class OrderSubmitActivityV253 extends AbsActivity implements
        View.OnClickListener,
        KeyboardWatcher.Callback,
        View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "OrderSubmitV253";
    /**
     * Base of the result page opened when the order reply has turn_type 3; the handler appends the
     * returned pay_id plus extra query parameters to it.
     */
    private static final String url = "http://www.family-outing.example/ios/weekend/view/order_result2.php?order_id=";
    /**
     * Result code that onBackPressed passes to setResult; it becomes 1 when a payment screen
     * returns or when the user confirms the success dialog.
     */
    private static int resCode;
    /**
     * Message codes for OrderSubmitV253Handler. REQ_COUPON below shares the value 100 with
     * MSG_EMPTY_DEFAULT_ADDRESS, but one is an activity request code and the other a Handler
     * message code, so they do not collide.
     */
    private static final int MSG_ORDER_SUBMIT_FAILURE = 0;
    private static final int MSG_ORDER_SUBMIT_SUCCESSFULLY = 1;
    private static final int MSG_EMPTY_DEFAULT_ADDRESS = 100;
    private static final int MSG_HAS_DEFAULT_ADDRESS = 101;
    /**
     * Height of the bottom placeholder while no keyboard is shown. It is computed once, when the
     * class loads, from the application context.
     */
    private static final int DEFAULT_PADDING_BOTTOM = DensityUtils.dp2px(MyApplication.context, 30);
    private static final int SCROLL_OFFSET = DensityUtils.dp2px(MyApplication.context, 8);
    /**
     * Read from the bundle; when true, initArgs skips the recharge setup and OrderThread posts to
     * the free-reserve endpoint with order_id added.
     */
    private static boolean isZero = false;
    private static final int REQ_COUPON = 100;
    private static final int REQ_TURN = 2;
    /**
     * Format pattern for the quantity label; its %d receives the limit when the limit is 10 or
     * less.
     */
    private static final String LIMIT_NUM_PATTERN = "数量（限购%d份）";
    private static boolean walletStatsu = false;

    private static final String zerourl = "http://www.family-outing.example/ios/weekend/view/order_result3.php?order_id=";
    // 选择出行日期
    private static final int REQ_CHOOSE_DATE = 5;
    // 选择出行人
    private static final int REQ_CHOOSE_TRAVELERS = 6;
    // 选择收货地址
    private static final int REQ_ADD_ADDRESS = 1001;

    private static final String KEY_LIMIT_NUM = "limit_num";

    /**
     * Per-purchase cap passed in by the caller; the smaller of this and ticketLimit is the ceiling
     * for the quantity stepper.
     */
    private int limitNum;
    private boolean showTravelers;

    /**
     * Navigation bar height reported by ImmersiveHelper in onAttachedToWindow and later used by
     * onWindowFocusChanged to lift the bottom bars.
     */
    private int navBarHeight;

    private RelativeLayout top;
    private TextView tvTitle;

    private TextView store_name;
    private LinearLayout store_info_ll;

    private ScrollView scrollView;
    /**
     * One shared params object for the scroll view; both onAttachedToWindow (top margin) and
     * onWindowFocusChanged (bottom margin) change it and write it back.
     */
    private FrameLayout.LayoutParams scrollViewParams;

    private CardView cardAddress;
    private LinearLayout llAddAddress;
    private ConstraintLayout clAddress;
    private TextView tvReceiverName;
    private TextView tvReceiverPhone;
    private TextView tvReceiverAddress;

    private CardView cardItemInfo;
    private LinearLayout.LayoutParams cardItemInfoParams;
    private TextView tvItemName;
    private TextView tvItemPrice;
    private TextView tvItemDescription;
    private RelativeLayout vipBox311;
    private TextView vipPriceLabel;
    private TextView tvWhenToUse;
    private View itemDescriptionDivider;
    private LinearLayout llUseDate;
    private TextView tvUseDate;
    private ImageView imgWhenToUseArrowRight;
    private View useDateDivider;
    private TextView tvBuyLimit;
    private TextView textLabel;
    private ImageView imgDecrease;
    private TextView tvNumToPurchase;
    private ImageView imgIncrease;

    private CardView cardUserInfo;
    private EditText editContact;
    private Guideline contactGuideline;
    private EditText editPhone;
    private View phoneDivider;
    private TextView tvId;
    private EditText editId;
    private Guideline phoneGuideline;
    /**
     * Which input currently has focus. onFocusChange sets these flags, and onKeyboardOpened reads
     * them to choose the field to scroll into view.
     */
    private boolean contactFocus;
    private boolean phoneFocus;
    private boolean idFocus;

    private CardView cardRemark;
    private EditText editRemark;
    private boolean remarkFocus;

    private CardView cardTravelers;
    private TextView tvChooseTravelers;
    private LinearLayout llTravelers;

    private CardView cardPurchaseOption;
    private TextView tvTextCouponInfo;
    private TextView tvCouponInfo;
    /**
     * No findViewById call in this class assigns this view; its only binding here is the
     * ViewBinding annotation.
     */
    @ViewBinding(R.id.ll_coupon_info)
    private LinearLayout llCouponInfo;
    private CardView discontCard;

    private TextView tvTextWalletPurchaseInfo;
    private TextView tvWalletPurchaseInfo;
    private View couponDivider;
    private Switch useWalletSwitch;
    private TextView tvCouponUsingLimit;
    private LinearLayout vipReduceLL;
    private TextView reducePrice;
    private View placeholder;

    private LinearLayout floatingOrderSubmit;
    private TextView tvOrderPrice;
    private View vip_diver;

    private LinearLayout.LayoutParams placeholderParams;

    // 联系人姓名
    private String receiverName;
    // 联系人手机号码
    private String mobile;
    // 身份证号码
    private String identity;
    /**
     * Wallet balance as a string. configureUsingWalletSwitch and updatePayMoney pass it to
     * Double.parseDouble, so it must hold a number.
     */
    private String totalMoney;

    private String title;

    /**
     * Travelers required per ticket unit. The number that must actually be chosen is this times
     * totalNum; for example, 2 adults per unit and 3 units require 6 adults.
     */
    private int adultNum;
    private int babyNum;
    // 已选出行人中的成人数和儿童数
    private int resAdultNum;
    private int resBabyNum;

    private boolean showIdentity;
    private boolean showUserInfo;
    private boolean showRemark;
    private boolean showMoney;
    /**
     * Set when the coupon-package card is toggled. It makes loadDefaultCoupon restore the coupon
     * saved in tempData instead of keeping its own first match.
     */
    boolean isChange;
    boolean needRequestChange = true;
    /**
     * Snapshot of the initial wallet and coupon flags. showWallCoupon only shows or hides the rows
     * whose initial flag was false.
     */
    private boolean firstShowMoney;
    private boolean initShowMoney;

    /**
     * couponNum is the current count of usable coupons and is refreshed by loadDefaultCoupon;
     * initCouponNum keeps the value first passed in.
     */
    private int couponNum;
    private int initCouponNum;
    private boolean showCoupon;
    private boolean firstShowCoupon;
    private boolean showSelectDate;
    private boolean showSelectDateForUrl;

    boolean isChoose = false;
    private boolean checkTraveler;
    private CardView vipBox;
    private LinearLayout couponBox;

    private String actId;
    private int actType;

    /**
     * startNum is the minimum quantity, addNum the step and totalNum the current quantity. A zero
     * start or step from the ticket data is replaced by 1.
     */
    private int startNum;
    private int addNum;
    private int totalNum;

    /**
     * Stock cap for the ticket. Choosing a date replaces it with that date's remain value.
     */
    private int ticketLimit;
    private String ticketId;
    /**
     * selectTravelDateId and selectTravelDateTimeId are sent as date_id and time_id. The time id
     * is "0" when the chosen date has no time slots.
     */
    private String selectTravelDate;
    private String selectTravelDateId;
    private String selectTravelDateTimeId;

    // 服务标签数据
    private JSONArray serviceInfos;

    /**
     * Ticket list of the activity; curType is the index of the ticket being ordered.
     */
    private JSONArray jsonArray;

    private TextView dicountTitle;
    private TextView couponLeft;
    private TextView dis_name;
    private TextView dis_day;
    private TextView dis_tip;
    private TextView dis_price;
    private TextView handleText;
    private ImageView questionImg;
    private ImageView chooseImg;
    private LinearLayout coupon_ll;
    private ConstraintLayout.LayoutParams tvWalletPurchaseInfoParams;
    private ConstraintLayout.LayoutParams tvTextWalletPurchaseInfoParams;

    private ConstraintLayout.LayoutParams useWalletSwitchParams;
    private int curType;
    private boolean useWallet;

    /**
     * Enabled and disabled icons for the quantity stepper, swapped when totalNum reaches a bound.
     */
    private int increaseOn = R.drawable.icon_submit_add_292;
    private int increaseOff = R.drawable.order_submit_v253_increase_off;
    private int decreaseOn = R.drawable.icon_submit_reduce_292;
    private int decreaseOff = R.drawable.order_submit_v253_decrease_off;

    /**
     * ticketPrice is the unit price used for totals and changes with date and membership choices.
     * itemPrice keeps the initial unit price, which loadDefaultCoupon compares against coupon
     * thresholds.
     */
    private String ticketPrice = "0";
    private String itemPrice = "0";
    private ProgressDialog progressDialog;
    /**
     * Set before OrderThread starts and cleared once its request returns, so repeated taps on
     * submit cannot start a second order meanwhile.
     */
    private boolean isSending;
    /**
     * Stays -1 until a payment or result page returns with REQ_TURN; after that, onBackPressed
     * adds the payReturn extra to the result.
     */
    private int orderPayRequestCode = -1;
    private int idCard;
    private int origin;
    private String whenToUseStr;
    private String itemDescription;
    private String orderFrom = "";

    /**
     * Id of the chosen mailing address; 0 means none. makeOrder refuses to submit a mailed ticket
     * (actType 4) while it is 0.
     */
    private int selectedAddressId;
    /**
     * Travelers and their ids as returned by TravelListActivity; both lists are sent back to it on
     * the next visit so earlier choices stay selected.
     */
    private ArrayList<Traveler> travelers = new ArrayList<>();
    // 已选的出行人列表
    private ArrayList<String> okList = new ArrayList<>();
    // 原价与会员价的单价差
    private double spread = 0;
    // 票种是否没有会员价
    private boolean noVipPirce = false;
    /**
     * Store sent with the order. The store chooser replaces it, and a returned "0" closes the
     * page.
     */
    private String storeId = "0";
    /**
     * Sent as is_recharge: "0" by default, "1" when the recharge offer is confirmed and "2" when
     * it is declined.
     */
    private String is_recharge = "0";
    private String storeName = "";
    /**
     * When 1, the store chooser (request 292) opens after the item card is set up or after a date
     * result.
     */
    private int needStore = 0;
    private String storeInfo = "";
    private String oldPrice;
    /**
     * Carry a coupon across a membership deselection: the coupon is stashed here, vipBox is
     * clicked, and loadDefaultCoupon puts the coupon back when the reload arrives.
     */
    private Boolean isVipCouponBack = false;
    private JSONObject tempVipCouponData;
    /**
     * Membership price added to the payable total while the membership box is selected.
     */
    private double vipAddPrice = 0;
    private boolean isFirst;
    private String timeLimit;
    private String recharge_rule;//充值活动说明;
    private JSONObject recharge_data;//充值活动数据;
    private int ticket_can_recharge;//活动是否可以充值标识
    int recharge_low_limit = 0;//充值档最低金额
    int recharge_show_min = 0;//显示充值档第一档金额
    int recharge_show_max = 0;//显示充值档第二档金额
    int recharge_multiple = 0;
    /**
     * Coupon currently applied, or null when there is none. updatePayMoney reads its money_floor
     * and money fields, and OrderThread sends its id.
     */
    private JSONObject couponInfo;
    private FrameLayout.LayoutParams floatingShadowParams;
    private FrameLayout.LayoutParams floatingOrderSubmitParams;
    private View floatingShadow;
    /**
     * Handler created in initViews; it also receives the address views and the progress dialog,
     * because it is static and holds no reference to this activity's fields.
     */
    private OrderSubmitV253Handler handler;
    private String uid;

    private FrameLayout ll_loading_layout;
    private ImageView loading;
    /**
     * 0 when ticket data comes with the intent; 1 when only an order-detail JSON is given and the
     * activity detail must be fetched first.
     */
    private int webStrip = 0;
    /**
     * Goes false while the web_strip detail request is pending; initData only shows the loading
     * overlay until it is true again.
     */
    private boolean isUrlLoad = true;
    /**
     * Set when the displayed unit price parses to exactly 0; resolvePurchaseInfoCard then hides
     * the coupon row.
     */
    private boolean isFree = false;

    /**
     * Ticket, origin and ids taken from the order-detail JSON when web_strip is 1. ticket_id is
     * also part of the coupon request URL, so it stays 0 on the normal path.
     */
    int ticket_id = 0;//从外部url跳转活动详情后的票种id
    int urlOrigin = 0;//从外部url跳转后的origin
    String act_id = "0";
    String store_id = "0";
    String order_id = "0";

    LinearLayout confirmDialog;
    TextView thinkMore;
    TextView noValue;
    /**
     * vip_show and coupon_show are set to 1 when the membership box or the package card is shown;
     * when both are 1, updatePayMoney lets vip_first choose which one stays visible.
     */
    private int isVipTicket = 0;//是否为会员票种，决定是否使用票种自带的 show_coupon/show_money
    private int vip_first = 0;//是否优先展示vip
    private int vip_show = 0;//vip是否展示
    private int coupon_show = 0;//优惠券包是否展示

    // 充值免单弹窗的点击事件
    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the recharge-offer panel. The confirm dialog itself is registered too: its
            // id matches no case, but the listener makes the overlay clickable, so taps on it go
            // no further.
            switch (v.getId()) {
                case R.id.no_value:
                    // Declining the offer places the order at once with is_recharge "2";
                    // confirming sends "1" and closes the dialog.
                    is_recharge = "2";
                    makeOrder();
                    break;
                case R.id.confirm:
                    is_recharge = "1";
                    makeOrder();
                    confirmDialog.setVisibility(View.GONE);
                    statusBarChange(Color.parseColor("#ffffff"));
                    break;
                case R.id.stored_value:
                    // The recharge button toggles the confirm dialog, and the status bar is tinted
                    // to match the dim overlay while the dialog shows.
                    if (confirmDialog.getVisibility() == View.GONE) {
                        confirmDialog.setVisibility(View.VISIBLE);
                        statusBarChange(Color.parseColor("#B3000000"));
                    } else {
                        confirmDialog.setVisibility(View.GONE);
                        statusBarChange(Color.parseColor("#ffffff"));
                    }
                    break;
                case R.id.think_more:
                    confirmDialog.setVisibility(View.GONE);
                    statusBarChange(Color.parseColor("#ffffff"));
                    break;
                case R.id.save_tip:
                    // Opens the recharge rules page in MyBoxActivity using the URL received in the
                    // recharge_rule extra.
                    Intent intentRule = new Intent(activity, MyBoxActivity.class);
                    intentRule.putExtra("url", recharge_rule);
                    startActivity(intentRule);
                    break;
            }
        }
    };

    LinearLayout rechargeDescription;
    TextView rechargeText;
    TextView savingPrcie;

    RelativeLayout save_rel;
    TextView save_value;
    TextView save_info;
    TextView storedValue;
    ImageView save_tip;
    LinearLayout save_desc;
    private FrameLayout.LayoutParams saveRelParams;

    /**
     * On a notched screen the toolbar grows to clear the notch and the content is pushed below it;
     * the second callback only records the navigation bar height for onWindowFocusChanged.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) top.getLayoutParams();
                int notchHeight = property.getNotchHeight();
                // 20 px are added to the reported notch height. Example: a 80 px notch makes the
                // toolbar 100 px taller, with 100 px of top padding.
                notchHeight += 20;
                toolbarParams.height += notchHeight;
                top.setLayoutParams(toolbarParams);
                top.setPadding(0, notchHeight, 0, 0);
                int toolbarContentHeight = DensityUtils.dp2px(this, 44);
                RelativeLayout.LayoutParams tvTitleParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                tvTitleParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                tvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The title moves from vertical centring to a top margin that centres it inside
                // the 44dp content strip. Example: a 132 px strip and a 60 px title give a margin
                // of 36 px.
                tvTitleParams.topMargin = (toolbarContentHeight - tvTitle.getHeight()) / 2;
                tvTitle.setLayoutParams(tvTitleParams);
                FrameLayout.LayoutParams layoutParamsTop = scrollViewParams;
                // The scroll view starts below the notch padding plus the 44dp toolbar content, so
                // no list content hides under the taller toolbar.
                layoutParamsTop.topMargin = notchHeight + toolbarContentHeight;
                scrollView.setLayoutParams(layoutParamsTop);
            }
        }, Color.parseColor("#ffffff"), (statusBarHeight, navBarShown, navBarHeight) -> OrderSubmitActivityV253.this.navBarHeight = navBarHeight);
    }

    /**
     * Reads the colour of the toolbar parent's background; the cast throws unless that background
     * is a plain ColorDrawable.
     */
    private int getToolbarBackgroundColor() {
        return ((ColorDrawable) ((FrameLayout) top.getParent()).getBackground()).getColor();
    }

    /**
     * Runs on every focus change. The margins are assigned, not added, so repeated calls give the
     * same layout. The floating bar and recharge panel sit just above the navigation bar, and the
     * scroll view and shadow sit above the floating bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            // One chained assignment gives the floating submit bar and the recharge panel the same
            // bottom margin.
            floatingOrderSubmitParams.bottomMargin = saveRelParams.bottomMargin = navBarHeight;
            floatingShadowParams.bottomMargin = floatingOrderSubmit.getHeight() + navBarHeight;
            scrollViewParams.bottomMargin = floatingOrderSubmit.getHeight() + navBarHeight;
            scrollView.setLayoutParams(scrollViewParams);
            floatingOrderSubmit.setLayoutParams(floatingOrderSubmitParams);
            save_rel.setLayoutParams(saveRelParams);
        }
    }

    /**
     * Kept so that anonymous listeners and callbacks can reach the activity without qualifying
     * this.
     */
    private Activity activity;


    /**
     * Fills the order state from the bundle and intent. With web_strip 0 everything comes from
     * extras and the selected ticket JSON. With web_strip 1 the order-detail JSON gives ids, and
     * an HTTP request fills the rest and then calls initData itself.
     */
    @Override
    protected boolean initArgs(Bundle bundle) {
        Intent intent = getIntent();
        activity = this;
        // With no bundle, the parsing is skipped and only uid is read before the base call.
        if (bundle != null) {
            webStrip = bundle.getInt("web_strip", 0);
            isZero = bundle.getBoolean("is_zero", false);
            LogUtils.d("数据请求出错", "webStrip-->" + webStrip);
            if (webStrip == 0) {
                checkTraveler = bundle.getBoolean("key_check_traveler", false);
                limitNum = bundle.getInt(KEY_LIMIT_NUM);
                showTravelers = bundle.getInt("show_people") == 1;
                showRemark = bundle.getInt("show_remark") != 0;
                actId = bundle.getString("act_id");
                LogUtils.d("数据请求出错", "actId2-->" + actId);
                title = bundle.getString("title");
                timeLimit = bundle.getString("time");
                receiverName = bundle.getString("recvname");
                mobile = bundle.getString("mobile");
                LogUtils.d("819", "submit" + mobile);
                totalMoney = bundle.getString("money");
                String show = bundle.getString("money_show");
                // The wallet is offered only when money_show is exactly "1"; null or any other
                // text hides it.
                showMoney = show != null && show.length() > 0 && show.equals("1");
                curType = intent.getIntExtra("curType", 0);
                idCard = intent.getIntExtra("id_card", 0);
                couponNum = intent.getIntExtra("coupon_num", 0);
                initCouponNum = intent.getIntExtra("coupon_num", 0);
                LogUtils.d("couponNum", "初始优惠券" + couponNum);
                showCoupon = intent.getBooleanExtra("show_coupon", false);
                LogUtils.d("showCoupon", showCoupon + "");
                actType = intent.getIntExtra("act_type", 0);
                showIdentity = intent.getIntExtra("traveler", 0) == 1;
                showUserInfo = intent.getIntExtra("need_recvname", 0) == 1;
                storeId = intent.getStringExtra("store_id");
                order_id = intent.getStringExtra("pay_id");
                boolean useExt = intent.getBooleanExtra("useExt", false);
                String ticket = bundle.getString("ticket");
                needStore = intent.getIntExtra("need_store", 0);
                LogUtils.d("needStore", needStore + "");
                storeInfo = intent.getStringExtra("stores");
                if (intent.getStringExtra("store_name") != null) {
                    storeName = intent.getStringExtra("store_name");
                }

                // With useExt, the ticket JSON comes from the local file bigObj_act_id_ plus
                // actId, which the web_strip 1 path writes when the data is large; a missing file
                // gives an empty string.
                if (useExt) {
                    JSONArray tmp = FileUtils.readJsonArrayData(this, "bigObj_act_id_" + actId);
                    ticket = tmp == null ? "" : tmp.toString();
                }
                Log.e(TAG, "ticket: " + (!TextUtils.isEmpty(ticket) ? "not null" : "null"));
                Log.e(TAG, "useExt: " + useExt);
                orderFrom = bundle.getString("order_from");
                // Recharge data is read only for non-zero orders. The multiplier is fixed to 7
                // here, while the web_strip 1 path and date results take it from the data instead.
                if (!isZero) {
                    recharge_rule = intent.getStringExtra("recharge_rule");
                    try {
                        recharge_data = new JSONObject(intent.getStringExtra("recharge_data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ticket_can_recharge = recharge_data.optInt("is_show");
                    JSONObject rules = recharge_data.optJSONObject("rule") != null ? recharge_data.optJSONObject("rule") : new JSONObject();
                    recharge_low_limit = rules.optInt("limit_low");
                    recharge_show_min = rules.optInt("money_min");
                    recharge_show_max = rules.optInt("money_max");
                    recharge_multiple = 7;
                }
                isVipTicket = intent.getIntExtra("is_vip_ticket", 0);
                vip_first = intent.getIntExtra("vip_first", 0);

                try {
                    if (intent.getStringExtra("service") != null) {
                        serviceInfos = new JSONArray(intent.getStringExtra("service"));
                        LogUtils.d("活动详情票种跳转", "serviceInfos2-->" + serviceInfos.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // If the ticket string does not parse, jsonArray stays null and initArgs
                    // returns false; a parse failure later in the block keeps the array and
                    // continues.
                    jsonArray = new JSONArray(ticket);
                    Log.e(TAG, "str: " + ticket);
                    JSONObject todayTicket = jsonArray.optJSONObject(curType);
                    if (todayTicket != null && todayTicket.length() > 0) {
                        // The membership box data is a JSON string nested in the ticket;
                        // loadVipBox in initViews reads the result.
                        if (todayTicket.optString("vip_data") != null && !todayTicket.optString("vip_data").equals("")) {
                            vipInfo = new JSONObject(todayTicket.optString("vip_data"));
                        }

                        // 会员票种的优惠券和钱包是否显示由票种数据决定
                        if (isVipTicket == 1) {
                            showCoupon = todayTicket.optInt("show_coupon") == 1;
                            showMoney = todayTicket.optInt("show_money") == 1;
                        }
                        initShowMoney = showMoney;
                        firstShowCoupon = showCoupon;
                        firstShowMoney = showMoney;

                        whenToUseStr = todayTicket.optString("message");
                        startNum = todayTicket.optInt("start_num");
                        addNum = todayTicket.optInt("add_num");
                        startNum = startNum == 0 ? 1 : startNum;
                        addNum = addNum == 0 ? 1 : addNum;
                        ticketLimit = todayTicket.optInt("limit_num");
                        ticketId = todayTicket.optString("id");
                        // Members pay vip_price whenever the ticket has a non-negative one. A
                        // vip_price of -1 marks a ticket without member pricing and falls back to
                        // price.
                        if (MyUtils.getIsVip() == 1 && todayTicket.optDouble("vip_price") >= 0) {
                            ticketPrice = itemPrice = todayTicket.optString("vip_price");
                        } else {
                            ticketPrice = itemPrice = todayTicket.optString("price");
                        }

                        String oldPriceGet = todayTicket.optString("price");
                        vipLabelPrice = todayTicket.optString("vip_price");
                        String standardVipPrice = todayTicket.optString("vip_price");
                        tempVipPrice = standardVipPrice;
                        oldPrice = oldPriceGet;
                        // With no member price, tempVipPrice takes the normal price, so selecting
                        // membership later leaves ticketPrice unchanged.
                        if (standardVipPrice.equals("-1")) {
                            tempVipPrice = oldPriceGet;
                            noVipPirce = true;
                        }
                        // Unit saving of the member price, rounded through a two-decimal string.
                        // Example: price 99 and vip_price 79.9 give 19.1. With vip_price -1 the
                        // value is price + 1, but noVipPirce keeps the saving row hidden.
                        spread = Double.parseDouble(String.format("%.2f", Float.parseFloat(oldPriceGet) - Float.parseFloat(standardVipPrice)));
                        itemDescription = todayTicket.optString("name");
                        isFirst = todayTicket.optInt("is_first") == 1;
                        adultNum = todayTicket.optInt("adult");
                        babyNum = todayTicket.optInt("baby");
                        showSelectDate = (todayTicket.optInt("select_date") == 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.d("0元囤0元囤", "getMessage-->" + e.toString());
                    if (jsonArray == null) {
                        return false;
                    }
                }
            } else if (webStrip == 1) {
                isUrlLoad = false;
                try {
                    JSONObject orderDetailJson = new JSONObject(bundle.getString("orderDetailData"));
                    act_id = orderDetailJson.optString("act_id");
                    store_id = orderDetailJson.optString("store_id");
                    ticket_id = orderDetailJson.optInt("ticket_id");
                    urlOrigin = orderDetailJson.optInt("origin");
                    storeName = orderDetailJson.optString("store_name");
                    selectTravelDateId = orderDetailJson.optString("date_id");
                    // optString returns an empty string rather than null for a missing key, so
                    // this flag is set whenever parsing reaches this line; it stops
                    // resolveItemCard from opening the date picker on its own.
                    if (selectTravelDateId != null) {
                        showSelectDateForUrl = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The detail URL is built from stored device, user, city and location preferences,
                // falling back to "0" or an empty string when a value is missing.
                String device = DeviceUtils.getDeviceModel();
                String mobile_udid = SPUtils.getString(activity, "phone_device_id", "");
                String uid2 = SPUtils.getString(activity, "user_id", "0");
                String version = AppUtils.getIntVersionName(activity);
                String city_id = SPUtils.getString(activity, "home_city_code", "");
                String lat = SPUtils.getString(activity, "cur_lat", "0");
                String lon = SPUtils.getString(activity, "cur_lng", "0");
                String mix_id = SPUtils.getString(activity, "mix_id", "");
                String actDetailUrl = "https://www.family-outing.example/ios/weekend/act_info_v49.php" +
                        "?mobile=105" + "&user_id=" + uid2 + "&mobile_udid=" + mobile_udid + "&mobile_type=" + device + "&version=" + version + "&act_id=" + act_id + "&store_id=" + store_id +
                        "&city_id=" + city_id + "&lat=" + lat + "&lon=" + lon + "&mix_id=" + mix_id + "&origin=" + getIntent().getIntExtra("origin", 1);
                LogUtils.d("OrderSubmitActivityV253", "requestUrl-->" + actDetailUrl);
                HttpUtils.getInstance(activity).doAsyncGet(actDetailUrl, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(statusCode, headers, jsonObject);
                        // The loading overlay is hidden on any 200 reply with a body, whatever its
                        // ret value; only ret "1" goes on to fill the order.
                        if (statusCode == 200 && jsonObject != null) {
                            ll_loading_layout.setVisibility(View.GONE);
                            if ("1".equals(jsonObject.optString("ret"))) {
                                LogUtils.d("OrderSubmitActivityV253", "detailData-->" + jsonObject);
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data").optJSONObject("other_info");
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONObject other_info = data.optJSONObject("other_info");
                                JSONArray ticketArray = other_info.optJSONArray("ticket");
                                JSONObject business = data.optJSONObject("business");
                                if (ticketArray.length() > 0) {
                                    // Finds the ticket whose id equals ticket_id and makes its
                                    // index curType. The loop does not stop early, so the last
                                    // match wins; with no match curType stays 0.
                                    for (int i = 0; i < ticketArray.length(); i++) {
                                        JSONObject jsonObject2 = ticketArray.optJSONObject(i);
                                        LogUtils.d("OrderSubmitActivityV253", "jsonObject-->" + jsonObject2);
                                        if (jsonObject2.optInt("id") == ticket_id) {
                                            actId = jsonObject2.optString("act_id");
                                            ticketLimit = jsonObject2.optInt("limit_num");
                                            timeLimit = jsonObject2.optString("message");
                                            ticket_can_recharge = jsonObject2.optInt("can_recharge");
                                            recharge_multiple = jsonObject2.optInt("recharge_multiple");
                                            curType = i;
                                            limitNum = jsonObject2.optInt("limit_num");
                                            LogUtils.d("OrderSubmitActivityV253", "jsonObject-->" + jsonObject2);
                                        }
                                    }
                                }
                                showTravelers = jsonObject1.optInt("show_people") == 1;
                                showRemark = jsonObject1.optInt("show_remark") != 0;
                                title = jsonObject1.optString("title");
                                // When the URL already names a store, the store chooser is not
                                // required.
                                if (store_id.equals("0")) {
                                    needStore = data.optInt("need_store");
                                }

                                storeInfo = business.optJSONArray("stores").toString();
                                String show_checked = "";
                                if (other_info != null) {
                                    show_checked = other_info.optString("check_traveler");
                                }
                                checkTraveler = !TextUtils.isEmpty(show_checked) && show_checked.equals("1");
                                JSONArray tticket = jsonObject1.optJSONArray("ticket");
                                String ticket;
                                // 票种数据超过20KB时改用本地缓存
                                if (tticket != null && tticket.toString().getBytes().length / 1024 > 20) {
                                    JSONArray tmp = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + act_id);
                                    if (tmp == null || !tmp.toString().equals(tticket.toString())) {
                                        FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, tticket);
                                    }
                                    ticket = tticket.toString();
                                } else {
                                    ticket = tticket != null ? tticket.toString() : "";
                                }
                                try {
                                    jsonArray = new JSONArray(ticket);
                                    Log.e(TAG, "str: " + ticket);
                                    if (jsonArray != null) {
                                        JSONObject tmpSelectTicket = jsonArray.optJSONObject(curType);
                                        JSONObject object = new JSONObject(tmpSelectTicket.toString());
                                        JSONArray TravelDateArray = object.optJSONArray("date");
                                        if (TravelDateArray != null && TravelDateArray.length() > 0) {
                                            // Only the first date group's data is searched for the
                                            // preselected date id. The month is decreased by one
                                            // because GregorianCalendar counts months from 0.
                                            JSONArray data1 = TravelDateArray.optJSONObject(0).optJSONArray("data");
                                            for (int j = 0; j < data1.length(); j++) {
                                                JSONObject cell = data1.optJSONObject(j);
                                                LogUtils.d("selectTravelDate", "cell-->" + cell);
                                                if (selectTravelDateId.equals(cell.optString("id"))) {
                                                    GregorianCalendar gregorianCalendar = new GregorianCalendar(cell.optInt("year"), cell.optInt("month")
                                                            - 1, cell.optInt("day"));
                                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                                    selectTravelDate = df.format(gregorianCalendar.getTime());
                                                    tvUseDate.setText(selectTravelDate);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                receiverName = jsonObject1.optString("recvname");
                                mobile = jsonObject1.optString("mobile");
                                identity = other_info.optString("identity");
                                showIdentity = other_info.optInt("traveler") == 1;
                                totalMoney = jsonObject1.optString("money");
                                String show = jsonObject1.optString("show_money");
                                showMoney = show != null && show.length() > 0 && show.equals("1");
                                initShowMoney = showMoney;
                                idCard = jsonObject1.optInt("id_card");
                                couponNum = jsonObject1.optInt("coupon_num");
                                showCoupon = jsonObject1.optInt("show_coupon") == 1;
                                showUserInfo = jsonObject1.optInt("need_recvname") == 1;
                                origin = urlOrigin;
                                actType = jsonObject.optJSONObject("data").optInt("act_type");

                                // From here the ticket fields are filled the same way as on the
                                // intent path. This copy does not set tempVipPrice, oldPrice or
                                // vipLabelPrice.
                                orderFrom = "";
                                JSONObject todayTicket = jsonArray.optJSONObject(curType);
                                whenToUseStr = todayTicket.optString("message");
                                startNum = todayTicket.optInt("start_num");
                                addNum = todayTicket.optInt("add_num");
                                startNum = startNum == 0 ? 1 : startNum;
                                addNum = addNum == 0 ? 1 : addNum;
                                ticketLimit = todayTicket.optInt("limit_num");
                                ticketId = todayTicket.optString("id");
                                if (MyUtils.getIsVip() == 1 && todayTicket.optDouble("vip_price") >= 0) {
                                    ticketPrice = itemPrice = todayTicket.optString("vip_price");
                                } else {
                                    ticketPrice = itemPrice = todayTicket.optString("price");
                                }
                                String oldPriceGet = todayTicket.optString("price");
                                String standardVipPrice = todayTicket.optString("vip_price");
                                if (standardVipPrice.equals("-1")) {
                                    noVipPirce = true;
                                }
                                spread = Double.parseDouble(String.format("%.2f", Float.parseFloat(oldPriceGet) - Float.parseFloat(standardVipPrice)));
                                itemDescription = todayTicket.optString("name");
                                isFirst = todayTicket.optInt("is_first") == 1;
                                adultNum = todayTicket.optInt("adult");
                                babyNum = todayTicket.optInt("baby");
                                showSelectDate = (todayTicket.optInt("select_date") == 1);
                                // isUrlLoad must be true before initData runs, or initData would
                                // just show the loading overlay again.
                                isUrlLoad = true;
                                LogUtils.d("OrderSubmitActivityV253", "isUrlLoad-->" + isUrlLoad);
                                initData();
                            }
                        } else {
                            ll_loading_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        // uid is read whichever branch ran; OrderThread sends it as user_id.
        uid = SPUtils.getString(this, "user_id", "0");
        return super.initArgs(bundle);
    }

    /**
     * Creates the handler first, because initAddressCard and initRest hand it views and the
     * dialog. The cards are then found and wired, and loadVipBox is fed vipInfo as parsed in
     * initArgs.
     */
    @Override
    protected void initViews() {
        super.initViews();
        handler = new OrderSubmitV253Handler(this);
        initContainer();
        initAddressCard();
        initItemCard();
        initUserInfoCard();
        initTravelerCard();
        initPurchaseInfoCard();
        initRemarkCard();
        initRest();
        resolveScreenRealHeight();
        initStoredValue();
        loadVipBox(vipInfo);
        // storeName defaults to an empty string, which hides the store row until the store chooser
        // returns a name.
        if (storeName.equals("")) {
            store_info_ll.setVisibility(View.GONE);
        } else {
            store_info_ll.setVisibility(View.VISIBLE);
            store_name.setText(storeName);
        }
    }

    /**
     * Finds the recharge-offer views and routes every clickable one to saveOnClickListener.
     */
    private void initStoredValue() {
        storedValue = (TextView) findViewById(R.id.stored_value);
        confirmDialog = (LinearLayout) findViewById(R.id.confirm_dialog);
        rechargeDescription = (LinearLayout) findViewById(R.id.recharge_description);
        thinkMore = (TextView) findViewById(R.id.think_more);
        noValue = (TextView) findViewById(R.id.no_value);
        confirm = (TextView) findViewById(R.id.confirm);
        save_rel = (RelativeLayout) findViewById(R.id.save_rel);
        save_desc = (LinearLayout) findViewById(R.id.save_desc);
        save_value = (TextView) findViewById(R.id.save_value);
        save_info = (TextView) findViewById(R.id.save_info);
        save_tip = (ImageView) findViewById(R.id.save_tip);
        saveRelParams = (FrameLayout.LayoutParams) save_rel.getLayoutParams();
        rechargeText = (TextView) findViewById(R.id.recharge_text);
        handleText = (TextView) findViewById(R.id.handle_text);
        confirmDiver = findViewById(R.id.confirm_diver);
        save_tip.setOnClickListener(saveOnClickListener);
        confirmDialog.setOnClickListener(saveOnClickListener);
        storedValue.setOnClickListener(saveOnClickListener);
        thinkMore.setOnClickListener(saveOnClickListener);
        confirm.setOnClickListener(saveOnClickListener);
        noValue.setOnClickListener(saveOnClickListener);
    }

    TextView confirm;
    View confirmDiver;

    /**
     * Clearing the translucent flag and drawing system bar backgrounds are both needed before
     * setStatusBarColor has a visible effect.
     */
    private void statusBarChange(int barColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(barColor);
    }

    private void initContainer() {
        top = (RelativeLayout) findViewById(R.id.top);
        findViewById(R.id.back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        scrollView = (ScrollView) findViewById(R.id.bottom);
        scrollViewParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        store_info_ll = (LinearLayout) findViewById(R.id.store_info);
        store_name = (TextView) findViewById(R.id.store_name);
        textDesc = (TextView) findViewById(R.id.text_desc);
        ll_loading_layout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        loading = (ImageView) findViewById(R.id.loading);
        // The loading overlay shows an animated GIF through Glide's asGif request.
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loading);
    }

    protected void initAddressCard() {
        cardAddress = findViewById(R.id.card_address);
        llAddAddress = findViewById(R.id.ll_add_address);
        clAddress = findViewById(R.id.cl_address);
        tvReceiverName = findViewById(R.id.text_receiver_name);
        tvReceiverPhone = findViewById(R.id.text_receiver_phone);
        tvReceiverAddress = findViewById(R.id.text_text_receiver_address);

        llAddAddress.setOnClickListener(this);
        clAddress.setOnClickListener(this);

        // The static handler cannot see activity fields, so it gets the two address layouts it
        // switches on default-address messages.
        handler.llAddAddress = llAddAddress;
        handler.clAddress = clAddress;
    }

    protected void initItemCard() {
        cardItemInfo = findViewById(R.id.card_item_info);
        cardItemInfoParams = (LinearLayout.LayoutParams) cardItemInfo.getLayoutParams();
        tvItemName = findViewById(R.id.text_item_name);
        tvItemPrice = findViewById(R.id.text_item_price);
        vipBox311 = findViewById(R.id.vip_box_311);
        vipPriceLabel = findViewById(R.id.vip_price_label);
        tvItemDescription = findViewById(R.id.text_item_description);
        tvWhenToUse = findViewById(R.id.text_use_time);
        itemDescriptionDivider = findViewById(R.id.item_info_description_divider);
        llUseDate = findViewById(R.id.ll_use_date);
        llUseDate.setOnClickListener(this);
        tvUseDate = findViewById(R.id.text_use_date);
        imgWhenToUseArrowRight = findViewById(R.id.img_when_to_use_arrow_right);
        useDateDivider = findViewById(R.id.item_info_divider_use_date);
        tvBuyLimit = findViewById(R.id.text_buy_limit);
        textLabel = findViewById(R.id.text_label);
        imgDecrease = findViewById(R.id.img_decrease);
        imgDecrease.setOnClickListener(this);
        tvNumToPurchase = findViewById(R.id.text_num_to_purchase);
        imgIncrease = findViewById(R.id.img_increase);
        imgIncrease.setOnClickListener(this);
    }

    protected void initUserInfoCard() {
        cardUserInfo = findViewById(R.id.card_user_info);
        editContact = findViewById(R.id.edit_contact);
        contactGuideline = findViewById(R.id.guideline_h1);
        editPhone = findViewById(R.id.edit_phone);
        phoneDivider = findViewById(R.id.text_phone_divider);
        phoneGuideline = findViewById(R.id.guideline_h2);
        tvId = findViewById(R.id.text_id);
        editId = findViewById(R.id.edit_id);

        editContact.setOnFocusChangeListener(this);
        // Heights are read in a posted runnable, after layout; before that they are 0, and
        // onKeyboardOpened would then scroll slightly less.
        editContact.post(() -> {
            editContactHeight = editContact.getHeight();
        });
        editPhone.setOnFocusChangeListener(this);
        editPhone.post(() -> {
            editPhoneHeight = editPhone.getHeight();
        });
        // The ID field accepts only digits and x/X. Reporting a phone input type makes the soft
        // keyboard open as a numeric pad.
        editId.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', 'X'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        editId.setOnFocusChangeListener(this);
        editId.post(() -> editIdHeight = editId.getHeight());
    }

    protected void initTravelerCard() {
        cardTravelers = findViewById(R.id.card_traveler);
        tvChooseTravelers = findViewById(R.id.text_choose_travelers);
        tvChooseTravelers.setOnClickListener(this);
        llTravelers = findViewById(R.id.ll_travelers);
    }

    protected void initPurchaseInfoCard() {
        cardPurchaseOption = findViewById(R.id.card_purchase_option);
        tvTextCouponInfo = findViewById(R.id.text_coupon_t);
        tvCouponInfo = findViewById(R.id.text_coupon_info);
        tvTextCouponInfo.setOnClickListener(this);
        tvCouponInfo.setOnClickListener(this);
        tvTextWalletPurchaseInfo = findViewById(R.id.text_wallet_purchase_info_t);
        tvWalletPurchaseInfo = findViewById(R.id.text_wallet_purchase_info);
        vip_diver = findViewById(R.id.vip_diver);
        couponDivider = findViewById(R.id.purchase_option_divider);
        useWalletSwitch = findViewById(R.id.use_wallet_switch);
        useWalletSwitch.setOnCheckedChangeListener(this);
        tvCouponUsingLimit = findViewById(R.id.text_coupon_using_limit);
        vipReduceLL = (LinearLayout) findViewById(R.id.vip_reduce);
        reducePrice = (TextView) findViewById(R.id.reduce_price);
        // The member-saving row shows only for members whose ticket has a real member price that
        // is lower than the normal price.
        if (MyUtils.getIsVip() == 1 && spread > 0 && !noVipPirce) {
            vipReduceLL.setVisibility(View.VISIBLE);
        } else {
            vipReduceLL.setVisibility(View.GONE);
        }


        // Params are cached so that adjustPurchaseInfoCardSecondFloor can change top margins
        // without looking them up again.
        tvTextWalletPurchaseInfoParams = (ConstraintLayout.LayoutParams) tvTextWalletPurchaseInfo.getLayoutParams();
        tvWalletPurchaseInfoParams = (ConstraintLayout.LayoutParams) tvWalletPurchaseInfo.getLayoutParams();
        useWalletSwitchParams = (ConstraintLayout.LayoutParams) useWalletSwitch.getLayoutParams();
    }

    protected void initRemarkCard() {
        cardRemark = findViewById(R.id.card_remark);
        editRemark = findViewById(R.id.edit_remark);
        editRemark.setOnFocusChangeListener(this);
        editRemark.post(() -> editRemarkHeight = editRemark.getHeight());
    }

    private void initRest() {
        placeholder = findViewById(R.id.inflater_view);
        placeholderParams = (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        // Registers this activity for keyboard callbacks; onKeyboardOpened and onKeyboardClosed
        // resize the bottom placeholder.
        new KeyboardWatcher(this).setKeyboardWatcherCallback(this).observe();
        floatingShadow = findViewById(R.id.floating_shadow);
        floatingShadowParams = (FrameLayout.LayoutParams) floatingShadow.getLayoutParams();
        floatingOrderSubmit = findViewById(R.id.floating_order_submit);
        floatingOrderSubmitParams = (FrameLayout.LayoutParams) floatingOrderSubmit.getLayoutParams();
        tvOrderPrice = findViewById(R.id.text_price);
        findViewById(R.id.text_submit_order).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        handler.progressDialog = progressDialog;
    }

    /**
     * getRealSize includes system bars, which matches the screen coordinates from
     * getLocationOnScreen used in onKeyboardOpened.
     */
    private void resolveScreenRealHeight() {
        Window window = getWindow();
        Point outPoint = new Point();
        window.getWindowManager().getDefaultDisplay().getRealSize(outPoint);
        screenRealHeight = outPoint.y;
    }

    /**
     * While a web_strip 1 detail request is pending, only the loading overlay shows. Otherwise the
     * cards are resolved in order: checkPayNum sets totalNum before the traveler prompt uses it,
     * and loadDefaultCoupon runs last, so its reply reprices the final state.
     */
    @Override
    protected void initData() {
        super.initData();
        if (webStrip == 1 && !isUrlLoad) {
            ll_loading_layout.setVisibility(View.VISIBLE);
            return;
        }
        resolveAddressCard();
        resolveItemCard();
        resolveUserInfoCard();
        resolveTravelersCard();
        resolvePurchaseInfoCard(true);
        resolveRemarkCard();
        checkPayNum();
        configureUsingWalletSwitch();
        loadDefaultCoupon();
        // The prompt names the required counts for the current quantity. Example: 2 adults and 1
        // child per unit with totalNum 2 asks for 2 children and 4 adults.
        if (adultNum * totalNum == 0 && babyNum * totalNum == 0) {
            tvChooseTravelers.setText("请选择");
        } else if (adultNum * totalNum > 0 && babyNum * totalNum > 0) {
            tvChooseTravelers.setText("请选择" + babyNum * totalNum + "名儿童和" + adultNum * totalNum + "名成人");
        } else if (adultNum * totalNum > 0 && babyNum * totalNum == 0) {
            tvChooseTravelers.setText("请选择" + adultNum * totalNum + "名成人");
        } else if (adultNum * totalNum == 0 && babyNum * totalNum > 0) {
            tvChooseTravelers.setText("请选择" + babyNum * totalNum + "名儿童");
        }
    }

    /**
     * Fetches the user's preferred address and reports the outcome to the handler, which switches
     * between the add-address row and the filled address layout.
     */
    private void loadDefaultAddress() {
        String defaultAddressUrl = "https://www.family-outing.example/ios/weekend/user_address.php"
                + "?preferred=1"
                + "&user_id="
                + SPUtils.getString(this, "user_id", "0")
                + "&mix_id=" + SPUtils.getString(this, "mix_id", "");
        Log.e(TAG, "default address url -> " + defaultAddressUrl);

        OkGo.get(defaultAddressUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        final JSONObject jsonObject = Utils.strToObject(s);
                        Message message = handler.obtainMessage();
                        // A body that is not JSON counts as having no default address.
                        if (jsonObject == null) {
                            message.what = MSG_EMPTY_DEFAULT_ADDRESS;
                            message.sendToTarget();
                            return;
                        }
                        LogUtils.d("dbg", "" + jsonObject);
                        int ret = jsonObject.optInt("ret");
                        if (ret == 1) {
                            JSONArray addressArray = jsonObject.optJSONArray("data");
                            if (addressArray == null || addressArray.length() <= 0) {
                                message.what = MSG_EMPTY_DEFAULT_ADDRESS;
                                message.sendToTarget();
                                return;
                            }
                            int length = addressArray.length();
                            for (int i = 0; i < length; i++) {
                                final JSONObject tmp = addressArray.optJSONObject(i);
                                String street = tmp.optString("street");
                                LogUtils.d("dbg", "tmp" + tmp);
                                LogUtils.d("dbg", "street" + street);
                                // Only entries with a street are used; if several qualify, the
                                // last one sets selectedAddressId and the texts.
                                if (!TextUtils.isEmpty(street)) {
                                    // 保存当前选中地址的id
                                    selectedAddressId = tmp.optInt("id");
                                    // 收件人姓名
                                    final String recvName = tmp.optString("recvname");
                                    // 收件人手机号码
                                    final String mobile = tmp.optString("mobile");
                                    // 收件人地址
                                    final String address = tmp.optString("p_name")
                                            + tmp.optString("c_name")
                                            + tmp.optString("a_name")
                                            + tmp.optString("s_name")
                                            + tmp.optString("street");

                                    // The text views are updated through the main-thread handler
                                    // rather than directly inside the callback.
                                    MainHandlerGlobal.retrieve().post(() -> {
                                        LogUtils.d("dbg", "MainHandlerGlobal-->" + recvName);
                                        OrderSubmitActivityV253.this.tvReceiverName.setText(recvName);
                                        OrderSubmitActivityV253.this.tvReceiverPhone.setText(mobile);
                                        OrderSubmitActivityV253.this.tvReceiverAddress.setText(address);
                                    });

                                }
                            }
                            // The has-address message is sent after the loop whether or not an
                            // entry had a street.
                            message.what = MSG_HAS_DEFAULT_ADDRESS;
                            message.sendToTarget();
                        } else {
                            message.what = MSG_EMPTY_DEFAULT_ADDRESS;
                            message.sendToTarget();
                        }
                    }
                });
    }

    protected void resolveAddressCard() {
        // Only mailed tickets (actType 4) show the address card. The item card's top margin
        // shrinks from 12dp to 2dp when the address card is hidden.
        if (actType == 4) {
            // 需要邮寄的票种加载默认地址
            cardAddress.setVisibility(View.VISIBLE);
            cardItemInfoParams.topMargin = DensityUtils.dp2px(this, 12);
            loadDefaultAddress();
        } else {
            cardAddress.setVisibility(View.GONE);
            cardItemInfoParams.topMargin = DensityUtils.dp2px(this, 2);
        }
        cardItemInfo.setLayoutParams(cardItemInfoParams);
    }

    protected void resolveItemCard() {
        tvItemName.setText(itemDescription);
        final String text = " " + title;
        // First-order tickets get an icon drawn over the leading space of the title. This runs in
        // a posted runnable so the text view's paint is ready.
        if (isFirst) {
            tvItemDescription.post(() -> {
                SpannableString spannableString = new SpannableString(text);
                Paint.FontMetrics fm = tvItemDescription.getPaint().getFontMetrics();
                // 通过FontMetrics获取行高
                int iconSize = (int) (fm.descent - fm.ascent);
                Drawable drawable = getResources().getDrawable(R.drawable.ticket_list_first);
                drawable.setBounds(0, 0, (int) ((float) iconSize * ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight())), iconSize - 4);
                // 对空格进行ImageSpan
                spannableString.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvItemDescription.setText(spannableString);
            });
        } else {
            tvItemDescription.setText(title);
        }
        // Members with a non-negative vip_price see the member price box instead of the normal
        // price. A price that parses to 0 marks the order as free.
        if (vipLabelPrice != null && Double.parseDouble(vipLabelPrice) >= 0 && MyUtils.getIsVip() == 1) {
            String vipPrice = "￥" + vipLabelPrice;
            SpannableString spannableStringVip = new SpannableString(vipPrice);
            spannableStringVip.setSpan(new RelativeSizeSpan(0.7F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipPriceLabel.setText(spannableStringVip);
            vipBox311.setVisibility(View.VISIBLE);
            tvItemPrice.setVisibility(View.GONE);
            if ((Double.parseDouble(vipLabelPrice)) == 0) {
                isFree = true;
            }
        } else {
            String price = "￥" + itemPrice;
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new RelativeSizeSpan(0.7F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvItemPrice.setText(spannableString);
            vipBox311.setVisibility(View.GONE);
            tvItemPrice.setVisibility(View.VISIBLE);
            if ((Double.parseDouble(itemPrice)) == 0) {
                isFree = true;
            }
        }
        LogUtils.d("下单页", "isFree1-->" + isFree);

        if (!TextUtils.isEmpty(whenToUseStr)) {
            tvWhenToUse.setVisibility(View.VISIBLE);
            imgWhenToUseArrowRight.setVisibility(View.VISIBLE);
            tvWhenToUse.setText(whenToUseStr);
        } else {
            tvWhenToUse.setVisibility(View.GONE);
            imgWhenToUseArrowRight.setVisibility(View.GONE);
        }
        // Limits above 10 show a plain quantity label; 10 or less shows the limit through
        // LIMIT_NUM_PATTERN.
        if (limitNum > 10) {
            tvBuyLimit.setText("数量");
        } else {
            tvBuyLimit.setText(String.format(Locale.getDefault(), LIMIT_NUM_PATTERN, limitNum));
        }

        String tagName = "";
        LogUtils.d("下单页过期退", jsonArray.optJSONObject(curType) + "");
        if (serviceInfos != null && serviceInfos.length() > 0) {
            LogUtils.d("下单页服务标签", "serviceInfos-->" + serviceInfos);
            textLabel.setVisibility(View.VISIBLE);
            int color1Index = 0;
            boolean setState = false;
            // Tags are joined with a dot separator. color1Index ends up just after the last type-1
            // tag and its separator. Example: A(type 1), B, C gives "A · B · C" with "B · C" in
            // grey; with no type-1 tag everything is grey.
            for (int i = 0; i < serviceInfos.length(); i++) {
                JSONObject topTagObj = serviceInfos.optJSONObject(i);
                if (i == serviceInfos.length() - 1) {
                    tagName = tagName + topTagObj.optString("name");
                } else {
                    tagName = tagName + topTagObj.optString("name") + " · ";
                }
                if (topTagObj.optInt("type") == 1 && !setState) {
                    color1Index = tagName.length();
                    setState = true;
                } else if (topTagObj.optInt("type") == 1) {
                    color1Index = tagName.length();
                }
            }

            SpannableString spanTag = new SpannableString(tagName);
            spanTag.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), color1Index, tagName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textLabel.setText(spanTag);
        } else {
            textLabel.setVisibility(View.GONE);
        }

        // Dated tickets that did not come from a URL open the date picker straight away, with
        // first_in set; undated tickets that need a store open the store chooser instead.
        if (showSelectDate) {
            llUseDate.setVisibility(View.VISIBLE);
            useDateDivider.setVisibility(View.VISIBLE);
            String datejson = jsonArray.optJSONObject(curType).optJSONArray("date").toString();
            if (!showSelectDateForUrl) {
                /**跳转至出行日期选择页*/
                Intent intent = new Intent(this, ChooseDateActivity.class);
                intent.putExtra("date", datejson);
                intent.putExtra("select_date", selectTravelDate);
                intent.putExtra("first_in", true);
                LogUtils.d("dbgdbg", "33" + datejson);
                startActivityForResult(intent, REQ_CHOOSE_DATE);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        } else {
            llUseDate.setVisibility(View.GONE);
            useDateDivider.setVisibility(View.GONE);
            if (needStore == 1) {
                Intent intent = new Intent(activity, StoreListChooseActivity.class);
                intent.putExtra("stores", storeInfo.toString());
                intent.putExtra("from", "submit");
                startActivityForResult(intent, 292);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Contact and phone are prefilled from the extras. The ID column appears only when identity is
     * required, and the guidelines split the row into thirds with it and into halves without it.
     */
    protected void resolveUserInfoCard() {
        cardUserInfo.setVisibility(showUserInfo ? View.VISIBLE : View.GONE);
        LogUtils.d("resolveUserInfoCard", "receiverName-->" + receiverName);
        editContact.setText(receiverName);
        editPhone.setText(mobile);
        if (showIdentity) {
            contactGuideline.setGuidelinePercent(0.33F);
            phoneGuideline.setGuidelinePercent(0.66F);
            phoneDivider.setVisibility(View.VISIBLE);
            tvId.setVisibility(View.VISIBLE);
            editId.setVisibility(View.VISIBLE);
            editId.setText(getIntent().getStringExtra("identity"));
        } else {
            contactGuideline.setGuidelinePercent(0.5F);
            phoneGuideline.setGuidelinePercent(1);
            phoneDivider.setVisibility(View.GONE);
            tvId.setVisibility(View.GONE);
            editId.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen-traveler list starts hidden; updateTravelers shows it once travelers come back.
     */
    protected void resolveTravelersCard() {
        cardTravelers.setVisibility(showTravelers ? View.VISIBLE : View.GONE);
        llTravelers.setVisibility(View.GONE);
    }

    /**
     * Only rows whose initial flag was false are switched, so rows the ticket always offers stay
     * as they are. Hiding also unchecks the wallet, and the membership divider follows the wallet
     * label's visibility.
     */
    private void showWallCoupon(int viewStatus) {
        if (!firstShowCoupon) {
            tvTextCouponInfo.setVisibility(viewStatus);
            llCouponInfo.setVisibility(viewStatus);
            couponDivider.setVisibility(viewStatus);
        }
        if (!firstShowMoney) {
            tvTextWalletPurchaseInfo.setVisibility(viewStatus);
            tvWalletPurchaseInfo.setVisibility(viewStatus);
            useWalletSwitch.setVisibility(viewStatus);
        }
        if (viewStatus == View.GONE) {
            useWalletSwitch.setChecked(false);
        }
        if (tvTextWalletPurchaseInfo.getVisibility() == View.GONE) {
            vip_diver.setVisibility(View.GONE);
        } else {
            vip_diver.setVisibility(View.VISIBLE);
        }
    }

    protected void resolvePurchaseInfoCard(boolean isVirgin) {
        // With neither coupon nor wallet offered, the card stays only for members who save through
        // a real member price; all its other rows are hidden.
        if (!showCoupon && !showMoney) {
            //如果不显示优惠券和钱包，还是需要展示vip价省了多少钱
            if (MyUtils.getIsVip() == 1 && spread > 0 && !noVipPirce) {
                showWallCoupon(View.GONE);
            } else {
                cardPurchaseOption.setVisibility(View.GONE);
            }
        } else {
            showWallCoupon(View.VISIBLE);
            // Coupon without wallet: if the wallet was offered at first, the switch is just
            // unchecked; if it never was, the wallet row and divider are hidden.
            if (showCoupon && !showMoney) {
                tvTextCouponInfo.setVisibility(View.VISIBLE);
                tvCouponInfo.setVisibility(View.VISIBLE);
                llCouponInfo.setVisibility(View.VISIBLE);
                adjustPurchaseInfoCardSecondFloor(true);

                if (initShowMoney && !showMoney) {
                    useWalletSwitch.setChecked(false);
                } else if (initShowMoney && showMoney) {
                    useWalletSwitch.setChecked(false);
                } else {
                    couponDivider.setVisibility(View.GONE);
                    tvTextWalletPurchaseInfo.setVisibility(View.GONE);
                    tvWalletPurchaseInfo.setVisibility(View.GONE);
                    useWalletSwitch.setVisibility(View.GONE);
                }
            } else if (!showCoupon && showMoney) {
                tvTextCouponInfo.setVisibility(View.GONE);
                tvCouponInfo.setVisibility(View.GONE);
                llCouponInfo.setVisibility(View.GONE);
                adjustPurchaseInfoCardSecondFloor(false);

                couponDivider.setVisibility(View.GONE);
                tvTextWalletPurchaseInfo.setVisibility(View.VISIBLE);
                tvWalletPurchaseInfo.setVisibility(View.VISIBLE);
                useWalletSwitch.setVisibility(View.VISIBLE);
                configureUsingWalletSwitch();
            } else {
                tvTextCouponInfo.setVisibility(View.VISIBLE);
                tvCouponInfo.setVisibility(View.VISIBLE);
                llCouponInfo.setVisibility(View.VISIBLE);
                couponDivider.setVisibility(View.VISIBLE);
                adjustPurchaseInfoCardSecondFloor(true);

                tvTextWalletPurchaseInfo.setVisibility(View.VISIBLE);
                tvWalletPurchaseInfo.setVisibility(View.VISIBLE);
                useWalletSwitch.setVisibility(View.VISIBLE);
                configureUsingWalletSwitch();
            }
            // A free item hides the coupon row whatever the flags say.
            if (isFree) {
                LogUtils.d("下单页", "isFree2-->" + isFree);
                couponDivider.setVisibility(View.GONE);
                tvTextCouponInfo.setVisibility(View.GONE);
                llCouponInfo.setVisibility(View.GONE);
                adjustPurchaseInfoCardSecondFloor(false);
            }
        }

        // Whatever the branch, the coupon label ends with the usable-coupon count or a no-coupons
        // text.
        String num = couponNum > 0 ? couponNum + "张可用" : "无可用优惠券";
        tvCouponInfo.setText(num);
    }

    /**
     * Gives the wallet row a 10dp gap when a coupon row sits above it and none when the wallet row
     * is first in the card.
     */
    private void adjustPurchaseInfoCardSecondFloor(boolean ignoreRow1) {
        int topMargin = ignoreRow1 ? DensityUtils.dp2px(this, 10) : 0;

        useWalletSwitchParams.topMargin = topMargin;
        tvWalletPurchaseInfoParams.topMargin = topMargin;
        tvTextWalletPurchaseInfoParams.topMargin = topMargin;
        tvTextWalletPurchaseInfo.setLayoutParams(tvTextWalletPurchaseInfoParams);
        tvWalletPurchaseInfo.setLayoutParams(tvWalletPurchaseInfoParams);
        useWalletSwitch.setLayoutParams(useWalletSwitchParams);
    }

    protected void resolveRemarkCard() {
        cardRemark.setVisibility(showRemark ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks run in order and stop at the first failure: contact, an 11-character phone, ID when
     * required, traveler counts, an unmet coupon threshold, travel date, and mailing address for
     * actType 4. Only then is OrderThread started.
     */
    private void makeOrder() {
        // Spaces are removed before the checks, so a spaced number such as "138 0013 8000" still
        // counts as 11 digits.
        String contact = editContact.getText().toString().replaceAll(" ", "");
        final String phone = editPhone.getText().toString().replaceAll(" ", "");
        String id = editId.getText().toString().trim();
        if (showUserInfo) {
            if (contact.length() <= 0) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                ToastUtils.showToast(OrderSubmitActivityV253.this, "联系人姓名不能为空！", true);
                editContact.requestFocus();
                KeyBoardUtils.openKeyBoard(OrderSubmitActivityV253.this, editContact);
                return;
            }

            if (phone.length() != 11) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                ToastUtils.showToast(OrderSubmitActivityV253.this, "请填写11位的联系人号码！", true);
                editPhone.requestFocus();
                KeyBoardUtils.openKeyBoard(OrderSubmitActivityV253.this, editPhone);
                return;
            }
            if (showIdentity) {
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.showToast(OrderSubmitActivityV253.this, "身份证号码不能为空");
                    return;
                } else if (!IDCardUtils.IDCardValidate(id)) {
                    ToastUtils.showToast(OrderSubmitActivityV253.this, "身份证号码格式不正确");
                    return;
                }

            }
        }
        Log.d("checkTraveler", checkTraveler + "");
        // With strict checking, the chosen counts must equal the required ones exactly. Mailed
        // tickets are exempt.
        if (showTravelers && checkTraveler) {
            if ((resAdultNum != adultNum * totalNum || resBabyNum != babyNum * totalNum) && actType != 4) {
                editContact.clearFocus();
                editPhone.clearFocus();
                if (resAdultNum == 0 && resBabyNum == 0) {
                    ToastUtils.showToast(OrderSubmitActivityV253.this, "出行人不符合要求！", true);
                } else {
                    ToastUtils.showToast(OrderSubmitActivityV253.this, "请重新选择出行人！", true);
                }
                editContact.clearFocus();
                editPhone.clearFocus();
                return;
            }
        }


        // Each kind must be between 1 and its required total, or 0 when that kind is not wanted.
        // Example: adultNum 2 and totalNum 3 allow 1 to 6 adults. On failure, the traveler picker
        // opens by itself.
        if (showTravelers) {
            if ((adultNum == 0 ? resAdultNum > 0 : (resAdultNum > adultNum * totalNum || resAdultNum <= 0))
                    || (babyNum == 0 ? resBabyNum > 0 : (resBabyNum > babyNum * totalNum || resBabyNum <= 0))) {
                editContact.clearFocus();
                editPhone.clearFocus();
                ToastUtils.showToast(activity, "请选择出行人", true);
                editContact.clearFocus();
                editPhone.clearFocus();
                tvChooseTravelers.performClick();
                return;
            }
        }
        if (showTravelers && !checkTraveler) {
            if (!adultJudge() || !babyJudge() || (adultNum == 0 && resAdultNum != 0)
                    || (babyNum == 0 && resBabyNum != 0)) {
                if (actType != 4) {
                    editContact.clearFocus();
                    editPhone.clearFocus();
                    if (resAdultNum == 0 && resBabyNum == 0) {
                        ToastUtils.showToast(OrderSubmitActivityV253.this, "出行人不符合要求！", true);
                    } else {
                        ToastUtils.showToast(OrderSubmitActivityV253.this, "请重新选择出行人！", true);
                    }
                    editContact.clearFocus();
                    editPhone.clearFocus();
                    return;
                }
            }
        }
        // A visible threshold warning means the chosen coupon does not apply yet, and that same
        // text is shown as the toast.
        if (tvCouponUsingLimit.getVisibility() == View.VISIBLE) {
            ToastUtils.showToast(this, tvCouponUsingLimit.getText().toString());
            return;
        }

        if (jsonArray.optJSONObject(curType).optInt("select_date") == 1
                && (TextUtils.isEmpty(selectTravelDateId) || "0".equals(selectTravelDateId))) {
            ToastUtils.showToast(this, "请选择出行日期");
            editContact.clearFocus();
            editPhone.clearFocus();
            return;
        }
        if (actType == 4 && selectedAddressId == 0) {
            ToastUtils.showToast(this, "请选择邮寄地址");
            return;
        }
        // The guard comes after validation, so an invalid form still shows its message while a
        // request is in flight.
        if (isSending) {
            return;
        }
        isSending = true;
        progressDialog.setMessage("订单生成中...");
        progressDialog.show();
        new OrderThread(phone).start();
    }

    /**
     * True when no adults are needed, or when the chosen adults are between 1 and adultNum ×
     * totalNum inclusive; babyJudge below applies the same rule to children.
     */
    private boolean adultJudge() {
        if (adultNum == 0) {
            return true;
        } else {
            return 1 <= resAdultNum && resAdultNum < adultNum * totalNum + 1 && adultNum != 0;
        }
    }

    private boolean babyJudge() {
        if (babyNum == 0) {
            return true;
        } else {
            return 1 <= resBabyNum && resBabyNum < babyNum * totalNum + 1 && babyNum != 0;
        }
    }

    /**
     * Rounds half-up to two decimals and drops trailing zeros; toPlainString avoids the exponent
     * form that stripTrailingZeros can produce. Example: 12.50 gives "12.5", and 70.0 gives "70"
     * rather than "7E+1".
     */
    private String formatMoney(double t) {
        return new BigDecimal(t)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Resets the quantity to the starting amount, capped by the smaller of limitNum and
     * ticketLimit, and sets the stepper icons. Example: limits 5 and 8, start 2, step 2 give
     * totalNum 2, and 4 ≤ 5 keeps increase enabled.
     */
    private void checkPayNum() {
        LogUtils.d("OrderSubmitActivityV253", "startNum-->" + startNum);

        int limit = Math.min(limitNum, ticketLimit);

        // When the start exceeds the limit, the limit itself becomes the quantity. Example: start
        // 6 with limit 5 gives 5.
        int holder = limit > startNum ? startNum : limit;
        totalNum = holder;

        int num = totalNum + addNum;


        int increase = num <= limit ? increaseOn : increaseOff;
        imgIncrease.setImageResource(increase);

        int decrease = decreaseOff;
        imgDecrease.setImageResource(decrease);

        String str = totalNum + "";
        tvNumToPurchase.setText(str);

        updatePayMoney(totalNum, ticketPrice);
    }

    /**
     * Besides navigation, this handles the quantity stepper and opens the address, date, traveler
     * and coupon screens with their request codes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.text_submit_order:
                makeOrder();
                break;
            case R.id.img_decrease:
                // Decrease works only above the start and removes one step; the button greys out
                // at the start. Example: start 2, step 2: 6 → 4 → 2, then disabled.
                if (totalNum > startNum) {
                    totalNum = totalNum - addNum;
                    String str = totalNum + "";
                    tvNumToPurchase.setText(str);
                    if (totalNum <= startNum) {
                        imgDecrease.setImageResource(decreaseOff);
                    }
                    imgIncrease.setImageResource(increaseOn);
                    if (vipshow) {
                        economizeMoney();
                    }
                    updatePayMoney(totalNum, ticketPrice);
                }

                break;
            case R.id.img_increase:
                // Increase works only while one more step fits the limit. Example: limit 5, step
                // 2: 2 → 4, and since 6 > 5 the button greys out.
                int limit = Math.min(limitNum, ticketLimit);
                if (totalNum + addNum <= limit) {
                    totalNum = totalNum + addNum;
                    String str = totalNum + "";
                    tvNumToPurchase.setText(str);
                    if (totalNum + addNum > limit) {
                        imgIncrease.setImageResource(increaseOff);
                    }
                    imgDecrease.setImageResource(decreaseOn);


                    if (vipshow) {
                        economizeMoney();
                    }
                    updatePayMoney(totalNum, ticketPrice);
                }
                break;
            case R.id.ll_add_address:
            case R.id.cl_address:
                Intent intent = new Intent(this, UserAddressListActivity.class);
                intent.putExtra("from", "user_select");
                intent.putExtra("id", selectedAddressId);
                startActivityForResult(intent, REQ_ADD_ADDRESS);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_use_date:
                String datejson = jsonArray.optJSONObject(curType).optJSONArray("date").toString();
                Intent intents = new Intent(this, ChooseDateActivity.class);
                intents.putExtra("date", datejson);
                intents.putExtra("select_date", selectTravelDate);
                startActivityForResult(intents, REQ_CHOOSE_DATE);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            // The picker receives the required counts for the current quantity together with the
            // earlier selections.
            case R.id.text_choose_travelers:
                Intent intentRecv = new Intent(this, TravelListActivity.class);
                intentRecv.putExtra("is_ok", 1);
                intentRecv.putExtra("adult_num", adultNum * totalNum);
                intentRecv.putExtra("baby_num", babyNum * totalNum);
                intentRecv.putExtra("id_card", idCard);
                intentRecv.putExtra("key_check_traveler", checkTraveler);
                intentRecv.putStringArrayListExtra("ok_list", okList);
                intentRecv.putParcelableArrayListExtra("travelers", this.travelers);
                startActivityForResult(intentRecv, REQ_CHOOSE_TRAVELERS);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            // The coupon screen opens only when couponNum is positive. It gets the current package
            // and membership choices, which decide which coupons are offered.
            case R.id.text_coupon_info:
            case R.id.text_coupon_t:
                if (couponNum > 0) {
                    Intent couponIntent = new Intent(this, CouponActivity.class);
                    couponIntent.putExtra("act_id", actId);
                    couponIntent.putExtra("buy_discount", buyDiscount);
                    couponIntent.putExtra("buy_vip", buyVip);
                    couponIntent.putExtra("canChoose", true);
                    couponIntent.putExtra("choosedCouponId", couponInfo != null ? couponInfo.optString("id") : "");
                    couponIntent.putExtra("from", "order");
                    startActivityForResult(couponIntent, REQ_COUPON);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    ToastUtils.showToast(this, "无可用优惠券！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the coupons and package offer for this activity with the current buy_discount and
     * buy_vip. The reply sets couponNum and couponInfo, may rebuild the package card, and ends by
     * repricing through updatePayMoney.
     */
    private void loadDefaultCoupon() {
        // 加载优惠券和优惠券包信息
        String defaultCouponUrl = "http://www.family-outing.example/ios/weekend/get_coupon_by_act_v3.php?user_id=" +
                SPUtils.getString(this, "user_id", "") +
                "&act_id=" +
                actId +
                "&buy_discount=" +
                buyDiscount +
                "&version=" +
                AppUtils.getVersionCode(MyApplication.context) +
                "&buy_vip=" +
                buyVip +
                "&ticket_id=" +
                ticket_id;
        LogUtils.d("loadDefaultCoupon", "url-->" + defaultCouponUrl);
        HttpUtils.getInstance(this).doAsyncGet(defaultCouponUrl, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtils.showToast(activity, "链接网络失败了哦~");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showToast(activity, "链接网络失败了哦~");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                // The body is only read when ret is 1; any other reply shows an error toast and
                // leaves couponInfo unchanged.
                if (statusCode == 200 && jsonObject.optInt("ret") == 1) {
                    try {
                        // 优惠卷列表
                        JSONArray jsonData = jsonObject.getJSONArray("data");
                        LogUtils.d("loadDefaultCoupon", jsonObject.toString());
                        JSONObject jsonDiscount = jsonObject.optJSONObject("discount");
                        if (jsonDiscount != null) {
                            loadValueCouponPackage(jsonDiscount);
                            // A value of 1 means the package was just ticked; it is replaced by
                            // the package's coupon_id, which is sent from then on.
                            if (buyDiscount == 1) {
                                buyDiscount = jsonDiscount.optInt("coupon_id");
                            }

                        }
                        if (isChange) {
                            couponInfo = tempData;
                        }
                        if (jsonObject.optInt("coupon_num") > 0) {
                            couponNum = jsonObject.optInt("coupon_num");
                        } else {
                            couponNum = 0;
                        }
                        // 查找使用门槛不高于单价的优惠卷
                        if (jsonData != null && jsonData.length() != 0) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject jsonObject1 = jsonData.getJSONObject(i);
                                double limitCost = jsonObject1.optDouble("money_floor");
                                double totalCost = Double.parseDouble(itemPrice);

                                if (totalCost >= limitCost) {
                                    couponInfo = jsonObject1;
                                    break;
                                }
                            }

                        } else {
                            couponInfo = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A coupon stashed before a membership deselection wins over the automatic
                    // pick and is used only once.
                    if (tempVipCouponData != null && isVipCouponBack) {
                        couponInfo = tempVipCouponData;
                        isVipCouponBack = false;
                        tempVipCouponData = null;
                    }
                    resolvePurchaseInfoCard(false);
                    if (couponInfo != null) {
                        String couponMoney = couponInfo.optString("money");
                        String name = "省" + couponMoney + "元:" + couponInfo.optString("name");
                        tvCouponInfo.setText(name);
                        // Until the package is toggled, each automatic pick is saved in tempData
                        // for later restoring.
                        if (!isChange) {
                            tempData = couponInfo;
                        }
                    }
                    updatePayMoney(totalNum, ticketPrice);
                } else {
                    ToastUtils.showToast(activity, "数据请求出错~");
                }
            }
        });
    }

    ImageView vipChoose;
    /**
     * Membership box data parsed from the ticket's vip_data; null when the ticket has none.
     */
    JSONObject vipInfo;
    TextView vipPrice;

    boolean tempShowMoney = false;
    /**
     * openCardPrice holds the vip_coupon value, tempVipPrice the member unit price, and
     * economizeMoney adds them into the saving figure.
     */
    String openCardPrice = "";
    private String vipLabelPrice;
    String tempVipPrice;
    /**
     * isVipChoose tracks whether the membership box is ticked; vipshow tracks whether the box is
     * shown at all, which decides whether quantity changes update the saving figure.
     */
    boolean isVipChoose = false;
    boolean vipshow = false;

    /**
     * buyVip is 0 when no box is shown, -1 when it is shown but unticked, and the vip_ticket id
     * when ticked; useCode is 1 only while ticked.
     */
    int buyVip = 0;
    int useCode = 0;

    /**
     * Shows the membership box only when is_show is 1, filling its price, saving figure and one
     * inflated coupon tile per entry in coupons, then wires the tick toggle.
     */
    public void loadVipBox(JSONObject vipboxInfo) {
        vipBox = (CardView) findViewById(R.id.vip_box);
        vipPrice = (TextView) findViewById(R.id.vip_price);
        couponBox = (LinearLayout) findViewById(R.id.coupon_box);
        vipChoose = (ImageView) findViewById(R.id.vip_choose);
        savingPrcie = (TextView) findViewById(R.id.saving_prcie);
        if (vipboxInfo == null || vipboxInfo.optInt("is_show") != 1) {
            vipBox.setVisibility(View.GONE);
            vip_show = 0;
            vipshow = false;
        } else {
            vipshow = true;
            vipAddPrice = vipboxInfo.optDouble("vip_money");
            tempShowMoney = showMoney;
            // buyVip becomes -1 only on the first call, so a later call does not undo a choice
            // already made.
            if (firstIn) {
                buyVip = -1;
                firstIn = !firstIn;
            }

            vipBox.setVisibility(View.VISIBLE);
            vip_show = 1;
            vipPrice.setText("¥" + vipboxInfo.optString("vip_money") + "/年");
            JSONArray vipCoupon = vipboxInfo.optJSONArray("coupons");
            LogUtils.d("loadVipBox", "coupnArr->" + vipCoupon);
            openCardPrice = vipboxInfo.optString("vip_coupon");
            // The saving figure is computed for a single unit at this point; quantity changes
            // recompute it while vipshow is true.
            totalNum = 1;
            economizeMoney();
            LinearLayout parent;
            TextView content;
            TextView info;
            LinearLayout box;
            ImageView img_bg;

            for (int i = 0; i < vipCoupon.length(); i++) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.submit_vip_item, null);
                parent = (LinearLayout) itemView.findViewById(R.id.parent);
                content = (TextView) itemView.findViewById(R.id.content);
                info = (TextView) itemView.findViewById(R.id.info);
                box = (LinearLayout) itemView.findViewById(R.id.box);
                img_bg = (ImageView) itemView.findViewById(R.id.img_bg);
                JSONObject couponItem = vipCoupon.optJSONObject(i);
                RequestBuilder<Drawable> requestBuilder = Glide.
                        with(activity).
                        load(couponItem.optString("pic")).
                        placeholder(R.drawable.head_default);
                requestBuilder.into(img_bg);
                SpannableString spanTitle = new SpannableString(couponItem.optString("title").toString());
                if (couponItem.optString("title").toString().indexOf("￥") != -1) {
                    content.setTextSize(25);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
                    spanTitle.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    content.setTextSize(13);
                }
                content.setText(spanTitle);
                content.setTextColor(Color.parseColor(couponItem.optString("color")));
                info.setText(couponItem.optString("remark"));
                info.setTextColor(Color.parseColor(couponItem.optString("color")));
                couponBox.addView(itemView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) info.getLayoutParams();
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) box.getLayoutParams();

                // Three tiles share the width minus 70dp, with a 296:146 aspect. Example: 1080 px
                // width and 210 px of padding give 290 × 143 px tiles.
                int with = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 70)) / 3;
                params.width = with;
                params.height = with * 146 / 296;
                // Every tile but the first gets a 10dp left gap. The second tile moves its info
                // text down by 3dp; the others lift their box by 3dp instead.
                params2.setMargins((params.width * 20 / 98) / 2, 0, 0, 0);
                if (i != 0) {
                    params.setMargins(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                }
                if (i == 1) {
                    params1.setMargins(0, DensityUtils.dp2px(activity, 3), 0, 0);
                } else {
                    params2.setMargins((params.width * 20 / 98) / 2, DensityUtils.dp2px(activity, -3), 0, 0);
                }

            }

        }


        // Ticking hides the wallet, switches the unit price to tempVipPrice and sets buyVip and
        // useCode; unticking restores them. The coupon list is then reloaded, because membership
        // changes which coupons apply.
        vipBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVipChoose) {
                    showMoney = tempShowMoney;
                    vipChoose.setBackgroundResource(R.drawable.bg_submit_no_281);
                    buyVip = -1;
                    if (Double.parseDouble(tempVipPrice) >= 0) {
                        ticketPrice = oldPrice;
                    }
                    useCode = 0;
                } else {
                    showMoney = false;
                    useCode = 1;
                    vipChoose.setBackgroundResource(R.drawable.bg_submit_292);
                    buyVip = Integer.parseInt(vipboxInfo.optString("vip_ticket"));
                    if (Double.parseDouble(tempVipPrice) >= 0) {
                        ticketPrice = tempVipPrice;
                    }
                }

                loadDefaultCoupon();
                isVipChoose = !isVipChoose;
                if (isVipChoose && Double.parseDouble(vipLabelPrice) >= 0) {
                    String vipPrice = "￥" + vipLabelPrice;
                    SpannableString spannableStringVip = new SpannableString(vipPrice);
                    spannableStringVip.setSpan(new RelativeSizeSpan(0.7F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vipPriceLabel.setText(spannableStringVip);
                    vipBox311.setVisibility(View.VISIBLE);
                    tvItemPrice.setVisibility(View.GONE);

                } else {
                    vipBox311.setVisibility(View.GONE);
                    tvItemPrice.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Subtracts through BigDecimal built from the decimal strings. Example: 0.3 − 0.1 gives 0.2
     * instead of 0.19999999999999998.
     */
    public static Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.subtract(b2).doubleValue();
    }

    boolean firstIn = true;

    //省多少钱
    private void economizeMoney() {
        // Saving = unit difference × quantity + opening bonus, capped at the full original price
        // of the order. Example: 100 vs 80, 2 units, bonus 30 gives 70; a 500 bonus would give
        // 540, so 200 is shown.
        Double savedMoney = sub(Double.parseDouble(oldPrice), Double.parseDouble(tempVipPrice)) * totalNum + Double.parseDouble(openCardPrice);
        if (savedMoney > Double.parseDouble(oldPrice) * totalNum) {
            savingPrcie.setText("" + subZeroAndDot("" + Double.valueOf(Double.parseDouble(oldPrice) * totalNum)));
        } else {
            savingPrcie.setText(subZeroAndDot("" + savedMoney));
        }
    }

    /**
     * isCoupon marks an applied coupon with a non-zero id; tempCouponMoney keeps that coupon's
     * amount from the last repricing.
     */
    boolean isCoupon = false;
    boolean isShowMin = true;
    boolean isShowMax = true;
    double tempCouponMoney = 0;

    //无限省
    String noSaveMoney;
    /**
     * saveMoney is the recharge amount offered in the panel; noSaveMoney is the plain order total
     * shown on the decline button.
     */
    String saveMoney;

    //优惠券
    private boolean isbuyDiscountChoose = false;

    /**
     * Fills the coupon-package card when is_show is 1. Ticking it sets buyDiscount to 1 and
     * isChange to true, then reloads coupons; unticking sets -1.
     */
    public void loadValueCouponPackage(final JSONObject discountData) {
        discontCard = (CardView) findViewById(R.id.discont_card);
        coupon_ll = (LinearLayout) findViewById(R.id.coupon_ll);
        questionImg = (ImageView) findViewById(R.id.question);
        chooseImg = (ImageView) findViewById(R.id.choose_img);
        dicountTitle = (TextView) findViewById(R.id.dicount_title);
        couponLeft = (TextView) findViewById(R.id.coupon_left);
        dis_name = (TextView) findViewById(R.id.dis_name);
        dis_day = (TextView) findViewById(R.id.dis_day);
        dis_tip = (TextView) findViewById(R.id.dis_tip);
        dis_price = (TextView) findViewById(R.id.dis_price);
        LogUtils.d("loadValueCouponPackage", discountData.toString());
        if (discountData.optInt("is_show") == 1) {
            discontCard.setVisibility(View.VISIBLE);
            // Until the user has toggled the card, a fresh offer resets buyDiscount to -1 (shown,
            // not chosen).
            if (!isbuyDiscountChoose) {
                buyDiscount = -1;
            }
            coupon_show = 1;
            // Two cards fit in the width minus 30dp, with a 511:130 aspect ratio.
            int ww = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30)) / 2;
            int hh = ww * 130 / 511;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coupon_ll.getLayoutParams();
            params.width = ww;
            params.height = hh;
            dicountTitle.setText(discountData.optString("title"));
            couponLeft.setText(discountData.optString("remark"));
            dis_name.setText(discountData.optString("name"));
            dis_day.setText(discountData.optString("day"));
            dis_tip.setText(discountData.optString("tip"));
            dis_price.setText("￥" + discountData.optString("price"));
            couponPackagePrice = discountData.optDouble("price");
            questionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", discountData.optString("url"));
                    startActivity(intent);
                }
            });

            discontCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isbuyDiscountChoose = true;
                    if (isChoose) {
                        chooseImg.setBackgroundResource(R.drawable.bg_submit_no_281);
                        textDesc.setVisibility(View.GONE);
                        buyDiscount = -1;
                        isChoose = false;
                    } else {
                        chooseImg.setBackgroundResource(R.drawable.bg_submit_292);
                        textDesc.setVisibility(View.VISIBLE);
                        buyDiscount = 1;
                        isChoose = true;
                    }
                    isChange = true;
                    loadDefaultCoupon();
                }
            });

        } else {
            discontCard.setVisibility(View.GONE);
            coupon_show = 0;
        }
    }

    /**
     * couponPackagePrice is added to the total while the package is ticked. buyDiscount is 0 when
     * no package is shown, -1 when shown and unticked, 1 just after ticking, and the package
     * coupon id after the reload.
     */
    double couponPackagePrice;
    int buyDiscount = 0;
    TextView textDesc;
    private JSONObject tempData;


    /**
     * Each request code updates its part of the shared state. The date result also reprices and
     * may open the store chooser or close the page; request 292 handles the store result after the
     * chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQ_ADD_ADDRESS) {
            if (data != null) {
                // The first chosen address swaps the add-address row for the address layout when
                // no default address was found.
                if (handler.emptyDefaultAddress) {
                    llAddAddress.setVisibility(View.GONE);
                    clAddress.setVisibility(View.VISIBLE);
                }
                selectedAddressId = data.getIntExtra("id", 0);
                tvReceiverName.setText(data.getStringExtra("recvname"));
                tvReceiverPhone.setText(data.getStringExtra("mobile"));
                tvReceiverAddress.setText(data.getStringExtra("address"));
            }
        } else if (requestCode == REQ_CHOOSE_DATE) {
            if (resultCode == 1 && data != null) {
                Bundle bundle = data.getExtras();
                String detail = bundle != null ? bundle.getString("result") : "";
                // The recharge multiplier comes from the date result and becomes 0 when the result
                // has no extras.
                recharge_multiple = bundle != null ? bundle.getInt("recharge_multiple") : 0;
                LogUtils.d("选择日期返回的数据", detail);
                if (!TextUtils.isEmpty(detail)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        ticket_can_recharge = jsonObject.optInt("can_recharge");
                        selectTravelDateId = jsonObject.optString("id");
                        recharge_low_limit = jsonObject.optInt("recharge_low_limit");
                        recharge_show_max = jsonObject.optInt("recharge_show_max");
                        recharge_show_min = jsonObject.optInt("recharge_show_min");

                        GregorianCalendar gregorianCalendar = new GregorianCalendar(jsonObject.optInt("year"),
                                jsonObject.optInt("month") - 1, jsonObject.optInt("day"));
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        selectTravelDate = df.format(gregorianCalendar.getTime());

                        Calendar todayCalendar = Calendar.getInstance();
                        // The date is compared field by field with today, so that the label can
                        // mark it as today instead of showing a weekday.
                        boolean isNow = gregorianCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                                && gregorianCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                                && gregorianCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH);
                        JSONArray time = jsonObject.optJSONArray("time");
                        JSONObject object = null;
                        int isVip = MyUtils.getIsVip();
                        // When the date has time slots, the first slot's price, remaining stock
                        // and id apply; otherwise the date's own values apply and the time id is
                        // "0".
                        if (time != null && time.length() > 0) {
                            object = time.optJSONObject(0);
                            vipLabelPrice = object.optString("vip_price");
                            if (isVip == 1 && time.optJSONObject(0).optDouble("vip_price") >= 0) {
                                ticketPrice = object.optString("vip_price");
                            } else {
                                ticketPrice = object.optString("price");
                            }
                            ticketLimit = object.optInt("remain");
                            selectTravelDateTimeId = object.optString("id");
                        } else {
                            vipLabelPrice = jsonObject.optString("vip_price");
                            if (isVip == 1 && jsonObject.optDouble("vip_price") >= 0) {
                                ticketPrice = jsonObject.optString("vip_price");
                            } else {
                                ticketPrice = jsonObject.optString("price");
                            }
                            ticketLimit = jsonObject.optInt("remain");
                            selectTravelDateTimeId = "0";
                        }
                        // The limit label now shows the date's remaining stock rather than
                        // limitNum.
                        if (ticketLimit > 10) {
                            tvBuyLimit.setText("数量");
                        } else {
                            tvBuyLimit.setText(String.format(Locale.getDefault(), LIMIT_NUM_PATTERN, ticketLimit));
                        }
                        StringBuilder text = new StringBuilder(selectTravelDate);
                        if (isNow) {
                            if (object == null) {
                                text.append(" 今天");
                            } else {
                                text.append(" 今天\n");
                                text.append(object.optString("time"));
                            }
                            tvUseDate.setText(text.toString());
                        } else {
                            DateFormat df1 = new SimpleDateFormat("EEE", Locale.getDefault());
                            text.append(" ");
                            text.append(df1.format(gregorianCalendar.getTime()));
                            if (object != null) {
                                text.append(object.optString("time"));
                            }
                            tvUseDate.setText(text.toString());
                        }
                        String price = "￥" + ticketPrice;

                        SpannableString span = new SpannableString(price);
                        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7F);
                        span.setSpan(relativeSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvItemPrice.setText(span);

                        // The member price box shows when membership is ticked or when a member
                        // has a non-negative date member price.
                        if (isVipChoose || (MyUtils.getIsVip() == 1 && Double.parseDouble(vipLabelPrice) >= 0)) {
                            String vipPrice = "￥" + vipLabelPrice;
                            SpannableString spannableStringVip = new SpannableString(vipPrice);
                            spannableStringVip.setSpan(new RelativeSizeSpan(0.7F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            vipPriceLabel.setText(spannableStringVip);
                            vipBox311.setVisibility(View.VISIBLE);
                            tvItemPrice.setVisibility(View.GONE);
                        } else {
                            vipBox311.setVisibility(View.GONE);
                            tvItemPrice.setVisibility(View.VISIBLE);
                        }


                        // checkPayNum resets the quantity to the start, capped by the new stock,
                        // and reprices.
                        checkPayNum();
                    }
                }
            }

            // Runs for any date result, including a cancelled picker. Leaving the picker without
            // any date closes this page, because dated tickets cannot be ordered without one.
            if (needStore == 1) {
                Intent intentStore = new Intent(activity, StoreListChooseActivity.class);
                intentStore.putExtra("stores", storeInfo.toString());
                intentStore.putExtra("from", "submit");
                startActivityForResult(intentStore, 292);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
            if (TextUtils.isEmpty(selectTravelDateId) || "0".equals(selectTravelDateId)) {
                onBackPressed();
            }
        } else if (requestCode == REQ_CHOOSE_TRAVELERS) {
            updateTravelers(data);
        } else if (requestCode == REQ_COUPON) {
            // A coupon was picked. With membership ticked, the box is clicked off and the coupon
            // is stashed so the reload keeps it; is_fake 2 only reprices.
            if (resultCode == 1 && data != null) {
                couponInfo = null;
                try {
                    couponInfo = new JSONObject(data.getStringExtra("coupon"));
                    LogUtils.d("默认选中优惠券", "submit-->" + couponInfo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (couponInfo != null) {
                    String couponMoney = couponInfo.optString("money");
                    String name = "省" + couponMoney + "元:" + couponInfo.optString("name");
                    tvCouponInfo.setText(name);
                    LogUtils.d("选择优惠券dbg", "isVipChoose-->" + isVipChoose);
                    LogUtils.d("选择优惠券dbg", "is_fake-->" + couponInfo.optInt("is_fake", 0));
                    if (couponInfo.optInt("is_fake", 0) == 0 && isVipChoose) {
                        isVipCouponBack = true;
                        tempVipCouponData = couponInfo;
                        vipBox.performClick();
                    } else if (couponInfo.optInt("is_fake", 0) != 0 && isVipChoose && couponInfo.optInt("is_fake") != 2) {
                        isVipCouponBack = true;
                        tempVipCouponData = couponInfo;
                        vipBox.performClick();
                    } else {
                        updatePayMoney(totalNum, ticketPrice);
                    }
                } else {
                    if (couponNum <= 0) {
                        tvCouponInfo.setText("无可用优惠券");
                    } else {
                        String num = "有 " + couponNum + " 张优惠券";
                        tvCouponInfo.setText(num);
                    }
                    tvCouponUsingLimit.setVisibility(View.GONE);
                    updatePayMoney(totalNum, ticketPrice);
                }
            } else if (resultCode == 2) {
                if (isVipChoose) {
                    isVipCouponBack = false;
                    tempVipCouponData = couponInfo;
                    vipBox.performClick();
                }
                couponInfo = null;
                if (couponNum <= 0) {
                    tvCouponInfo.setText("无可用优惠券");
                } else {
                    String num = "有 " + couponNum + " 张优惠券";
                    tvCouponInfo.setText(num);
                }
                LogUtils.d("dbg082", tvCouponInfo.getText().toString());
                tvCouponUsingLimit.setVisibility(View.GONE);
                updatePayMoney(totalNum, ticketPrice);
            }
        } else if (requestCode == REQ_TURN) {
            orderPayRequestCode = requestCode;
            resCode = 1;
            onBackPressed();
        }

        // A store id of "0" or an empty result closes the page, because the order needs a store.
        if (requestCode == 292) {
            if (resultCode == 292) {
                if (data != null) {
                    storeId = data.getStringExtra("store_id");
                    if (data.getStringExtra("store_name") != null) {
                        store_info_ll.setVisibility(View.VISIBLE);
                        store_name.setText(data.getStringExtra("store_name"));
                    } else {
                        store_info_ll.setVisibility(View.GONE);
                    }
                    if (data.getStringExtra("store_id").equals("0")) {
                        finish();
                    }

                } else {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * The wallet switch is enabled and ticked only with a positive balance. setChecked calls
     * onCheckedChanged only when the state actually changes.
     */
    private void configureUsingWalletSwitch() {
        double totalMoneyValue = Double.parseDouble(totalMoney);
        useWalletSwitch.setEnabled(totalMoneyValue > 0);
        useWalletSwitch.setChecked(totalMoneyValue > 0 ? true : false);
    }

    /**
     * 根据输入的数量和单价来更新优惠券和钱包信息
     */
    private void updatePayMoney(int num, String price) {
        // Computes the total for num units at price, in this order: coupon, wallet share, then
        // package or membership add-on. It also decides between the recharge panel and the normal
        // bottom bar, and whether the membership box or the package card is shown.
        LogUtils.d("dbg082", "couponInfo->" + couponInfo);
        double singlePrice = Double.parseDouble(price);
        double totalMoneyValue = Double.parseDouble(totalMoney);
        // Example: 2 units at 30 give 60; a coupon with floor 50 and value 10 leaves 50.
        double toPay = num * singlePrice;
        reducePrice.setText("省" + formatMoney(spread * num) + "元");
        if (couponInfo != null) {
            // Below the threshold the coupon is not deducted, and a warning shows how much is
            // still missing; that warning also blocks makeOrder.
            double limit = Double.parseDouble(couponInfo.optString("money_floor"));
            if (limit <= toPay) {
                tvCouponUsingLimit.setVisibility(View.GONE);
                double money = Double.parseDouble(couponInfo.optString("money"));
                tempCouponMoney = money;
                if (toPay >= money) {
                    toPay -= money;
                } else {
                    toPay = 0;
                }
            } else {
                String str = "还需" + formatMoney(limit - toPay) + "元才能使用此优惠券";
                tvCouponUsingLimit.setText(str);
                tvCouponUsingLimit.setVisibility(View.VISIBLE);
            }
        }
        // The wallet covers at most the balance. Example: balance 20 against 50 pays 20. A wallet
        // share of 0 unticks the switch, which re-enters here through onCheckedChanged.
        double pay = totalMoneyValue >= toPay ? toPay : totalMoneyValue;
        String walletMoney = subZeroAndDot(formatMoney(pay) + "");
        walletMoney = walletMoney + "元";
        if (useWallet) {
            tvWalletPurchaseInfo.setText(walletMoney);
            if (subZeroAndDot(formatMoney(pay) + "").equals("0")) {
                useWalletSwitch.setChecked(false);
            }
        } else {
            tvWalletPurchaseInfo.setText("0元");
            useWalletSwitch.setChecked(false);
        }
        // The wallet share is deducted only while the wallet is both switched on and offered.
        toPay = useWallet && showMoney ? toPay - pay : toPay;
        String newPrice;
        String payMoney;
        // The package add-on takes precedence over the membership add-on; only one is added.
        if (isChoose) {
            newPrice = "¥" + subZeroAndDot(formatMoney(toPay + couponPackagePrice) + "");
            payMoney = formatMoney(toPay + couponPackagePrice);
        } else if (isVipChoose) {
            newPrice = "¥" + subZeroAndDot(formatMoney(toPay + vipAddPrice) + "");
            payMoney = formatMoney(toPay + vipAddPrice);
        } else {
            newPrice = "¥" + subZeroAndDot(formatMoney(toPay) + "");
            payMoney = formatMoney(toPay);
        }
        if (couponInfo != null && couponInfo.optInt("id") != 0) {
            isCoupon = true;
        } else {
            isCoupon = false;
        }
        boolean showSave = false;
        // Picks the recharge amount for totals at or above the low limit. Example: limits 20, 50
        // and 100 with multiplier 7: 30 gives 180, 80 gives ceil(80)×7 = 560, and 120 gives 350.
        if (!(toPay < recharge_low_limit)) {
            if (toPay <= recharge_show_min) {
                saveMoney = formatMoney(180);
            } else if (toPay <= recharge_show_max) {
                saveMoney = formatMoney(Math.ceil(toPay) * recharge_multiple);
            } else {
                saveMoney = formatMoney(350);
            }
            showSave = true;
        }
        // 达到充值门槛、票种可充值，且未用优惠券、未选会员、未用钱包、未买优惠券包时展示充值免单
        if (showSave && ticket_can_recharge == 1 && !isCoupon && !isVipChoose && !useWallet
                && buyDiscount <= 0) {
            save_rel.setVisibility(View.VISIBLE);
            save_desc.setVisibility(View.VISIBLE);
            floatingOrderSubmit.setVisibility(View.GONE);
            // The decline button shows the plain total. Recharge amounts below 350 use the
            // free-order wording; otherwise the fixed-discount wording is used.
            noSaveMoney = formatMoney(Double.parseDouble(payMoney));
            confirmDiver.setVisibility(View.VISIBLE);
            if (Double.parseDouble(saveMoney) < 350) {
                storedValue.setText("本单免费");
                noValue.setText("支付¥" + subZeroAndDot(noSaveMoney.toString()) + "，放弃免单");
            } else {
                storedValue.setText("本单减¥50");
                noValue.setText("支付¥" + subZeroAndDot(noSaveMoney.toString()) + "，放弃优惠");
            }

            //说明文字计算
            String text = "  ";
            // The part of the total above recharge_show_max is paid on top of the recharge.
            // Example: total 130 and maximum 100 give 30 extra, and with 350 the confirm button
            // shows 380.
            double showRechargeMoney = Double.parseDouble(payMoney) - recharge_show_max;
            if (isCoupon && showRechargeMoney <= 0) {
                saveMoney = formatMoney(Double.parseDouble(saveMoney) - tempCouponMoney);
            }
            if (showRechargeMoney > 0) {
                text += "    再付¥" + formatMoney(showRechargeMoney) + " ";
            }
            if (isCoupon) {
                text += "  优惠券减¥" + formatMoney(tempCouponMoney);
            }
            if (showRechargeMoney > 0) {
                text += "  合计¥" + formatMoney(Double.parseDouble(saveMoney) + showRechargeMoney);
            }
            save_value.setText(saveMoney);
            if (showRechargeMoney > 0 || isCoupon) {
                save_info.setText(text);
            } else {
                save_info.setText("");
            }

            if (showRechargeMoney > 0) {
                rechargeDescription.setVisibility(View.VISIBLE);
                rechargeText.setText("¥" + saveMoney);
                handleText.setText("¥" + formatMoney(showRechargeMoney));
                confirm.setText("确认支付¥" + formatMoney(Double.parseDouble(saveMoney) + showRechargeMoney));
            } else {
                rechargeDescription.setVisibility(View.GONE);
                confirm.setText("确认支付¥" + subZeroAndDot(saveMoney.toString()));
            }
            thinkMore.setPadding(DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 8));
            confirm.setPadding(DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 8));
        } else {
            save_rel.setVisibility(View.GONE);
            save_desc.setVisibility(View.GONE);
            floatingOrderSubmit.setVisibility(View.VISIBLE);
        }
        SpannableString spannableString = new SpannableString(newPrice);
        spannableString.setSpan(new RelativeSizeSpan(0.6F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOrderPrice.setText(spannableString);
        LogUtils.d("vip_first", "vip_first-->" + vip_first);
        LogUtils.d("vip_first", "vip_show-->" + vip_show);
        LogUtils.d("vip_first", "coupon_show-->" + coupon_show);
        // When both the membership box and the package card would show, vip_first keeps one:
        // membership resets buyDiscount to 0, while the package keeps -1 unless ticked.
        if ((vip_show == 1 && coupon_show == 1)) {
            if (vip_first == 1) {
                discontCard.setVisibility(View.GONE);
                buyDiscount = 0;
                vipBox.setVisibility(View.VISIBLE);
            } else {
                discontCard.setVisibility(View.VISIBLE);
                if (!isChoose) {
                    buyDiscount = -1;
                }
                vipBox.setVisibility(View.GONE);
            }
        }
        walletStatsu = useWalletSwitch.isChecked();
        LogUtils.d("OrderSubmitActivityV253", "walletStatsu-->" + walletStatsu);
    }

    // 去掉小数末尾多余的0和小数点
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are trimmed. Example: "12.50" gives
        // "12.5", "3.0" gives "3", and "100" is unchanged.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    /**
     * Records which of the four inputs holds focus; the other ids are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == editContact.getId()) {
            contactFocus = hasFocus;
        } else if (v.getId() == editPhone.getId()) {
            phoneFocus = hasFocus;
        } else if (v.getId() == editId.getId()) {
            idFocus = hasFocus;
        } else if (v.getId() == editRemark.getId()) {
            remarkFocus = hasFocus;
        }
    }

    private int screenRealHeight;

    private int editContactHeight;
    private int editPhoneHeight;
    private int editIdHeight;
    private int editRemarkHeight;

    /**
     * The placeholder grows to the keyboard height so the scroll view has room to move. The scroll
     * amount is how far the focused field's bottom, plus margins, falls below the visible area.
     */
    @Override
    public void onKeyboardOpened(int keyboardHeight) {
        placeholderParams.height = keyboardHeight;
        // 获得焦点的输入框在屏幕上的位置
        final int[] loc = new int[2];
        int scrollDelta = 0;
        if (contactFocus) {
            editContact.getLocationOnScreen(loc);
            // Example: a field at y 1500, 120 px tall, an 800 px keyboard and 24 px offset on a
            // 2340 px screen give 104 + OFFSET. A negative value scrolls up instead.
            scrollDelta = loc[1] + editContactHeight + keyboardHeight + SCROLL_OFFSET + MyApplication.OFFSET - screenRealHeight;
        } else if (phoneFocus) {
            editPhone.getLocationOnScreen(loc);
            scrollDelta = loc[1] + editPhoneHeight + keyboardHeight + SCROLL_OFFSET + MyApplication.OFFSET - screenRealHeight;
        } else if (idFocus) {
            editId.getLocationOnScreen(loc);
            scrollDelta = loc[1] + editIdHeight + keyboardHeight + SCROLL_OFFSET + MyApplication.OFFSET - screenRealHeight;
        } else if (remarkFocus) {
            editRemark.getLocationOnScreen(loc);
            scrollDelta = loc[1] + editRemarkHeight + keyboardHeight + SCROLL_OFFSET + MyApplication.OFFSET - screenRealHeight;
        }
        placeholder.setLayoutParams(placeholderParams);
        int finalScrollDelta = scrollDelta;
        // Posted, so the scroll happens after the placeholder's new height has been laid out.
        scrollView.post(() -> scrollView.scrollBy(0, finalScrollDelta));
    }

    /**
     * Returns the placeholder to its default height and clears focus from every input, so the next
     * keyboard opening starts with no stale focus flag.
     */
    @Override
    public void onKeyboardClosed() {
        placeholderParams.height = DEFAULT_PADDING_BOTTOM;
        placeholder.setLayoutParams(placeholderParams);
        editContact.clearFocus();
        editPhone.clearFocus();
        editId.clearFocus();
        editRemark.clearFocus();
    }


    /**
     * Wallet and membership cannot be combined: switching the wallet on while membership is ticked
     * clicks the box off, which restores showMoney, before repricing.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        useWallet = isChecked;
        Log.e(TAG, "useWallet = " + useWallet);

        if (useWallet && isVipChoose) {
            vipBox.performClick();
        }
        updatePayMoney(totalNum, ticketPrice);
    }

    /**
     * A null intent, as when the picker is left without a result, keeps the previous selection.
     * Otherwise the chosen counts feed the checks in makeOrder, and one row per traveler is
     * inflated.
     */
    private void updateTravelers(Intent data) {
        if (data != null) {
            okList = data.getStringArrayListExtra("ok_list");
            travelers = data.getParcelableArrayListExtra("travelers");
            Log.d("updateTravelers", okList.toString());
            Log.d("updateTravelers", travelers.toString());
            Log.e(TAG, okList.toString());

            Bundle bundle = data.getExtras();
            resAdultNum = bundle != null ? bundle.getInt("res_adult_num") : 0;
            resBabyNum = bundle != null ? bundle.getInt("res_baby_num") : 0;
            LogUtils.d("updateTravelers", "resAdultNum-->" + resAdultNum);
            LogUtils.d("updateTravelers", "resBabyNum-->" + resBabyNum);
            if (travelers == null) {
                llTravelers.setVisibility(View.GONE);
                return;
            }
            if (travelers.size() > 0) {
                int count = travelers.size();
                llTravelers.setVisibility(View.VISIBLE);
                llTravelers.removeAllViews();
                List<Float> measureTextList = new ArrayList<>();
                List<TextView> infoTextList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Traveler traveler = travelers.get(i);
                    View itemView = LayoutInflater.from(this)
                            .inflate(R.layout.item_traveler_order_submit_v253, llTravelers, false);
                    TextView nameText = itemView.findViewById(R.id.text_user_nick_name);
                    String name = traveler.getName();
                    nameText.setText(name);
                    measureTextList.add(nameText.getPaint().measureText(name));

                    TextView infoText = itemView.findViewById(R.id.text_user_info);
                    infoText.setText(traveler.getInfo());
                    infoTextList.add(infoText);

                    View divider = itemView.findViewById(R.id.divider);
                    divider.setVisibility(i == count - 1 ? View.GONE : View.VISIBLE);

                    llTravelers.addView(itemView);
                }

                // 按最长的姓名宽度对齐出行人信息
                float maxWidth = (Float) NumberUtil.getMax(measureTextList);
                int left = DensityUtils.dp2px(this, 12);
                for (int i = 0; i < count; i++) {
                    TextView infoText = infoTextList.get(i);
                    // Each info text is shifted by the difference between the widest name and its
                    // own name, plus 12dp, so the info texts line up. Example: names of 90 and 150
                    // px get margins of 60 + 12dp and 12dp.
                    int newLeft = (int) (maxWidth - measureTextList.get(i));
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) infoText.getLayoutParams();
                    params.leftMargin = newLeft + left;
                    infoText.setLayoutParams(params);
                }
            } else {
                llTravelers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the result, adding payReturn after a payment page, and calls the base finish directly,
     * because finish in this class is routed back here.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Any finish call goes through onBackPressed, so the result and the slide-out animation are
     * applied however the page closes.
     */
    @Override
    public void finish() {
        onBackPressed();
    }

    /**
     * Page timing is reported to MobclickAgent under the tag from getUmTag; onPause ends the same
     * page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getUmTag());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmTag());
        MobclickAgent.onPause(this);
    }

    /**
     * The tag is the canonical class name, with the order source appended when orderFrom is not
     * empty.
     */
    private String getUmTag() {
        StringBuilder tag = new StringBuilder();
        if (orderFrom.equals("")) {
            tag.append(getClass().getCanonicalName());
        } else {
            tag.append(getClass().getCanonicalName());
            tag.append(", from ");
            tag.append(orderFrom);
        }
        return tag.toString();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_order_submit_v253;
    }

    /**
     * Runs on its own thread because doSyncPost blocks until the server replies. The outcome goes
     * to the handler, which owns all UI work.
     */
    private class OrderThread extends Thread {
        private String mobile;

        OrderThread(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Picks the endpoint, collects the order fields from the current state into form pairs,
         * posts them and forwards the JSON or a failure message.
         */
        @Override
        public void run() {
            super.run();
            String model = "";
            try {
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String udid = SPUtils.getString(activity, "phone_device_id", "");
            String url = "";
            // Free orders use a separate endpoint and also send the existing order_id.
            if (isZero) {
                url = "https://www.family-outing.example/ios/weekend/free_reserve/pay_free_order.php?mobile=105&version=" + AppUtils.getIntVersionName(activity);
            } else {
                url = "https://www.family-outing.example/ios/weekend/apply_v21.php?mobile=105&version=" + AppUtils.getIntVersionName(activity);
            }
            Log.i("orddbg", "url==" + url);
            LogUtils.i("orddbg", "buyDiscount==" + buyDiscount);
            List<BasicNameValuePair> params = new ArrayList<>();
            // The wallet flag is sent only when the switch is on and the wallet is offered,
            // matching how updatePayMoney deducts it.
            int use_account = useWallet && showMoney ? 1 : 0;
            if (isZero) {
                params.add(new BasicNameValuePair("order_id", order_id));
            }
            params.add(new BasicNameValuePair("use_account", use_account + ""));
            params.add(new BasicNameValuePair("mobile_type", model));
            params.add(new BasicNameValuePair("mobile_udid", udid));
            params.add(new BasicNameValuePair("user_id", uid));
            params.add(new BasicNameValuePair("act_id", actId));
            params.add(new BasicNameValuePair("mix_id", SPUtils.getString(activity, "mix_id", "")));
            params.add(new BasicNameValuePair("ticket_id", ticketId));
            params.add(new BasicNameValuePair("ticket_num", totalNum + ""));
            params.add(new BasicNameValuePair("remark", editRemark.getText().toString()));
            params.add(new BasicNameValuePair("recvname", editContact.getText().toString().replaceAll(" ", "")));
            params.add(new BasicNameValuePair("phone", mobile));
            // Traveler ids are sent as the list's toString form, with square brackets and comma
            // separators.
            params.add(new BasicNameValuePair("people", okList.toString()));
            params.add(new BasicNameValuePair("date_id", selectTravelDateId));
            params.add(new BasicNameValuePair("time_id", selectTravelDateTimeId));
            params.add(new BasicNameValuePair("origin", String.valueOf(getIntent().getIntExtra("origin", 0))));
            params.add(new BasicNameValuePair("buy_discount", buyDiscount + ""));
            params.add(new BasicNameValuePair("store_id", storeId));
            params.add(new BasicNameValuePair("is_recharge", is_recharge));
            LogUtils.d("orddbg", "buy_vip-->" + buyVip);
            LogUtils.d("orddbg", "useCode-->" + useCode);
            params.add(new BasicNameValuePair("buy_vip", String.valueOf(buyVip)));
            params.add(new BasicNameValuePair("use_code", String.valueOf(useCode)));
            // With a coupon, its id is sent, and a second use_code pair is added: 1 when the
            // coupon id is 0, otherwise 0.
            if (couponInfo != null) {
                params.add(new BasicNameValuePair("code_id", couponInfo.optString("id")));
                if (couponInfo.optInt("id") == 0) {
                    params.add(new BasicNameValuePair("use_code", "1"));
                } else {
                    params.add(new BasicNameValuePair("use_code", "0"));
                }
            }
            if (showIdentity) {
                params.add(new BasicNameValuePair("identity", editId.getText().toString().trim()));
            }
            if (actType == 4) {
                params.add(new BasicNameValuePair("address_id", String.valueOf(selectedAddressId)));
            }
            LogUtils.e("orddbgorddbg", "url==" + url);
            LogUtils.e("orddbgorddbg", "url==" + params.toString());
            JSONObject jsonObject = HttpUtils.getInstance(OrderSubmitActivityV253.this).doSyncPost(url, params);
            // Cleared on this worker thread as soon as the post returns, before the handler runs.
            isSending = false;
            if (jsonObject != null) {
                LogUtils.d("orddbgorddbg", "jsonObject-->" + jsonObject);
                Message msg = Message.obtain();
                msg.what = MSG_ORDER_SUBMIT_SUCCESSFULLY;
                msg.obj = jsonObject;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MSG_ORDER_SUBMIT_FAILURE);
                LogUtils.d("orddbgorddbg", "jsonObject-->" + "MSG_ORDER_SUBMIT_FAILURE");
            }
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep a closed activity alive.
     * Views and the dialog are handed in as fields instead.
     */
    private static class OrderSubmitV253Handler extends Handler {
        private ProgressDialog progressDialog;
        private Activity activity;
        private boolean emptyDefaultAddress;

        private WeakReference<Activity> activityWeakReference;

        OrderSubmitV253Handler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        private LinearLayout llAddAddress;
        private ConstraintLayout clAddress;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // When the weak reference is cleared, the activity is taken from the address layout's
            // context instead.
            activity = activityWeakReference.get();
            if (activity == null) {
                activity = (Activity) clAddress.getContext();
            }
            switch (what) {
                case MSG_ORDER_SUBMIT_FAILURE:
                    // A failed post only closes the progress dialog; no message is shown.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case MSG_ORDER_SUBMIT_SUCCESSFULLY:
                    progressDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Log.i("paypay", "红包支付返回值=" + jsonObject.toString());
                    int ret = jsonObject.optInt("ret");
                    String msge2 = jsonObject.optString("msg");
                    if (ret == 1) {
                        JSONObject jo = jsonObject.optJSONObject("data");
                        int t = jo.optInt("turn_type");
                        // turn_type 3 opens the web result page and turn_type 2 opens the payment
                        // screen. Both use REQ_TURN, so this page closes when they return.
                        if (t == 3) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            String url2 = url + jo.optString("pay_id") + "&bwfull=1&" + AppUtils.getCommonParams(activity);
                            intent.putExtra("url", url2);
                            activity.startActivityForResult(intent, REQ_TURN);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else if (t == 2) {
                            LogUtils.d("dbg", "2");
                            Intent intent = new Intent(activity, OrderPayActivity.class);
                            intent.putExtra("order_id", jo.optString("pay_id"));
                            intent.putExtra("order_price", jo.optString("price"));
                            intent.putExtra("order_title", jo.optString("name"));
                            intent.putExtra("order_ticket", jo.optString("ticket_name"));
                            activity.startActivityForResult(intent, REQ_TURN);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            String msg2 = jsonObject.optString("warning");
                            MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
                            if (msg2.length() > 0) {
                                dialog.setTitleAndMessage(msge2, msg2);
                            } else {
                                dialog.setMyTitle(msge2);
                            }
                            dialog.setCancelBtnVisibility(View.GONE);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setMyDialogClickListener((view, which) -> {
                                if (view.getId() == R.id.dialog_ok) {
                                    resCode = 1;
                                    activity.onBackPressed();
                                }
                            });
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, msge2, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                // These flags also tell onActivityResult whether the first chosen address must
                // swap the visible layout.
                case MSG_EMPTY_DEFAULT_ADDRESS:
                    llAddAddress.setVisibility(View.VISIBLE);
                    clAddress.setVisibility(View.GONE);
                    emptyDefaultAddress = true;
                    break;
                case MSG_HAS_DEFAULT_ADDRESS:
                    llAddAddress.setVisibility(View.GONE);
                    clAddress.setVisibility(View.VISIBLE);
                    emptyDefaultAddress = false;
                    break;
                default:
                    break;
            }
        }
    }
}
