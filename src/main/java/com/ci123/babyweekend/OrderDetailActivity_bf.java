/*
 * Renders the detail screen for one order, identified by the pay_id intent extra. getCodeInfo
 * starts two background threads, one fetching the order and one fetching the branch-shop list, and
 * both post message 1 to the main-thread handler. The handler lays out every section from the
 * order JSON and calls the load helpers in a fixed order, because divider flags and the big-QR box
 * visibility they set are read later in the same pass. getGuessContent posts recommendation data
 * as message 2. The order is fetched again after a request-code-1 result, after a successful
 * ticket check, or when shouldReload is set, and hideOrShow folds and unfolds the secondary
 * sections.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.interfaces.IMoneyShare;
import com.ci123.babyweekend.overrideview.OrderFrame;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckQuanListener;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MoneyShare;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CheckQuanListener.CheckListener through onShowSuccess and IMoneyShare through onExit;
 * onCreate registers this instance with MoneyShare as its listener.
 */
public class OrderDetailActivity_bf extends BaseActivity implements CheckQuanListener.CheckListener, IMoneyShare {

    /**
     * Set to this in onCreate and used as the Context for intents, unit conversions and preference
     * reads, including reads from the background threads.
     */
    private Activity activity;
    TextView applyInvoice;
    private Button bcancel;
    TextView cashBtn;
    TextView cashInfo;
    private LinearLayout codeBox;
    private LinearLayout tipBox;
    private LinearLayout reservationBox;
    private TextView tvTip;
    private TextView rvBtn;
    private TextView cgBtn;
    private TextView rvTip;
    ImageView cash_btn_jt;
    TextView cashNum;
    TextView fishBtnInfo;
    TextView fishBtnInfoL;
    LinearLayout fishCashLL;
    TextView fishDescInfoL;
    LinearLayout fishPending;
    ImageView fish_btn_info_jt;
    ImageView fish_btn_jt;
    TextView fishNum;
    TextView fishNumL;
    private ImageView ivBack;
    private ImageView ivImage;
    private String img;
    private LinearLayout llActive;
    private LinearLayout llb;
    private LinearLayout llQuanList;
    private LinearLayout llTimeBox;
    private LinearLayout llTravelTimeBox;
    private ImageView topKeFu;
    private AlertDialog alertDialog;
    private TextView tvCouponValue;
    private TextView tvName;
    private TextView tvOrderId;
    private TextView vipValue;
    private TextView tvOrderedAt;
    private TextView tvRealPrice;
    private TextView tvReduction;
    private TextView textTVReduction;
    private TextView tvTicket;
    private TextView tvTicketNum;
    private TextView tvTimeEnd;
    private TextView tvTimeStart;
    private TextView tvTitle;
    private TextView textVipValue;
    private TextView textTVCouponValue;
    private TextView textTVOrderedAt;
    private TextView tvTotalPrice;
    private TextView textTVTotalPrice;
    private TextView tvValidDateDesc;
    View underQrNumber;
    private String uid;
    private String is_refund;
    private TextView userId;
    private LinearLayout userIdBox;
    private TextView userMobile;
    private TextView userName;
    /**
     * The version number from AppUtils.getIntVersionName is appended once in onCreate, so the
     * string is complete only after onCreate has run.
     */
    private String refuse = "http://www.app-host.example/ios/weekend/refund.php?mobile=104&version=";
    private LinearLayout userBox;
    private Button btShare;
    private LinearLayout llShare;
    private TextView tvShare;
    private Animation mShowAction;
    private Animation mHiddenAction;
    TextView show_name_0;
    TextView show_name_1;
    TextView show_btn_0;
    TextView show_btn_1;
    private LinearLayout recommendFooter;
    private TextView tvGetRefund;
    LinearLayout showLL_0;
    LinearLayout showLL_1;
    LinearLayout refundInvoicingLL;
    private ScrollView scrollView;
    private LinearLayout llAddress;
    private TextView tvAddressArriveTime;
    private TextView tvAddressName;
    private TextView tvAddressOpen;
    private TextView tvAddressPhone;
    private TextView tvAddressStreet;
    private List<Integer> skipAt = new ArrayList<>();

    /**
     * Public and static, so any code can ask for a refresh. Each time onResume finds it true, it
     * clears it and calls getCodeInfo once.
     */
    public static boolean shouldReload;
    private String payId;
    private View backDividerTop;
    private View backDividerBottom;
    private View tipDivider;
    private View rvDivider;
    /**
     * Set from the order's is_over flag on each render, where only the value 1 counts as over. The
     * activity-row click reads it at tap time to choose between the snapshot page and the live
     * detail page.
     */
    private boolean isOver;

    private ProgressDialog dialog;
    /**
     * The fact fields below cache values from the last rendered order so onShowSuccess can pass
     * them to the check-success page. They stay null until the first render.
     */
    private String factId;
    private String factPic;
    private String factTitle;
    private String factPrice;
    private String factTicket;
    private CheckQuanListener.CheckListener listener;
    private String fredInfo;
    private JSONObject inviteInfo;
    private String finviteInfo;
    private LinearLayout inviteBox;
    private TextView inviteName;
    private TextView inviteAName;
    private TextView inviteBtn;
    private LinearLayout orderHelpBox;
    private View timeBoxDivider;
    private View kefuDivider;
    private LinearLayout travelers;
    private LinearLayout travelerBox;
    private boolean scrollOnce;
    private int shopCount = 0;
    /**
     * Written by the shop-list thread and read on the main thread, both while rendering and when a
     * use-type icon is tapped. shopCount stays 0 until a ret 1 response arrives, which keeps the
     * show_shop 1 icons hidden until then.
     */
    private JSONArray shopInfoArray = null;
    private LinearLayout llRemark;
    private TextView tvRemark;
    private LinearLayout orderExplainBox;
    private TextView orderExplainCont;
    private TextView orderExplainRemark;
    /**
     * Last successful order response, stored by the order thread before it posts message 1. The
     * handler falls back to it when a message carries no object, and click listeners re-read codes
     * and act_id from it at tap time.
     */
    private JSONObject dataInfo = null;
    LinearLayout firstCodeBoxLL;
    ImageView qrImage;
    TextView qrNum;
    private boolean refundState = true;
    private LinearLayout llHideIfNecessary;
    /**
     * Code item views at index 2 and beyond, rebuilt on every render. hideOrShow toggles them, so
     * only the first two rows stay visible while folded.
     */
    private List<View> ticketViews = new ArrayList<>();
    /**
     * Cached layout params of bottomBox, the same object the view holds, so onWindowFocusChanged
     * can change its bottom margin.
     */
    private FrameLayout.LayoutParams bottomParams;
    /**
     * Navigation bar height reported by ImmersiveHelper in onAttachedToWindow; it is 0 until that
     * callback runs.
     */
    private int navBarHeight;
    private boolean isGuessContentVisible;
    private TextView textTVRealPrice;
    private LinearLayout llRealPrice;
    LinearLayout overLL;
    LinearLayout searchDetail;
    private TextView tvTravelTime;
    private TextView tvTimeName;
    private String alipayTip;
    private int alipayShow;
    private LinearLayout llPriceInfo;
    private RelativeLayout top;
    private LinearLayout bottomBox;
    private TextView tvSeeMore;
    private TextView tvHide;
    private TextView tvSeeMore2;
    private TextView tvSeeMoreNoFirst;
    private TextView title;
    private LinearLayout llGuess;
    private LinearLayout llGuessBox;
    private LottieAnimationView ivRedBag;
    /**
     * Format for deduction amounts: the value goes after a minus sign and the yuan symbol, so an
     * account of "5.00" shows as "-¥5.00".
     */
    private static final String PATTERN = "-¥%s";
    private DisplayImageOptions options;
    private List<TextView> salesInfoTvs = new ArrayList<>();
    private List<TextView> locationTvs = new ArrayList<>();
    /**
     * 0/1 flags that record whether the validity box and the other sections are shown. The handler
     * and loadCashBackAndFishBall read timediverSatus and tipsdiverSatus to choose which divider
     * to draw, so adjacent sections do not both draw one.
     */
    private int timediverSatus = 0;
    private int backdiverSatus = 0;
    private int tipsdiverSatus = 0;
    private int reservationdiverSatus = 0;
    /**
     * Physical display height in pixels from Display.getRealSize, which includes the system bar
     * areas.
     */
    private int screenRealHeight;
    private View recommendDivider;
    private LinearLayout recommendContainer;
    /**
     * Recommendation items from the latest message 2, replaced as a whole by loadGuessContentV2.
     */
    private List<JSONObject> recommendData = new ArrayList<>();
    /**
     * Created on the main thread when the activity object is built, so every message is handled on
     * the UI thread. what 1 renders the order and what 2 renders the recommendations.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A message without obj comes from the shop thread, which re-posts only after
                    // dataInfo has been set. The fallback therefore re-renders the stored order
                    // with the new shop count.
                    JSONObject data = msg.obj != null ? (JSONObject) msg.obj : dataInfo;
                    LogUtils.d("cwt订单详情url", data.toString());
                    data.optInt("ret");
                    data.optString("msg");
                    LogUtils.e("ORDER2222", data.toString());
                    // The code rows are rebuilt below, so the old rows are removed first; without
                    // this, a re-render would append a second copy of every code.
                    llQuanList.removeAllViews();

                    JSONObject data1 = data.optJSONObject("data");
                    // Any value other than 1, including a missing one, leaves isOver false, so
                    // tapping the activity row opens the live detail page.
                    isOver = data1.optInt("is_over") == 1;

                    // The receiver box needs both a name and a mobile number. The ID card row is
                    // added only when an ID card is present, and the else branch hides both boxes.
                    // userBoxStatus records that the box was shown so hideOrShow can restore it.
                    if (data1.optString("mobile").length() > 0
                            && data1.optString("recvname").length() > 0) {
                        userName.setText(data1.optString("recvname"));
                        userMobile.setText(data1.optString("mobile"));
                        userBox.setVisibility(View.VISIBLE);
                        userBoxStatus = 1;
                        if (data1.optString("id_card").length() >0) {
                            userId.setText(data1.optString("id_card"));
                            userIdBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        userBox.setVisibility(View.GONE);
                        userIdBox.setVisibility(View.GONE);
                    }

                    // These helpers run before the later blocks because loadFirstQrImage sets the
                    // visibility of firstCodeBoxLL, which the last block of this case reads to
                    // choose the folded layout.
                    loadTravelers(data1);
                    loadPayInfo(data1);
                    loadRefundAndInvoice(data1);
                    loadFirstQrImage(data1);

                    tvTitle.setText(data1.optString("name"));
                    tvTicket.setText(data1.optString("ticket_name"));
                    tvName.setText(data1.optString("name"));
                    tvTicketNum.setText("x" + data1.optString("num"));
                    // An empty date means a validity-range order: the start and end dates go into
                    // the time box and its divider flag is set. Otherwise the travel-date row
                    // shows the date with its date_str label, and timediverSatus keeps the value
                    // it already had.
                    if (TextUtils.isEmpty(data1.optString("date"))) {//时间
                        llTravelTimeBox.setVisibility(View.GONE);
                        tvTimeStart.setText(data1.optString("start_dated"));
                        tvTimeEnd.setText(data1.optString("end_dated"));
                        llTimeBox.setVisibility(View.VISIBLE);
                        timediverSatus = 1;
                    } else {
                        llTravelTimeBox.setVisibility(View.VISIBLE);
                        tvTravelTime.setText(data1.optString("date"));
                        tvTimeName.setText(data1.optString("date_str"));
                    }

                    // Runs before the expiry block, so the timediverSatus it reads is the one set
                    // just above by the date branch, or the earlier value when the order has a
                    // travel date.
                    loadCashBackAndFishBall(data1);

                    // The Alipay show flag and tip are kept in fields; a missing object leaves the
                    // previous values in place.
                    JSONObject alipayJO = data1.optJSONObject("alipay");
                    if (alipayJO != null) {
                        alipayShow = alipayJO.optInt("show");
                        alipayTip = alipayJO.optString("tip");
                    }

                    //有效期
                    String expiry = data1.optString("expiry");
                    // A non-empty expiry takes over the time box and its text replaces the start
                    // date. The description label and the 25dp left margin are used only when the
                    // text lacks the marker checked here; when the marker is present the label
                    // hides and the margin drops to 0. An empty expiry hides the box and clears
                    // the flag, overriding what the date branch set.
                    if (!TextUtils.isEmpty(expiry)) {
                        tvValidDateDesc.setVisibility(expiry.contains("有效期") ? View.GONE : View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTimeStart.getLayoutParams();
                        params.leftMargin = expiry.contains("有效期") ? 0 : DensityUtils.dp2px(activity, 25);
                        tvTimeStart.setLayoutParams(params);

                        llTimeBox.setVisibility(View.VISIBLE);
                        timediverSatus = 1;
                        tvTimeStart.setText(expiry);
                    } else {
                        llTimeBox.setVisibility(View.GONE);
                        timediverSatus = 0;
                    }

                    //封面
                    Glide.with(MyApplication.context).load(img = data1.optString("pic").trim())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 5))))
                            .placeholder(R.drawable.activity_bg_default_275_300).into(ivImage);

                    //领福利tips
                    is_refund = data1.optString("is_refund");
                    // Tips show in their own box. Its divider is drawn only when timediverSatus is
                    // 0, meaning the validity box is not already drawing one.
                    String tips = data1.optString("tips");
                    if (tips != null && tips.length() > 0) {
                        tipBox.setVisibility(View.VISIBLE);
                        tipsdiverSatus = 1;

                        tvTip.setText(tips);
                        LogUtils.d("有效期下划线", "" + tipsdiverSatus);
                        if (timediverSatus == 1) {
                            tipDivider.setVisibility(View.GONE);
                        } else {
                            tipDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tipBox.setVisibility(View.GONE);
                        tipsdiverSatus = 0;
                    }

                    //是否预约

                    JSONObject subscribe = data1.optJSONObject("subscribe");
                    // The change button starts hidden on every render. A subscription with a
                    // non-empty title shows the reservation box, with its divider only when the
                    // tips box is visible. is_sub 0 shows the reserve button and the plain
                    // content; is_sub 1 shows the change button and bolds the whole content.
                    cgBtn.setVisibility(View.GONE);
                    //预约tips
                    if (subscribe != null && !subscribe.optString("title").equals("")) {
                        reservationBox.setVisibility(View.VISIBLE);
                        if (tipsdiverSatus == 1) {
                            rvDivider.setVisibility(View.VISIBLE);
                        } else {
                            rvDivider.setVisibility(View.GONE);
                        }
                        if (subscribe.optInt("is_sub") == 0) {
                            rvBtn.setVisibility(View.VISIBLE);
                            rvBtn.setText(subscribe.optString("button"));
                            cgBtn.setVisibility(View.GONE);
                            rvTip.setText(subscribe.optString("content"));
                        } else if (subscribe.optInt("is_sub") == 1) {
                            rvBtn.setVisibility(View.GONE);
                            cgBtn.setVisibility(View.VISIBLE);
                            cgBtn.setText(subscribe.optString("button"));
                            String subc = subscribe.optString("content");
                            Spannable sp = new SpannableString(subc);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            rvTip.setText(sp);
                        }
                        // Both buttons open the same page with request code 1, so returning from
                        // it reaches onActivityResult and triggers a fresh getCodeInfo. The common
                        // parameters are joined with '&', so the server URL is expected to carry a
                        // query already.
                        rvBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", subscribe.optString("url") + "&" + AppUtils.getCommonParams(activity));
                                activity.startActivityForResult(intent, 1);
                            }
                        });
                        cgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", subscribe.optString("url") + "&" + AppUtils.getCommonParams(activity));
                                activity.startActivityForResult(intent, 1);
                            }
                        });
                    } else {
                        reservationBox.setVisibility(View.GONE);
                    }

                    //渲染验券码
                    JSONArray jsonArray = data1.optJSONArray("codes");
                    LogUtils.d("jsonArray", jsonArray.toString());

                    // Each code becomes one inflated row in llQuanList. For example, with four
                    // codes, rows 2 and 3 go into ticketViews for folding, and row 3, the last
                    // one, gets the bottom background and loses its bottom line.
                    if (jsonArray.length() > 0) {
                        // 验证码
                        codeBox.setVisibility(View.VISIBLE);
                        // show_code is read once for the whole list. A row opens the verification
                        // page only when show_code is 1 and that row has its own qr_code.
                        int showCode = data1.optInt("show_code");
                        LayoutInflater layoutInflater = LayoutInflater.from(activity);
                        ticketViews.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject codeObj = jsonArray.optJSONObject(i);
                            View codeItemView = layoutInflater.inflate(R.layout.quan_list_item, null);
                            if (i > 1) {
                                ticketViews.add(codeItemView);
                            }
                            if (i == jsonArray.length() - 1) {
                                codeItemView.setBackground(getResources().getDrawable(R.drawable.bg_refund_invoicing));
                            }
                            TextView tvQuan = (TextView) codeItemView.findViewById(R.id.tv_quan);
                            TextView tvQuanName = (TextView) codeItemView.findViewById(R.id.tv_quan_name);
                            TextView tvRes = (TextView) codeItemView.findViewById(R.id.tv_res);
                            LinearLayout qrCodeBox = (LinearLayout) codeItemView.findViewById(R.id.ll_QRCode);
                            ImageView btUseType = (ImageView) codeItemView.findViewById(R.id.bt_use_type);
                            ImageView iv = (ImageView) codeItemView.findViewById(R.id.circle_point);
                            ImageView qrCodeIv = (ImageView) codeItemView.findViewById(R.id.iv_QRCode);
                            ImageView goNext = (ImageView) codeItemView.findViewById(R.id.go_next);
                            View line = codeItemView.findViewById(R.id.bottom_line);
                            if (i == jsonArray.length() - 1) {
                                line.setVisibility(View.GONE);
                            }
                            if (showCode == 1 && !TextUtils.isEmpty(codeObj.optString("qr_code"))) {
                                qrCodeBox.setVisibility(View.VISIBLE);
                                codeItemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The verification page receives the code's own fields
                                        // plus order-level fields captured from data1 at render
                                        // time.
                                        Intent intent = new Intent(OrderDetailActivity_bf.this.activity, TicketVerificationActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("KEY_ORDER_ID", payId);
                                        bundle.putString("KEY_QR_URL", codeObj.optString("qr_code"));
                                        bundle.putString("KEY_TICKET_CODE", codeObj.optString("code"));
                                        bundle.putString("KEY_TICKET_NAME", codeObj.optString("code_name"));
                                        bundle.putString("KEY_TRAVEL_TIME", data1.optString("date"));
                                        bundle.putString("KEY_TICKET_TITLE", data1.optString("ticket_name"));
                                        bundle.putString("KEY_TICKET_DETAIL", data1.optString("name"));
                                        bundle.putString("KEY_USE_STATE", codeObj.optString("use_state"));
                                        bundle.putString("act_id", data1.optString("act_id"));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }
                                });
                            } else {
                                qrCodeBox.setVisibility(View.INVISIBLE);
                            }
                            // show_shop selects the icon: 1 with at least one shop gives the
                            // visit-shop icon, 2 gives the result icon, and 1 with no shops or any
                            // other positive value hides it. Because shopCount can arrive after
                            // the first render, the shop thread re-posts message 1 so this check
                            // runs again.
                            if (codeObj.optInt("show_shop") > 0) {
                                btUseType.setVisibility(View.VISIBLE);

                                if (1 == codeObj.optInt("show_shop") && shopCount > 0) {
                                    btUseType.setImageResource(R.drawable.icon_daodianshiyong);
                                } else if (2 == codeObj.optInt("show_shop")) {
                                    btUseType.setImageResource(R.drawable.icon_chakanjieguo);
                                } else {
                                    btUseType.setVisibility(View.GONE);
                                }
                                // The row index is stored as the tag, so the click fetches the
                                // code from dataInfo at tap time and uses the latest code_id and
                                // code after any re-render.
                                btUseType.setTag(i);
                                btUseType.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int index = Integer.parseInt(String.valueOf(v.getTag()));
                                        JSONObject object = dataInfo.optJSONObject("data").optJSONArray("codes").optJSONObject(index);
                                        // The branch is chosen again at tap time using the current
                                        // shopCount and the captured codeObj, and each target page
                                        // receives only the fields it needs.
                                        if (1 == codeObj.optInt("show_shop") && shopCount > 0) {
                                            Intent intent2 = new Intent(activity, SelectShopSortActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("shopInfoStr", (shopInfoArray != null) ? shopInfoArray.toString() : "");
                                            bundle.putString("pay_id", payId);
                                            bundle.putString("code_id", object.optString("code_id"));
                                            bundle.putString("code", object.optString("code"));
                                            intent2.putExtras(bundle);
                                            activity.startActivity(intent2);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        } else if (2 == codeObj.optInt("show_shop")) {
                                            Intent intent2 = new Intent(activity, ConsumeResultActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("code_id", object.optString("code_id"));
                                            intent2.putExtras(bundle);
                                            activity.startActivity(intent2);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        }
                                    }
                                });
                            } else {
                                btUseType.setVisibility(View.GONE);
                            }
                            tvQuan.setText(codeObj.optString("code"));
                            // A nonzero use_state marks a used code: grey text, a white dot, a
                            // grey QR icon and no arrow. A use_state of 0 keeps the row dark with
                            // the arrow shown.
                            if (codeObj.optInt("use_state") != 0) {
                                tvQuan.setTextColor(Color.parseColor("#AFAFAF"));
                                iv.setBackgroundResource(R.drawable.design_point_white);
                                qrCodeIv.setImageResource(R.drawable.qr_code_image);
                                goNext.setVisibility(View.INVISIBLE);
                            } else {
                                tvQuan.setTextColor(Color.parseColor("#222222"));
                                iv.setBackgroundResource(R.drawable.design_point_black);
                                qrCodeIv.setImageResource(R.drawable.qr_code_image_black);
                                goNext.setVisibility(View.VISIBLE);
                            }
                            String codeName = codeObj.optString("code_name");
                            if (codeName.length() > 0) {
                                tvQuanName.setText(codeName);
                                tvQuanName.setVisibility(View.VISIBLE);
                            } else {
                                tvQuanName.setVisibility(View.GONE);
                            }
                            Utils.selfAdaptionTextSize(activity, tvQuan, 17, 212);
                            tvRes.setText(codeObj.optString("msg"));
                            // The status message is grey for a positive use_state and green
                            // otherwise.
                            if (codeObj.optInt("use_state") > 0) {
                                tvRes.setTextColor(Color.parseColor("#acacac"));
                            } else {
                                tvRes.setTextColor(Color.parseColor("#5EB312"));
                            }
                            llQuanList.addView(codeItemView);
                        }
                    } else {
                        // With no codes, both the code box and the separator under the QR number
                        // are hidden.
                        codeBox.setVisibility(View.GONE);
                        underQrNumber.setVisibility(View.GONE);
                    }

                    //查看物流
                    String expressUrl = data1.optString("express_url");
                    // A non-empty express_url shows the logistics link, which opens that URL
                    // unchanged in the web container.
                    if (expressUrl.length() > 0) {
                        tvAddressOpen.setVisibility(View.VISIBLE);
                        tvAddressOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", expressUrl);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                    }
                    //地址
                    JSONObject addressInfo = data1.optJSONObject("address");
                    if (addressInfo != null) {
                        // An address without a street hides the section. The full street is the
                        // city, area, street-name and street parts joined with no separator, and a
                        // missing msg hides the arrival-time line.
                        if (TextUtils.isEmpty(addressInfo.optString("street"))) {
                            llAddress.setVisibility(View.GONE);
                        } else {
                            llAddress.setVisibility(View.VISIBLE);
                            tvAddressName.setText("收货人：" + addressInfo.optString("recvname"));
                            tvAddressPhone.setText(addressInfo.optString("mobile"));
                            tvAddressStreet.setText(addressInfo.optString("c_name") + addressInfo.optString("a_name") + addressInfo.optString("s_name") + addressInfo.optString("street"));

                            if (addressInfo.optString("msg") != null && addressInfo.optString("msg").length() > 0) {
                                tvAddressArriveTime.setText(addressInfo.optString("msg"));
                            } else {
                                tvAddressArriveTime.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        llAddress.setVisibility(View.GONE);
                    }

                    //remark
                    String remark = data1.optString("remark");
                    // hasRemark mirrors whether the remark row is shown.
                    if (remark != null && remark.length() > 0) {
                        llRemark.setVisibility(View.VISIBLE);
                        hasRemark = true;
                        tvRemark.setText(remark);
                    } else {
                        hasRemark = false;
                        llRemark.setVisibility(View.GONE);
                    }
                    // Only the string "1" enables the cancel bar: the refund amount goes into
                    // payPrice and the button takes refund_msg. Any other value hides the bottom
                    // bar llb.
                    if (is_refund != null && is_refund.equals("1")) {
                        payPrice = data1.optString("refund_money");
                        bcancel.setText(data1.optString("refund_msg"));
                    } else {
                        llb.setVisibility(View.GONE);
                    }
                    // 转发分享
                    JSONObject shareInfo = data1.optJSONObject("share_info");
                    // The share row appears only when show is 1.
                    if (shareInfo != null && shareInfo.optInt("show") == 1) {
                        llShare.setVisibility(View.VISIBLE);
                        tvShare.setText(shareInfo.optString("tips"));
                        btShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(activity, PostShareActivity.class);
                                LogUtils.d("btShare", "11");
                                Bundle bundle = new Bundle();
                                // Query parameters are appended with '&' when the share URL
                                // already contains a '?', and with '?' otherwise; act_id is read
                                // from dataInfo at tap time. For type 1 the share page gets types
                                // "1,2", for type 2 it gets "3,4", and for any other type it gets
                                // no types key.
                                String shareUrl = shareInfo.optString("url");
                                String pid = dataInfo.optJSONObject("data").optString("act_id");
                                shareUrl = shareUrl.contains("?") ? shareUrl + "&mobile=105" + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&act_id=" + pid + "&version=" + AppUtils.getIntVersionName(activity) : shareUrl + "?mobile=105" + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&act_id=" + pid + "&version=" + AppUtils.getIntVersionName(activity);
                                bundle.putString("url", shareUrl);
                                bundle.putString("title", shareInfo.optString("title"));
                                bundle.putString("msg", shareInfo.optString("content"));
                                bundle.putString("head", shareInfo.optString("pic"));
                                bundle.putString("pid", pid);
                                bundle.putString("image", shareInfo.optString("pic"));
                                int t = shareInfo.optInt("type");
                                if (t == 1) {
                                    bundle.putString("types", "1,2");
                                } else if (t == 2) {
                                    bundle.putString("types", "3,4");
                                }
                                i.putExtras(bundle);
                                startActivity(i);
                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                            }
                        });
                    } else {
                        llShare.setVisibility(View.GONE);
                    }
                    // 红包
                    final JSONObject redbag = data1.optJSONObject("redbag");
                    String showRedbag = redbag.optString("show_redbag");
                    LogUtils.d("adam_red_bag", showRedbag);
                    LogUtils.d("adam_red_bag", redbag.toString());
                    if (showRedbag.equals("1")) {
                        ivRedBag.setVisibility(View.VISIBLE);
                        ivRedBag.setImageAssetsFolder("assets");
                        ivRedBag.setAnimation("red_bag.json");
                        ivRedBag.setSpeed(0.5f);
                        ivRedBag.loop(true);

                        ivRedBag.playAnimation();

                        ivRedBag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ivRedBag.playAnimation();
                                Intent intent = new Intent(activity, MoneyShareActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", redbag.optString("url"));
                                bundle.putString("pic", redbag.optString("pic"));
                                bundle.putString("title", redbag.optString("title"));
                                bundle.putString("content", redbag.optString("content"));
                                bundle.putString("id", redbag.optString("redbag_id"));
                                bundle.putString("share_type", redbag.optString("share_type"));
                                bundle.putString("click_url", redbag.optString("mini_page"));
                                bundle.putString("logo_url", redbag.optString("mini_pic"));
                                bundle.putString("head_url", redbag.optString("mini_pic"));
                                bundle.putString("mini_title", redbag.optString("mini_title"));
                                bundle.putString("mini_id", redbag.optString("mini_id"));
                                bundle.putString("mini_type", redbag.optString("mini_type"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                            }
                        });
                    }
                    // act_id and type are captured now. The click checks isOver at tap time and
                    // opens either the order snapshot, using the trimmed cover URL that the Glide
                    // call above stored in img, or the live detail page with origin 7.
                    final String actId = data1.optString("act_id");
                    final String actType = data1.optString("type");
                    llActive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isOver) {
                                Intent intent = new Intent(activity, ActivitySnapshotActivity.class);
                                intent.putExtra("key_order_id", payId);
                                intent.putExtra("key_act_id", actId);
                                intent.putExtra("pic", img);
                                intent.putExtra("name", data1.optString("name"));
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else {
                                Intent intent = new Intent(activity, DetailActivity.class);
                                intent.putExtra("act_type", actType);
                                intent.putExtra("act_id", actId);
                                intent.putExtra("origin", 7);
                                intent.putExtra("order_from", "订单详情");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }
                    });
                    // Tapping the title behaves exactly like tapping the activity row.
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            llActive.performClick();
                        }
                    });
                    // 票种说明
                    if (!TextUtils.isEmpty(data1.optString("introduce"))) {
                        // When introduce is set, it is shown colourised in the explain box, which
                        // closes on tap and opens from the remark label. Otherwise a non-empty
                        // ticket_remark becomes the label text, and no click handler is attached
                        // in this pass.
                        setTicketComplainSpan(data1.optString("introduce"), orderExplainCont);
                        orderExplainBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                orderExplainBox.setVisibility(View.GONE);
                            }
                        });
                        orderExplainRemark.setText("票种说明 >");
                        orderExplainRemark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                orderExplainBox.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (!TextUtils.isEmpty(data1.optString("ticket_remark"))) {
                        orderExplainRemark.setText(data1.optString("ticket_remark"));
                    }

                    // Cached for onShowSuccess. finviteInfo falls back to "{}" when the order has
                    // no invite object.
                    factId = data1.optString("act_id");
                    factPic = data1.optString("pic");
                    factTitle = data1.optString("name");
                    factPrice = data1.optString("price");
                    factTicket = data1.optString("ticket_name");
                    fredInfo = data1.optJSONObject("redbag").toString();
                    finviteInfo = data1.optJSONObject("order_invite") != null ? data1.optJSONObject("order_invite").toString() : "{}";

                    inviteInfo = data1.optJSONObject("order_invite");
                    // The invite box shows when show is 1, with both names rendered from HTML. Its
                    // button shares the nested act object with the fixed types "1,2".
                    if (inviteInfo != null && inviteInfo.optInt("show") == 1) {
                        inviteBox.setVisibility(View.VISIBLE);
                        inviteName.setText(Html.fromHtml((inviteInfo.optString("name"))));
                        inviteAName.setText(Html.fromHtml(inviteInfo.optString("a_name")));
                        inviteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(activity, PostShareActivity.class);
                                LogUtils.d("btShare", "22");
                                Bundle bundle = new Bundle();
                                String shareUrl = inviteInfo.optJSONObject("act").optString("url");
                                bundle.putString("url", shareUrl);
                                bundle.putString("title", inviteInfo.optJSONObject("act").optString("name"));
                                bundle.putString("msg", inviteInfo.optJSONObject("act").optString("content"));
                                bundle.putString("head", inviteInfo.optJSONObject("act").optString("pic"));
                                bundle.putString("image", inviteInfo.optJSONObject("act").optString("pic"));
                                bundle.putString("types", "1,2");
                                i.putExtras(bundle);
                                startActivity(i);
                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                            }
                        });
                    } else {
                        inviteBox.setVisibility(View.GONE);
                    }
                    // The time-box divider is drawn only when the invite box is hidden.
                    if (inviteBox.getVisibility() == View.GONE)
                        timeBoxDivider.setVisibility(View.VISIBLE);
                    else
                        timeBoxDivider.setVisibility(View.GONE);

                    // The layout mode depends on the big QR code handled by loadFirstQrImage.
                    // Without it, the hideable block is open, price info is folded behind the
                    // second see-more link, and the receiver box and QR image are hidden. With it,
                    // price info is open and only the first see-more link shows.
                    if (firstCodeBoxLL.getVisibility() == View.GONE) {
                        llHideIfNecessary.setVisibility(View.VISIBLE);
                        llPriceInfo.setVisibility(View.GONE);
                        tvSeeMore.setVisibility(View.GONE);
                        tvSeeMore2.setVisibility(View.VISIBLE);
                        tvSeeMoreNoFirst.setVisibility(View.VISIBLE);
                        userBox.setVisibility(View.GONE);
                        qrImage.setVisibility(View.GONE);
                    } else {
                        llPriceInfo.setVisibility(View.VISIBLE);
                        llHideIfNecessary.setVisibility(View.GONE);
                        tvSeeMore.setVisibility(View.VISIBLE);
                        tvSeeMore2.setVisibility(View.GONE);
                        tvSeeMoreNoFirst.setVisibility(View.GONE);
                        qrImage.setVisibility(View.VISIBLE);
                    }

                    break;
                case 2:
                    // Recommendation results from getGuessContent arrive here on the main thread.
                    loadGuessContentV2((JSONObject) msg.obj);
                    break;
            }

        }
    };
    /**
     * 15dp converted to pixels with the application context when the activity object is created.
     */
    private int footerPaddingBottom = DensityUtils.dp2px(MyApplication.context, 15);
    /**
     * Set to 1 when the receiver box has been shown; on expand, hideOrShow restores the box only
     * in that case.
     */
    private int userBoxStatus = 0;
    /**
     * Holds refund_money when refunds are allowed. loadPayInfo declares its own local variable
     * with the same name, so it does not change this field.
     */
    private String payPrice;
    private boolean hasRemark;
    private OrderFrame frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        activity = this;
        // Registers this activity with MoneyShare, so its onExit callback replays the red bag
        // animation.
        MoneyShare.setListener(this);

        dialog = new ProgressDialog(activity);
        uid = SPUtils.getString(activity, "user_id", "0");
        // pay_id identifies the order in every request below. A missing extra is concatenated as
        // the text "null" into the URLs.
        payId = getIntent().getStringExtra("pay_id");

        bottomBox = (LinearLayout) findViewById(R.id.bottom_box);
        // Cached so onWindowFocusChanged can lift the bottom box above the navigation bar.
        bottomParams = (FrameLayout.LayoutParams) bottomBox.getLayoutParams();
        top = (RelativeLayout) findViewById(R.id.top);
        title = (TextView) findViewById(R.id.title);
        ivBack = (ImageView) findViewById(R.id.back);
        topKeFu = (ImageView) findViewById(R.id.top_kefu);
        topKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support page URL carries the order id and the common parameters.
                String url = "http://www.app-host.example/ios/weekend/view/service_v3.php?order_id=" + payId + "&" + AppUtils.getCommonParams(activity);
                Intent openPaper = new Intent(activity, MyBoxActivity.class);
                openPaper.putExtra("url", url);
                startActivity(openPaper);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // Shared 500 ms fade-in and fade-out animations, reused by every hideOrShow call.
        mShowAction = new AlphaAnimation(0f, 1f);
        mHiddenAction = new AlphaAnimation(1f, 0f);
        mShowAction.setDuration(500);
        mHiddenAction.setDuration(500);

        frame = (OrderFrame) findViewById(R.id.frame);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        ivRedBag = (LottieAnimationView) findViewById(R.id.iv_redbag);

        frame.setTarget(ivRedBag);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivRedBag.getLayoutParams();
        // Sets the red bag's bottom margin to one sixth of MyUtils.getHeight, for example 320 when
        // it returns 1920. The params are changed in place, without a setLayoutParams call.
        params.bottomMargin = MyUtils.getHeight(activity) / 6;

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTicket = (TextView) findViewById(R.id.tv_ticket);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTicketNum = (TextView) findViewById(R.id.tv_ticket_num);
        llQuanList = (LinearLayout) findViewById(R.id.ll_quan_list);
        llb = (LinearLayout) findViewById(R.id.ll_b);
        llActive = (LinearLayout) findViewById(R.id.ll_active);
        llTimeBox = (LinearLayout) findViewById(R.id.ll_time_box);
        tvValidDateDesc = (TextView) findViewById(R.id.text_valid_date_desc);
        timeBoxDivider = findViewById(R.id.time_box_divider);
        tvTimeStart = (TextView) findViewById(R.id.tv_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
        bcancel = (Button) findViewById(R.id.b_cancel);
        codeBox = (LinearLayout) findViewById(R.id.code_box);
        tipBox = (LinearLayout) findViewById(R.id.tip_box);
        reservationBox = (LinearLayout) findViewById(R.id.reservation_box);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        rvBtn = (TextView) findViewById(R.id.bt_to_yy);
        cgBtn = (TextView) findViewById(R.id.bt_to_change);
        rvTip = (TextView) findViewById(R.id.rv_tip);

        backDividerTop = findViewById(R.id.back_divider_top);
        backDividerBottom = findViewById(R.id.back_divider_bottom);
        tipDivider = findViewById(R.id.tip_divider);
        rvDivider = findViewById(R.id.rv_divider);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        tvSeeMore = (TextView) findViewById(R.id.text_more);
        tvSeeMore2 = (TextView) findViewById(R.id.text_more_2);
        tvSeeMoreNoFirst = (TextView) findViewById(R.id.text_more_nofirst);
        underQrNumber = findViewById(R.id.under_qr_number);
        qrImage = (ImageView) findViewById(R.id.qr_image);
        qrNum = (TextView) findViewById(R.id.qr_num);
        firstCodeBoxLL = (LinearLayout) findViewById(R.id.first_code_box);

        // Index 2 of getCompoundDrawables is the right-hand drawable, so the layout must declare
        // one. It is wrapped, mutated and tinted with COLOR_SECONDARY, then bounded 10 pixels
        // smaller in each dimension, so 48x48 becomes 38x38. The same instance is then set on both
        // see-more links.
        Drawable right = DrawableCompat.wrap(tvSeeMore.getCompoundDrawables()[2]).mutate();
        DrawableCompat.setTint(right, ConstantsUtils.COLOR_SECONDARY);
        right.setBounds(0, 0, right.getIntrinsicWidth() - 10, right.getIntrinsicHeight() - 10);
        tvSeeMore.setCompoundDrawables(null, null, right, null);
        tvSeeMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvSeeMore.setVisibility(View.GONE);
        tvSeeMore2.setCompoundDrawables(null, null, right, null);
        tvSeeMore2.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvSeeMore2.setVisibility(View.GONE);

        // All four fold links go through hideOrShow, which switches on the id of the clicked view.
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        tvSeeMore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        tvSeeMoreNoFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });

        tvHide = (TextView) findViewById(R.id.text_hide);
        // The hide link's right-hand drawable gets the same tint and the same 10-pixel reduction.
        Drawable right2 = DrawableCompat.wrap(tvHide.getCompoundDrawables()[2]);
        DrawableCompat.setTint(right2, ConstantsUtils.COLOR_SECONDARY);
        right2.setBounds(0, 0, right2.getIntrinsicWidth() - 10, right2.getIntrinsicHeight() - 10);
        tvHide.setCompoundDrawables(null, null, right2, null);
        tvHide.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });

        llPriceInfo = (LinearLayout) findViewById(R.id.ll_price_info);

        tvOrderId = (TextView) findViewById(R.id.order_id);
        // Lets the user select and copy the order number.
        tvOrderId.setTextIsSelectable(true);
        textTVOrderedAt = (TextView) findViewById(R.id.text_order_time);
        tvOrderedAt = (TextView) findViewById(R.id.order_time);
        textTVTotalPrice = (TextView) findViewById(R.id.text_total_price);
        tvTotalPrice = (TextView) findViewById(R.id.total_price);
        textTVReduction = (TextView) findViewById(R.id.text_reduction);
        tvReduction = (TextView) findViewById(R.id.reduction);
        textTVCouponValue = (TextView) findViewById(R.id.text_coupon_value);
        tvCouponValue = (TextView) findViewById(R.id.coupon_value);
        textTVRealPrice = (TextView) findViewById(R.id.text_real_price);
        llRealPrice = (LinearLayout) findViewById(R.id.ll_real_price);
        tvRealPrice = (TextView) findViewById(R.id.real_price);
        tvGetRefund = (TextView) findViewById(R.id.get_refund);
        textVipValue = (TextView) findViewById(R.id.text_vip_value);
        vipValue = (TextView) findViewById(R.id.vip_value);

        userBox = (LinearLayout) findViewById(R.id.user_box);
        userIdBox = (LinearLayout) findViewById(R.id.user_id_box);
        userName = (TextView) findViewById(R.id.user_name);
        userMobile = (TextView) findViewById(R.id.user_mobile);
        userId = (TextView) findViewById(R.id.user_id);

        kefuDivider = findViewById(R.id.kefu_divider);
        travelers = (LinearLayout) findViewById(R.id.travelers);
        travelerBox = (LinearLayout) findViewById(R.id.traveler_box);

        llHideIfNecessary = (LinearLayout) findViewById(R.id.ll_hide_if_necessary);
        llGuess = (LinearLayout) findViewById(R.id.ll_guess);
        llGuessBox = (LinearLayout) findViewById(R.id.recommend_box);
        recommendDivider = findViewById(R.id.recommend_divider);
        recommendFooter = (LinearLayout) findViewById(R.id.recommend);
        recommendContainer = (LinearLayout) findViewById(R.id.ll_container);

        findViewById(R.id.ll_recommend_upper).setVisibility(View.GONE);

        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        // The real size includes the system bar areas, which the visible display frame read just
        // above leaves out.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        screenRealHeight = point.y;

        llShare = (LinearLayout) findViewById(R.id.ll_share);
        btShare = (Button) findViewById(R.id.bt_share);
        tvShare = (TextView) findViewById(R.id.tv_share);

        llTravelTimeBox = (LinearLayout) findViewById(R.id.ll_travel_time_box);
        tvTimeName = (TextView) findViewById(R.id.tv_time_name);
        tvTravelTime = (TextView) findViewById(R.id.tv_travel_time);

        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        tvAddressArriveTime = (TextView) findViewById(R.id.tv_address_arrive_time);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddressStreet = (TextView) findViewById(R.id.tv_address_street);
        tvAddressOpen = (TextView) findViewById(R.id.tv_address_open);

        llRemark = (LinearLayout) findViewById(R.id.ll_remark);
        tvRemark = (TextView) findViewById(R.id.tv_remark);

        orderExplainBox = (LinearLayout) findViewById(R.id.order_explain_box);
        orderExplainCont = (TextView) findViewById(R.id.order_explain_cont);
        orderExplainRemark = (TextView) findViewById(R.id.order_explain_remark);

        inviteBox = (LinearLayout) findViewById(R.id.invite_box);
        inviteName = (TextView) findViewById(R.id.invite_name);
        inviteAName = (TextView) findViewById(R.id.invite_a_name);
        inviteBtn = (TextView) findViewById(R.id.invite_btn);
        orderHelpBox = (LinearLayout) findViewById(R.id.cash_back_box);
        overLL = (LinearLayout) findViewById(R.id.overLL);
        searchDetail = (LinearLayout) findViewById(R.id.searchDetail);

        refuse += AppUtils.getIntVersionName(activity);
        // Image loader options that use the default head image as placeholder.
        options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listener = this;

        // Both loads start only after every view is bound, because their handler callbacks touch
        // those views.
        getCodeInfo();
        getGuessContent();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On notched devices, the title switches from fully centred to horizontally centred with a
        // 13dp top margin. The top bar grows by the notch height plus 20 pixels, added both to its
        // height and to its top padding, so an 80-pixel notch adds 100 pixels.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams tvparams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.topMargin = DensityUtils.dp2px(activity, 13);
                    tvparams.height += notchProperty.getNotchHeight() + 20;
                    top.setPadding(0, notchProperty.getNotchHeight() + 20, 0, 0);
                    top.setLayoutParams(tvparams);
                    title.setLayoutParams(params);
                }
            }
        }, Color.parseColor("#ffffff"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNavBar, int navBarHeight) {
                // Stored for onWindowFocusChanged.
                OrderDetailActivity_bf.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom box gets a bottom margin equal to navBarHeight only when a navigation bar
        // shows and the device has a notch. Each call sets the same value, so repeated focus
        // changes leave the margin unchanged.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            FrameLayout.LayoutParams params = bottomParams;
            params.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(params);
        }
    }

    /**
     * 获取订单详情与分店信息
     */
    private void getCodeInfo() {
        // Runs the order request on its own thread. dataInfo is set before the message is posted,
        // so a later shop re-post can reuse it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String detailInfoUrl = "https://www.app-host.example/ios/weekend/order_view_v50.php" + "?mobile=105" + "&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + uid + "&pay_id=" + payId;
                LogUtils.i("cwt订单详情url", "订单详情url=" + detailInfoUrl);
                JSONObject dataObj = HttpUtils.getInstance(activity).doSyncGet(detailInfoUrl);
                if (dataObj != null) {
                    dataInfo = dataObj;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = dataObj;
                    handler.sendMessage(msg);
                } else {
                    // A null response posts what 0x65, which the handler's switch does not match,
                    // so the screen keeps what it already showed.
                    handler.sendEmptyMessage(0x65);
                }
            }
        }).start();

        // Runs in parallel with the order request, so either one may finish first. If the shops
        // arrive after the order, message 1 is re-posted without obj so the handler re-renders
        // from dataInfo. If they arrive first, dataInfo is still null and the first render simply
        // finds shopCount already set. Latitude and longitude default to "0".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String shopInfoUrl = "https://www.app-host.example/ios/weekend/get_shop.php?user_id=" + SPUtils.getString(activity, "user_id", "0")
                        + "&pay_id=" + payId + "&lat=" + SPUtils.getString(activity, "cur_lat", "0") + "&lon=" + SPUtils.getString(activity, "cur_lng", "0");
                LogUtils.i("xys", "订单详情页获取分店url=" + shopInfoUrl);
                JSONObject dataObj = HttpUtils.getInstance(activity).doSyncGet(shopInfoUrl);
                if (dataObj != null) {
                    LogUtils.i("xys", "订单详情页获取分店data=" + dataObj.toString());
                    // Only a ret of 1 updates the shop fields; any other response leaves the
                    // previous values.
                    if (dataObj.optInt("ret") == 1) {
                        shopInfoArray = dataObj.optJSONArray("data");
                        shopCount = shopInfoArray.length();
                        if (shopCount > 0 && dataInfo != null) {
                            // 无 obj 时由 handler 复用 dataInfo 重新渲染
                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }).start();
    }

    private void loadCashBackAndFishBall(JSONObject data) {
        fishCashLL = (LinearLayout) findViewById(R.id.fish_cash);
        fishPending = (LinearLayout) findViewById(R.id.fish_pending);
        fishNum = (TextView) findViewById(R.id.fish_num);
        fishBtnInfo = (TextView) findViewById(R.id.fish_btn_info);
        fishNumL = (TextView) findViewById(R.id.fish_num_left);
        fishDescInfoL = (TextView) findViewById(R.id.fish_desc_left);
        fishBtnInfoL = (TextView) findViewById(R.id.fish_btn_left);
        showLL_0 = (LinearLayout) findViewById(R.id.showLL_0);
        showLL_1 = (LinearLayout) findViewById(R.id.showLL_1);
        show_name_0 = (TextView) findViewById(R.id.show_name_0);
        show_name_1 = (TextView) findViewById(R.id.show_name_1);
        show_btn_0 = (TextView) findViewById(R.id.show_btn_0);
        show_btn_1 = (TextView) findViewById(R.id.show_btn_1);
        // backdiverSatus is set to 1 on each call. When the validity box is shown, the bottom
        // divider is used; otherwise the top one is.
        backdiverSatus = 1;
        if (timediverSatus == 1) {
            LogUtils.d("loadCashBackAndFishBall", "status-->" + timediverSatus);
            backDividerTop.setVisibility(View.GONE);
            backDividerBottom.setVisibility(View.VISIBLE);
        } else {
            backDividerTop.setVisibility(View.VISIBLE);
            backDividerBottom.setVisibility(View.GONE);
        }
        JSONObject fishJO = data.optJSONObject("fishball");//福利
        JSONObject cashJO = data.optJSONObject("order_help");//订单消费返现
        // Both dividers are hidden only when both objects exist and both have is_show 0. Any other
        // combination, including a missing object, shows orderHelpBox.
        if ((fishJO != null && fishJO.optInt("is_show") == 0) && (cashJO != null && cashJO.optInt("is_show") == 0)) {
            LogUtils.d("loadCashBackAndFishBall", "33");
            backDividerBottom.setVisibility(View.GONE);
            backDividerTop.setVisibility(View.GONE);

        } else {
            orderHelpBox.setVisibility(View.VISIBLE);
        }
        // The fishball and cash-back parts render on their own first; the block after them then
        // decides the final arrangement.
        if (fishJO != null && fishJO.optInt("is_show") == 1) {
            LogUtils.d("loadCashBackAndFishBall", fishJO.toString());
            loadFishBall(fishJO);
        } else {
            fishCashLL.setVisibility(View.GONE);
            fishPending.setVisibility(View.GONE);
        }
        if (cashJO != null && cashJO.optInt("is_show") == 1) {
            LogUtils.d("loadCashBackAndFishBall", cashJO.toString());
            loadCashBack(cashJO);
        } else {
            fishCashLL.setVisibility(View.GONE);
            showLL_0.setVisibility(View.GONE);
            showLL_1.setVisibility(View.GONE);
        }
        // When both are shown, the combined fishCashLL row replaces the separate cash rows and the
        // pending fishball row. Otherwise the combined row stays hidden and whatever the helpers
        // showed remains.
        if (fishJO != null && fishJO.optInt("is_show") == 1 && cashJO != null && cashJO.optInt("is_show") == 1) {
            fishCashLL.setVisibility(View.VISIBLE);
            LogUtils.d("loadCashBackAndFishBall", "11");
            showLL_0.setVisibility(View.GONE);
            showLL_1.setVisibility(View.GONE);
            fishPending.setVisibility(View.GONE);
        } else {
            fishCashLL.setVisibility(View.GONE);
            LogUtils.d("loadCashBackAndFishBall", "22");
        }
    }

    private void loadFishBall(final JSONObject fishData) {
        fish_btn_jt = (ImageView) findViewById(R.id.fish_btn_jt);
        fish_btn_info_jt = (ImageView) findViewById(R.id.fish_btn_info_jt);
        // The number and the description share one string split at the first space, and the spans
        // colour the number and size it at 16dp. For fish_num "30" and desc "bonus", the text is
        // "30 bonus" and the spans cover indices 0 to 2.
        SpannableString builder = new SpannableString(fishData.optString("fish_num") + " " + fishData.optString("desc"));
        int start = builder.toString().indexOf(" ");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FD2F00"));
        builder.setSpan(foregroundColorSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(16, true);
        builder.setSpan(absoluteSizeSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fishNum.setText(builder);
        fishBtnInfo.setText(fishData.optString("btn"));
        // An is_get of 1 restyles the right-hand button as a filled button and hides its arrow.
        // The left-hand button gets the same style when is_get is 0.
        if (fishData.optInt("is_get") == 1) {
            fishBtnInfo.setPadding(16, 1, 16, 1);
            fishBtnInfo.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            fishBtnInfo.setTextColor(Color.parseColor("#FEFFFF"));
            fish_btn_info_jt.setVisibility(View.GONE);
        }
        fishBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳畅鱼丸页面
                if (fishData.optString("url") != null) {
                    // Both buttons open a fixed event page built with the common parameters.
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    String eventUrl = "http://www.app-host.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity);
                    intent.putExtra("url", eventUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });
        fishNumL.setText(fishData.optString("fish_num"));
        fishDescInfoL.setText(fishData.optString("desc"));
        fishBtnInfoL.setText(fishData.optString("btn"));
        if (fishData.optInt("is_get") == 0) {
            fishBtnInfoL.setPadding(16, 1, 16, 1);
            fishBtnInfoL.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            fishBtnInfoL.setTextColor(Color.parseColor("#FEFFFF"));
            fish_btn_jt.setVisibility(View.GONE);
        }
        fishBtnInfoL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转畅鱼丸页面
                if (fishData.optString("url") != null) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    String eventUrl = "http://www.app-host.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity);
                    intent.putExtra("url", eventUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });

    }

    private void loadCashBack(final JSONObject cashBackData) {
        // An is_over of 1 shows the completed row with help_desc1 and help_desc2. Otherwise the
        // pending row shows help_desc3 and help_desc4 with a filled button and no arrow.
        if (cashBackData.optInt("is_show") == 1) {
            cashNum = (TextView) findViewById(R.id.cash_num);
            cashInfo = (TextView) findViewById(R.id.cash_info);
            cashBtn = (TextView) findViewById(R.id.cash_btn);
            cash_btn_jt = (ImageView) findViewById(R.id.cash_btn_jt);
            if (cashBackData.optInt("is_over") == 1) {//返现完成
                showLL_0.setVisibility(View.GONE);
                showLL_1.setVisibility(View.VISIBLE);
                cashNum.setText(cashBackData.optString("help_desc1"));
                cashInfo.setText(cashBackData.optString("help_desc2"));
                cashBtn.setText(cashBackData.optString("help_btn"));
            } else {
                showLL_0.setVisibility(View.VISIBLE);
                showLL_1.setVisibility(View.GONE);
                cashNum.setText(cashBackData.optString("help_desc3"));
                cashInfo.setText(cashBackData.optString("help_desc4"));
                cashBtn.setText(cashBackData.optString("help_btn"));
                cashBtn.setPadding(16, 1, 16, 1);
                cashBtn.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
                cashBtn.setTextColor(Color.parseColor("#FEFFFF"));
                cash_btn_jt.setVisibility(View.GONE);
            }
            // The summary joins both halves. With desc1 "A", desc2 "B", desc3 "C" and desc4 "D",
            // the result is "AB，CD"; with desc1 empty, the text starts with the comma.
            StringBuffer stringBuffer = new StringBuffer();
            if (!cashBackData.optString("help_desc1").equals("")) {
                stringBuffer.append(cashBackData.optString("help_desc1") + cashBackData.optString("help_desc2"));
            }
            if (!cashBackData.optString("help_desc3").equals("")) {
                stringBuffer.append("，" + cashBackData.optString("help_desc3") + cashBackData.optString("help_desc4"));
            }
            show_name_0.setText(stringBuffer);
            show_name_1.setText(stringBuffer);
            show_btn_0.setText(cashBackData.optString("help_btn"));
            show_btn_1.setText(cashBackData.optString("help_btn"));
            // All three buttons open the same url through skipCashBack.
            show_btn_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(cashBackData.optString("url"));
                }
            });
            show_btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(cashBackData.optString("url"));
                }
            });
            cashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(cashBackData.optString("url"));

                }
            });
        } else {
            backdiverSatus = 0;
        }
    }

    /**
     * Opens the web container without the slide transition that the other links use.
     */
    private void skipCashBack(String url) {
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void loadRefundAndInvoice(JSONObject data) {
        applyInvoice = (TextView) findViewById(R.id.apply_invoice);
        refundInvoicingLL = (LinearLayout) findViewById(R.id.refund_invoicing);
        final JSONObject refundData = data.optJSONObject("apply_refund");
        final JSONObject invoiceData = data.optJSONObject("apply_invoice");
        // The container hides only when both entries are missing or have is_show 0. Otherwise each
        // button is shown or hidden on its own.
        if ((refundData == null || refundData.optInt("is_show") == 0) && (invoiceData == null || invoiceData.optInt("is_show") == 0)) {
            refundInvoicingLL.setVisibility(View.GONE);
        } else {
            if (refundData != null && refundData.optInt("is_show") == 1) {
                tvGetRefund.setVisibility(View.VISIBLE);
                tvGetRefund.setText(refundData.optString("btn"));
                tvGetRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", refundData.optString("url"));
                        startActivity(intent);
                    }
                });
            } else {
                tvGetRefund.setVisibility(View.GONE);
            }
            if (invoiceData != null && invoiceData.optInt("is_show") == 1) {
                applyInvoice.setVisibility(View.VISIBLE);
                applyInvoice.setText(invoiceData.optString("btn"));
                applyInvoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", invoiceData.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                applyInvoice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The visibility set here drives the folded layout chosen at the end of the order render and
     * in hideOrShow.
     */
    private void loadFirstQrImage(JSONObject data) {
        final JSONObject qrCodeData = data.optJSONObject("big_qr");
        LinearLayout.LayoutParams mLayoutParams1 = (LinearLayout.LayoutParams) qrImage.getLayoutParams();

        if (qrCodeData != null) {
            LogUtils.d("loadFirstQrImage", data.toString());
            firstCodeBoxLL.setVisibility(View.VISIBLE);
            // The bitmap side is the qrImage layout width converted to dp and back to pixels.
            // FIT_XY then stretches the bitmap to fill the view.
            Bitmap qrBitmap1 = QRCodeUtil.createQRImage(qrCodeData.optString("qr_code"), DensityUtils.dp2px(this, DensityUtils.px2dp(this, mLayoutParams1.width)));
            qrImage.setImageBitmap(qrBitmap1);
            qrImage.setScaleType(ImageView.ScaleType.FIT_XY);
            qrNum.setText(qrCodeData.optString("code"));
        } else {
            firstCodeBoxLL.setVisibility(View.GONE);
        }
    }

    /**
     * Zero-pads single digits: 5 gives "05" and 12 gives "12".
     */
    private String getTv(long num) {
        if (num >= 10) {
            return num + "";
        } else {
            return "0" + num;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the traveler list from people, clearing old rows first. Each row is inflated
     * against travelerBox to get its layout params but is not attached there. An is_baby of 1
     * labels a child and any other value an adult, and only the last row hides its divider. A null
     * object, or an empty or missing array, hides the section.
     */
    private void loadTravelers(JSONObject data) {
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("people");
            if (jsonArray != null && jsonArray.length() > 0) {
                travelers.setVisibility(View.VISIBLE);
                travelerBox.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    View v = LayoutInflater.from(activity).inflate(R.layout.cell_traveler, travelerBox, false);
                    TextView textTravelerName = (TextView) v.findViewById(R.id.text_traveler_name);
                    TextView textTravelerAge = (TextView) v.findViewById(R.id.text_traveler_age);
                    TextView textTravelerId = (TextView) v.findViewById(R.id.text_traveler_id);
                    LineView divider = (LineView) v.findViewById(R.id.divider);
                    textTravelerName.setText(object.optString("name"));
                    textTravelerAge.setText(object.optInt("is_baby") == 1 ? "儿童" : "成人");
                    textTravelerId.setText(object.optString("id_card"));
                    divider.setLineWidth(1);
                    if (i == jsonArray.length() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    travelerBox.addView(v);
                }
            } else {
                travelers.setVisibility(View.GONE);
            }
        } else {
            travelers.setVisibility(View.GONE);
        }
    }

    /**
     * Called on a successful ticket check. It closes any open dialog, reloads the order, and opens
     * the success page with the fields cached at the last render, so those fields describe the
     * order as it was before this reload.
     */
    @Override
    public void onShowSuccess() {
        Log.e("cwt", "验票成功");
        if (alertDialog != null) alertDialog.dismiss();
        getCodeInfo();
        Intent intent = new Intent(activity, CheckSuccessActivity.class);
        intent.putExtra("act_id", factId);
        intent.putExtra("pay_id", payId);
        intent.putExtra("act_pic", factPic);
        intent.putExtra("act_title", factTitle);
        intent.putExtra("act_price", factPrice);
        intent.putExtra("act_ticket", factTicket);
        intent.putExtra("red_info", fredInfo);
        intent.putExtra("invite_info", finviteInfo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Parses the HTML, then colours each link's text from the color query parameter of its URL. A
     * link with color=FF0000 becomes #FF0000, and a link without that parameter takes the target's
     * default text colour. Spans are read from the unmodified copy and applied to the builder;
     * both have the same length, so the offsets match.
     */
    private void setTicketComplainSpan(String content, TextView target) {
        Spanned spanned = Html.fromHtml(content);
        SpannableString spannableString = new SpannableString(spanned);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
        URLSpan[] links = spannableString.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan span : links) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            // 链接的 color 参数决定该段文字颜色
            String color = Uri.parse(span.getURL()).getQueryParameter("color");
            if (color != null && color.length() > 0) {
                color = "#" + color;
            }
            builder.setSpan(new ForegroundColorSpan(color == null ? target.getTextColors().getDefaultColor() : Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        target.setText(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the reservation buttons, and any result code triggers a
        // reload.
        switch (requestCode) {
            case 1:
                getCodeInfo();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        if (shouldReload) {
            shouldReload = false;
            getCodeInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the listener held by the CheckQuanListener singleton whenever the activity leaves
        // the foreground.
        CheckQuanListener.getInstance().removeListener();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back always routes home through CommonUtils before finishing, using a slide-out
        // transition.
        CommonUtils.pushBackHome(activity);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * 渲染订单支付信息
     *
     * @param data
     */
    private void loadPayInfo(JSONObject data) {
        // A null order does nothing.
        if (data == null) return;
        String id = data.optString("id");
        String addDated = data.optString("add_dated");
        String price = data.optString("price");
        String payPrice = data.optString("pay_price");
        String account = data.optString("account");
        String coupon = data.optString("coupon");
        String vip_discount = data.optString("vip_discount");
        ConstraintLayout.LayoutParams textCouponValueLayoutParams = (ConstraintLayout.LayoutParams) textTVCouponValue.getLayoutParams();
        ConstraintLayout.LayoutParams tvCouponValueLayoutParams = (ConstraintLayout.LayoutParams) tvCouponValue.getLayoutParams();
        ConstraintLayout.LayoutParams textPayPriceLayoutParams = (ConstraintLayout.LayoutParams) textTVRealPrice.getLayoutParams();
        ConstraintLayout.LayoutParams llPayPriceLayoutParams = (ConstraintLayout.LayoutParams) llRealPrice.getLayoutParams();

        // An empty value means the row is not shown. A non-empty value must be numeric, or
        // Float.parseFloat throws NumberFormatException. Reductions and coupons show for any
        // nonzero amount, and the VIP discount only for a positive one.
        boolean hasReduction = !TextUtils.isEmpty(account) && Float.parseFloat(account) != 0f;
        boolean hasCoupon = !TextUtils.isEmpty(coupon) && Float.parseFloat(coupon) != 0f;
        boolean hasVip = !TextUtils.isEmpty(vip_discount) && Float.parseFloat(vip_discount) > 0f;

        vipValue.setVisibility(hasVip ? View.VISIBLE : View.GONE);
        textVipValue.setVisibility(hasVip ? View.VISIBLE : View.GONE);
        tvCouponValue.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        textTVCouponValue.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        tvReduction.setVisibility(hasReduction ? View.VISIBLE : View.GONE);
        textTVReduction.setVisibility(hasReduction ? View.VISIBLE : View.GONE);

        // Rows in the ConstraintLayout are re-anchored so hidden rows leave no gap. With neither
        // reduction nor coupon, the real price goes under the total; without a reduction, the
        // coupon moves under the total; without a coupon, the real price goes under the reduction;
        // with both, it goes under the coupon. A VIP row, when present, takes the real-price
        // anchor last.
        if (!hasReduction && !hasCoupon) {
            textPayPriceLayoutParams.topToBottom = textTVTotalPrice.getId();
            llPayPriceLayoutParams.topToBottom = tvTotalPrice.getId();
        } else if (!hasReduction) {
            textCouponValueLayoutParams.topToBottom = textTVTotalPrice.getId();
            tvCouponValueLayoutParams.topToBottom = tvTotalPrice.getId();
        } else if (!hasCoupon) {
            textPayPriceLayoutParams.topToBottom = textTVReduction.getId();
            llPayPriceLayoutParams.topToBottom = tvReduction.getId();
        } else {
            textPayPriceLayoutParams.topToBottom = textTVCouponValue.getId();
            llPayPriceLayoutParams.topToBottom = tvCouponValue.getId();
        }
        if (hasVip) {
            textPayPriceLayoutParams.topToBottom = textVipValue.getId();
            llPayPriceLayoutParams.topToBottom = vipValue.getId();
        }
        // Setting the changed params back makes the views lay out again.
        textTVCouponValue.setLayoutParams(textCouponValueLayoutParams);
        tvCouponValue.setLayoutParams(tvCouponValueLayoutParams);
        textTVRealPrice.setLayoutParams(textPayPriceLayoutParams);
        llRealPrice.setLayoutParams(llPayPriceLayoutParams);

        tvOrderId.setText(id);

        tvOrderedAt.setText(addDated);
        tvTotalPrice.setText(price);
        // The deductions are formatted with PATTERN even when their rows are hidden.
        tvReduction.setText(String.format(Locale.getDefault(), PATTERN, account));
        tvCouponValue.setText(String.format(Locale.getDefault(), PATTERN, coupon));
        tvRealPrice.setText(payPrice);
        vipValue.setText(String.format(Locale.getDefault(), PATTERN, vip_discount));
    }

    /**
     * Asynchronous OkGo request. A body that does not parse into an object posts nothing, so the
     * recommendation section keeps its layout state.
     */
    private void getGuessContent() {
        String url = "http://www.app-host.example/ios/weekend/order_recommend_v47.php?order_id=" + payId + "&" + AppUtils.getCommonParams(this);
        Log.e("OrderDetailGuessUrl", url);
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject jsonObject = Utils.strToObject(s);
                if (jsonObject != null) {
                    // obtainMessage binds the message to the handler, so sendToTarget delivers it
                    // as what 2.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = jsonObject;
                    msg.sendToTarget();
                }
            }
        });
    }

    private void loadGuessContentV2(JSONObject jsonObject) {
        // A null object, a ret other than 1, or an empty or missing data array hides the
        // recommendation divider and footer.
        if (jsonObject == null) {
            recommendDivider.setVisibility(View.GONE);
            recommendFooter.setVisibility(View.GONE);
            return;
        }

        if (jsonObject.optInt("ret") != 1) {
            recommendDivider.setVisibility(View.GONE);
            recommendFooter.setVisibility(View.GONE);
            return;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        jsonObject.optInt("type");
        if (jsonArray == null || jsonArray.length() == 0) {
            recommendDivider.setVisibility(View.GONE);
            recommendFooter.setVisibility(View.GONE);
            return;
        }
        // Previous items and views are cleared before each element is copied into recommendData.
        recommendData.clear();

        llGuessBox.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject recommend = jsonArray.optJSONObject(i);
            recommendData.add(recommend);
        }

    }


    /**
     * Switches on the id of the clicked link and works with the visibility state left by the last
     * order render.
     */
    private void hideOrShow(int id) {
        switch (id) {
            case R.id.text_more:
            case R.id.text_more_nofirst:
                // Expanding shows the folded ticket rows and the price info and fades in the
                // hideable block. It hides the see-more links and the QR separator, and brings
                // back the receiver box only if rendering showed it.
                isGuessContentVisible = false;
                for (View ticketView : ticketViews) {
                    ticketView.setVisibility(View.VISIBLE);
                }
                tvSeeMore.setVisibility(View.GONE);
                llPriceInfo.setVisibility(View.VISIBLE);
                tvHide.setVisibility(View.GONE);
                llHideIfNecessary.startAnimation(mShowAction);
                llHideIfNecessary.setVisibility(View.VISIBLE);
                tvSeeMoreNoFirst.setVisibility(View.GONE);
                underQrNumber.setVisibility(View.GONE);
                if (userBoxStatus == 1) {
                    userBox.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_hide:
                // Collapsing folds ticket rows 2 and beyond. With a big QR code and no code list,
                // only the price info folds behind the second link; with a code list, the hideable
                // block fades out behind the first link. Without a big QR code, it returns to the
                // same layout the render chose for that case. The QR separator is shown again.
                isGuessContentVisible = true;
                for (View ticketView : ticketViews) {
                    ticketView.setVisibility(View.GONE);
                }
                if (firstCodeBoxLL.getVisibility() == View.VISIBLE) {
                    if (codeBox.getVisibility() == View.GONE) {
                        llPriceInfo.setVisibility(View.GONE);
                        tvSeeMore2.setVisibility(View.VISIBLE);
                    } else {
                        llHideIfNecessary.startAnimation(mHiddenAction);
                        llHideIfNecessary.setVisibility(View.GONE);
                        tvSeeMore.setVisibility(View.VISIBLE);
                    }
                } else {
                    llHideIfNecessary.setVisibility(View.VISIBLE);
                    llPriceInfo.setVisibility(View.GONE);
                    tvSeeMore.setVisibility(View.GONE);
                    tvSeeMore2.setVisibility(View.VISIBLE);
                    tvSeeMoreNoFirst.setVisibility(View.VISIBLE);
                    userBox.setVisibility(View.GONE);
                }
                tvHide.setVisibility(View.GONE);
                underQrNumber.setVisibility(View.VISIBLE);
                break;
            // The second link only opens the price info, with a fade-in.
            case R.id.text_more_2:
                tvSeeMore2.setVisibility(View.GONE);
                tvHide.setVisibility(View.GONE);
                llPriceInfo.startAnimation(mShowAction);
                llPriceInfo.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onExit() {
        // IMoneyShare callback that replays the red bag animation.
        ivRedBag.playAnimation();
    }
}
