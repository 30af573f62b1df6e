package com.ci123.babyweekend.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.AutoUpdateActivity;
import com.ci123.babyweekend.BaseFragmentActivity;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.OrderListActivity;
import com.ci123.babyweekend.PostDetailActivity;
import com.ci123.babyweekend.PostFinishShare;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SignInReminderActivity;
import com.ci123.babyweekend.SoundPoolHelper;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.application.AppActionHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.notification.ExpansionActivity;
import com.ci123.babyweekend.notification.NotificationActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;
import com.ci123.babyweekend.web.TBSWebView;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.ViewHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.navigationBar.OnNavigationBarStateChangeListener;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements ShowRedDotListener {

	private static final String CHECK_POPUP_TAG = "onCheckPopup";
	private static final String GO_TO_TOP = "回顶部";
	private static final String HOME_PAGE = "首页";

	public String TAG = "HomeActivity";
	boolean isFirstShow = true;

	public static final String HOME_RECOMMEND_ACT = "首页推荐活动弹框";

	private NoScrollViewPager viewPager;
	public static int page = 0;
	private FragmentViewPagerAdapter adapter;
	private Activity activity;

	private MessReceiver messReceiver;
	private IntentFilter intentFilter;

	private LinearLayout llHome1;
	private LinearLayout llHome2;
	private LinearLayout llHome3;
	private LinearLayout llHome4;
	private LinearLayout llHomeAdd;
	private LinearLayout llHome5;
	private LinearLayout llHome6;

	private ImageView ivHome1;
	private ImageView ivHome1C;
	private ImageView ivHome2;
	private ImageView ivHome3;
	private ImageView ivHome4;
	private ImageView ivHome5;
	private ImageView ivHome6;

	private TextView tvHome1;
	private TextView tvHome2;
	private TextView tvHome3;
	private TextView tvHome4;
	private TextView tvHome5;
	private TextView tvHome6;
	private ImageView signReminderImg;
	private LinearLayout fanReminderImg;
	private View redDot2;

	private TextView redDot4;
	private TextView redDot5;

	private AnimationDrawable home1Drawable;

	private AnimationDrawable homeBack;

	private List<ImageView> iconViews = new ArrayList<>();
	private List<TextView> textViews = new ArrayList<>();
	private List<Fragment> fList = new ArrayList<>();

	private int[] normalIcon = new int[0];
	private int[] selectIcon = new int[0];

	private String qqid = "";

	public static int offset = 0;
	public static boolean needGetBack = false;
	public static boolean actDialog = true;
	public static boolean signinDialog = true;
	public static boolean hasNotch;
	private int tempTop = 0;
	private int goBack = 0;

	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams paramsRedDot5;
	private int checkPopupNum = 0;
	private PushAgent mPushAgent;

	private int checkType = 1;

	private int checkMessNum = 0;

	private NewHomeFragmentV2 newHomeFragment;

	private FrameLayout topOutBox;

	private FrameLayout topBox;
	private FrameLayout topBox2;

	private FrameLayout.LayoutParams topBoxParams;
	private FrameLayout.LayoutParams topBox2Params;

	private LinearLayout.LayoutParams topOutParams;

	private boolean lock = false;
	private boolean lock2 = false;
	private LinearLayout top;

	private int navBarHeight;



	private CommunityFragment communityFragment;
	private WelfareFragment welfareFragment;
	private MessageFragment messageFragment;
	private MyFragment myFragment;
	private RelativeLayout communityTop;
	private RelativeLayout messageTop;
	private RelativeLayout welfareTop;
	private int openedTimes = 0;
	private int openedTimes2 = 0;

	public static int notchHeight=0;

	private boolean canPopup = false;// 判断是否达到弹框条件

	private long lastPopupTime;

	private RelativeLayout communityFloatingTop;
	private RelativeLayout welfareFloatingTop;
	private RelativeLayout myFragmentFloatingTop;

	public static int topOutBoxHeight;


	private FrameLayout fastBox;
	@ViewBinding(R.id.pop_act_img)
	private ImageView pop_act_img;
	@ViewBinding(R.id.pop_store_icon)
	private ImageView pop_store_icon;
	@ViewBinding(R.id.pop_btn)
	private TextView pop_btn;
	@ViewBinding(R.id.pop_title)
	private TextView pop_title;
	@ViewBinding(R.id.pop_store_name)
	private TextView pop_store_name;
	@ViewBinding(R.id.pop_dis)
	private TextView pop_dis;
	@ViewBinding(R.id.pop_label)
	private TextView pop_label;
	@ViewBinding(R.id.pop_old_price)
	private TextView pop_old_price;
	@ViewBinding(R.id.pop_price)
	private TextView pop_price;
	@ViewBinding(R.id.pop_coupon)
	private TextView pop_coupon;
	@ViewBinding(R.id.pop_sold)
	private TextView pop_sold;

	private boolean canCouponPopup = true;


	private boolean isFrirst = true;

	@ViewBinding(R.id.ll_pic_type_0)
	private LinearLayout ll_pic_type_0;
	@ViewBinding(R.id.img_close_type_0)
	private ImageView imgCloseType0;
	private TextView fanReminderTip;
	private TextView fanReminderPrice;
	private FrameLayout llLoadingLayout;
	private ImageView loadingImg;
	private static final boolean isSoundEffectEnabled = false;
	private static int _44dp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		ViewBindingHelper.inject(this);
		page = 0;
		helper = SoundPoolHelper.with(this).load("tabBarSoundEffect", getResources().openRawResourceFd(R.raw.ui_main_4));   // 播放声音用的
		_44dp = DensityUtils.dp2px(this, 44);
		lastPopupTime = SPUtils.getLong(this, "key_last_popup_time", 0L);

		// 注册eventBus
		EventBus.getDefault().register(this);

		normalIcon = new int[]{R.drawable.tab_home1_266_00, R.drawable.vip_s_00000,
				R.drawable.gift1_s_00000, R.drawable.news_00000, R.drawable.my_00000};
		selectIcon = new int[]{R.drawable.tab_home1_290, R.drawable.tab_vip, R.drawable.tab_fl_anim3_276,
				R.drawable.tab_messages3_266, R.drawable.tab_mine3_266};

		initView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		//初始判断是否适配刘海
		hasNotch = ImmersiveHelper.hasNotch(this);
		ImmersiveHelper.optimize(this, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty property) {
				//callback when notch ready.
				if (property.isNotchEnable()){
					MyApplication.OFFSET = property.getNotchHeight() + 20;
					MyApplication.notchHeight = property.getNotchHeight();
				}
			}
		}, true, new OnOptimizeCallback() {
			@Override
			public void onOptimized(int statusBarHeight, boolean isBeingNotch, int navBarHeight) {
				MyApplication.OFFSET = statusBarHeight + 20;
				ViewHelper.addUiOptions(activity,activity.getWindow().getDecorView().getSystemUiVisibility(),
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.e(TAG,hasFocus + "254");
		if(!lock ){
			LogUtils.e(TAG, "onWindowFocusChanged");
			topOutBox = newHomeFragment.getTopOutBox();
			topBox = newHomeFragment.getTopBox();
			topBox2 = newHomeFragment.getTopBox2();
			topBoxParams = (FrameLayout.LayoutParams) topBox.getLayoutParams();
			topBox2Params = (FrameLayout.LayoutParams) topBox2.getLayoutParams();
			topOutParams = (LinearLayout.LayoutParams) topOutBox.getLayoutParams();


			ImmersiveHelper.optimize(this, hasNotch, new OnNotchCallBack() {
				@Override
				public void onNotchReady(NotchProperty property) {
					if (property.isNotchEnable() && HomeActivity.page ==0) {
						offset = property.getNotchHeight()+20;
						topOutParams.height += offset;
						topOutBoxHeight = topOutParams.height;
						topOutBox.setLayoutParams(topOutParams);
						topBox.setPadding(0, offset, 0, 0);
						topBox2.setPadding(0, offset, 0, 0);
						topBox.setLayoutParams(topBoxParams);
						topBox2.setLayoutParams(topBox2Params);
						LogUtils.d("onWindowFocusChanged","onNotchReady-->" + offset);
						llLoadingLayout.setPadding(0,offset + DensityUtils.dp2px(activity,88),0,DensityUtils.dp2px(activity,50));
					}
				}
			},true, new OnOptimizeCallback() {
				@Override
				public void onOptimized(int statusBarHeight, boolean isBeingNotch, int navBarHeight) {
					HomeActivity.this.navBarHeight = navBarHeight;
					if(!hasNotch ){
						offset = statusBarHeight + 20;
						topOutParams.height += offset;
						topOutBoxHeight = topOutParams.height;
						topOutBox.setLayoutParams(topOutParams);
						topBox.setPadding(0, offset, 0, 0);
						topBox2.setPadding(0, offset, 0, 0);
						topBox.setLayoutParams(topBoxParams);
						topBox2.setLayoutParams(topBox2Params);
						LogUtils.d("onWindowFocusChanged","OnOptimizeCallback-->" + offset);
						llLoadingLayout.setPadding(0,offset + DensityUtils.dp2px(activity,88),0,DensityUtils.dp2px(activity,50));
					}

				}
			});


			NavigationBarHelper.isNavBarShow(this, new OnNavigationBarStateChangeListener() {
				@Override
				public void onNavigationBarStateChanged(boolean isShow, int navBarHeight) {
					if(!lock2){
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) top.getLayoutParams();
						if(isShow){
							layoutParams.bottomMargin = HomeActivity.this.navBarHeight;
							llLoadingLayout.setPadding(0,offset + DensityUtils.dp2px(activity,88),0,DensityUtils.dp2px(activity,50)+HomeActivity.this.navBarHeight);
							MyApplication.isNavBarShow = true;
						}else {
							MyApplication.isNavBarShow = false;
							layoutParams.bottomMargin = 0;
							llLoadingLayout.setPadding(0,offset + DensityUtils.dp2px(activity,88),0,DensityUtils.dp2px(activity,50));
						}
						top.setLayoutParams(layoutParams);
					}
				}
			});
			lock = true;

			AppActionHelper.processPasteBoard(this);
			String url = "http://www.family-outings.example/ios/weekend/app_notify.php?" + AppUtils.getCommonParams(this);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					OkGo.<String>get(url).tag(this)
							.execute(new StringCallback() {
								@Override
								public void onSuccess(String response, Call call, Response response2) {

									JSONObject object = Utils.strToObject(response);
									if (object != null && object.optInt("ret") != 0){

										Intent intent = new Intent(activity, NotificationActivity.class);
										intent.putExtra("key_from", getClass().getSimpleName());
										intent.putExtra("key_data", object.toString());
										startActivity(intent);

										overridePendingTransition(R.anim.right_slide_none, R.anim.alpha_out);
									}
								}
							});
				}
			});

		}
	}

	private void initView() {

		activity = this;
		initBroadcast();

		homeBack = (AnimationDrawable) getResources().getDrawable(R.drawable.tab_back_top_266);
		mPushAgent = PushAgent.getInstance(activity);
		mPushAgent.onAppStart();
		// 设置推送展示的最大条数
		mPushAgent.setDisplayNotificationNumber(3);
		getAdvImgs();

		top = (LinearLayout) findViewById(R.id.top);
		openedTimes = SPUtils.getInt(activity,"app_opened_times",0);
		openedTimes2 = SPUtils.getInt(activity,"app_opened_times_v2",0);
		privacyPolicyOpenedTimes = SPUtils.getInt(activity,"key_privacy_policy_open_times",0);
		LogUtils.e("HomeActivityOpen","times: "+ openedTimes);
		LogUtils.e("HomeActivityOpen","times2: "+ openedTimes2);

		llHome1 = (LinearLayout) findViewById(R.id.ll_home1);
		llHome2 = (LinearLayout) findViewById(R.id.ll_home2);
		llHome3 = (LinearLayout) findViewById(R.id.ll_home3);
		llHome4 = (LinearLayout) findViewById(R.id.ll_home4);
		llHomeAdd = (LinearLayout) findViewById(R.id.ll_home_add);
		llHome5 = (LinearLayout) findViewById(R.id.ll_home5);
		llHome6 = (LinearLayout) findViewById(R.id.ll_home6);

		ivHome1 = (ImageView) findViewById(R.id.iv_home1);
		ivHome1C = (ImageView) findViewById(R.id.iv_home1_choose);
		ivHome2 = (ImageView) findViewById(R.id.iv_home2);
		ivHome3 = (ImageView) findViewById(R.id.iv_home3);
		ivHome4 = (ImageView) findViewById(R.id.iv_home4);
		ivHome5 = (ImageView) findViewById(R.id.iv_home5);
		ivHome6 = (ImageView) findViewById(R.id.iv_home6);

		tvHome1 = (TextView) findViewById(R.id.tv_home1);
		tvHome2 = (TextView) findViewById(R.id.tv_home2);
		tvHome3 = (TextView) findViewById(R.id.tv_home3);
		tvHome4 = (TextView) findViewById(R.id.tv_home4);
		tvHome5 = (TextView) findViewById(R.id.tv_home5);
		tvHome6 = (TextView) findViewById(R.id.tv_home6);
		viewPager = (NoScrollViewPager) findViewById(R.id.vp_viewpager);
		redDot2 = findViewById(R.id.red_dot2);
		redDot4 = (TextView) findViewById(R.id.red_dot4);
		redDot5 = (TextView) findViewById(R.id.red_dot5);
		redDot5.setVisibility(View.GONE);
		llLoadingLayout = findViewById(R.id.ll_loading_layout);
		loadingImg = findViewById(R.id.loading);
		Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);

		params = (RelativeLayout.LayoutParams) redDot4.getLayoutParams();
		params.width = params.height = DensityUtils.dp2px(activity, 9);

		paramsRedDot5 = (RelativeLayout.LayoutParams) redDot5.getLayoutParams();
		paramsRedDot5.width = paramsRedDot5.height = params.height;

		redDot4.setLayoutParams(params);
		redDot5.setLayoutParams(paramsRedDot5);

		home1Drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.tab_home1_290);
		home1Drawable.setOneShot(true);

		ivHome1.setVisibility(View.GONE);
		tvHome1.setVisibility(View.GONE);
		ivHome1C.setVisibility(View.VISIBLE);
		ivHome1.setImageDrawable(home1Drawable);
		ivHome1C.setImageDrawable(home1Drawable);
		home1Drawable.start();

		iconViews.add(ivHome1C);
		iconViews.add(ivHome2);
		iconViews.add(ivHome6);
		iconViews.add(ivHome5);
		iconViews.add(ivHome4);

		textViews.add(tvHome1);
		textViews.add(tvHome2);
		textViews.add(tvHome6);
		textViews.add(tvHome5);
		textViews.add(tvHome4);
		signReminderImg = findViewById(R.id.sign_reminder);
		signReminderImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llHome6.performClick();
			}
		});
		fanReminderImg = findViewById(R.id.fan_reminder);
		fanReminderImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llHome6.performClick();
			}
		});
		fanReminderPrice = findViewById(R.id.fan_reminder_price);
		fanReminderTip = findViewById(R.id.fan_reminder_tip);
		// 1.5倍线
		float dp = (MyUtils.getWidth(activity) / 5) * 1.5f;
		float dp100 = DensityUtils.dp2px(activity, 100f);
		FrameLayout.LayoutParams parames = (FrameLayout.LayoutParams) signReminderImg.getLayoutParams();
		parames.setMargins((int) (dp - (dp100/2)), 0, 0, 0);
		FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) fanReminderImg.getLayoutParams();
		pp.setMargins((int) (dp - (dp100/2)), 0, 0, 0);

		tvHome6.setText("领红包");
		ivHome6.setImageDrawable(getResources().getDrawable(R.drawable.gift1_s_00000));

		viewPager.setOffscreenPageLimit(4);
		viewPager.setNoScroll(true);// 配置禁止滑动的ViewPager
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				LogUtils.d(TAG, "postion =" + position);
				page = position;

				sendMessBroadcast();

				for (int i = 0; i < 5; i++) {
					if (i == position) {

						if (position == 0) {
							ivHome1.setVisibility(View.GONE);
							tvHome1.setVisibility(View.GONE);
							ivHome1C.setVisibility(View.VISIBLE);
						} else {
							ivHome1.setVisibility(View.VISIBLE);
							ivHome1.setImageResource(normalIcon[0]);
							tvHome1.setVisibility(View.VISIBLE);
							tvHome1.setText(HOME_PAGE);
							ivHome1C.setVisibility(View.GONE);
						}

						AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(selectIcon[i]);
						iconViews.get(i).setImageDrawable(drawable);
						drawable.setOneShot(true);
						drawable.start();

						TextView textView = textViews.get(i);
						if (textView.getText().toString().equals("活动")) {
							textView.setTextColor(Color.parseColor("#ffaf23"));
						} else {
							textView.setTextColor(Color.parseColor("#FD7505"));
						}

						if (i == 2) {
							LogUtils.d("HomeActivity", "" + textViews.get(i).getText().toString());
							textViews.get(i).setTextColor(Color.parseColor("#FD7505"));
						}

					} else {
						iconViews.get(i).setImageResource(normalIcon[i]);
						textViews.get(i).setTextColor(Color.parseColor("#242424"));
					}
				}

				if (page != 0) {
					newHomeFragment.setBannerLoop(false);
				} else {
					newHomeFragment.setBannerLoop(true);
				}

				if (page == 0 || page == 4 || page == 2|| page == 1) {
					communityFloatingTop = communityFragment.getFloatingTop();
					welfareFloatingTop = welfareFragment.getFloatingTop();
					myFragmentFloatingTop = myFragment.getFloatingTop();

					FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) communityFloatingTop.getLayoutParams();
					FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) welfareFloatingTop.getLayoutParams();
					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) myFragmentFloatingTop.getLayoutParams();

					ImmersiveHelper.optimize(activity, hasNotch, new OnNotchCallBack() {
						@Override
						public void onNotchReady(NotchProperty property) {
							if (property.isNotchEnable()){
								LogUtils.d("adam_home","aa");
								if (page == 0){
									offset = property.getNotchHeight()+20;
									topOutBox = newHomeFragment.getTopOutBox();
									topBox = newHomeFragment.getTopBox();
									topBox2 = newHomeFragment.getTopBox2();
									topBoxParams = (FrameLayout.LayoutParams) topBox.getLayoutParams();
									topBox2Params = (FrameLayout.LayoutParams) topBox2.getLayoutParams();
									topOutParams = (LinearLayout.LayoutParams) topOutBox.getLayoutParams();
									offset = property.getNotchHeight() + 20;
									topOutParams.height = _44dp + offset;
									topOutBox.setLayoutParams(topOutParams);
									topBox.setPadding(0, offset, 0, 0);
									topBox2.setPadding(0, offset, 0, 0);
									topBox.setLayoutParams(topBoxParams);
									topBox2.setLayoutParams(topBox2Params);

								}else if (page == 2){
									params3.height = offset + _44dp;
									TextView view = welfareFloatingTop.findViewById(R.id.text_title_float);
									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});
									welfareFloatingTop.setPadding(0,offset,0,0);
								}else if (page == 1){
                                    params1.height = offset + _44dp;

									TextView view = communityFloatingTop.findViewById(R.id.text_title_float);
									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});



									communityFloatingTop.setPadding(0,offset,0,0);
                                }else if (page ==4){
									params4.height = offset + _44dp;
									TextView view = myFragmentFloatingTop.findViewById(R.id.text_title_float);

									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});
									myFragmentFloatingTop.setPadding(0,offset,0,0);

								}

							}
						}
					},true, new OnOptimizeCallback() {
						@Override
						public void onOptimized(int statusBarHeight, boolean isBeingNotch, int navBarHeight) {
							LogUtils.d("adam_home","bb");
							if(!hasNotch){
								if (page == 0){
									LogUtils.d("首页的导航栏高度",DensityUtils.px2dp(activity,statusBarHeight) +"-->" + DensityUtils.px2dp(activity,20));
									offset = statusBarHeight + 20;
									topOutParams.height = _44dp + offset;
									topOutBoxHeight = topOutParams.height;
									topOutBox.setLayoutParams(topOutParams);
									topBox.setPadding(0, offset, 0, 0);
									topBox2.setPadding(0, offset, 0, 0);
									topBox.setLayoutParams(topBoxParams);
									topBox2.setLayoutParams(topBox2Params);
								}else if (page == 1){
									offset = StatusBarHelper.getStatusBarHeight(activity);
									params1.height = offset + _44dp;
									TextView view = communityFloatingTop.findViewById(R.id.text_title_float);

									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});

									communityFloatingTop.setPadding(0,offset,0,0);
								}else if (page == 2){
									offset = StatusBarHelper.getStatusBarHeight(activity);
									params3.height = offset + _44dp;
									TextView view = welfareFloatingTop.findViewById(R.id.text_title_float);

									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});

									welfareFloatingTop.setPadding(0,offset,0,0);
								}else if (page == 4){
									offset = StatusBarHelper.getStatusBarHeight(activity);
									params4.height = offset + _44dp;
									TextView view = myFragmentFloatingTop.findViewById(R.id.text_title_float);

									view.post(() -> {
										int measuredHeight = view.getHeight();
										RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
										params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
										params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params3.topMargin = (_44dp - measuredHeight) / 2;
										view.setLayoutParams(params3);
									});

									myFragmentFloatingTop.setPadding(0,offset,0,0);
								}
							}
							if (page == 0){
								if (newHomeFragment.isToggle()){
									StatusBarHelper.toggleStatusBarTextColor(activity,true);
									StatusBarHelper.toggleStatusBarTextColorForMIUI(activity,true);
									newHomeFragment.setToggle(false);
								}else {
									StatusBarHelper.toggleStatusBarTextColor(activity,true);
									StatusBarHelper.toggleStatusBarTextColorForMIUI(activity,true);
								}

							}

						}
					});

				}else {
					communityTop = communityFragment.getTop();
					messageTop = messageFragment.getTop();
					welfareTop = welfareFragment.getTop();

					LinearLayout.LayoutParams communityParams= (LinearLayout.LayoutParams) communityTop.getLayoutParams();
					LinearLayout.LayoutParams messageParams= (LinearLayout.LayoutParams) messageTop.getLayoutParams();
					LinearLayout.LayoutParams welfareParams= (LinearLayout.LayoutParams) welfareTop.getLayoutParams();

					ImmersiveHelper.optimize(activity, hasNotch, new OnNotchCallBack() {
						@Override
						public void onNotchReady(NotchProperty property) {
							if (property.isNotchEnable()){
								int topMargin = property.getNotchHeight() + 20;
								if (page == 1){
									communityTop.setLayoutParams(communityParams);
								}else if (page == 3){
									messageParams.topMargin = topMargin;
									messageTop.setLayoutParams(messageParams);
								}else {
									welfareParams.topMargin = topMargin;
									welfareTop.setLayoutParams(welfareParams);
								}
							}
						}
					},true, new OnOptimizeCallback() {
						@Override
						public void onOptimized(int statusBarHeight, boolean isBeingNotch, int navBarHeight) {
							if (!hasNotch){
								if (page == 1){
									communityParams.topMargin = statusBarHeight;
									communityTop.setLayoutParams(communityParams);
								}else if (page == 3){
									messageParams.topMargin = offset;
									messageTop.setLayoutParams(messageParams);
								}else {
									welfareParams.topMargin = offset;
									welfareTop.setLayoutParams(welfareParams);
								}
							}
						}
					});


				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_home1:
						clickSoundEffect(0);
						viewPager.setCurrentItem(0, false);
						LogUtils.d("onClick", "" + tempTop);
						if (tempTop >= 0) {
							NewHomeFragmentV2.top = 10;
						} else {
							NewHomeFragmentV2.top = tempTop;
						}
						if (needGetBack) {
							newHomeFragment.scrollToTop();
							NewHomeFragmentV2.top = 10;
						}
						break;
					case R.id.ll_home2:// 社区
						MobclickAgent.onEvent(activity, "community", "1");
						clickSoundEffect(1);
						qqid = SPUtils.getString(activity, "user_id", "");
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							intent.putExtra("third_show", 1);
							LogUtils.d("ll_home2", "11");
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

						} else {
							LogUtils.d("ll_home2", "22");
							tvHome2.setText("VIP会员");
							dismissDot(2);
							viewPager.setCurrentItem(1, false);
							if(!communityFragment.isTop()){
								TBSWebView webView = communityFragment.getWebView();
								if(webView !=null )
								webView.scrollTo(0,0);
							}
						}
						break;
					case R.id.ll_home3:
						clickSoundEffect(3);
						qqid = SPUtils.getString(activity, "user_id", "");
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							intent.putExtra("third_show", 1);
							LogUtils.d("这是我走的通道", "22");
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							viewPager.setCurrentItem(2, false);

						}
						break;
					case R.id.ll_home_add:
						clickSoundEffect(2);

						qqid = SPUtils.getString(activity, "user_id", "");

						// 添加帖子
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							LogUtils.d("这是我走的通道", "44");
							intent.putExtra("third_show", 1);
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							// 允许添加帖子
							Intent intent2 = new Intent(activity, EditPostV2.class);
							intent2.putExtra("from", activity.getClass().getSimpleName());

							intent2.putExtra("comment_type",4);//这是发布发布跳转过来的
							startActivityForResult(intent2, 3);
							overridePendingTransition(R.anim.bottom_in, R.anim.translate_none);
						}
						break;
					case R.id.ll_home4:
						myFragment.personalCenter();
						clickSoundEffect(4);
						qqid = SPUtils.getString(activity, "user_id", "");
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							intent.putExtra("third_show", 1);
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							viewPager.setCurrentItem(4, false);
						}
						break;
					case R.id.ll_home5:
						clickSoundEffect(4);
						qqid = SPUtils.getString(activity, "user_id", "");
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							intent.putExtra("third_show", 1);
							LogUtils.d("这是我走的通道", "55");
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							viewPager.setCurrentItem(3, false);
							XListView xListView = messageFragment.getXListView();
							if (xListView != null) {
								xListView.setSelection(0);
							}
						}
						break;
					case R.id.ll_home6://福利tab
						qqid = SPUtils.getString(activity, "user_id", "");
						if (TextUtils.isEmpty(qqid) || "0".equals(qqid)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("need_phone", 0);
							LogUtils.d("这是我走的通道", "66");
							intent.putExtra("third_show", 1);
							startActivityForResult(intent, 1001);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						} else {
							signReminderImg.setVisibility(View.GONE);
							fanReminderImg.setVisibility(View.GONE);
							viewPager.setCurrentItem(2,false);
							tvHome6.setTextColor(Color.parseColor("#FD7505"));
							WelfareFragment.homeClick = true;
							welfareFragment.refreshSign();
						}
						break;
					default:
						break;
				}
			}
		};
		llHome1.setOnClickListener(clickListener);
		llHome2.setOnClickListener(clickListener);
		llHome3.setOnClickListener(clickListener);
		//个人
		llHome4.setOnClickListener(clickListener);
		llHomeAdd.setOnClickListener(clickListener);
		llHome5.setOnClickListener(clickListener);
		//福利tab
		llHome6.setOnClickListener(clickListener);

		fList.add(NewHomeFragmentV2.getInstance(this));
		fList.add(CommunityFragment.newInstance());
		fList.add(WelfareFragment.newInstance());
		fList.add(MessageFragment.newInstance());
		fList.add(MyFragment.getInstance(this));
		LogUtils.d("fList", "size-->" + fList.size());
		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fList, null);
		viewPager.setAdapter(adapter);

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof NewHomeFragmentV2) {
					newHomeFragment = (NewHomeFragmentV2) fragment;
				} else if (fragment instanceof CommunityFragment) {
					communityFragment = (CommunityFragment) fragment;
				} else if (fragment instanceof WelfareFragment) {
					welfareFragment = (WelfareFragment) fragment;
				} else if (fragment instanceof MessageFragment) {
					messageFragment = (MessageFragment) fragment;
				} else if (fragment instanceof MyFragment) {
					myFragment = (MyFragment) fragment;
				}
			}
		} else {
			newHomeFragment = (NewHomeFragmentV2) fList.get(0);
			communityFragment = (CommunityFragment) fList.get(1);
			welfareFragment = (WelfareFragment) fList.get(2);
			messageFragment = (MessageFragment) fList.get(3);
			myFragment = (MyFragment) fList.get(4);
		}
		if (newHomeFragment == null) {
			newHomeFragment = (NewHomeFragmentV2) fList.get(0);
		}
		if (communityFragment == null) {
			communityFragment = (CommunityFragment) fList.get(1);
		}
		if (welfareFragment == null) {
			welfareFragment = (WelfareFragment) fList.get(2);
		}
		if (messageFragment == null) {
			messageFragment = (MessageFragment) fList.get(3);
		}
		if (myFragment == null) {
			myFragment = (MyFragment) fList.get(4);
		}
		newHomeFragment.setOnRefreshedListener(new NewHomeFragmentV2.OnRefreshedListener() {
			@Override
			public void onRefreshed() {
				if(openedTimes==0){
					openedTimes++;
					SPUtils.putInt(activity,"app_opened_times", openedTimes);
				}
				if(openedTimes2 ==0 ){
					openedTimes2++;
					SPUtils.putInt(activity,"app_opened_times_v2", openedTimes);
				}

			}

		});

		newHomeFragment.setHomePageOnScrollListener(new HomePageOnScrollListener() {
			@Override
			public void onScroll(int top) {
				if (page == 0) {
					tempTop = NewHomeFragmentV2.top;
					if (NewHomeFragmentV2.top <= 0) {
						// 播放动画
						homeBack.setOneShot(true);
						ivHome1.setVisibility(View.VISIBLE);
						tvHome1.setVisibility(View.VISIBLE);
						ivHome1C.setVisibility(View.GONE);
						ivHome1.setImageDrawable(homeBack);
						homeBack.start();
						if (((String) tvHome1.getText()).equals(HOME_PAGE)) {
							tvHome1.setText(GO_TO_TOP);
						}
					} else {
						if (!((String) tvHome1.getText()).equals(HOME_PAGE)) {
							tvHome1.setText(HOME_PAGE);
							ivHome1.setVisibility(View.GONE);
							tvHome1.setVisibility(View.GONE);
							ivHome1C.setVisibility(View.VISIBLE);
							ivHome1C.setImageDrawable(home1Drawable);
							home1Drawable.start();
						}
					}
					needGetBack = true;
				} else {
					needGetBack = false;
					ivHome1.setImageResource(normalIcon[0]);
				}
			}
		});

		processJump();
		if (!SPUtils.getBoolean(activity, "notifications_is_change",false)){
			SPUtils.putBoolean(activity, "notifications_on_and_off",true);
		}
		if (SPUtils.getBoolean(activity, "notifications_on_and_off",false)){
			PushAgent.getInstance(this).onAppStart();
			PushAgent.getInstance(this).enable(new IUmengCallback() {
				@Override
				public void onSuccess() {
					LogUtils.d("HomeActivity_Notification","成功开启通知");
				}

				@Override
				public void onFailure(String s, String s1) {

				}
			});
		}else {
			PushAgent.getInstance(this).disable(new IUmengCallback() {
				@Override
				public void onSuccess() {
					LogUtils.d("HomeActivity_Notification","成功关闭通知");
				}

				@Override
				public void onFailure(String s, String s1) {
					LogUtils.e("HomeActivity_Notification","关闭通知失败" + " s:" + s +",s1:" + s1);
				}
			});
		}
	}


	public void goToTop(final boolean go) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("goToTop", go + "");
				if (go) {
					homeBack.setOneShot(true);
					ivHome1.setImageDrawable(homeBack);
					homeBack.start();
					LogUtils.d("goToTop", "text" + (String) tvHome1.getText());
					tvHome1.setText(GO_TO_TOP);
					LogUtils.d("goToTop", "tvHome1" + tvHome1.getText().toString());
				} else {
					if (!((String) tvHome1.getText()).equals(HOME_PAGE)) {
						tvHome1.setText(HOME_PAGE);
						ivHome1.setImageDrawable(home1Drawable);
						home1Drawable.start();
					}
				}
			}
		});
	}


	/**
	 * 处理内链跳转
	 */
	private void processJump() {
		Uri uri = getIntent().getData();
		if (uri != null) {
			String pushType = uri.getQueryParameter("push_type");//1-系统消息 3-内链 4-跳转到帖子详情,5-跳转到活动 6-跳转到待出行 11-跳转到商家店铺详情 12-跳转到本地生活详情
			String pushId = uri.getQueryParameter("push_id");//4-帖子ID,5-活动ID;11-商家ID;12-本地生活ID
			String pushUrl = uri.getQueryParameter("push_url");//跳转的h5地址
			LogUtils.d("processJump","pushType-->" + pushType);
			LogUtils.d("processJump","pushId-->" + pushId);
			LogUtils.d("processJump","pushUrl-->" + pushUrl);
			dealWithJump(pushType,pushId,pushUrl);
		}
	}


	private void dealWithJump(String pushType,String pushId,String pushUrl){
		//添加是否在线
		if (Build.VERSION.SDK_INT >= 29)  {
			//在线
			if (isAppStart(activity)) {
				SPUtils.putInt(activity,"app_start",1);
			}
			//离线
			else {
				SPUtils.putInt(activity,"app_start",0);
			}
		}
		SPUtils.putInt(activity, "from_push", 1);


		Uri data = getIntent().getData();
		if (!TextUtils.isEmpty(pushType) && (!TextUtils.isEmpty(pushId) || !TextUtils.isEmpty(pushUrl))){

			if ("4".equals(pushType)) {
				Intent intent = new Intent(activity, PostDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("post_id", pushId);
				activity.startActivity(intent);
			} else if ("1".equals(pushType)) {
				Intent intent = new Intent(activity, MessageCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("open_type", 1);
				activity.startActivity(intent);
			} else if ("3".equals(pushType) && !TextUtils.isEmpty(pushUrl)) {
				String url = pushUrl;
				String cityCode = SPUtils.getString(this, "home_city_code", "0");
				String userId = SPUtils.getString(this, "user_id", "0");
				String qqId = SPUtils.getString(this, "qq_id", "0");

				String clientVersion = AppUtils.getIntVersionName(this);// 客户端版本号
				// 是否有带参数
				boolean hasPara = url.contains("?");

				String urlEnd = hasPara ?
						String.format("&mobile=%s&city_id=%s&user_id=%s&qq_id=%s&version=%s", "105", cityCode, userId, qqId, clientVersion) :
						String.format("?mobile=%s&city_id=%s&user_id=%s&qq_id=%s&version=%s", "105", cityCode, userId, qqId, clientVersion);
				if (isAppHost(url)) {
					url += urlEnd;
				}
				Intent intent = new Intent(activity, MyBoxActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			} else if ("5".equals(pushType)) {
				Intent intent = new Intent(activity, DetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("act_type", "3");
				intent.putExtra("act_id", pushId);
				intent.putExtra("origin", 3);
				activity.startActivity(intent);
			} else if ("6".equals(pushType)) {
				Intent intent = new Intent(activity,OrderListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", 2);
				intent.putExtra("title", "待出行");
				activity.startActivity(intent);
			} else if ("11".equals(pushType)) {
				try {
					Intent intent = new Intent(activity, StoreDetailActivity.class);
					intent.putExtra("store_id", Integer.parseInt(pushId));
					intent.putExtra("origin", 3);
					MobclickAgent.onEvent(activity, "storeMark", "1");
					activity.startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if("12".equals(pushType)) {
				Intent intent = new Intent(activity, TenantDetailActivity.class);
				LogUtils.d("wherewhere","HomeActivity");
				intent.putExtra("store_id", pushId);
				intent.putExtra("origin", 3);
				intent.putExtra("appointment_source", "DeepLink");
				MobclickAgent.onEvent(activity, "storeMark", "2");
				activity.startActivity(intent);
			}else if("100".equals(pushType)){
				MobclickAgent.onEvent(activity,"homeTheme","2");
				String userId = SPUtils.getString(activity, "user_id", "");
				String url = "http://www.family-outings.example/weekend/view/theme/theme.php?mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + userId + "&theme_id=" + pushId;
				Intent intent1 = new Intent(activity, MyBoxActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("url",url);
				activity.startActivity(intent1);
			}else if ("101".equals(pushType)){
				MobclickAgent.onEvent(activity,"userCakeBook","3");
				String userId = SPUtils.getString(activity, "user_id", "");
				String url = "http://www.family-outings.example/weekend/view/theme/cake.php?user_id=" +userId + "&version=" +
						AppUtils.getIntVersionName(activity) + "&mobile=105&city_id=" + SPUtils.getString(activity, "home_city_code", "40000");
				Intent intent = new Intent(activity, MyBoxActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url",url);
				activity.startActivity(intent);
			}else if ("102".equals(pushType)){
				Intent intent = new Intent(activity,CouponActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else if(data != null) {
				AppActionHelper.globalProcess(this,data.toString());
			}
			activity.finish();
		}else if (data != null) {
			AppActionHelper.globalProcess(this,data.toString());
			activity.finish();
		}
	}



	public static boolean isAppHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.ROOT);
		host = host.toLowerCase(Locale.ROOT);
		return ("http".equals(scheme) || "https".equals(scheme))
				&& ("family-outings.example".equals(host) || host.endsWith(".family-outings.example"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processJump();
	}

	/**
	 * APP是否处在前台唤醒状态
	 */
	@RequiresApi(api = Build.VERSION_CODES.Q)
	private boolean isAppStart(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
				ComponentName topActivity = runningTaskInfo.topActivity;
				ComponentName baseActivity = runningTaskInfo.baseActivity;
				if (topActivity != null && baseActivity != null){
					if ((topActivity.getPackageName().equals("com.ci123.babyweekend")) || (baseActivity.getPackageName().equals("com.ci123.babyweekend"))){
						return true;
					}
				}
			}
		return false;
	}



	@Override
	public void cityChanged() {
		myFragment.refresh();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == 1) { // 登录成功
			newHomeFragment.onActivityResult(requestCode, resultCode, data);
			LogUtils.d(TAG, "requestCode-->" + requestCode + "resultCode-->" + resultCode + "data-->" + data);
			MyFragment.shouldreload = true;// 登录成功
		} else if (requestCode == 1 && resultCode == 10) {
			viewPager.setCurrentItem(0, false);
		}
		else if (requestCode == 5) {
			if (resultCode == 2) {
				viewPager.setCurrentItem(1, false);
				goToTab3InOrderActivity();
			}
		} else if (requestCode == 3 && resultCode == 1) {// 发帖结束后跳转到bbs分区
			viewPager.setCurrentItem(1, false);
			// 调用刷新
			communityFragment.updateList();
			startActivity(new Intent(activity,PostFinishShare.class));
			overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
		} else if (resultCode == 983041) {
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("key_page", 3);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}else if (requestCode == 803 && resultCode == 803){
			llHome6.performClick();
		}

		if (data!=null && data.getBooleanExtra(ConstantsUtils.KEY_NEED_REFRESH_WELFARE_FRAGMENT,false)){
			welfareFragment.refresh();
		}
	}


	@Override
	public void onBackPressed() {
		HomeFragmentMgr fragment = (HomeFragmentMgr) fList.get(page);
		fragment.goBack();
	}

	void normalOnBackPressed(){
		if (goBack == 0) {
			Toast.makeText(activity, "再按一次退出亲子周末", Toast.LENGTH_SHORT).show();
			goBack++;
			MainHandlerGlobal.retrieve().postDelayed(() -> {
				goBack = 0;
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onDestroy() {
		SPUtils.putBoolean(activity, "user_logined", false);
		if (messReceiver != null) {
			activity.unregisterReceiver(messReceiver);
		}
		helper.release();
		// 解注册
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		if (newHomeFragment != null) {
			newHomeFragment.setBannerLoop(true);
		}

		checkPopupNum++;
		if (checkPopupNum == 1) { // 只在第一次进入时检查弹框
			checkType = 1;
			checkPopup();
		}

		if ( checkMessNum == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendMessBroadcast();
				}
			}, 1000);
		} else {
			sendMessBroadcast();
		}

		checkMessNum++;

		if (ConstantsUtils.FROM_LOCAL_SIGN_PUSH == 17) {
			//本地推送成功后
			goToTab3InOrderActivity();
		}

		//评论成功跳转到界面(未登录)
		if (ConstantsUtils.GO_TO_COMMENT_FROM_WEB){
			goToTab3InOrderActivity();
		}

		if (ConstantsUtils.HAS_LOGGED_OUT){
			viewPager.setCurrentItem(0,false);
			ConstantsUtils.HAS_LOGGED_OUT = false;
		}
		super.onResume();
	}


	private void sendMessBroadcast() {
		LogUtils.e("cwt2", "发送广播2");
		String urlMess = "http://www.family-outings.example/ios/weekend/message_num_v41.php?" + AppUtils.getCommonParams(this);
		LogUtils.e("cwt", "mess=" + urlMess);


		OkGo.<String>get(urlMess).tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String response, Call call, Response response2) {
						JSONObject jsonObject = Utils.strToObject(response);
						if (jsonObject != null && (jsonObject.optInt("ret") == 1)) {
							Intent intent = new Intent("com.ci123.babyweekend.intent.mess");
							intent.putExtra("total_num", jsonObject.optInt("total"));
							intent.putExtra("message_num", jsonObject.optInt("message_num"));
							intent.putExtra("letter_count", jsonObject.optInt("letter_count"));
							intent.putExtra("content", jsonObject.optString("content"));
							intent.putExtra("service_count", jsonObject.optInt("service_count"));
							intent.putExtra("sns_count", jsonObject.optInt("sns_count"));
							intent.putExtra("is_sign", jsonObject.optInt("is_sign"));
							sendBroadcast(intent);
							LogUtils.d("sendMessBroadcast", response);
							LogUtils.d("sendMessBroadcast", "isFirstShow" + isFirstShow);
							LogUtils.d("sendMessBroadcast", "actDialog" + actDialog);

							try {
								JSONObject jsonObject1 = jsonObject.getJSONObject("sign_remind");
								if (jsonObject1.optInt("is_remind") == 1 && isFirstShow && actDialog) {
									Intent intent1 = new Intent(activity, SignInReminderActivity.class);
									signinDialog = false;
									intent1.putExtra("content", jsonObject1.optString("content"));
									startActivityForResult(intent1, 803);
									isFirstShow = false;
								}
								// 返现提示
								JSONObject moneyReturn = jsonObject.getJSONObject("money_return");
								if (moneyReturn.optInt("is_show") == 1 && isFrirst) {
									fanReminderImg.setVisibility(View.VISIBLE);
									fanReminderPrice.setText(moneyReturn.optString("money"));
									fanReminderTip.setText(moneyReturn.optString("tip"));
									isFrirst = false;
								}
								// 签到提示
								if (jsonObject.optInt("is_sign") == 0 && isFrirst) {
									signReminderImg.setVisibility(View.VISIBLE);
									isFrirst = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	public void setLoadGif(boolean show){
		if(show){
			llLoadingLayout.setVisibility(View.VISIBLE);
		}else {
			llLoadingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (newHomeFragment != null) {
			newHomeFragment.setBannerLoop(false);
		}
		MobclickAgent.onPause(this);
		canCouponPopup = true;

	}

	private void checkPopup() {
		LogUtils.e(CHECK_POPUP_TAG, "checkPopup");
		String clip = AppUtils.getClipboard(HomeActivity.this.activity);
		if (checkType == 2) return;
		LogUtils.e("cwt", "clipboard==" + clip);
		String url = "http://www.family-outings.example/ios/weekend/act_share_v39.php?type=" + checkType + "&" +
				AppUtils.getCommonParams(HomeActivity.this.activity);
		LogUtils.i("cwt", "活动弹窗url:" + url);
		HttpUtils.getInstance(HomeActivity.this.activity).doAsyncGet(url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				checkVersion();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("adamcwt", "response=" + response);
				LogUtils.d("顺序", "actDialog1");

				if (response != null && response.optInt("ret") == 1) {

					actDialog = false;

					int showSign = response.optInt("show_sign");
					lastPopupTime = SPUtils.getLong(activity,"key_last_popup_time",0L);
					if((System.currentTimeMillis() - lastPopupTime) >= (3 * 24 * 60 * 60 * 1000)) {
						canPopup = true;

						if(showSign == 1 && page == 0 && ConstantsUtils.IS_TOP_BOX_SHOW){
							SPUtils.putLong(activity,"key_last_popup_time",System.currentTimeMillis());
						}
					} else {
						// 不能推送
						canPopup = false;
					}
					JSONObject obj = response.optJSONObject("data");
					JSONObject couponObj = response.optJSONObject("coupon");
					if(obj != null){
						int type = obj.optInt("type");
						int picType = obj.optInt("pic_type");
						String imgWidth = obj.optString("width");
						String imgHeight = obj.optString("height");
						boolean repeated = false;
						if(type == 1){
							String temp = SPUtils.getString(activity, "home_recommend_toast_act_id", "");
							String[] tempList = temp.split(",");
							int length = tempList.length;
							String id = obj.optString("act_id");
							for(String s : tempList){
								if (s.equals(id)){
									repeated = true;
								}
							}
							StringBuilder build = new StringBuilder();
							for(int i = 0;i < length;i++){
								if (!TextUtils.isEmpty(tempList[i])) {
									build.append(tempList[i]);
									build.append(",");
								}
							}
							LogUtils.i("xys", "已显示的活动id:" + build.append(id));
							if (!repeated) {
								SPUtils.putString(activity, "home_recommend_toast_act_id", build.toString());
							}
						}
						if (!repeated) {
							showRecommendAct(obj,picType,imgWidth,imgHeight);
						}
						if(type == 2){
							AppUtils.setClipboard(activity,"");
						}
					} else if(couponObj != null){
						if(!canCouponPopup){
							return;
						} else {
							canCouponPopup = false;
						}
					}

					JSONObject couponExpandobj = response.optJSONObject("coupon_expand");//首页券包弹框
					if (couponExpandobj!=null&&!couponExpandobj.toString().equals("{}")){
						LogUtils.d("couponExpandobj","couponExpandobj-->"+ couponExpandobj);
						Intent intent = new Intent(HomeActivity.this.activity, ExpansionActivity.class);
						intent.putExtra("expandData",couponExpandobj.toString());
						HomeActivity.this.startActivity(intent);
						HomeActivity.this.overridePendingTransition(R.anim.right_slide_none, R.anim.alpha_out);
					}

				} else {
					actDialog = true;
				}

				checkVersion();
			}
		});
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCheckPopup(ActShareEvent event) {
		LogUtils.e(CHECK_POPUP_TAG, event.toString());
	}


	private void checkVersion() {
		LogUtils.i("cwt",  "url=" + "http://www.family-outings.example/ios/weekend/current_version.php?mobile=105");
			if(MyApplication.checkVersionLock){
				return;
			}
			OkGo.<String>get("http://www.family-outings.example/ios/weekend/current_version.php?mobile=105").execute(new StringCallback() {
				@Override
				public void onSuccess(String response, Call call, Response response2) {
					CheckVersionRunnable runnable = new CheckVersionRunnable(activity, Utils.strToObject(response));
					MainHandlerGlobal.retrieve().post(runnable);
				}
			});
	}


	@Override
	public void dismissDot(int tabIndex) {

	}

	@Override
	public void showDot(int tabIndex, int msgNumber) {

	}

	private void showRecommendAct(JSONObject data, int picType, String imgWidth, String imgHeight){
		fastBox = (FrameLayout) findViewById(R.id.fast_box);
		LinearLayout layout = (LinearLayout) findViewById(R.id.fast_img_new);
		final ImageView close = (ImageView) findViewById(R.id.fast_close_new);// 关闭按钮
		final ImageView image = (ImageView) findViewById(R.id.fast_image_new_i);
		close.setOnClickListener(v -> {
			fastBox.setVisibility(View.GONE);
		});

		LogUtils.d("showRecommendAct", "data" + data);
		LogUtils.d("showRecommendAct", "picType" + picType);

		if (picType == 1) {
			ll_pic_type_0.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			image.setAdjustViewBounds(true);
			String pic = data.optString("pic");
			LogUtils.d("图片地址", "" + pic);
			if (TextUtils.isEmpty(pic)) {
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
				if (!TextUtils.isEmpty(imgWidth) && !TextUtils.isEmpty(imgHeight)) {
					int imgWidthPx = Integer.parseInt(data.optString("width"));
					int imgHeightPx = Integer.parseInt(data.optString("height"));
					if (imgWidthPx == 0 || imgHeightPx == 0) {
						params.width = LinearLayout.LayoutParams.MATCH_PARENT;
						params.height = DensityUtils.dp2px(activity, 143);
					} else {
						params.width = imgWidthPx;
						params.height = imgHeightPx;
					}
				}
				ImageInjector.with((MyApplication.context))
						.tag("picType = 1 -> 首页actShare")
						.load(pic)
						.into(image);
			}
			int actId = data.optInt("act_id");
			String url = data.optString("url");
			image.setOnClickListener(v -> {
				statisticalClick(data);
				LogUtils.d("statisticalClick1");
				if (actId > 0){
					CommonUtils.actShareStatistics(String.valueOf(actId));
					Intent intent1 = new Intent(activity, DetailActivity.class);
					intent1.putExtra("act_id", "" + actId);
					intent1.putExtra("origin", 36);
					intent1.putExtra("order_from",HOME_RECOMMEND_ACT);
					startActivity(intent1);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}else if (url.length() > 0) {
					String urlFull = url.contains("?") ? url + "&" + AppUtils.getCommonParams(activity)
							: url + "?" + AppUtils.getCommonParams(activity);

					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", urlFull);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
				fastBox.setVisibility(View.GONE);
			});
			fastBox.setVisibility(View.VISIBLE);

		} else if (picType == 0){
			ll_pic_type_0.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);

			if (data.optString("store_nm") != null && !data.optString("store_nm").equals("")) {
				pop_store_name.setText(data.optString("store_nm"));
			} else {
				pop_store_name.setVisibility(View.GONE);
				pop_store_icon.setVisibility(View.GONE);
			}

			if (data.optString("juli") != null && !data.optString("juli").equals("")) {
				pop_dis.setText(data.optString("juli"));
			} else {
				pop_dis.setVisibility(View.GONE);
			}
			if (!MyUtils.isDestroy(activity)) {
				Glide.with(activity)
						.load(data.optString("pic"))
						.apply(new RequestOptions()
								.placeholder(R.drawable.head_default))
						.into(pop_act_img);
			}
			pop_title.setText(data.optString("title"));
			String priceStr;
			if (data.optString("price").indexOf("￥") != -1) {
				priceStr = data.optString("price").substring(1, data.optString("price").length());
			} else {
				priceStr = data.optString("price");
			}

			if (!priceStr.equals("0") && !priceStr.equals("免费")) {
				pop_label.setVisibility(View.VISIBLE);
				pop_price.setText(priceStr);
			} else {
				pop_label.setVisibility(View.GONE);
				pop_price.setText("免费");
			}

			if (data.optString("vip_price").equals("")) {
				pop_coupon.setVisibility(View.GONE);
			} else {
				pop_coupon.setText(data.optString("vip_price"));
			}

			if (data.optString("vip_price").equals("") && data.optString("org_price") != null) {
				pop_old_price.setText(data.optString("org_price"));
				pop_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				pop_old_price.setVisibility(View.GONE);
			}

			pop_sold.setText(data.optString("use_num"));
			pop_btn.setText(data.optString("button_name"));

			int actId = data.optInt("act_id");
			String url = data.optString("url");
			pop_btn.setOnClickListener(v -> {
				statisticalClick(data);
				LogUtils.d("statisticalClick2");
				if (actId > 0) {
					CommonUtils.actShareStatistics(String.valueOf(actId));
					Intent intent1 = new Intent(activity, DetailActivity.class);
					intent1.putExtra("act_id", "" + actId);
					intent1.putExtra("origin", 36);
					intent1.putExtra("order_from",HOME_RECOMMEND_ACT);
					startActivity(intent1);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				} else if (url.length() > 0) {
					String urlFull = url.contains("?") ? url + "&" + AppUtils.getCommonParams(activity)
							: url + "?" + AppUtils.getCommonParams(activity);
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", urlFull);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
				fastBox.setVisibility(View.GONE);
			});
			imgCloseType0.setOnClickListener(v -> {
				fastBox.setVisibility(View.GONE);
			});

			fastBox.setVisibility(View.VISIBLE);
		}
	}


	// 从jsonObject中找到对应的数据传到服务器
    public void statisticalClick(JSONObject data) {
		String userId = SPUtils.getString(activity, "user_id", "0");
		String city_id = SPUtils.getString(activity, "home_city_code","");

		LogUtils.d("statisticalClick","data-->" + data);

		String origin = data.optString("origin");
		String originID = data.optString("origin_id");
		String des = data.optString("des");
		String destinationID = data.optString("des_id");

		Map<String,String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("city_id", city_id);
		params.put("mobile", "105");
		params.put("origin", origin);
		params.put("origin_id", originID);
		params.put("des", des);
		params.put("des_id", destinationID);
		params.put("click", "1");

		String statisticalClickUrl = "https://www.family-outings.example/weekend/cashier/stat_point.php";

		LogUtils.d("statisticalClick","statisticalClickUrl-->" + statisticalClickUrl);

		HttpUtils.getInstance(activity).doAsyncPost(statisticalClickUrl, params, new ArrayList<>(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.d("statisticalClick","response-->" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}


	private static class CheckVersionRunnable implements Runnable {
		private WeakReference<Activity> activityWeakReference;
		private JSONObject jsonObject;

		CheckVersionRunnable(Activity activity, JSONObject object){
			jsonObject = object;
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void run() {

			if (jsonObject != null && jsonObject.optInt("ret") == 1) {

				Activity activity = activityWeakReference.get();
				boolean useAppContext = (activity == null);

				Context context = useAppContext ? MyApplication.context : activity;

				int version = SPUtils.getInt(context, "server_version", 0);
				int serverVersion = jsonObject.optInt("version");

				String tip = jsonObject.optString("tip");
				String version_name = AppUtils.getIntVersionName(context);
				int client = Integer.parseInt(version_name);

				if (client < serverVersion && version < serverVersion && client != 0) {
					SPUtils.putInt(context, "server_version", serverVersion);

					MyApplication.checkVersionLock = true;

					final Intent intent = new Intent();
					intent.putExtra("tip", tip);
					if(useAppContext) {
						intent.setClass(context, AutoUpdateActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						intent.setClass(activity, AutoUpdateActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
					}
				}
			}
		}
	}




	/**
	 * 获取广告图片数组,缓存起来以保证离线状态下能够显示
	 */
	private void getAdvImgs() {
		if(!SDCardUtils.isSdcardExisting()){
			return;
		}
		final String cityCode = SPUtils.getString(activity,"home_city_code","");
		String advGetUrl = "http://www.family-outings.example/ios/weekend/adv_get_v32.php?"
				+ "user_id=" + SPUtils.getString(activity,"user_id","0")
				+ "&mobile=105"
				+ "&city_id=" + cityCode
				+ "&version=" + AppUtils.getIntVersionName(activity);
		LogUtils.e("cwt","advGetUrl=" + advGetUrl);
		HttpUtils.getInstance(activity).doAsyncGet(advGetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {

					JSONArray jsonArray = response.optJSONArray("data");
					delOutImg(jsonArray);

					FileUtils.saveJSONArrayData(activity,"baby_wel_adv_data.txt",jsonArray);
					LogUtils.d("getAdvImgs", "jsonArray-->" + jsonArray);
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject tmpObj = jsonArray.optJSONObject(i);
						final String code = tmpObj.optString("id");
						if(!code.equals("0")){
							final String url = tmpObj.optString("pic");
							Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///mnt/sdcard/babyweekend/ad/" + "baby_wel_adv_img_" + code);
							if(bitmap == null) {// 判断对应图片不存在才进行缓存
								ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s, View view) {

									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										ImageUtils.saveBitmapData(activity,"baby_wel_adv_img_" + code,bitmap);
										SPUtils.putBoolean(activity,"baby_wel_adv_img_" + code,url.contains("gif"));
									}

									@Override
									public void onLoadingCancelled(String s, View view) {

									}
								});
							}
						}
					}


				}
				super.onSuccess(statusCode, headers, response);
			}
		});

	}


	private void delOutImg(JSONArray newArray) {
		JSONArray oldArray = FileUtils.readJsonArrayData(activity, "baby_wel_adv_data.txt");
		if (oldArray != null) {
			List<String> list = new ArrayList<>();
			for (int i = 0; i < newArray.length(); i++) {
				try {
					String id = newArray.getJSONObject(i).getString("id");
					list.add(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < oldArray.length(); i++) {
				try {
					JSONObject obj = oldArray.getJSONObject(i);
					String id = obj.getString("id");
					if (!id.equals("0")) {
						if (!list.contains(id)) {// 如果新推荐图片不包含旧的图片增加删除任务
							ImageUtils.deleteAdFile("baby_wel_adv_img_" + id);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void initBroadcast() {
		LogUtils.e("cwt2", "创建广播2");
		//1创建过滤配置器
		intentFilter = new IntentFilter();
		//2设置过滤器说明
		intentFilter.addAction("com.ci123.babyweekend.intent.mess");
		//3创建广播接受者
		messReceiver = new MessReceiver();
		//4注册广播
		activity.registerReceiver(messReceiver, intentFilter);
	}



	class MessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtils.e("cwt2", "接收广播2");
			int total_num = intent.getIntExtra("total_num", 0);
			if (total_num > 0) {

					if (total_num > 99) {
						params.width = params.height = DensityUtils.dp2px(activity, 9);
						paramsRedDot5.width = paramsRedDot5.height = DensityUtils.dp2px(activity, 14);
						redDot5.setTextSize(10);
						redDot5.setText("99");
						redDot5.setVisibility(View.VISIBLE);
					} else if (total_num >= 10) {
						params.width = params.height = DensityUtils.dp2px(activity, 9);
						paramsRedDot5.width = DensityUtils.dp2px(activity, 20);
						paramsRedDot5.height = DensityUtils.dp2px(activity, 14);
						redDot5.setTextSize(10);
						redDot5.setText(total_num + "");
						redDot5.setVisibility(View.VISIBLE);
					} else {
						redDot5.setText(total_num + "");
						params.width = params.height = DensityUtils.dp2px(activity, 9);
						paramsRedDot5.width = paramsRedDot5.height = DensityUtils.dp2px(activity, 14);
						redDot5.setTextSize(10);
						redDot5.setVisibility(View.VISIBLE);
					}

			} else {
				params.width = params.height = DensityUtils.dp2px(activity, 9);
				redDot5.setTextSize(6);
				redDot5.setVisibility(View.GONE);
			}

			String uid = SPUtils.getString(context, "user_id", "");
			String user_id_s = SPUtils.getMD5("YOUR_SALT" + uid);
			String mixId = SPUtils.getString(context, "mix_id", "");
			String url = "http://www.family-outings.example/ios/weekend/user_centre_v50.php"
					+ "?user_id=" + uid
					+ "&user_id_s=" + user_id_s
					+ "&mobile=105"
					+ "&version=" + AppUtils.getIntVersionName(context)
					+ "&mix_id=" + mixId;

			LogUtils.e("cwt", "user_centre=" + url);


			OkGo.<String>get(url).tag(this)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String response, Call call, Response response2) {
							JSONObject jsonObject = Utils.strToObject(response);
							if (jsonObject != null && jsonObject.optInt("ret") == 1) {
								JSONObject data = jsonObject.optJSONObject("data");
								JSONArray ja = data.optJSONArray("discovery");
								int dot = 0;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject obj = ja.optJSONObject(i);
									//find red
									int id = obj.optInt("id");
									int version = obj.optInt("version");
									if (version > SPUtils.getInt(activity, "find_red_" + id, 0)) {
										dot++;
									}
								}
								if (dot > 0) {
									redDot4.setText("");
									redDot4.setVisibility(View.VISIBLE);
								} else {
									redDot4.setVisibility(View.GONE);
								}
							}
						}
					});
		}
	}


	private void goToTab3InOrderActivity(){
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("key_page", 3);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	private void clickSoundEffect(int position) {
	}


	private int privacyPolicyOpenedTimes;
	private SoundPoolHelper helper;
}
