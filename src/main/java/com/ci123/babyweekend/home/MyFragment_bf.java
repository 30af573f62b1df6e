/*
 * Drives the "my" (personal centre) screen. It inflates one root view and reuses it, then fills
 * the header from values cached through SPUtils. It refreshes those values from the network in
 * three ways: plain threads with synchronous GETs that post results to the fragment's Handler,
 * OkGo callbacks, and a MainHandlerGlobal post. Network results are written back into SPUtils, and
 * updateView re-reads them, so the cache is the shared state between fetching and display. Clicks
 * open activities or web pages, and onActivityResult dispatches on the request codes used for
 * them. The header image zooms through an image matrix when the scroll view is over-pulled.
 */
package com.ci123.babyweekend.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.AboutActivity;
import com.ci123.babyweekend.ActListActivity;
import com.ci123.babyweekend.EvaluationActivity;
import com.ci123.babyweekend.GeneralActivity;
import com.ci123.babyweekend.HelpListActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.MyReplyListActivity;
import com.ci123.babyweekend.OrderDetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.TravelListActivity;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.UserTrackActivity;
import com.ci123.babyweekend.adapter.MyItemAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.glide.GlideAction;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.model.MyItemModel;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.ci123.babyweekend.view.OverScrollInnerScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HomeFragmentMgr so the host can ask about back navigation: canGoBack always answers
 * false and goBack hands off to the activity's normal back handling.
 */
public class MyFragment_bf extends BaseFragment implements View.OnClickListener, HomeFragmentMgr {

    /**
     * Message codes for the Handler below; each case in handleMessage matches one of these, so
     * they must stay distinct.
     */
    private static final int WHAT_GET_USER_INFO_SUCCESS = 0x01;
    private static final int WHAT_NET_ERROR = 0x02;
    private static final int WHAT_GET_POST_INFO_SUCCESS = 0x03;
    private static final int CHECK_VERSION = 0x04;
    /**
     * Sent as the "m_type" int extra to MyBoxActivity for the protocol and about pages opened from
     * here.
     */
    public static final int TYPE_MY_FRAGMENT = 16711680;


    private RecyclerView recyclerView;
    private RequestOptions mRequestOptions;
    private LinearLayout helpBox,helpList;

    private TextView helpBtn;
    /**
     * Passed as the "type" extra to HelpListActivity; starts at 3 and getHelp switches it to 2
     * when the recommendation list comes back empty.
     */
    private int helpType = 3;

    /**
     * Receives message-count dots from getMessageNum; may be null, and every use checks for that.
     */
    public ShowRedDotListener showRedDotListener = null;

    /**
     * Static, so it is shared by every instance. When it is true, the next onResume or visible
     * hint reloads user info and help and clears it, so the reload happens once.
     */
    public static boolean shouldreload;

    /**
     * Creates the fragment and attaches the red-dot listener directly to the field; a fragment
     * rebuilt by the system without this factory would have a null listener.
     */
    public static MyFragment_bf getInstance(ShowRedDotListener mUserVCRListener) {
        MyFragment_bf fragment = new MyFragment_bf();
        fragment.showRedDotListener = mUserVCRListener;
        return fragment;
    }

    private View rootView;

    private LinearLayout userInfoBtn,iconUsBtn,business,general;

    private LinearLayout icon5Btn, icon7Btn, icon8Btn, icon10Btn, icon11Btn, icon12Btn,iconTestBtn,iconGiftBtn;
    private ImageView headImg,ivNewVersion,ivNewVersionArrow;
    private TextView nameTxt, sexTxt, versionName, replyNum, tv_msg_num, collectNum, userId, idField,tvVersionText;

    private LinearLayout test;

    private LineView testDivider;
    private LinearLayout topBtn1, topBtn2, topBtn3, topBtn4, topBtn5;
    private TextView topTxt1, topTxt2, topTxt3, topTxt4, topTxt5;

    private LinearLayout iconTrackBtn;

    //完成用户协议声明
    private TextView tv_protocol;
    private ImageView ivUserLevel;
    private ImageView vipLevel;
    private LinearLayout aboutUs;
    private LinearLayout vipLL ;

    private String savingPotUrl;
    private String voucherUrl;

    /**
     * Both are captured in initView; activity is cast to HomeActivity, so hosting this fragment in
     * any other activity throws ClassCastException there.
     */
    private Context context;
    private HomeActivity activity;

    private FrameLayout flUserInfo;

    private LinearLayout.LayoutParams flUserInfoParams;

    private ImageView imgFunVip;
    private TextView iconTestLine;
    /**
     * Holds the current header transform; it is reset before every rebuild so pull scales never
     * compound between events.
     */
    private Matrix topImgMatrix = new Matrix();
    private ImageView topImg;
    private int screenWidth ;
    /**
     * Base scale that makes the header drawable exactly screen-wide, e.g. screen 1080 px over a
     * 720 px drawable gives 1.5; it is 1 when the drawable width is unknown.
     */
    private float finalScale;

    private ImageView icReturn;
    private TextView  vipPrice;
    private ViewFlipper vf;

    /**
     * Quick order entry widgets, filled and wired by initOrderDeatil when getNum returns a
     * quick_entry block.
     */
    LinearLayout orderQuicklyLL;
    ImageView orderImg;//图片
    TextView actNm;//名称
    TextView ticketNm;
    TextView btn;//跳转

    private LinearLayout llOrders;
    private LinearLayout llOrderAll;
    private FrameLayout flOrdersToPay,flOrdersToUse,flOrdersToComment;
    private TextView tvOrderRed2,tvOrderRed3,tvOrderRed4;

    /**
     * Avatar URL last read from SPUtils in updateView; onResume reloads it when the "user_head"
     * flag is set.
     */
    private String head_img;
    private MessReceiver messReceiver;
    private IntentFilter intentFilter;
    /**
     * Set by onActivityResult to force updateView to reload the avatar once, even after
     * loadHeadOnce has stopped repeat loads.
     */
    private boolean scheduleRefreshHead;
    /**
     * True once a non-default avatar has been loaded; while the default image is shown it stays
     * false so the next updateView tries again.
     */
    private boolean loadHeadOnce;
    /**
     * True when the cached user_level is 100; onClick uses it to pick which page the level icons
     * open.
     */
    private boolean isSuperVip;
    private LottieAnimationView mineBg;
    /**
     * Screen y of the orders row minus 10 dp, recorded once in getNum; 0 means not measured yet.
     */
    private int imgFunVipTop;



    /**
     * 初始化各种监听器和数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates on the first call and returns the same view on later calls, so widget fields
        // and listeners are set up once per fragment instance.
        LogUtils.d("MyFragment", "onCreateView");

        // 已创建的视图直接复用，先从旧的父容器中移除
        if (rootView == null) {
            initView();
        }else {
            // A view that still has a parent cannot be returned for re-attachment, so the old
            // container is emptied first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }

        return rootView;
    }

    /**
     * Reference height for the pull zoom, 200 dp in pixels; a pull of this distance doubles the
     * zoom factor.
     */
    private int maxPullDis = 0;
    private int scrollOffset;
    private int scrollHeight;


    /**
     * 初始各个控件
     */
    private void initView() {

        LogUtils.d("fun卡会员的url地址","http://www.kidsouting.example/weekend/view/fun/index.php");

        LogUtils.d("keypage","key_page");


        // Context and activity must be set before initBroadcast, which registers the receiver on
        // the activity.
        context = getContext();

        activity = (HomeActivity) getActivity();

        initBroadcast();


        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my, null);

        topImg = (ImageView) rootView.findViewById(R.id.top_img);

        screenWidth = MyUtils.getWidth(activity);

        personCenterRea = (RelativeLayout)rootView.findViewById(R.id.person_center);

        // The floating top bar starts fully transparent and the scroll listener fades it in.
        personCenterRea.setAlpha(0);

        OverScrollInnerScrollView scrollView = (OverScrollInnerScrollView) rootView.findViewById(R.id.root_scroll_view);

        // The drawable's intrinsic width fixes the base scale; a missing drawable or zero width
        // falls back to 1 so there is no division by zero.
        Drawable drawable = ContextCompat.getDrawable(activity,R.drawable.uc_mine_topbg_266);
        int drawableWidth = 0;
        if (drawable != null) {
            drawableWidth = drawable.getIntrinsicWidth();
        }

        if (drawableWidth > 0) {
            LogUtils.d("屏幕参数","screenWidth-->"+screenWidth);
            LogUtils.d("屏幕参数","drawableWidth-->"+drawableWidth);
            finalScale = (float) screenWidth / drawableWidth;
            LogUtils.d("finalScale",finalScale+"");
            topImgMatrix.reset();
            topImgMatrix.setScale(finalScale,finalScale);
            topImg.setImageMatrix(topImgMatrix);
        }else {
            finalScale = 1f;
        }


        maxPullDis = DensityUtils.dp2px(activity, 200);
        scrollView.setTopOverViewId(R.id.ll_top_scroll_view);
        scrollView.setTopPullListener(new OverScrollInnerScrollView.OnPullListener() {
            @Override
            public void onPull(int distance) {
                // The zoom grows linearly with the pull, e.g. maxPullDis 600 px and distance 300
                // gives (300+600)/600 = 1.5. It is applied on top of finalScale, then shifted left
                // by (1080*1.5-1080)/2 = 270 px on a 1080 px screen so the enlarged image stays
                // centred.
                if (topImg != null) {
                    // 总高度200      距离指定  distance + maxPullDis
                    float scale = (float) (distance + maxPullDis) / maxPullDis;
                    topImgMatrix.reset();
                    topImgMatrix.setScale(finalScale,finalScale);
                    topImgMatrix.postScale(scale, scale);
                    topImgMatrix.postTranslate(-(screenWidth * scale - screenWidth) / 2f,0);
                    topImg.setImageMatrix(topImgMatrix);
                }
            }
        });

        // Measured after 100 ms because the height is still 0 before the first layout pass; the
        // value is only logged.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = scrollView.getMeasuredHeight();
                scrollHeight = height;
            }
        },100);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LogUtils.d("个人中心滑动","scrollY-->"+scrollY);
                LogUtils.d("个人中心滑动","屏幕--》"+MyUtils.getHeight(activity));
                LogUtils.d("个人中心滑动","容器--》"+scrollHeight);
                // Alpha ramps linearly over the first 50 px of scroll, e.g. scrollY 25 gives 0.5,
                // and stays at 1 beyond that.
                if (scrollY > 50) {
                    personCenterRea.setAlpha(1f);
                }else {
                    personCenterRea.setAlpha(scrollY/(float)50);
                }
            }
        });
        scrollView.setOnScrollListener(new OverScrollInnerScrollView.OnScrollListener() {
            @Override
            public void onScroll() {
            }
        });

        // The order row and its three shortcuts use this fragment as listener; onClick matches
        // them by comparing ids after the switch, not inside it.
        llOrders = rootView.findViewById(R.id.ll_orders);
        llOrderAll = rootView.findViewById(R.id.ll_order_all);
        llOrderAll.setOnClickListener(this);

        flOrdersToPay = rootView.findViewById(R.id.fl_orders_to_pay);
        flOrdersToPay.setOnClickListener(this);

        flOrdersToUse = rootView.findViewById(R.id.fl_orders_to_use);
        flOrdersToUse.setOnClickListener(this);

        flOrdersToComment = rootView.findViewById(R.id.fl_orders_to_comment);
        flOrdersToComment.setOnClickListener(this);


        tvOrderRed2 = rootView.findViewById(R.id.text_red_dot_2);
        tvOrderRed3 = rootView.findViewById(R.id.text_red_dot_3);
        tvOrderRed4 = rootView.findViewById(R.id.text_red_dot_4);


        userInfoBtn = (LinearLayout) rootView.findViewById(R.id.user_info_btn);//个人资料
        icon5Btn = (LinearLayout) rootView.findViewById(R.id.icon5_btn);
        iconTrackBtn = (LinearLayout) rootView.findViewById(R.id.icon_track_btn);//我的足迹
        icon7Btn = (LinearLayout) rootView.findViewById(R.id.icon7_btn);//我的回复
        icon8Btn = (LinearLayout) rootView.findViewById(R.id.icon8_btn);//我的收藏
        icon10Btn = (LinearLayout) rootView.findViewById(R.id.icon10_btn);
        icon11Btn = (LinearLayout) rootView.findViewById(R.id.icon11_btn);
        icon12Btn = (LinearLayout) rootView.findViewById(R.id.icon12_btn);

        iconGiftBtn = (LinearLayout) rootView.findViewById(R.id.icon_gift_btn);//我的礼券

        iconTestBtn = (LinearLayout) rootView.findViewById(R.id.icon_test_btn);//查看测试模式
        iconTestLine = (TextView) rootView.findViewById(R.id.icon_test_line);

        iconUsBtn = (LinearLayout) rootView.findViewById(R.id.icon_us_btn);//关于我们
        headImg = (ImageView) rootView.findViewById(R.id.user_head);
        nameTxt = (TextView) rootView.findViewById(R.id.user_name);
        sexTxt = (TextView) rootView.findViewById(R.id.user_city);
        userId = (TextView) rootView.findViewById(R.id.user_id);// 个人ID
        versionName = (TextView) rootView.findViewById(R.id.text_version_name);// 版本号
        tvVersionText = (TextView) rootView.findViewById(R.id.tv_version_text);
        ivNewVersion = (ImageView) rootView.findViewById(R.id.iv_new_version);
        ivNewVersionArrow = (ImageView) rootView.findViewById(R.id.iv_new_version_arrow);
        replyNum = (TextView) rootView.findViewById(R.id.reply_num);// 回复数
        collectNum = (TextView) rootView.findViewById(R.id.collect_num);// 收藏数
        tv_msg_num = (TextView) rootView.findViewById(R.id.tv_msg_num);// 信息数
        tv_protocol = (TextView) rootView.findViewById(R.id.tv_protocol);//注册协议
        ivUserLevel = (ImageView)rootView.findViewById(R.id.iv_user_level);

        helpBox = (LinearLayout) rootView.findViewById(R.id.help_box);
        helpList = (LinearLayout) rootView.findViewById(R.id.help_list);
        helpBtn = (TextView) rootView.findViewById(R.id.help_btn);

        topBtn1 = (LinearLayout) rootView.findViewById(R.id.top_btn1);//钱包
        topBtn2 = (LinearLayout) rootView.findViewById(R.id.top_btn2);
        topBtn3 = (LinearLayout) rootView.findViewById(R.id.top_btn3);//优惠券
        topBtn4 = (LinearLayout) rootView.findViewById(R.id.top_btn4);//鱼丸
        topBtn5 = (LinearLayout) rootView.findViewById(R.id.top_btn5);//订单返现
        topTxt1 = (TextView) rootView.findViewById(R.id.top_txt1);//钱包数量
        topTxt2 = (TextView) rootView.findViewById(R.id.top_txt2);//优惠券数目
        topTxt3 = (TextView) rootView.findViewById(R.id.top_txt3);//优惠券数目
        topTxt4 = (TextView) rootView.findViewById(R.id.top_txt4);//鱼丸统计
        topTxt5 = (TextView) rootView.findViewById(R.id.top_txt5);//订单返现统计

        idField = (TextView) rootView.findViewById(R.id.text_test);
        general = (LinearLayout) rootView.findViewById(R.id.general);
        business = (LinearLayout) rootView.findViewById(R.id.business);
        aboutUs = (LinearLayout)rootView.findViewById(R.id.about_us);

        vipLevel = (ImageView) rootView.findViewById(R.id.vip_lv);
        vipLevel.setOnClickListener(this);

        test = (LinearLayout) rootView.findViewById(R.id.test);
        testDivider = (LineView)rootView.findViewById(R.id.divider_test);
        flUserInfo = (FrameLayout) rootView.findViewById(R.id.fl_user_info);
        // The cast requires the parent of fl_user_info to be a LinearLayout; getNum later changes
        // the bottom margin on this same params object and reapplies it.
        flUserInfoParams = (LinearLayout.LayoutParams)flUserInfo.getLayoutParams();

        // Lottie background loaded from the assets folder, looping at half speed.
        mineBg = rootView.findViewById(R.id.mine_bg);
        mineBg.setImageAssetsFolder("assets");
        mineBg.setAnimation("mine_290.json");
        mineBg.setSpeed(0.5f);
        mineBg.loop(true);
        mineBg.playAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mineBg.getLayoutParams();
        // Runs after 100 ms so flUserInfo has a measured height. The background height is that
        // height plus 16 dp and 10 dp, plus the navigation-bar height when the "mine_bg"
        // preference is 0, else plus the stored value. At density 3 with flHeight 500 and a 126 px
        // bar: 500+48+30+126 = 704 px.
        flUserInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                int flHeight = flUserInfo.getMeasuredHeight();

                if (SPUtils.getInt(activity,"mine_bg",0) == 0) {
                    lp.height = flHeight + DensityUtils.dp2px(activity, 16) + DensityUtils.dp2px(activity,10)
                            + MyUtils.getNavigationBarHeight(activity);
                }else {
                    lp.height = flHeight + DensityUtils.dp2px(activity, 16) + DensityUtils.dp2px(activity,10)
                            + SPUtils.getInt(activity,"mine_bg",0);
                }
                LogUtils.d("个人中心背景","NavigationBar-->"+MyUtils.getNavigationBarHeight(activity));
                LogUtils.d("个人中心背景","notchHeight-->"+MyApplication.notchHeight);
            }
        },100);
        imgFunVip = (ImageView)rootView.findViewById(R.id.img_fun_vip);
        vipLL = (LinearLayout) rootView.findViewById(R.id.vipLL);
        icReturn = (ImageView) rootView.findViewById(R.id.ic_return);
        vipPrice = (TextView) rootView.findViewById(R.id.vip_price);
        vf = (ViewFlipper)rootView.findViewById(R.id.scroll_vipInfo);
        orderQuicklyLL = (LinearLayout)rootView.findViewById(R.id.order_quickly_ll);
        orderImg = (ImageView) rootView.findViewById(R.id.order_img);
        actNm = (TextView) rootView. findViewById(R.id.act_nm);
        ticketNm = (TextView) rootView.findViewById(R.id.ticket_nm);
        btn = (TextView) rootView.findViewById(R.id.btn);


        // icon10Btn gets no listener here; the CHECK_VERSION message attaches it, so that entry
        // responds only after a newer version has been found.
        general.setOnClickListener(this);
        business.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        idField.setOnClickListener(this);
        topBtn1.setOnClickListener(this);
        topBtn2.setOnClickListener(this);
        topBtn3.setOnClickListener(this);
        topBtn4.setOnClickListener(this);
        topBtn5.setOnClickListener(this);

        helpBtn.setOnClickListener(this);
        userInfoBtn.setOnClickListener(this);
        icon5Btn.setOnClickListener(this);
        iconTrackBtn.setOnClickListener(this);
        icon7Btn.setOnClickListener(this);
        icon8Btn.setOnClickListener(this);
        icon11Btn.setOnClickListener(this);
        icon12Btn.setOnClickListener(this);
        iconGiftBtn.setOnClickListener(this);

        tv_protocol.setOnClickListener(this);
        ivUserLevel.setOnClickListener(this);
        iconUsBtn.setOnClickListener(this);

        // The adapter shares dataList with getNum, which clears and refills it and then calls
        // notifyDataSetChanged. The grid is four columns, and nested scrolling is off so the outer
        // scroll view owns all scrolling.
        adapter = new MyItemAdapter(activity,dataList);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.data_list);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,4));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The top area is padded by the status-bar height so its content starts below the status
        // bar.
        View v = getTop();
        v.setPadding(v.getPaddingLeft(), DeviceUtils.getStatusHeight(getContext()), v.getPaddingRight(), v.getPaddingBottom());
        // The cached values are shown first; the fetches started below overwrite the cache and
        // call updateView again when they finish.
        updateView();
        getUserInfo();// 刷新资料
        checkVersion();
        getNum();
        getHelp();

        // Hidden switch: the fifth tap on the version text clears the notification one-shot flag
        // and resets the counter, so another five taps are needed to repeat it.
        tvVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
                if(clicks == 5) {
                    SPUtils.putBoolean(activity,"default_check_notification_open_one_shot",false);
                    Toast.makeText(activity,"default checked button on flag is cleared",Toast.LENGTH_SHORT).show();
                    clicks = 0;
                }
            }
        });

    }
    /**
     * Returns null until initView has run.
     */
    public RelativeLayout getFloatingTop(){
        return personCenterRea;
    }
    private RelativeLayout personCenterRea;
    /**
     * Binds the quick-entry JSON (pic, name, ticket_name, btn). A tap opens OrderDetailActivity
     * with pay_id when type is 1; any other type opens MyBoxActivity with the entry's url. The
     * JSON object is captured by the listener, so each getNum success replaces it.
     */
    public void initOrderDeatil(JSONObject data){
        Glide.with(MyApplication.context)
                .load(data.optString("pic"))
                .apply(new RequestOptions().placeholder(R.drawable.head_default))
                .into(orderImg);
        actNm.setText(data.optString("name"));
        ticketNm.setText(data.optString("ticket_name"));
        btn.setText(data.optString("btn"));
        orderQuicklyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.optInt("type")==1) {
                    Intent intent = new Intent(activity,OrderDetailActivity.class);
                    intent.putExtra("pay_id",data.optString("pay_id"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                }else {
                    if (data.optString("url")!=null) {
                        Intent intent = new Intent(context, MyBoxActivity.class);
                        intent.putExtra("url",data.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                }
            }
        });
    }

    /**
     * Public entry for re-reading the cached profile into the views without any network call.
     */
    public void refresh() {
        updateView();
    }

    /**
     * Makes personalCenter fire at most once per fragment instance.
     */
    boolean isFirstClick = true;
    private int clicks = 0;

    /**
     * 刷新视图
     */
    private void updateView() {

        // After detachment, context-bound resources are no longer valid, so nothing is updated.
        if (!isAdded()){
            return;
        }

        // Missing keys fall back to the defaults shown, so a logged-out user sees the login prompt
        // and "not set" text.
        nameTxt.setText(SPUtils.getString(context, "nickname", "点击登录"));
        String city_info = SPUtils.getString(context, "mobile", "未设置");
        sexTxt.setText(city_info);
        head_img = SPUtils.getString(context, "head_img", "http://www.kidsouting.example/files/head/300/20160106/27/1564232233022.jpg");
        // Circle-cropped, bypassing disk and memory cache, so a new avatar uploaded under the same
        // URL is fetched fresh.
        mRequestOptions = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

       // First load, or a retry while the default avatar is showing. For example, with the default
       // URL cached, loadHeadOnce becomes false again and the next updateView reloads; after a
       // real avatar loads, later calls skip this block.
       if (!loadHeadOnce) {
           Log.e("HEAD1","SC2");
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
           // 默认头像时下次仍需重新加载
           loadHeadOnce = !head_img.equals("http://www.kidsouting.example/files/head/300/20160106/27/1564232233022.jpg");
       }

        // One forced reload requested via onActivityResult; the flag is cleared so it does not
        // repeat.
        if (scheduleRefreshHead) {
            LogUtils.e("HEAD1","SC1");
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

        versionName.setText(AppUtils.getVersionName(context));
        String user_id = SPUtils.getString(context, "user_id", "");
        userId.setText(user_id);
        replyNum.setText(SPUtils.getString(context, "user_center_reply_num", "0"));
        collectNum.setText(SPUtils.getString(context, "user_center_collect_num", "0"));
        //摘掉的过程中需要判断是否登录
        if (TextUtils.isEmpty(user_id)) {
            vipLevel.setVisibility(View.GONE);
            ivUserLevel.setVisibility(View.GONE);
        } else {
            vipLevel.setVisibility(View.VISIBLE);
            // Level 100 is the super-VIP level; levels 1–3 and 0 map to their icons. Level 100
            // changes only vipLevel, and any other value leaves both images as they were.
            isSuperVip = SPUtils.getInt(context, "user_level", 0) == 100;
            int level = SPUtils.getInt(context, "user_level", 0);
            if (level != 0) {
                switch (level) {
                    case 1:
                        ivUserLevel.setImageResource(R.drawable.icon_level_1);
                        vipLevel.setImageResource(R.drawable.uc_icon_lv1);
                        break;
                    case 2:
                        ivUserLevel.setImageResource(R.drawable.icon_level_2);
                        vipLevel.setImageResource(R.drawable.uc_icon_lv2);
                        break;
                    case 3:
                        ivUserLevel.setImageResource(R.drawable.icon_level_3);
                        vipLevel.setImageResource(R.drawable.uc_icon_lv3);
                        break;
                    case 100:
                        vipLevel.setImageResource(R.drawable.uc_icon_lv4);
                        break;
                }
            } else {
                ivUserLevel.setImageResource(R.drawable.icon_level_0);
                vipLevel.setImageResource(R.drawable.uc_icon_lv0);
            }
            vipLevel.setVisibility(View.GONE);
        }
    }
    /**
     * Fetches recommended questions for the current user (user_id defaults to "0"). On ret 1 it
     * rebuilds helpList with the first element only. An empty array switches the button text and
     * helpType to 2 instead. Either way helpBox becomes visible; other ret values leave the box as
     * it was.
     */
    private void getHelp() {

        String url = "http://www.kidsouting.example/ios/weekend/ask_recommend.php?user_id="+SPUtils.getString(context,"user_id","0")+"&type=1&page=1";
        LogUtils.d("getHelp",url);
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String content, Call call, Response response) {
                JSONObject object = Utils.strToObject(content);
                JSONArray array;
                if (object!=null) {
                    if (object.optInt( "ret") == 1) {
                        helpList.removeAllViews();
                        array = object.optJSONArray("data");
                        LogUtils.d("getHelp", array.toString());
                        if (array.length() > 0) {
                            if (array.length() > 0) {
                                View v = LayoutInflater.from(context).inflate(R.layout.help_list_item2, null);
                                TextView title = (TextView) v.findViewById(R.id.title);
                                TextView content1 = (TextView) v.findViewById(R.id.content);
                                TextView num = (TextView) v.findViewById(R.id.num);
                                ImageView img = (ImageView) v.findViewById(R.id.img);
                                JSONObject obj = array.optJSONObject(0);
                                title.setText(obj.optString("act_name"));
                                content1.setText(obj.optString("content"));
                                num.setText("共" + obj.optInt("reply_num") + "条回答");
                                ImageLoader.getInstance().displayImage(obj.optString("pic"), img, ImageUtils.getImageLoaderOptions(R.drawable.head_default));
                                // Copied into a final local so the click listener opens the
                                // matching question page.
                                final int askId = obj.optInt("id");
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = "http://www.kidsouting.example/weekend/view/ask/view.php?ask_id=" + askId + "&" + AppUtils.getCommonParams(activity);
                                        Intent intent = new Intent(context, MyBoxActivity.class);
                                        intent.putExtra("url", url);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                                    }
                                });
                                helpList.addView(v);
                            }
                        } else {
                            helpBtn.setText("查看我的提问");
                            helpType = 2;
                        }
                        helpBox.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * 获取个人中心的数量信息
     */
    private void getNum() {

        // Builds a signed request: user_id_s is the MD5 of a fixed prefix plus user_id, and mix_id
        // comes from the cache written by the user-info handler. On ret 1 the response fills the
        // URLs, quick entry, VIP flipper and discovery grid here, then goes to the Handler as
        // WHAT_GET_POST_INFO_SUCCESS for the counters and badges.
        String user_id=SPUtils.getString(context, "user_id", "");
        String key=SPUtils.getMD5("SALT_PLACEHOLDER"+user_id);
        String mix_id = SPUtils.getString(context, "mix_id", "");
        String url="http://www.kidsouting.example/ios/weekend/user_centre_v50.php?user_id="+user_id+"&user_id_s="+key+"&mobile=105&version=" + AppUtils.getIntVersionName(context)+"&mix_id="+mix_id;
        Log.e("cwt", "user_centre=" + url);

        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String content, Call call, Response response) {
                JSONObject jObject = Utils.strToObject(content);
                JSONArray jsArray;
                if (jObject != null) {
                    int ret = jObject.optInt("ret");
                    if (ret == 1) {
                        JSONObject jsData = jObject.optJSONObject("data");
                        LogUtils.d("getNum",jsData.toString());
                        // help_url is the page top_btn5 opens; it stays null until the first
                        // successful response.
                        savingPotUrl = jsData.optString("help_url");
                        voucherUrl = jsData.optString("voucher_url");

                        JSONObject quickEntry = jsData.optJSONObject("quick_entry");
                        // The quick entry is shown only when the block exists and its show flag is
                        // 1; otherwise it is hidden.
                        if (quickEntry != null && quickEntry.optInt("show") == 1){
                            orderQuicklyLL.setVisibility(View.VISIBLE);
                            initOrderDeatil(quickEntry);
                        }else {
                            orderQuicklyLL.setVisibility(View.GONE);
                        }
                        // Sets a 10 dp bottom margin and hides imgFunVip. On the first run it
                        // records the orders row position, e.g. screen y 900 px minus 30 px (10 dp
                        // at density 3) = 870. The params are then reapplied so the margin takes
                        // effect.
                        MyUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                flUserInfoParams.bottomMargin = DensityUtils.dp2px(activity,10);
                                imgFunVip.setVisibility(View.GONE);
                                if (imgFunVipTop == 0) {
                                    int[] location = new int[2];
                                    llOrders.getLocationOnScreen(location);
                                    imgFunVipTop = location[1] - DensityUtils.dp2px(activity, 10);
                                }
                                flUserInfo.setLayoutParams(flUserInfoParams);
                            }
                        });

                        JSONObject vip = jsData.optJSONObject("vip");
                        //会员卡信息
                        if (vip != null && vip.optInt("is_show") == 1) {
                            vipLL.setVisibility(View.VISIBLE);

                            LogUtils.d("个人中心会员信息", vip.toString());
                            int isVip =vip.optInt("is_vip");//是否为VIP 1-是
                            icReturn.setVisibility(isVip==1 ? View.VISIBLE : View.GONE);//已是VIP则显示图标
                            vipPrice.setVisibility(isVip==1 ? View.GONE : View.VISIBLE);//已是VIP则隐藏价格
                            vipPrice.setText(vip.optString("price"));//开通VIP价格

                            // The flipper is rebuilt on every response; it auto-rotates every 5000
                            // ms only when there are two or more lines, and a single line stays
                            // static.
                            vf.removeAllViews();
                            jsArray= vip.optJSONArray("content");
                            //不超过1条时取消ViewFlipper的自动轮播
                            if (jsArray.length() <= 1) {
                                vf.stopFlipping();
                            } else {
                                vf.startFlipping();
                            }

                            for (int j = 0; j < jsArray.length(); j++) {
                                jsArray.optJSONObject(j);

                                View view = View.inflate(activity,R.layout.scoll_vip_info,null);
                                vf.setFlipInterval(5000);//设置自动播放间隔
                                vf.addView(view);
                                TextView vip_info = (TextView)view.findViewById(R.id.vip_info);
                                //显示内容
                                try {
                                    // Each element of "content" is read as a String for one
                                    // flipper line; a JSONException is logged and that line stays
                                    // blank.
                                    vip_info.setText((String) jsArray.get(j));
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Opens the VIP page from the url of the vip object captured at this
                            // response.
                            vipLL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, MyBoxActivity.class);
                                    intent.putExtra("url",vip.optString("url"));
                                    startActivity(intent);
                                }
                            });
                        }else{
                            vipLL.setVisibility(View.GONE);
                        }

                        // The discovery grid is replaced wholesale; a missing "discovery" array
                        // leaves it empty.
                        dataList.clear();
                        JSONArray array = jsData.optJSONArray("discovery");
                        if (array != null){
                            for (int i = 0; i < array.length(); i++){
                                MyItemModel model = new MyItemModel(array.optJSONObject(i));
                                dataList.add(model);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (jObject != null) {
                            Message msg2 = Message.obtain();
                            msg2.what = WHAT_GET_POST_INFO_SUCCESS;
                            msg2.obj = jObject;
                            handler.sendMessage(msg2);
                        } else {
                            Log.e("cwt", "网络异常2~");
                            handler.sendEmptyMessage(WHAT_NET_ERROR);
                        }
                    }
                }
            }
        });

    }

    private MyItemAdapter adapter;
    private List<MyItemModel> dataList = new ArrayList<>();

    /**
     * Runs a synchronous GET on a new thread and compares the local integer version with the
     * remote "version"; only a strictly greater remote value sends CHECK_VERSION. An equal value
     * or a failed request changes nothing.
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.kidsouting.example/ios/weekend/current_version.php?mobile=105";//检查软件版本更新
                JSONObject jsonObject = HttpUtils.getInstance(context).doSyncGet(url);
                if (jsonObject != null) {
                    LogUtils.i("xys","检查版本更新--"+jsonObject.toString());
                    int ret = jsonObject.optInt("ret");//检查更新
                    if (ret == 1) {
                        int local = Integer.parseInt(AppUtils.getIntVersionName(context));
                        LogUtils.i("xys","检查版本更新---->"+local);
                        int newVersion = jsonObject.optInt("version");//远程更新版本信息
                        if (local < newVersion) {
                            handler.sendEmptyMessage(CHECK_VERSION);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Most entries are resolved by the switch. The order row and its shortcuts reach the default
     * case and are handled by the id comparisons after the switch, so both parts run for every
     * click.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Both level icons open the same web container; super-VIP users get the agent mall
            // page, everyone else the level page with user_id (default "0") and version.
            case R.id.vip_lv: // 会员
            case R.id.iv_user_level:
                Intent intent = new Intent(context, MyBoxActivity.class);
                if (isSuperVip) {
                    String url = "https://www.kidsouting.example/weekend/view/mall/agent_new.php?" + AppUtils.getCommonParams(activity);
                    intent.putExtra("url", url);
                } else {
                    String url = "http://www.kidsouting.example/weekend/view/level.php?mobile=105"
                            + "&user_id=" + SPUtils.getString(context, "user_id", "0")
                            + "&version=" + AppUtils.getIntVersionName(context);
                    intent.putExtra("url", url);
                }
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.my_message_box: // 我的消息
                MobclickAgent.onEvent(context, "userMessage", "click");

                Bundle bundle = new Bundle();
                bundle.putInt("open_type", 1);
                CommonUtils.checkLogin(activity, MessageCenterActivity.class, this, bundle, 2, 0);

                break;

            case R.id.user_info_btn: // 个人资料
                CommonUtils.checkLogin(activity, UserInfoActivity.class, this, null, 1, 0);
                break;
            case R.id.tv_protocol://完成注册协议声明
                Intent mIntent = new Intent(context, MyBoxActivity.class);
                String mUrl =  "http://www.kidsouting.example/ios/weekend/view/protocol.php";
                mIntent.putExtra("url", mUrl);
                mIntent.putExtra("m_type",TYPE_MY_FRAGMENT);
                startActivity(mIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;
            case R.id.icon_track_btn://我的足迹
                CommonUtils.checkLogin(activity, UserTrackActivity.class, this, null, 0, 0);

                break;
            case R.id.icon7_btn: // 我的回复
                MobclickAgent.onEvent(context, "userReply", "click");
                CommonUtils.checkLogin(activity, MyReplyListActivity.class, this, null, 0, 0);
                break;
            case R.id.icon8_btn://我的收藏
                MobclickAgent.onEvent(context, "userCollect", "click");

                bundle = new Bundle();
                bundle.putString("title", "我的收藏");
                bundle.putInt("type", 4);
                CommonUtils.checkLogin(activity, ActListActivity.class, this, bundle, 4, 0);

                break;
            case R.id.icon_gift_btn: // 礼券兑换入口
                MobclickAgent.onEvent(context, "userGift", "click");

                bundle = new Bundle();
                bundle.putString("type", "youhuijuan");
                bundle.putString("url", "http://www.kidsouting.example/ios/weekend/view/exchange.php?" + "qq_id=" +
                        SPUtils.getString(context, "qq_id", "0") + "&mobile=105&version=" + AppUtils.getIntVersionName(activity));
                CommonUtils.checkLogin(activity, MyBoxActivity.class, this, bundle, 0, 0);
                break;


            case R.id.icon11_btn:
                CommonUtils.checkLogin(activity, TravelListActivity.class, this, null, 0, 0);

                break;
            case R.id.icon12_btn:
                intent = new Intent(context, MyBoxActivity.class);
                intent.putExtra("url", "http://baby.parenting.example/yunqi/ios2/contact_babyweek.php?user_id="
                        + SPUtils.getString(context, "user_id", "0") + "&qq_id="
                        + SPUtils.getString(context, "qq_id", "0") + "&mobile=105&version=" + AppUtils.getIntVersionName(context));
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;

             case R.id.top_btn1: //钱包

                MobclickAgent.onEvent(context, "userWallet", "click");

                 bundle = new Bundle();
                 bundle.putString("url", "https://www.kidsouting.example/weekend/view/babyWallet.php?"+AppUtils.getCommonParams(activity));
                 CommonUtils.checkLogin(activity, MyBoxActivity.class, this, bundle, 2, 0);

                 break;

            // top_btn2 and top_btn3 both open CouponActivity and differ only in the int passed to
            // checkLogin.
            case R.id.top_btn2: // 用户优惠券:
                MobclickAgent.onEvent(context, "userCoupon", "click");
                CommonUtils.checkLogin(activity, CouponActivity.class, this, null, 5, 0);
                break;
            case R.id.top_btn3: // 优惠券

                MobclickAgent.onEvent(context, "userCoupon", "click");
                CommonUtils.checkLogin(activity, CouponActivity.class, this, null, 0, 0);

                break;

            case R.id.top_btn4: // 鱼丸
                LogUtils.d("我的页面","点击到了鱼丸");
                MobclickAgent.onEvent(activity, "userFishball", "click");
                bundle = new Bundle();
                bundle.putString("url","http://www.kidsouting.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&"+ AppUtils.getCommonParams(activity));
                CommonUtils.checkLogin(activity, MyBoxActivity.class, this, bundle, 5, 0);

                break;
            // Uses savingPotUrl from getNum, so before getNum has succeeded the page receives a
            // null url.
            case R.id.top_btn5: // 订单返现

                Intent intent1 = new Intent(context,MyBoxActivity.class);
                LogUtils.d("订单返现",savingPotUrl);
                intent1.putExtra("url",savingPotUrl);
                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                break;

            // Started for result with code 292; onActivityResult forwards a resultCode of 1 for
            // that code to the activity.
            case R.id.general:
                Intent intentee = new Intent(context, GeneralActivity.class);
                startActivityForResult(intentee, 292);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.business: // 商务合作
                Intent intent2 = new Intent(activity, MyBoxActivity.class);
                String loginurl = "http://www.kidsouting.example/weekend/view/business/cooperation.php";
                intent2.putExtra("url", loginurl);
                intent2.putExtra("m_type","0xff0000");
                startActivity(intent2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;
            case R.id.icon_us_btn://关于我们
                Intent intentqf = new Intent(context, MyBoxActivity.class);
                String qfurl = "http://www.kidsouting.example/weekend/view/about.php";
                intentqf.putExtra("url", qfurl);
                intentqf.putExtra("m_type", TYPE_MY_FRAGMENT);
                startActivity(intentqf);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;

            case R.id.about_us: // 关于我们

                Intent intentqu = new Intent(context, AboutActivity.class);
                startActivity(intentqu);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;


            case R.id.help_btn: // 我的提问
                Intent intenthelp = new Intent(context, HelpListActivity.class);
                intenthelp.putExtra("type", helpType);
                startActivity(intenthelp);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);//右滑动画效果
                break;
            // Reachable only after CHECK_VERSION has set this fragment as the listener; it hands
            // the download page to whatever app handles ACTION_VIEW.
            case R.id.icon10_btn:
                Uri uri = Uri.parse( "https://www.kidsouting.example/weekend/cashier/down/babyweekend.php");
                Intent intent4 = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent4);
                break;

            default:
                break;
        }
        // The order entries open OrderActivity on tab key_page 0 (all), 1 (to pay), 2 (to use) or
        // 3 (to comment).
        int vId = v.getId();
        if (vId == llOrderAll.getId()) {
            Intent intent11 = new Intent(activity, OrderActivity.class);
            intent11.putExtra("key_page", 0);
            activity.startActivity(intent11);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (vId == flOrdersToPay.getId()) {
            Intent intent11 = new Intent(activity, OrderActivity.class);
            intent11.putExtra("key_page", 1);
            activity.startActivity(intent11);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (vId == flOrdersToUse.getId()) {
            Intent intent11 = new Intent(activity, OrderActivity.class);
            intent11.putExtra("key_page", 2);
            activity.startActivity(intent11);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (vId == flOrdersToComment.getId()) {
            Intent intent11 = new Intent(activity, OrderActivity.class);
            intent11.putExtra("key_page", 3);
            activity.startActivity(intent11);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

    }

    /*
     * 获取用户它的信息
     * */
    private void getUserInfo() {
        // Skipped entirely when logged out. Otherwise it does a synchronous GET on a new thread
        // and posts the JSON to the Handler; a null result sends WHAT_NET_ERROR, which shows a
        // network-error toast.
        if (!TextUtils.isEmpty(SPUtils.getString(context, "user_id", ""))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://www.kidsouting.example/ios/weekend/user_info.php?user_id=" + SPUtils.getString(context, "user_id", "0")
                            + "&mobile=105"
                            + "&version=" + AppUtils.getIntVersionName(context);
                    LogUtils.e("getUserInfo",url);
                    JSONObject json =  HttpUtils.getInstance(context).doSyncGet(url);
                    if (json != null) {
                        Message msg = Message.obtain();
                        msg.what = WHAT_GET_USER_INFO_SUCCESS;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    } else {
                        Log.e("cwt", "网络异常1~");
                        handler.sendEmptyMessage(WHAT_NET_ERROR);
                    }
                }
            }).start();

        }
    }

    /**
     * One-shot per instance and only when logged in. If the response has ret 1, msg "success" and
     * data.show 1, it starts EvaluationActivity with the data object serialized as a string.
     */
    public void personalCenter() {

        if (!isFirstClick){
            return;
        }
        isFirstClick = false;
        if (!TextUtils.isEmpty(SPUtils.getString(context, "user_id", ""))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://www.kidsouting.example/ios/weekend/get_fast_eval.php?user_id=" + SPUtils.getString(context, "user_id", "0")
                            + "&mobile=105"
                            + "&version=" + AppUtils.getIntVersionName(context);
                    JSONObject json =  HttpUtils.getInstance(context).doSyncGet(url);
                    if (json != null) {
                        int res = json.optInt("ret");
                        if (res == 1 && json.optString("msg").equals("success")) {
                            LogUtils.d("EvaluationActivity","11-->"+json.toString());
                            JSONObject data = json.optJSONObject("data");
                            if (data.optInt("show") == 1) {
                                Intent intent = new Intent(activity,EvaluationActivity.class);
                                intent.putExtra("data",data.toString());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * On becoming visible, the mobile text is refreshed from the cache; a pending shouldreload
     * triggers the same reload as onResume, and whichever runs first clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String city_info = SPUtils.getString(context, "mobile", "未设置");
            sexTxt.setText(city_info);
        }
        if (isVisibleToUser && shouldreload) {
            shouldreload = false;
            getUserInfo();
            getHelp();
        }


    }

    /**
     * Each resume re-fetches the message count and, while attached, the counters from getNum. The
     * avatar is reloaded when the "user_head" flag is set.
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
            getHelp();
        }
        if (isAdded()) {
            getNum();
        }
        Log.e("cwt", "刷新数量");

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * 更新数量
     */
    private void getMessageNum() {
        // Needs a qq_id; without one, no request is made and the badge keeps its last state.
        // Parsing is posted through MainHandlerGlobal before views are touched, and the raw count
        // is cached under user_center_letter_msg_num.
        String qq_id = SPUtils.getString(context, "qq_id", "");
        if (!TextUtils.isEmpty(qq_id)) {
            String url = "http://www.kidsouting.example/ios/weekend/message_get.php?mobile=105"
                    + "&version=" + AppUtils.getIntVersionName(context) + "&uid="
                    + qq_id + "&mtypes=msg&type=1&is_new=1" + "&version=" + AppUtils.getIntVersionName(activity);
            LogUtils.i("cwt", "消息数=" + url);

            OkGo.<String>get(url).tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(String content, Call call, Response response) {

                    MainHandlerGlobal.retrieve().post(()->{
                        JSONObject jsonObject = Utils.strToObject(content);
                        if (jsonObject != null) {
                            int ret = jsonObject.optInt("ret");
                            if (ret == 1) {
                                JSONObject msg1 = jsonObject.optJSONObject("msg");
                                if (msg1 != null) {
                                    int i = msg1.optInt("mess_num");
                                    SPUtils.putInt(context, "user_center_letter_msg_num", i);
                                    // The badge shows the full count, but the red-dot listener
                                    // gets it capped at 9, e.g. 15 becomes 9 and 4 stays 4. A
                                    // count of 0 hides the badge and dismisses dot 3.
                                    if (i > 0) {
                                        String mi = i + "";
                                        // 私信的条数
                                        tv_msg_num.setText(mi);
                                        tv_msg_num.setVisibility(View.VISIBLE);
                                        if (showRedDotListener != null) {
                                            int temp = 0;
                                            if (i > 9) {
                                                temp = 9;
                                            } else {
                                                temp = i;
                                            }
                                            showRedDotListener.showDot(3, temp);
                                        }
                                    } else {
                                        tv_msg_num.setText("0");
                                        tv_msg_num.setVisibility(View.GONE);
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

    /** Handler消息通知【Start】 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // Marks the version row as upgradable and only now enables the download entry.
                case CHECK_VERSION:
                    tvVersionText.setText("版本可升级");
                    ivNewVersion.setVisibility(View.VISIBLE);
                    ivNewVersionArrow.setVisibility(View.VISIBLE);
                    icon10Btn.setOnClickListener(MyFragment_bf.this);
                    break;
                case WHAT_NET_ERROR:
                    ToastUtils.showToast(context, "网络异常~");
                    break;
                // mobile_state is cached even when ret is not "1". On success every profile field
                // is written to SPUtils before updateView, which reads them back, so the writes
                // must come first; optString turns a numeric ret of 1 into "1", which is why a
                // string compare works.
                case WHAT_GET_USER_INFO_SUCCESS:
                    JSONObject json = (JSONObject) msg.obj;
                    String res = json.optString("ret");
                    SPUtils.putString(context, "mobile_state", json.optString("mobile_state"));
                    if ("1".equals(res)) {
                        JSONObject data = json.optJSONObject("data");
                        String nickname = data.optString("nickname");
                        String avatar = data.optString("avatar");
                        String birthday = data.optString("birthday");
                        String mobile = data.optString("mobile");
                        String crc_qq = data.optString("crc_qq");
                        int user_level = data.optInt("user_level");

                        SPUtils.putString(context, "nickname", nickname);
                        SPUtils.putString(context, "head_img", avatar);
                        SPUtils.putString(context, "birthday", birthday);
                        SPUtils.putString(context, "mobile", mobile);
                        SPUtils.putString(context, "crc_qq", crc_qq);
                        //新用户
                        SPUtils.putString(context, "new_user", data.optString("new_user"));
                        SPUtils.putString(context, "mix_id", data.optString("mix_id"));
                        SPUtils.putInt(context, "user_level", user_level);

                        MyUtils.saveIsFun(data.optInt("is_fun"));
                        MyUtils.saveIsVip(data.optInt("is_vip"));

                        updateView();
                    }

                    break;
                // Receives the whole getNum response; coupon_num feeds both the topTxt2 and
                // topTxt3 counters.
                case WHAT_GET_POST_INFO_SUCCESS:
                    JSONObject jObject2 = (JSONObject) msg.obj;

                    String ret = jObject2.optString("ret");
                    if ("1".equals(ret)) {
                        JSONObject jsData = jObject2.optJSONObject("data");
                        // 赋值
                        int isAdmin = jsData.optInt("is_admin");
                        SPUtils.putInt(activity, "is_admin", isAdmin);
                        String money = jsData.optString("money");
                        String post_num = jsData.optString("post_num");
                        String reply_num = jsData.optString("reply_num");
                        String act_collect=jsData.optString("act_collect");

                        String giftcode = jsData.optString("giftcode");
                        String birthday = jsData.optString("birthday");

                        int coupon_num = jsData.optInt("coupon_num");//优惠券数量
                        String topNum = coupon_num + "";//优惠券数量
                        String ticket = coupon_num + "";
                        String fish_ball = jsData.optString("fish_ball");// 鱼丸数量
                        String bonus = jsData.optString("bonus");
                        String voucher_num=jsData.optInt("voucher_num") +"";//礼券
                        String help_money=jsData.optString("help_money")+"";

                        //钱包数量
                        topTxt1.setText(money);
                        //优惠券数量
                        topTxt2.setText(topNum);
                        topTxt3.setText(ticket);
                        // 鱼丸数量
                        topTxt4.setText(fish_ball);
                        // 订单返现
                        topTxt5.setText(help_money);
                        SPUtils.putString(context, "user_center_post_num", post_num);
                        SPUtils.putString(context, "user_center_reply_num", reply_num);
                        SPUtils.putString(context, "user_center_collect_num", act_collect);

                        // The gift entry is visible only when giftcode is the string "1".
                        if ("1".equals(giftcode)) {
                            iconGiftBtn.setVisibility(View.VISIBLE);
                        } else {
                            iconGiftBtn.setVisibility(View.GONE);
                        }

                        // Admins get the test entries. Query parameters are appended with & when
                        // admin_url already has a ?, else with ?, e.g. "a.php?x=1" becomes
                        // "a.php?x=1&mobile=105..." while "a.php" becomes "a.php?mobile=105...".
                        if (isAdmin == 1) {
                            String adminUrl = jsData.optString("admin_url");
                            String cityCode = SPUtils.getString(context, "home_city_code", "0");
                            String userId = SPUtils.getString(context, "user_id", "0");
                            String version = AppUtils.getIntVersionName(context);

                            boolean hasMark = adminUrl.contains("?");
                            final String url = hasMark ? adminUrl + "&mobile=105&city_id=" + cityCode + "&user_id=" + userId + "&version=" + version : adminUrl + "?mobile=105&city_id=" + cityCode + "&user_id=" + userId + "&version=" + version;
                            test.setVisibility(View.VISIBLE);
                            testDivider.setVisibility(View.VISIBLE);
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
                            // icon_test_btn
                            iconTestBtn.setVisibility(View.VISIBLE);
                            iconTestLine.setVisibility(View.VISIBLE);
                            iconTestBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MyBoxActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            });

                        } else {
                            // Non-admins have both test entries hidden, and aboutUs switches to
                            // the background with rounded bottom corners.
                            test.setVisibility(View.GONE);
                            aboutUs.setBackgroundResource(R.drawable.bg_mine_item_bottom_radius);
                            testDivider.setVisibility(View.GONE);
                            iconTestBtn.setVisibility(View.GONE);
                            iconTestLine.setVisibility(View.GONE);
                        }

                        int redDotTextPaddingH =  DensityUtils.dp2px(activity, 6);
                        int redDotWidth = DensityUtils.dp2px(activity, 18); //18 dp
                        int redDotHeight = DensityUtils.dp2px(activity, 14);

                        FrameLayout.LayoutParams redDotLayoutParams1 = new FrameLayout.LayoutParams(redDotWidth, redDotHeight);
                        FrameLayout.LayoutParams redDotLayoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        redDotLayoutParams1.topMargin = redDotLayoutParams2.topMargin = DensityUtils.dp2px(activity,6);
                        redDotLayoutParams1.rightMargin = redDotLayoutParams2.rightMargin = DensityUtils.dp2px(activity,23);
                        redDotLayoutParams1.gravity = redDotLayoutParams2.gravity = Gravity.TOP | Gravity.END;

                        tvOrderRed2.setPadding(
                                redDotTextPaddingH, 0, redDotTextPaddingH, 0
                        );
                        tvOrderRed3.setPadding(
                                redDotTextPaddingH, 0, redDotTextPaddingH, 0
                        );
                        tvOrderRed4.setPadding(
                                redDotTextPaddingH, 0, redDotTextPaddingH, 0
                        );

                        // pay_num, travel_num and comment_num drive the to-pay, to-use and
                        // to-comment badges; zero, negative or missing values hide the badge and
                        // clear its text.
                        int i2 = jsData.optInt("pay_num");
                        int i3 = jsData.optInt("travel_num");
                        int i4 = jsData.optInt("comment_num");

                        String r2 = "";
                        String r3 = "";
                        String r4 = "";
                        if (i2 > 0){
                            r2 =""+i2;
                            tvOrderRed2.setVisibility(View.VISIBLE);
                        }else {
                            tvOrderRed2.setVisibility(View.GONE);
                        }

                        if (i3 > 0){
                            r3 = ""+i3;
                            tvOrderRed3.setVisibility(View.VISIBLE);
                        }else {
                            tvOrderRed3.setVisibility(View.GONE);
                        }

                        if (i4 > 0){
                            r4 =""+i4;
                            tvOrderRed4.setVisibility(View.VISIBLE);
                        }else {
                            tvOrderRed4.setVisibility(View.GONE);
                        }

                        tvOrderRed2.setText(r2);
                        tvOrderRed3.setText(r3);
                        tvOrderRed4.setText(r4);

                        // Re-reads the reply and favourite counts just written to SPUtils.
                        updateView();


                    } else {
                        // When ret is not "1", the server's msg is toasted and all three order
                        // badges are hidden.
                        ToastUtils.showToast(context, jObject2.optString("msg"));
                        tvOrderRed2.setVisibility(View.GONE);
                        tvOrderRed3.setVisibility(View.GONE);
                        tvOrderRed4.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };
    /** Handler消息通知【End】 */

    //跳转返回时执行
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 is checked on its own; the chain below handles the other codes, and 1001
        // matches none of them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 1) {
                getUserInfo();
            }else if (resultCode == 10) {
                updateView();
            }
        }if (requestCode==1) {//如果requestCode==1
            if (resultCode==10) {//如果resultCode==10
                Log.i("xys","退出登录了");
                updateView();
                checkVersion();
                scheduleRefreshHead = true;
                activity.onActivityResult(requestCode,resultCode,data);
            }else {
                getUserInfo();
                if (data != null) {
                    scheduleRefreshHead = data.getBooleanExtra("refresh_head",false);
                }
            }
        }else if (requestCode==2&&resultCode==1){
            // Returning from code 2 with result 1 zeroes both cached message counters.
            SPUtils.putInt(context,"user_center_post_msg_num",0);
            SPUtils.putInt(context, "user_center_letter_msg_num", 0);

        }else if(requestCode == 3){
            updateView();
        } else if(requestCode == 4){
            // Code 4 shows the cached favourite count again and forwards the result to the
            // activity.
            collectNum.setText(SPUtils.getString(context, "user_center_collect_num", "0"));
            activity.onActivityResult(requestCode,resultCode,data);
        }else if(requestCode == 5){
            if(resultCode == 2){
                activity.onActivityResult(requestCode,resultCode,data);
            }
        }else if (requestCode == 292) {
            if(resultCode == 1){
                activity.onActivityResult(requestCode,resultCode,data);
            }
        }

    }
    /**
     * Registered on the activity once, from initView, and unregistered in onDestroy.
     */
    private void initBroadcast(){
        LogUtils.e("cwt2", "创建广播2");
        intentFilter= new IntentFilter();
        intentFilter.addAction("com.ci123.babyweekend.intent.mess");

        messReceiver = new MessReceiver();

        activity.registerReceiver(messReceiver,intentFilter);

    }
    /**
     * Handles the message broadcast by reading letter_num (default 0) and content from the intent.
     */
    class MessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("cwt2", "接收广播2");
            int letNum=intent.getIntExtra("letter_num",0);
            String content=intent.getStringExtra("content");
        }

    }

    /**
     * activity is set in initView, so before that this does nothing.
     */
    @Override
    public void goBack() {
        if (activity == null) {
            return;
        }
        activity.normalOnBackPressed();
    }

    /**
     * messReceiver is non-null only after initBroadcast ran, which is also when activity was set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(messReceiver!= null) {
            activity.unregisterReceiver(messReceiver);
        }
    }
    /**
     * Needs rootView to exist; initView uses it to pad the top area by the status-bar height.
     */
    public View getTop(){
        return rootView.findViewById(R.id.ll_top_scroll_view);
    }

    /**
     * Always false, so back presses are never handled inside this fragment.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }
}
