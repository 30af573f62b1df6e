/*
 * Builds and refreshes the user's personal-centre tab: profile header, balance counters, order
 * shortcuts with badge counts, VIP card, medal progress, discovery grid, settings entries and a
 * recommendation list. initView inflates the layout once, shows cached profile values through
 * updateView, then starts getUserInfo, checkVersion and getNum. The background-thread fetches pass
 * JSON to the fragment's Handler, which writes profile fields to SPUtils preferences and calls
 * updateView to read them back into the header. getNum runs again on every onResume; it fills the
 * VIP, medal and discovery sections itself and forwards the same response to the Handler for the
 * counters, admin entry and order badges. onActivityResult, setUserVisibleHint and the static
 * shouldreload flag decide which of these refreshes run again after other screens return.
 */
package com.ci123.babyweekend.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.AboutActivity;
import com.ci123.babyweekend.EvaluationActivity;
import com.ci123.babyweekend.GeneralActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.OrderDetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.adam.MyRecommendAdapter;
import com.ci123.babyweekend.adapter.MyItemAdapter;
import com.ci123.babyweekend.adapter.MySettingAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.glide.GlideAction;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.model.MyItemModel;
import com.ci123.babyweekend.photoview.VerticalImageSpan;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.ci123.babyweekend.view.OverScrollInnerScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener, this fragment, serves every tappable row and button. HomeFragmentMgr lets the host
 * activity ask whether the tab handles back presses itself; it never does.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, HomeFragmentMgr {

    /**
     * Its hex spelling is the same text as the "m_type" string extra that onClick sends with the
     * business-cooperation page.
     */
    public static final int TYPE_MY_FRAGMENT = 0xff0000;

    /**
     * Message codes for the Handler. CHECK_VERSION is also one of the request codes that
     * onActivityResult compares against.
     */
    private static final int WHAT_GET_USER_INFO_SUCCESS = 1;
    private static final int WHAT_NET_ERROR = 2;
    private static final int WHAT_GET_POST_INFO_SUCCESS = 3;
    private static final int CHECK_VERSION = 4;
    /**
     * Kept across onCreateView calls, so the view tree and every field found in initView are built
     * only once per fragment instance.
     */
    private View rootView;
    private HomeActivity activity;
    //内部测试入口地址
    public static String adminUrlTest = "";

    private ImageView headImg;
    private TextView nameTxt, sexTxt;
    private LinearLayout topBtn1, topBtn2, topBtn4, topBtn5;
    private ImageView topImg;
    /**
     * Set to 200dp in initView; it is the denominator of the pull-zoom ratio, so a larger value
     * makes the header image grow more slowly.
     */
    private int maxPullDis;//顶部下拉的最大距离
    /**
     * Assigned 100 ms after initView, once the scroll view has been measured.
     */
    private int scrollHeight;
    /**
     * One matrix for the header image. It is reset and rebuilt on each pull, so scales never add
     * up across events.
     */
    private Matrix mTopImgMatrix = new Matrix();
    private TextView topTxt1, topTxt2, topTxt4, topTxt5;
    private RecyclerView recyclerView;
    private MyItemAdapter adapter;
    private MySettingAdapter setAdapter;
    private RecyclerView setRecyclerView;
    /**
     * Shared by reference with MyItemAdapter. getNum clears it and refills it from "discovery",
     * then notifies the adapter.
     */
    private List<MyItemModel> dataList = new ArrayList<>();
    /**
     * Shared with MySettingAdapter. The Handler rebuilds it on each counter response, so entries
     * are not duplicated across refreshes.
     */
    private List<String> setDataList = new ArrayList<>();
    private int clicks = 0;

    private LinearLayout general, business, aboutUs, test;
    private Context context;
    private int screenWidth;
    /**
     * Screen width divided by the header drawable's intrinsic width, so the image fills the width.
     * It is 1 when the drawable has no usable width.
     */
    private float finalScale;//放大多少倍
    private LineView testDivider;

    /**
     * Becomes true once a non-default avatar address has been loaded. updateView then stops
     * reloading the avatar on every call.
     */
    private boolean loadHeadOnce;
    LinearLayout myRecommend;
    RecyclerView recommendRecyclerView;
    MyRecommendAdapter myRecommendAdapter;//推荐适配器
    /**
     * Recommendation objects shared with MyRecommendAdapter. initRecommend replaces the contents
     * only when the server returns a non-empty array.
     */
    List<JSONObject> data = new ArrayList<JSONObject>();
    private LinearLayout userInfoBtn;
    private RequestOptions mRequestOptions;
    private String head_img;
    /**
     * Gate for personalCenter: cleared on the first call, so the quick-evaluation check runs at
     * most once per fragment instance.
     */
    boolean isFirstClick = true;
    private LottieAnimationView mineBg;//动画背景
    private FrameLayout flUserInfo;
    /**
     * The same params object as flUserInfo's. getNum changes its bottom margin and applies it
     * again with setLayoutParams.
     */
    private LinearLayout.LayoutParams flUserInfoParams;

    RelativeLayout vipBox;
    TextView vipBoxLeftText;
    TextView vipRightText;
    ImageView vipLeftImg;
    ViewFlipper vipScrollVipInfo;
    RelativeLayout noVipBox;

    /**
     * Filled from "help_url" in the getNum response and opened by top_btn5. It is null until that
     * response arrives.
     */
    private String savingPotUrl;

    ViewFlipper VipScrollVipInfo;
    LinearLayout vipInfoBox;
    TextView topVipPrice;
    private TextView vipPrice;

    View.OnClickListener vipClickListener;
    LinearLayout orderQuicklyLL, placeholder, alreadyreceived, boxRight;
    ImageView orderImg;
    TextView actNm, ticketNm, btn;

    TextView vipRemake;

    private LinearLayout withMedal, noMedal, noInfo, withText1ll, top_ll, received_ll;
    private ImageView noImg;
    private TextView noTitle, noInfoText1, noInfoText2, noInfoText3, noInfoText4, withTitle, receivedText, withText1,
            withText2, withText3, withText4;
    ProgressBar progressBar;
    private LinearLayout centerIcon, endIcon;
    private ImageView center_icon_get, center_icon_no, end_icon_get, end_icon_no;

    private RelativeLayout personCenterRea;
    private TextView tvOrderRed2, tvOrderRed3, tvOrderRed4;

    private ViewFlipper vf;
    private LinearLayout vipLL;
    private ImageView imgFunVip, icReturn;
    private LinearLayout llOrders, llOrderAll;
    private FrameLayout flOrdersToPay, flOrdersToUse, flOrdersToComment;
    /**
     * Screen-y of the orders block minus 10dp. It is computed only while it is still 0, so it
     * keeps the first position measured.
     */
    private int imgFunVipTop;
    /**
     * Filled from "voucher_url" in the getNum response.
     */
    private String voucherUrl;

    /**
     * Factory that keeps the caller's listener. getMessageNum uses it to show or clear the
     * unread-message badge in slot 3.
     */
    public static MyFragment getInstance(ShowRedDotListener showRedDotListener) {
        MyFragment myFragment = new MyFragment();
        myFragment.showRedDotListener = showRedDotListener;
        return myFragment;
    }

    /**
     * May be null, so getMessageNum checks it before every badge update.
     */
    public ShowRedDotListener showRedDotListener = null;
    private IntentFilter intentFilter;
    private MessReceiver messReceiver;
    private int helpType = 3;

    //HandlerLeak表示忽略严重内存泄露问题
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the thread that created the fragment. Background threads in getUserInfo and
        // getNum results are routed through here before views and preferences are touched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GET_USER_INFO_SUCCESS:
                    JSONObject obj2 = (JSONObject) msg.obj;
                    // "mobile_state" is saved before ret is checked, so it is stored even when the
                    // request reports failure.
                    String ret = obj2.optString("ret");
                    String mobileState = obj2.optString("mobile_state");
                    SPUtils.putString(context, "mobile_state", mobileState);
                    // Only ret "1" overwrites the cached profile. Any other value leaves the
                    // preferences and header as they were.
                    if ("1".equals(ret)) {
                        JSONObject obj3 = obj2.optJSONObject("data");
                        String nickname = obj3.optString("nickname");
                        String avatar = obj3.optString("avatar");
                        String birthday = obj3.optString("birthday");
                        String mobile = obj3.optString("mobile");
                        String crc_qq = obj3.optString("crc_qq");
                        int user_level = obj3.optInt("user_level");

                        SPUtils.putString(context, "nickname", nickname);
                        SPUtils.putString(context, "head_img", avatar);
                        SPUtils.putString(context, "birthday", birthday);
                        SPUtils.putString(context, "mobile", mobile);
                        SPUtils.putString(context, "crc_qq", crc_qq);
                        SPUtils.putString(context, "new_user", obj3.optString("new_user"));
                        SPUtils.putString(context, "mix_id", obj3.optString("mix_id"));
                        // Saved so that updateView, and other screens reading the same keys, see
                        // the latest profile without another request.
                        SPUtils.putInt(context, "user_level", user_level);
                        //存入是否是fun会员
                        MyUtils.saveIsFun(obj3.optInt("is_fun"));
                        // Flags from the server are passed as ints, with 0 when the key is absent.
                        MyUtils.saveIsVip(obj3.optInt("is_vip"));
                        // Redraws the name, mobile and avatar from the values just stored.
                        updateView();
                    }
                    break;
                case WHAT_NET_ERROR:
                    // Sent by getUserInfo when the synchronous request returns null.
                    ToastUtils.showToast(context, "网络异常~");
                    break;
                // Carries the full getNum response, ret included, so the "data" object is looked
                // up again here.
                case WHAT_GET_POST_INFO_SUCCESS:
                    JSONObject obj = (JSONObject) msg.obj;
                    String ret1 = obj.optString("ret");
                    if ("1".equals(ret1)) {
                        JSONObject obj1 = obj.optJSONObject("data");

                        String money = obj1.optString("money");
                        String post_num = obj1.optString("post_num");
                        String reply_num = obj1.optString("reply_num");
                        String collect_num = obj1.optString("act_collect");
                        String birthday = obj1.optString("birthday");
                        int coupon = obj1.optInt("coupon_num");
                        // optInt gives 0 for a missing key, so the coupon counter shows "0" rather
                        // than an empty string.
                        String coupon_num = "" + coupon;
                        String fish_ball_new = obj1.optString("fish_ball");
                        int isAdmin = obj1.optInt("is_admin");
                        // Stored before the branch below so that other screens can read the admin
                        // flag.
                        SPUtils.putInt(activity, "is_admin", isAdmin);
                        String voucherNums;
                        int bonus = obj1.optInt("bonus");
                        String help_money = "";
                        voucherNums = obj1.optInt("voucher_num") + "";
                        help_money = obj1.optString("help_money") + "";
                        topTxt1.setText(money);
                        topTxt2.setText(coupon_num);
                        topTxt4.setText(fish_ball_new);
                        // help_money is optString output, so a missing key shows as empty text.
                        topTxt5.setText(help_money + "");
                        SPUtils.putString(context, "user_center_post_num", post_num);
                        SPUtils.putString(context, "user_center_reply_num", reply_num);
                        SPUtils.putString(context, "user_center_collect_num", collect_num);

                        // Rebuilt from scratch; the third "内部测试" entry is added only for admins.
                        setDataList.clear();
                        setDataList.add("通用");
                        setDataList.add("商务合作");

                        //测试移动用的信息
                        if (isAdmin == 1) {
                            String tempUrl = obj1.optString("admin_url");
                            // City and user default to "0" when they are not in the preferences.
                            String city_id = SPUtils.getString(context, "home_city_code", "0");
                            String user_id = SPUtils.getString(context, "user_id", "0");
                            String mobile = "105";
                            String version = AppUtils.getIntVersionName(context);
                            if (tempUrl.contains("?")) {
                                tempUrl = tempUrl + "&mobile=" + mobile + "&city_id=" + city_id + "&user_id=" + user_id + "&version=" + version;
                            } else {
                                tempUrl = tempUrl + "?mobile=" + mobile + "&city_id=" + city_id + "&user_id=" + user_id + "&version=" + version;
                            }
                            test.setVisibility(View.VISIBLE);
                            testDivider.setVisibility(View.VISIBLE);
                            setDataList.add("内部测试");
                            // Also kept in the public static field, so the address stays readable
                            // after this callback ends.
                            adminUrlTest = tempUrl;
                            // Copied to an effectively-final local so the click listener below can
                            // capture it.
                            String url = tempUrl;
                            test.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MyBoxActivity.class);
                                    Log.d("我是测试的url", url);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            });
                        } else {
                            // Without the test row, "about us" is the last row, so it gets the
                            // background with rounded bottom corners.
                            test.setVisibility(View.GONE);
                            aboutUs.setBackgroundResource(R.drawable.bg_mine_item_bottom_radius);
                            testDivider.setVisibility(View.GONE);
                        }
                        // The adapter holds the same list that was just rebuilt, so a notify is
                        // enough.
                        setAdapter.notifyDataSetChanged();

                        // 订单栏的红色提示
                        final int orderUnpay = obj1.optInt("pay_num");//待支付订单数量
                        final int orderUnuse = obj1.optInt("travel_num");//待使用订单数量
                        final int orderUncomment = obj1.optInt("comment_num");//待评价订单数量
                        String strOrderUnPay = "";
                        String strOrderUnUse = "";
                        String strOrderUnComment = "";
                        if (orderUnpay > 0) {
                            strOrderUnPay = orderUnpay + "";
                            tvOrderRed2.setVisibility(View.VISIBLE);
                        } else {
                            tvOrderRed2.setVisibility(View.GONE);
                        }
                        if (orderUnuse > 0) {
                            strOrderUnUse = orderUnuse + "";
                            tvOrderRed3.setVisibility(View.VISIBLE);
                        } else {
                            tvOrderRed3.setVisibility(View.GONE);
                        }
                        if (orderUncomment > 0) {
                            strOrderUnComment = orderUncomment + "";
                            tvOrderRed4.setVisibility(View.VISIBLE);
                        } else {
                            tvOrderRed4.setVisibility(View.GONE);
                        }
                        // The dp sizes are turned into pixels for the current density, for example
                        // 6dp becomes 18 px at 3x.
                        int horizontalMargin = DensityUtils.dp2px(activity, 6f);
                        int unreadWidth = DensityUtils.dp2px(activity,18f);
                        int unreadHeight=DensityUtils.dp2px(activity,14f);
                        FrameLayout.LayoutParams msgUnpayParams = new FrameLayout.LayoutParams(unreadWidth,unreadHeight);
                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        frameParams.topMargin = msgUnpayParams.topMargin = DensityUtils.dp2px(activity, 6f);
                        frameParams.rightMargin = msgUnpayParams.rightMargin = DensityUtils.dp2px(activity, 23f);
                        frameParams.gravity = msgUnpayParams.gravity = Gravity.END | Gravity.TOP;
                        msgUnpayParams.gravity = Gravity.END | Gravity.TOP;
                        // The same 6dp horizontal padding on all three badges keeps multi-digit
                        // counts from touching the dot edges.
                        tvOrderRed2.setPadding(horizontalMargin, 0, horizontalMargin, 0);
                        tvOrderRed3.setPadding(horizontalMargin, 0, horizontalMargin, 0);
                        tvOrderRed4.setPadding(horizontalMargin, 0, horizontalMargin, 0);
                        tvOrderRed2.setText(strOrderUnPay);
                        tvOrderRed3.setText(strOrderUnUse);
                        tvOrderRed4.setText(strOrderUnComment);

                        // Called after the counters so the header reflects any profile values
                        // stored meanwhile.
                        updateView();
                    } else {
                        // A failed response shows the server's "msg" text and hides all three
                        // order badges.
                        ToastUtils.showToast(context, obj.optString("msg"));
                        tvOrderRed2.setVisibility(View.GONE);
                        tvOrderRed3.setVisibility(View.GONE);
                        tvOrderRed4.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };


    /**
     * On later calls the saved rootView is returned. Its old parent, if any, is emptied with
     * removeAllViewsInLayout, which removes all of that parent's children, so the same view can be
     * attached to the new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("MyFragment", "onCreateView");
        if (rootView == null) {
            initView();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }

        return rootView;
    }

    /**
     * The order matters. context and activity must be set before any lookup, and initRecommend
     * needs rootView. The network calls at the end run only after every view field they write has
     * been found.
     */
    private void initView() {
        LogUtils.d("fun卡会员的url地址","http://www.host.example/weekend/view/fun/index.php");
        LogUtils.d("keypage","key_page");
        context = getContext();
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        activity = (HomeActivity) getActivity();
        //注册广播
        initBroadcast();
        // Inflated with no parent, so layout params from the XML root are not applied until
        // onCreateView's container adds it.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my, null);
        topImg = rootView.findViewById(R.id.top_img);
        screenWidth = MyUtils.getWidth(activity);

        personCenterRea = rootView.findViewById(R.id.person_center);
        // The floating header starts fully transparent and fades in with scrolling.
        personCenterRea.setAlpha(0);
        initRecommend();

        OverScrollInnerScrollView scrollView = rootView.findViewById(R.id.root_scroll_view);
        // Scales the header image to the screen width. For example, a 1080 px screen and a 540 px
        // drawable give finalScale 2.0. A missing drawable or zero width falls back to 1, which
        // avoids dividing by zero.
        Drawable topImgDrawable = ContextCompat.getDrawable(activity, R.drawable.uc_mine_topbg_266);
        int drawableWidth = 0;
        if (topImgDrawable != null) {
            drawableWidth = topImgDrawable.getIntrinsicWidth();
        }
        if (drawableWidth > 0) {
            LogUtils.d("屏幕参数", "screenWidth-->" + screenWidth);
            LogUtils.d("屏幕参数", "drawableWidth-->" + drawableWidth);
            finalScale = (float) screenWidth / drawableWidth;
            LogUtils.d("finalScale", "" + finalScale);
            mTopImgMatrix.reset();
            mTopImgMatrix.setScale(finalScale, finalScale);
            topImg.setImageMatrix(mTopImgMatrix);
        } else {
            finalScale = 1;
        }
        // Pull distance at which the zoom reaches double the base scale.
        maxPullDis = DensityUtils.dp2px(activity, 200);
        scrollView.setTopOverViewId(R.id.ll_top_scroll_view);
        // dragRatio = (scrollY + maxPullDis) / maxPullDis. With maxPullDis 600 and scrollY 120 the
        // ratio is 1.2. The translate by -(1080·1.2 − 1080)/2 = −108 px keeps the enlarged image
        // centred horizontally.
        scrollView.setTopPullListener(new OverScrollInnerScrollView.OnPullListener() {
            @Override
            public void onPull(int scrollY) {
                if (topImg != null) {
                    float dragRatio = (float) (scrollY + maxPullDis) / maxPullDis;
                    mTopImgMatrix.reset();
                    mTopImgMatrix.setScale(finalScale, finalScale);
                    mTopImgMatrix.postScale(dragRatio, dragRatio);
                    mTopImgMatrix.postTranslate(-(screenWidth * dragRatio - screenWidth) / 2, 0);
                    topImg.setImageMatrix(mTopImgMatrix);
                }
            }
        });
        //延迟100ms
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollHeight = scrollView.getMeasuredHeight();
            }
        }, 100);
        // Fades the floating header in over the first 50 px of scroll. For example, scrollY 25
        // gives alpha 0.5, and anything above 50 is fully opaque.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 50) {
                    personCenterRea.setAlpha(1);
                } else {
                    personCenterRea.setAlpha((float) scrollY / 50);
                }
            }
        });
        scrollView.setOnScrollListener(new OverScrollInnerScrollView.OnScrollListener() {
            @Override
            public void onScroll() {

            }
        });
        // The order row views both take clicks and are matched by id in onClick after its switch.
        llOrders = (LinearLayout) rootView.findViewById(R.id.ll_orders);
        // 订单合并
        llOrderAll = (LinearLayout) rootView.findViewById(R.id.ll_order_all);
        llOrderAll.setOnClickListener(this);

        flOrdersToPay = (FrameLayout) rootView.findViewById(R.id.fl_orders_to_pay);
        flOrdersToPay.setOnClickListener(this);
        flOrdersToUse = (FrameLayout) rootView.findViewById(R.id.fl_orders_to_use);
        flOrdersToUse.setOnClickListener(this);
        flOrdersToComment = (FrameLayout) rootView.findViewById(R.id.fl_orders_to_comment);
        flOrdersToComment.setOnClickListener(this);

        tvOrderRed2 = (TextView) rootView.findViewById(R.id.text_red_dot_2);
        tvOrderRed3 = (TextView) rootView.findViewById(R.id.text_red_dot_3);
        tvOrderRed4 = (TextView) rootView.findViewById(R.id.text_red_dot_4);

        userInfoBtn = (LinearLayout) rootView.findViewById(R.id.user_info_btn);
        //top
        headImg = rootView.findViewById(R.id.user_head);
        nameTxt = rootView.findViewById(R.id.user_name);
        sexTxt = rootView.findViewById(R.id.user_city);
        topBtn1 = rootView.findViewById(R.id.top_btn1);
        topBtn2 = rootView.findViewById(R.id.top_btn2);
        topBtn4 = rootView.findViewById(R.id.top_btn4);
        topBtn5 = rootView.findViewById(R.id.top_btn5);
        topTxt1 = rootView.findViewById(R.id.top_txt1);
        topTxt2 = rootView.findViewById(R.id.top_txt2);
        topTxt4 = rootView.findViewById(R.id.top_txt4);
        topTxt5 = rootView.findViewById(R.id.top_txt5);
        //top
        general = rootView.findViewById(R.id.general);
        business = rootView.findViewById(R.id.business);
        aboutUs = rootView.findViewById(R.id.about_us);
        test = rootView.findViewById(R.id.test);
        testDivider = rootView.findViewById(R.id.divider_test);
        flUserInfo = rootView.findViewById(R.id.fl_user_info);
        //Params
        flUserInfoParams = (LinearLayout.LayoutParams) flUserInfo.getLayoutParams();
        //动画设置
        mineBg = rootView.findViewById(R.id.mine_bg);
        // Lottie plays "winter.json", with images from the "assets" folder, looping at 80% speed
        // behind the user info block.
        mineBg.setImageAssetsFolder("assets");
        mineBg.setAnimation("winter.json");
        mineBg.setSpeed(0.8f);
        mineBg.loop(true);
        mineBg.playAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mineBg.getLayoutParams();
        // After layout, the animation height becomes the user info block's height + 16dp + 10dp +
        // an extra. The extra is the stored "mine_bg" value when it is non-zero, and the
        // navigation bar height otherwise. For example: 600 + 48 + 30 + 126 = 804 px at 3x.
        flUserInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                int measuredHeight = flUserInfo.getMeasuredHeight();
                int value = SPUtils.getInt(activity, "mine_bg", 0);
                if (value == 0) {
                    lp.height = measuredHeight + DensityUtils.dp2px(activity, 16) + DensityUtils.dp2px(activity, 10) + MyUtils.getNavigationBarHeight(activity);
                } else {
                    lp.height = measuredHeight + DensityUtils.dp2px(activity, 16) + DensityUtils.dp2px(activity, 10) + SPUtils.getInt(activity, "mine_bg", 0);
                }
            }
        }, 100);
        imgFunVip = rootView.findViewById(R.id.img_fun_vip);
        vipLL = rootView.findViewById(R.id.vipLL);
        icReturn = rootView.findViewById(R.id.ic_return);
        vipPrice = rootView.findViewById(R.id.vip_price);
        vf = rootView.findViewById(R.id.scroll_vipInfo);

        // 快订
        orderQuicklyLL = rootView.findViewById(R.id.order_quickly_ll);
        orderImg = rootView.findViewById(R.id.order_img);
        actNm = rootView.findViewById(R.id.act_nm);
        ticketNm = rootView.findViewById(R.id.ticket_nm);
        btn = rootView.findViewById(R.id.btn);

        general.setOnClickListener(this);
        business.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        topBtn1.setOnClickListener(this);
        topBtn2.setOnClickListener(this);
        topBtn4.setOnClickListener(this);
        topBtn5.setOnClickListener(this);
        userInfoBtn.setOnClickListener(this);
        // Both grids use four columns. Nested scrolling is off, so the outer
        // OverScrollInnerScrollView gets all the scroll gestures.
        adapter = new MyItemAdapter(activity, dataList);
        recyclerView = rootView.findViewById(R.id.data_list);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        setAdapter = new MySettingAdapter(activity, setDataList);
        setRecyclerView = rootView.findViewById(R.id.setting_list);
        setRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        setRecyclerView.setAdapter(setAdapter);
        setRecyclerView.setNestedScrollingEnabled(false);

        // 顶部留出状态栏高度
        View top = getTop();
        top.setPadding(top.getPaddingLeft(), DeviceUtils.getStatusHeight(getContext()), top.getPaddingRight(),
                top.getPaddingBottom());

        // Shows the cached profile first, then refreshes it, checks for an update, and fetches
        // counters and sections in parallel.
        updateView();
        getUserInfo();
        //检查是否升级版本
        checkVersion();
        getNum();
    }

    /**
     * Returns the same view that initView registers as the overscroll target.
     */
    public View getTop() {
        return rootView.findViewById(R.id.ll_top_scroll_view);
    }

    /**
     * The header that fades in on scroll, exposed so the host can position or show it.
     */
    public RelativeLayout getFloatingTop() {
        return personCenterRea;
    }

    //VIP
    private void loadVipInfo(JSONObject vipData) {
        LogUtils.d("loadVipInfo", "vipData-->" + vipData);
        noVipBox = rootView.findViewById(R.id.no_vip_box);
        vipInfoBox = rootView.findViewById(R.id.vip_no_info_box);
        topVipPrice = rootView.findViewById(R.id.top_no_vip_price);
        vipBox = rootView.findViewById(R.id.vip_box);
        vipLeftImg = rootView.findViewById(R.id.vip_left_img);
        vipBoxLeftText = rootView.findViewById(R.id.vip_box_left_text);
        vipRightText = rootView.findViewById(R.id.vip_right_text);
        vipRemake = rootView.findViewById(R.id.remake);
        boxRight = rootView.findViewById(R.id.box_right);

        if (vipData == null) {
            noVipBox.setVisibility(View.GONE);
            vipBox.setVisibility(View.GONE);
            return;
        }

        try {
            JSONArray itemArr = vipData.getJSONArray("items");
            // Members need items[0] and items[1]. getJSONObject throws JSONException if either is
            // missing, which is caught below after the views set so far.
            if (vipData.optInt("is_vip") == 1) {
                vipScrollVipInfo = rootView.findViewById(R.id.vip_scroll_vipInfo);
                vipBox.setVisibility(View.VISIBLE);
                noVipBox.setVisibility(View.GONE);
                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity).load(itemArr.getJSONObject(0).optString("pic")).placeholder(R.drawable.activity_bg_default_275).into(vipLeftImg);
                }
                // The leading space is a slot that the 24×12dp image span replaces, so the image
                // sits in front of the first item's name.
                SpannableString title1 = new SpannableString(" " + itemArr.getJSONObject(0).optString("name"));
                Drawable oneYuan = activity.getResources().getDrawable(R.drawable.one_yuan);
                oneYuan.setBounds(0, 0, DensityUtils.dp2px(activity, 12 * 2), DensityUtils.dp2px(activity, 12));
                VerticalImageSpan imageSpan = new VerticalImageSpan(activity, oneYuan);
                title1.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vipBoxLeftText.setText(title1);
                vipRightText.setText(itemArr.getJSONObject(1).optString("name"));
                vipRemake.setText(itemArr.getJSONObject(1).optString("remark"));
            } else {
                vipScrollVipInfo = rootView.findViewById(R.id.no_vip_scroll_vipInfo);
                vipBox.setVisibility(View.GONE);
                noVipBox.setVisibility(View.VISIBLE);
                topVipPrice.setText(vipData.optString("price"));

                // Cleared first so that repeated getNum refreshes do not stack duplicate item
                // views.
                vipInfoBox.removeAllViews();
                for (int i = 0; i < itemArr.length(); i++) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.vip_info_item, null);
                    View divider = LayoutInflater.from(activity).inflate(R.layout.vip_info_item_diver, null);
                    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView itemImg = view.findViewById(R.id.item_img);
                    TextView itemName = view.findViewById(R.id.item_name);
                    TextView itemRemarke = view.findViewById(R.id.item_remarke);
                    JSONObject itemObj = itemArr.getJSONObject(i);
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity).load(itemObj.optString("pic")).placeholder(R.drawable.icon_fenxiang_shang_text).into(itemImg);
                    }
                    itemName.setText(itemObj.optString("name"));
                    itemRemarke.setText(itemObj.optString("remark"));

                    vipInfoBox.addView(view);
                    // Every item except index 2 is followed by a divider. With three items,
                    // dividers sit only between them.
                    if (i != 2) {
                        vipInfoBox.addView(divider);
                    }

                    // addView has already given the item default LinearLayout params, which makes
                    // this cast valid.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // Each item's width is (screen − 2×20dp − 2×16dp) / 3. For example, 1080 − 120
                    // − 96 = 864, and 864 / 3 = 288 px at 3x density.
                    int itemBoxWith = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 20 * 2) - DensityUtils.dp2px(activity, 16 * 2)) / 3;
                    // item宽度 = (屏幕宽度 - 卡片边距 - 单个item padding) / 3
                    params.width = itemBoxWith;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // VIP 动态信息轮播
        vipScrollVipInfo.removeAllViews();
        JSONArray vipInfoArr = vipData.optJSONArray("content");
        if (vipInfoArr.length() == 0) {
            return;
        }
        if (vipInfoArr.length() == 1) {
            vipScrollVipInfo.stopFlipping();
        } else {
            vipScrollVipInfo.startFlipping();
        }
        for (int i = 0; i < vipInfoArr.length(); i++) {
            View view = View.inflate(activity, R.layout.top_scoll_vip_info, null);
            vipScrollVipInfo.setFlipInterval(3000);
            vipScrollVipInfo.addView(view);
            TextView vipInfo = view.findViewById(R.id.vip_info);
            if (vipData.optInt("is_vip") == 1) {
                // Text colour depends on the card: light text on the member card, dark text on the
                // non-member card.
                vipInfo.setTextColor(Color.parseColor("#EADFD4"));
            } else {
                vipInfo.setTextColor(Color.parseColor("#832A00"));
            }
            try {
                vipInfo.setText((String) vipInfoArr.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both whole cards open the VIP page. The right-hand box opens the same address with
        // "&is_coupon=1" appended.
        vipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                switch (v.getId()) {
                    case R.id.no_vip_box:
                    case R.id.vip_box:
                        intent.putExtra("url", vipData.optString("url"));
                        break;
                    case R.id.box_right:
                        intent.putExtra("url", vipData.optString("url") + "&is_coupon=1");
                        break;
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        };
        vipBox.setOnClickListener(vipClickListener);
        noVipBox.setOnClickListener(vipClickListener);
        boxRight.setOnClickListener(vipClickListener);
    }

    /**
     * The image goes through the application context, so the load is not tied to this activity.
     * Texts come from "name", "ticket_name" and "btn".
     */
    public void initOrderDeatil(final JSONObject data) {
        Glide.with(MyApplication.context)
                .load(data.optString("pic"))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.head_default))
                .into(orderImg);
        actNm.setText(data.optString("name"));
        ticketNm.setText(data.optString("ticket_name"));
        btn.setText(data.optString("btn"));
        orderQuicklyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the order detail screen with "pay_id". Any other type opens
                // MyBoxActivity with the "url" value, which optString returns as an empty string
                // when it is absent.
                if (data.optInt("type") == 1) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra("pay_id", data.optString("pay_id"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else if (data.optString("url") != null) {
                    Intent intentRouter = new Intent(context, MyBoxActivity.class);
                    intentRouter.putExtra("url", data.optString("url"));
                    activity.startActivity(intentRouter);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });
    }

    /**
     * 推荐
     */
    private void initRecommend() {
        // The list has vertical linear layout and no nested scrolling, so it scrolls as part of
        // the outer page.
        myRecommend = rootView.findViewById(R.id.my_recommend);
        recommendRecyclerView = rootView.findViewById(R.id.recommend_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);
        recommendRecyclerView.setNestedScrollingEnabled(false);

        // Passed to MyRecommendAdapter together with the shared data list.
        int type = 41;
        myRecommendAdapter = new MyRecommendAdapter(activity, data, type);
        recommendRecyclerView.setAdapter(myRecommendAdapter);

        // Location and city come from preferences, with city "1100" and coordinates "0" as
        // defaults.
        String url = "https://www.host.example/ios/weekend/user_center_recommend.php?user_id=" +
                SPUtils.getString(activity, "user_id", "0") + "&city_id=" +
                SPUtils.getString(activity, "home_city_code", "1100") + "&lat=" +
                SPUtils.getString(activity, "cur_lat", "0") + "&lon=" +
                SPUtils.getString(activity, "cur_lng", "0");
        LogUtils.d("initRecommend", url);

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // ret 1 with a non-empty array shows the block and replaces the list. ret 1 with
                // an empty array leaves visibility unchanged. Any other ret, a null body or a
                // failure hides the block.
                if (response != null) {
                    LogUtils.d("initRecommend", response.toString());
                    int ret = response.optInt("ret");
                    if (ret == 1) {
                        final JSONArray dataArr = response.optJSONArray("data");
                        if (dataArr != null && dataArr.length() > 0) {
                            myRecommend.setVisibility(View.VISIBLE);
                            data.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject dataObj = dataArr.optJSONObject(i);
                                data.add(dataObj);
                            }
                            LogUtils.d("initRecommend", data.size()+"");
                            myRecommendAdapter.notifyDataSetChanged();
                        }
                    } else {
                        myRecommend.setVisibility(View.GONE);
                    }
                } else {
                    myRecommend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                myRecommend.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                myRecommend.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Public entry point for other screens to redraw the header from cached preferences.
     */
    public void refresh() {
        updateView();
    }

    /**
     * Returns early when the fragment is not attached, because Handler messages and network
     * callbacks can arrive after it has been removed.
     */
    private void updateView() {
        if (!isAdded()) {
            return;
        }
        // Falls back to the login prompt and "未设置" when no profile is cached.
        nameTxt.setText(SPUtils.getString(context, "nickname", "点击登录"));
        String s = SPUtils.getString(context, "mobile", "未设置");
        sexTxt.setText(s);

        head_img = SPUtils.getString(context, "head_img", "http://www.host.example/files/head/300/20160106/27/1564232233022.jpg");

        // Circle crop, with both disk and memory cache skipped, so a new avatar stored at the same
        // address is fetched again rather than served from cache.
        mRequestOptions = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

        // With the default avatar address, loadHeadOnce stays false and every call reloads. After
        // the first non-default address it stays true and only scheduleRefreshHead forces a
        // reload.
        if (!loadHeadOnce) {//非默认头像只加载一次
            Log.e("HEAD1", "SC2");
            ImageInjector.with(context)
                    .tag(this)
                    .load(head_img)
                    .optional(new GlideAction() {
                        @Override
                        public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                            return builder.apply(mRequestOptions);
                        }
                    })
                    .into(headImg);
            loadHeadOnce = !head_img.equals("http://www.host.example/files/head/300/20160106/27/1564232233022.jpg");
        }
        // One-shot reload requested by onActivityResult, for example after logout or a profile
        // edit; the flag is cleared right after.
        if (scheduleRefreshHead) {
            LogUtils.e("HEAD1", "SC1");
            ImageInjector.with(context)
                    .tag(this)
                    .load(head_img)
                    .optional(new GlideAction() {
                        @Override
                        public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                            return builder.apply(mRequestOptions);
                        }
                    })
                    .into(headImg);
            scheduleRefreshHead = false;
        }
    }

    // 当前个人中心获取VIP会员信息
    private void getNum() {
        // The request is signed with "user_id_s", the MD5 of a fixed prefix plus the user id. An
        // empty user id still gets a hash.
        String user_id = SPUtils.getString(context, "user_id", "");
        String md5 = SPUtils.getMD5("SALT_PLACEHOLDER" + user_id);
        String mix_id = SPUtils.getString(context, "mix_id", "");
        String url = "https://www.host.example/ios/weekend/user_centre_v50.php?user_id=" + user_id
                + "&user_id_s=" + md5 + "&mobile=105&version=" + AppUtils.getIntVersionName(context) + "&mix_id=" + mix_id;
        Log.e("devA", "user_centre=" + url);
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        JSONObject json = Utils.strToObject(response);
                        // Sections are filled only when the body parses as JSON and ret is 1.
                        // Otherwise nothing on the page changes.
                        if (json != null) {
                            int isSuccess = json.optInt("ret");
                            if (isSuccess == 1) {
                                final JSONObject data = json.optJSONObject("data");
                                LogUtils.d("getNum", data.toString());
                                savingPotUrl = data.optString("help_url");
                                voucherUrl = data.optString("voucher_url");
                                JSONObject orderObj = data.optJSONObject("quick_entry");
                                // The quick-order card is shown only when "quick_entry" exists and
                                // its "show" is 1.
                                if (orderObj != null && orderObj.optInt("show") == 1) {
                                    orderQuicklyLL.setVisibility(View.VISIBLE);
                                    initOrderDeatil(orderObj);
                                }else {
                                    orderQuicklyLL.setVisibility(View.GONE);
                                }
                                // Sets the user block's bottom margin to 10dp, hides the VIP
                                // image, and records the orders block's screen position the first
                                // time it is non-zero.
                                MyUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        flUserInfoParams.bottomMargin = DensityUtils.dp2px(activity,10);
                                        imgFunVip.setVisibility(View.GONE);
                                        if (imgFunVipTop == 0){
                                            int[] allOrderLoc = new int[2];
                                            llOrders.getLocationOnScreen(allOrderLoc);
                                            imgFunVipTop = allOrderLoc[1] - DensityUtils.dp2px(activity, 10);
                                        }
                                        flUserInfo.setLayoutParams(flUserInfoParams);
                                    }
                                });
                                final JSONObject vip = data.optJSONObject("vip");
                                // The VIP card is drawn by loadVipInfo. vipLL is hidden in both
                                // branches, while its own flipper is still refilled with the same
                                // "content" lines.
                                if (vip != null && vip.optInt("is_show") == 1) {
                                    loadVipInfo(vip);
                                    vipLL.setVisibility(View.GONE);
                                    LogUtils.d("个人中心会员信息", vip.toString());
                                    int isVip = vip.optInt("is_vip");
                                    icReturn.setVisibility(isVip == 1 ? View.VISIBLE : View.GONE);
                                    vipPrice.setVisibility(isVip == 1 ? View.GONE : View.VISIBLE);
                                    vipPrice.setText(vip.optString("price"));
                                    vf.removeAllViews();
                                    JSONArray vipCotent = vip.optJSONArray("content");
                                    // With zero or one line the flipper is stopped. With more, it
                                    // rotates every 5 s.
                                    if (vipCotent.length() <= 1) {
                                        vf.stopFlipping();
                                    } else {
                                        vf.startFlipping();
                                    }
                                    for (int i = 0; i < vipCotent.length(); i++) {
                                        JSONObject vipObj = vipCotent.optJSONObject(i);
                                        View view = View.inflate(activity, R.layout.scoll_vip_info, null);
                                        // 滑动的时间间隔
                                        vf.setFlipInterval(5 * 1000);
                                        vf.addView(view);
                                        // scoll_vip_info
                                        TextView tv_vip = (TextView) view.findViewById(R.id.vip_info);
                                        try {
                                            tv_vip.setText((String) vipCotent.get(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    vipLL.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, MyBoxActivity.class);
                                            intent.putExtra("url", vip.optString("url"));
                                            startActivity(intent);
                                        }
                                    });
                                }else {
                                    vipLL.setVisibility(View.GONE);
                                }
                                // When "drama_medal" is missing, the medal views keep whatever
                                // they last showed.
                                final JSONObject dramaMedal = data.optJSONObject("drama_medal");
                                if (dramaMedal != null){
                                    loadDramaMedal(dramaMedal);
                                }
                                dataList.clear();
                                JSONArray discovery = data.optJSONArray("discovery");
                                // The null check inside the loop condition makes a missing
                                // "discovery" array produce an empty grid.
                                for (int i = 0; discovery != null && i < discovery.length(); i++) {
                                    MyItemModel m = new MyItemModel(discovery.optJSONObject(i));
                                    dataList.add(m);
                                }

                                adapter.notifyDataSetChanged();

                                // The same response goes to the Handler, which fills the counters,
                                // the settings list and the order badges.
                                if (json != null) {
                                    Message message = Message.obtain();
                                    message.what = WHAT_GET_POST_INFO_SUCCESS;
                                    message.obj = json;
                                    handler.sendMessage(message);
                                } else {
                                    Log.e("devA", "网络异常2~");
                                    handler.sendEmptyMessage(WHAT_NET_ERROR);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * "is_show" chooses the state: 0 hides both medal cards, 1 shows the teaser, and 2 shows
     * progress. Any other value leaves the cards as they were.
     */
    private void loadDramaMedal(final JSONObject dramaMedal) {
        LogUtils.d("loadDramaMedal", "dramaMedal-->"+dramaMedal);
        withMedal = rootView.findViewById(R.id.with_medal);
        noMedal = rootView.findViewById(R.id.no_medal);
        noImg = rootView.findViewById(R.id.no_img);
        noTitle = rootView.findViewById(R.id.no_title);
        noInfo = rootView.findViewById(R.id.no_info);
        noInfoText1 = rootView.findViewById(R.id.no_info_text1);
        noInfoText2 = rootView.findViewById(R.id.no_info_text2);
        noInfoText3 = rootView.findViewById(R.id.no_info_text3);
        noInfoText4 = rootView.findViewById(R.id.no_info_text4);

        withTitle = rootView.findViewById(R.id.with_title);
        receivedText = rootView.findViewById(R.id.received_text);
        placeholder = rootView.findViewById(R.id.placeholder);
        alreadyreceived = rootView.findViewById(R.id.alreadyreceived);
        progressBar = rootView.findViewById(R.id.pb);
        withText1 = rootView.findViewById(R.id.with_text1);
        withText2 = rootView.findViewById(R.id.with_text2);
        withText3 = rootView.findViewById(R.id.with_text3);
        withText4 = rootView.findViewById(R.id.with_text4);
        centerIcon = rootView.findViewById(R.id.center_icon);
        center_icon_get = rootView.findViewById(R.id.center_icon_get);
        center_icon_no = rootView.findViewById(R.id.center_icon_no);
        end_icon_get = rootView.findViewById(R.id.end_icon_get);
        end_icon_no = rootView.findViewById(R.id.end_icon_no);
        endIcon = rootView.findViewById(R.id.end_icon);
        withText1ll = rootView.findViewById(R.id.with_text1_ll);
        top_ll = rootView.findViewById(R.id.top_ll);
        received_ll = rootView.findViewById(R.id.received_ll);

        int state = dramaMedal.optInt("is_show");
        final JSONObject prize1 = dramaMedal.optJSONObject("prize1");
        final JSONObject prize2 = dramaMedal.optJSONObject("prize2");

        switch (state){
            case 0:
                noMedal.setVisibility(View.GONE);
                withMedal.setVisibility(View.GONE);
                break;
            case 1:
                noMedal.setVisibility(View.VISIBLE);
                withMedal.setVisibility(View.GONE);
                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity).load(dramaMedal.optString("pic")).placeholder(R.drawable.head_default).into(noImg);
                }
                noTitle.setText(dramaMedal.optString("title"));
                // The teaser reads "num" and "money" from both "prize1" and "prize2". Either
                // object missing throws NullPointerException here.
                noInfoText1.setText(prize1.optString("num") + "单奖");
                noInfoText2.setText(prize1.optString("money") + "元");
                noInfoText3.setText("，" + prize2.optString("num") + "单奖");
                noInfoText4.setText(prize2.optString("money") + "元");
                noMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", dramaMedal.optString("url"));
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                noMedal.setVisibility(View.GONE);
                withMedal.setVisibility(View.VISIBLE);
                withTitle.setText(dramaMedal.optString("title"));
                receivedText.setText("已下" + dramaMedal.optString("medal_num") + "单");
                withText1.setText(prize1.optString("num") + "枚得");
                withText2.setText(prize1.optString("money"));
                withText3.setText(prize2.optString("num") + "枚得");
                withText4.setText(prize2.optString("money"));
                // Each milestone icon switches to its reached version once "medal_num" is at least
                // that prize's "num".
                if (dramaMedal.optInt("medal_num") >= prize1.optInt("num")) {
                    center_icon_get.setVisibility(View.VISIBLE);
                    center_icon_no.setVisibility(View.GONE);
                }else {
                    center_icon_get.setVisibility(View.GONE);
                    center_icon_no.setVisibility(View.VISIBLE);
                }
                if (dramaMedal.optInt("medal_num") >= prize2.optInt("num")) {
                    end_icon_get.setVisibility(View.VISIBLE);
                    end_icon_no.setVisibility(View.GONE);
                }else {
                    end_icon_get.setVisibility(View.GONE);
                    end_icon_no.setVisibility(View.VISIBLE);
                }
                float screenWidthPx = MyUtils.getWidth(activity);
                // Track width is the screen minus 80dp. For example, 1080 − 240 = 840 px at 3x.
                float psdWidth = screenWidthPx - DensityUtils.dp2px(activity,80);//中间进度的宽度
                // Position of the middle milestone as a fraction of the track. prize1 num 3 and
                // prize2 num 10 give 0.3.
                double iconPositionNum =prize1.optDouble("num") / prize2.optDouble("num");//中间框的位置
                // Percent done, then truncated. For example, 4 / 10 × 100 = "40.0", and the text
                // before "." gives 40. Reaching prize2's count fixes it at 100.
                String receive = (dramaMedal.optDouble("medal_num") / prize2.optDouble("num")) * 100 +"";
                int enoughIntNum;
                if (dramaMedal.optInt("medal_num") >= prize2.optDouble("num")) {
                    enoughIntNum = 100;//足够完成任务后就填成100
                }else {
                    enoughIntNum=Integer.parseInt(receive.contains(".")?receive.substring(0,receive.indexOf(".")):receive);
                }
                progressBar.setProgress(enoughIntNum);
                // This is 0 before the first layout pass, in which case no half-width offset is
                // subtracted.
                int receivedTextWidth = received_ll.getMeasuredWidth();
                // Centres the "已下N单" label over the progress point. With a 960 px track, 40% and a
                // 120 px label: 384 − 60 = 324, so the weights are 0.3375 for the placeholder and
                // 0.6625 for the label.
                float newReceivedTextWidth = psdWidth * (enoughIntNum) / (100) - receivedTextWidth / 2;
                float placeholderFloat = newReceivedTextWidth / (psdWidth) ;
                float alreadyreceiveFloat = 1 - placeholderFloat;
                LogUtils.d("个人中心勋章", "placeholderFloat-->" + placeholderFloat);
                LogUtils.d("个人中心勋章", "alreadyreceiveFloat-->" + alreadyreceiveFloat);
                RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) top_ll.getLayoutParams();
                // Finished progress uses 7dp side margins for the top row; otherwise 30dp, which
                // matches the offset added to centerMarginLeft below.
                if (dramaMedal.optInt("medal_num") >= prize2.optDouble("num")){
                    topLp.setMargins( DensityUtils.dp2px(activity, 7), 0, DensityUtils.dp2px(activity,7), DensityUtils.dp2px(activity, 5));
                }else {
                    topLp.setMargins( DensityUtils.dp2px(activity, 30), 0, DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 5));
                }
                float receivedTextWidthRight = screenWidthPx - DensityUtils.dp2px(activity,80);//dp中间进度的宽度
                RelativeLayout.LayoutParams centerLp = (RelativeLayout.LayoutParams) centerIcon.getLayoutParams();
                RelativeLayout.LayoutParams withLp = (RelativeLayout.LayoutParams) withText1ll.getLayoutParams();
                int withWidth = withText1ll.getMeasuredWidth();
                // Left offset of the middle icon: fraction × track + 30dp. For example, 0.3 × 960
                // + 90 = 378 px. The icon then shifts back 9dp and the text back half its measured
                // width, so both centre on that point.
                int centerMarginLeft = (int) (iconPositionNum * receivedTextWidthRight + DensityUtils.dp2px(activity,30));
                centerLp.setMargins(centerMarginLeft - DensityUtils.dp2px(activity,9), 0,0,0);
                withLp.setMargins(centerMarginLeft - withWidth / 2, 0,0,0);
                centerIcon.setLayoutParams(centerLp);
                withText1ll.setLayoutParams(withLp);

                LinearLayout.LayoutParams pLp = null;
                LinearLayout.LayoutParams aLp = null;
                boolean  isFinish = dramaMedal.optInt("medal_num") >= prize2.optDouble("num");
                // When finished, the placeholder takes all free space and the label wraps at the
                // right end with 6dp margin. Otherwise the two weights computed above split the
                // row.
                if (isFinish){
                    pLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                    aLp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT,0);
                    aLp.setMargins( 0, 0, DensityUtils.dp2px(activity,6), 0);
                }else {
                    pLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, placeholderFloat);
                    aLp =  new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT,alreadyreceiveFloat);
                }

                placeholder.setLayoutParams(pLp);
                alreadyreceived.setLayoutParams(aLp);
                withMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", dramaMedal.optString("url"));
                        startActivity(intent);
                    }
                });
                break;
        }
    }


    /**
     * Runs a synchronous request on a new thread. When ret is 1 and the installed integer version
     * is lower than the server's "version", CHECK_VERSION is sent to the Handler.
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.host.example/ios/weekend/current_version.php?mobile=105";
                JSONObject result1 = HttpUtils.getInstance(context).doSyncGet(url);
                if (result1 != null) {
                    LogUtils.i("devB", "检查版本更新--" + result1.toString());
                    int ret1 = result1.optInt("ret");
                    if (ret1 == 1) {
                        // getIntVersionName must return digits only; anything else makes parseInt
                        // throw on this background thread.
                        int versionName = Integer.parseInt(AppUtils.getIntVersionName(context));
                        LogUtils.i("devB", "检查版本更新---->" + versionName);
                        if (versionName < result1.optInt("version")) {
                            handler.sendEmptyMessage(CHECK_VERSION);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The numbers passed to CommonUtils.checkLogin (1, 2 and 5) are the same values
     * onActivityResult branches on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn1://钱包
                // Records an analytics event before the login-checked launch.
                MobclickAgent.onEvent(context, "userWallet", "click");
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.host.example/weekend/view/babyWallet.php?" + AppUtils.getCommonParams(activity));
                CommonUtils.checkLogin(activity, MyBoxActivity.class, this, bundle, 2, 0);
                break;
            case R.id.top_btn2://优惠券
                MobclickAgent.onEvent(context, "userCoupon", "click");
                CommonUtils.checkLogin(activity, CouponActivity.class, this, null, 5, 0);
                break;
            case R.id.top_btn4://鱼丸
                LogUtils.d("我的页面", "点击到了鱼丸");
                MobclickAgent.onEvent(activity, "userFishball", "click");
                Bundle bundleFishBall = new Bundle();
                bundleFishBall.putString("url", "https://www.host.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity));
                CommonUtils.checkLogin(activity, MyBoxActivity.class, this, bundleFishBall, 5, 0);
                break;
            // Opens the address stored by the last getNum response. Before that response arrives,
            // the extra is null.
            case R.id.top_btn5:///订单返现提现
                Intent intent = new Intent(context, MyBoxActivity.class);
                LogUtils.d("订单返现", savingPotUrl);
                intent.putExtra("url", savingPotUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.general://通用
                Intent generalIntent = new Intent(context, GeneralActivity.class);
                // Request code 292: when GeneralActivity returns result 1, onActivityResult passes
                // it on to the host activity.
                startActivityForResult(generalIntent, 292);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.business://商务合作
                Intent businessIntent = new Intent(activity, MyBoxActivity.class);
                businessIntent.putExtra("url", "https://www.host.example/weekend/view/business/cooperation.php");
                businessIntent.putExtra("m_type", "0xff0000");
                startActivity(businessIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.about_us://关于我们
                Intent intent1 = new Intent(context, AboutActivity.class);
                startActivity(intent1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.my_message_box://消息中心
                MobclickAgent.onEvent(context, "userMessage", "click");
                Bundle bundle1 = new Bundle();
                bundle1.putInt("open_type", 1);
                CommonUtils.checkLogin(activity, MessageCenterActivity.class, this, bundle1, 2, 0);
                break;
            case R.id.user_info_btn://用户信息
                CommonUtils.checkLogin(activity, UserInfoActivity.class, this, null, 1, 0);
                break;
        }
        // 个人中心-订单模块

        if (v.getId() == llOrderAll.getId()) {
            // -- 全部订单
            Intent intentOrder = new Intent(activity, OrderActivity.class);
            intentOrder.putExtra("key_page", 0);
            activity.startActivity(intentOrder);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (v.getId() == flOrdersToPay.getId()) {
            Intent intentOrder = new Intent(activity, OrderActivity.class);
            intentOrder.putExtra("key_page", 1);
            activity.startActivity(intentOrder);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (v.getId() == flOrdersToUse.getId()) {
            Intent intentOrder = new Intent(activity, OrderActivity.class);
            intentOrder.putExtra("key_page", 2);
            activity.startActivity(intentOrder);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (v.getId() == flOrdersToComment.getId()) {
            Intent intentOrder = new Intent(activity, OrderActivity.class);
            intentOrder.putExtra("key_page", 3);
            activity.startActivity(intentOrder);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    /**
     * Does nothing when no user id is stored, so logged-out users cause no request and no error
     * toast.
     */
    private void getUserInfo() {
        String user_id = SPUtils.getString(context, "user_id", "");
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.host.example/ios/weekend/user_info.php?user_id=" +
                        SPUtils.getString(context, "user_id", "0") + "&mobile=105&version=" +
                        AppUtils.getIntVersionName(context);
                LogUtils.e("getUserInfo",url);
                // Any null result, whatever the cause, becomes WHAT_NET_ERROR. Otherwise the whole
                // JSON goes to the Handler, which checks ret.
                JSONObject obj = HttpUtils.getInstance(context).doSyncGet(url);
                if (obj != null) {
                    Message message = Message.obtain();
                    message.what = WHAT_GET_USER_INFO_SUCCESS;
                    message.obj = obj;
                    handler.sendMessage(message);

                } else {
                    Log.e("devA", "网络异常1~");
                    handler.sendEmptyMessage(WHAT_NET_ERROR);
                }
            }
        }).start();
    }

    /**
     * 快速评价
     */
    public void personalCenter() {
        // isFirstClick is cleared before the login check, so a call while logged out also uses up
        // the single attempt.
        if (!isFirstClick) {
            return;
        }
        isFirstClick = false;
        String user_id = SPUtils.getString(context, "user_id", "");
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.host.example/ios/weekend/get_fast_eval.php?user_id=" +
                        SPUtils.getString(context, "user_id", "0") + "&mobile=105&version=" +
                        AppUtils.getIntVersionName(context);
                JSONObject obj = HttpUtils.getInstance(context).doSyncGet(url);
                if (obj != null) {
                    int ret = obj.optInt("ret");
                    String msg = obj.optString("msg");
                    // EvaluationActivity starts only when ret is 1, msg is exactly "success" and
                    // data.show is 1; the start is issued from this background thread.
                    if (ret == 1 && msg.equals("success")) {
                        LogUtils.d("EvaluationActivity", "11-->" + obj.toString());
                        JSONObject data = obj.optJSONObject("data");
                        if (data.optInt("show") == 1) {
                            Intent intent = new Intent(activity, EvaluationActivity.class);
                            intent.putExtra("data", data.toString());
                            startActivity(intent);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Each time the tab becomes visible the cached mobile text is redrawn. A pending shouldreload
     * is consumed here before the profile is fetched.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String s = SPUtils.getString(context, "mobile", "未设置");
            sexTxt.setText(s);
        }
        if (isVisibleToUser && shouldreload) {
            shouldreload = false;
            getUserInfo();
        }
    }

    /**
     * Set by onActivityResult and consumed, then reset, by the next updateView.
     */
    private boolean scheduleRefreshHead;//当准备返回首页时，先刷新我的界面头像

    /**
     * Static, so it is shared across instances. Whichever of setUserVisibleHint and onResume sees
     * it first resets it and triggers getUserInfo.
     */
    public static boolean shouldreload = false;

    /**
     * Every resume refreshes the message badge and the getNum sections. The avatar is reloaded
     * when the "user_head" preference is true, using head_img from the last updateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessageNum();
        if (SPUtils.getBoolean(activity, "user_head", false)) {
            ImageInjector.with(context)
                    .load(head_img)
                    .tag(this)
                    .optional(new GlideAction() {
                        @Override
                        public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                            return builder.apply(mRequestOptions);
                        }
                    })
                    .into(headImg);
        }
        if (shouldreload) {
            shouldreload = false;
            getUserInfo();
        }
        // getNum is skipped when the fragment is not attached, since its callback writes to views.
        if (isAdded()) {
            getNum();
        }

        Log.e("devA", "刷新数量");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getMessageNum() {
        // Runs only when a "qq_id" is stored. The request includes the version parameter twice.
        String message_uid = SPUtils.getString(context, "qq_id", "");
        if (!TextUtils.isEmpty(message_uid)) {
            String url = "https://www.host.example/ios/weekend/message_get_v2.php?mobile=105&version=" +
                    AppUtils.getIntVersionName(context) + "&uid=" + message_uid + "&mtypes=msg&type=1&is_new=1&version=" +
                    AppUtils.getIntVersionName(activity) + "&" + AppUtils.getCommonParams(activity);
            LogUtils.i("devA", "消息数=" + url);
            OkGo.<String>get(url)
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String response, Call call, Response response1) {
                            // Parsing and badge updates are posted to the global main handler
                            // before the listener is touched.
                            MainHandlerGlobal.retrieve().post(() -> {
                                JSONObject strToObject = Utils.strToObject(response);
                                if (strToObject != null) {
                                    int ret = strToObject.optInt("ret");
                                    if (ret == 1) {
                                        JSONObject msg = strToObject.optJSONObject("msg");
                                        if (msg != null) {
                                            int messNum = msg.optInt("mess_num");
                                            // The raw count is cached even though the badge is
                                            // capped.
                                            SPUtils.putInt(context, "user_center_letter_msg_num", messNum);
                                            if (messNum > 0) {
                                                String messString = "" + messNum;
                                                if (showRedDotListener != null) {
                                                    // The badge shows at most 9: 15 unread shows 9, and
                                                    // 0 or less clears badge slot 3.
                                                    int showCount = messNum > 9 ? 9 : messNum;
                                                    showRedDotListener.showDot(3, showCount);
                                                }
                                            } else {
                                                if (showRedDotListener != null) {
                                                    showRedDotListener.dismissDot(3);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Each request code chooses which refresh runs. Several results are passed on to HomeActivity
     * so that it can react too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // 1001: result 1 fetches the profile again, and 10 only redraws it from the cache.
            if (resultCode == 1) {//刷新个人信息
                getUserInfo();
            } else if (resultCode == 10) {
                updateView();
            }
        } else if (requestCode == 1) {
            // Code 1 with result 10 is logout (per the log text): redraw, check for updates,
            // schedule an avatar reload and tell the host. Any other result fetches the profile
            // again and takes "refresh_head" from the returned intent.
            if (resultCode == 10) {
                Log.i("devB", "退出登录了");
                updateView();
                checkVersion();//退出登录的时候检测一下更新
                scheduleRefreshHead = true;
                activity.onActivityResult(requestCode, resultCode, data);
            } else {
                getUserInfo();
                if (data != null) {
                    scheduleRefreshHead = data.getBooleanExtra("refresh_head", false);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                //将消息数清0
                SPUtils.putInt(context, "user_center_post_msg_num", 0);
                // Code 2 with result 1 resets both cached message counts to 0.
                SPUtils.putInt(context, "user_center_letter_msg_num", 0);
            }
        } else if (requestCode == 3) {
            // Code 3 always redraws the header; CHECK_VERSION, 5 and 292 are only passed on to the
            // host when their results match.
            updateView();
        } else if (requestCode == CHECK_VERSION) {
            activity.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 5) {
            if (resultCode == 2) {
                activity.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 292) {
            if (resultCode == 1) {
                activity.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The receiver is registered on the activity, not the fragment, so it stays registered until
     * onDestroy removes it.
     */
    private void initBroadcast() {
        LogUtils.e("devA2", "创建广播2");
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ci123.babyweekend.intent.mess");
        messReceiver = new MessReceiver();
        //注册广播
        activity.registerReceiver(messReceiver, intentFilter);
    }

    /**
     * Receiver for the action registered in initBroadcast. It reads the "letter_num" extra, with 0
     * when absent, and the "content" extra.
     */
    class MessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //收到message的broadcast
            Log.e("devA2", "接收广播2");
            int letterNum = intent.getIntExtra("letter_num", 0);
            String content = intent.getStringExtra("content");
        }
    }

    /**
     * Delegates to the host's normal back handling. Before initView has run, activity is null and
     * the call does nothing.
     */
    @Override
    public void goBack() {
        if (activity == null) {
            return;
        }
        activity.normalOnBackPressed();
    }

    /**
     * The tab has no internal back stack, so back presses always go to goBack.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * Destroy anything here such as broadcast...
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registered in initBroadcast. messReceiver is
        // null only if initView never ran.
        if (messReceiver != null) {
            activity.unregisterReceiver(messReceiver);
        }
    }
}
