package com.ci123.babyweekend.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.adapter.Home4CateAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.web.TBSFrame;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BannerViewPager;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

/*
 * This file is an excerpt of the home fragment class. It covers the list-to-top
 * switch, the city box and user info defaults, the web/list content mode,
 * back navigation, and the sign-state receiver and helper types.
 * Members used here but declared elsewhere in the class:
 *   private void startRefresh()
 */
public class NewHomeFragmentV2 extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener,
        EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {
	private FrameLayout newTopParentBox;
	private FrameLayout newTopBox;
	private LinearLayout cityBox;
	private SmartRefreshLayout webRefresh;
	private RecyclerView recyclerRecommend;
	private FrameLayout.LayoutParams cityBoxParams;
	private LinearLayout listTabOverBox;
	private LinearLayout llTabOver;
	private LinearLayout listCenterTabHeaderBox;
    private Home4CateAdapter cateAdapter;
	private HorizontalScrollView horizontalScrollView;
	private int newTopParentBoxHeight;
	private int cityBoxHeight;
	private boolean flagWeb;
	private int changeType;
	private boolean flag_flip;
	private boolean isTopBoxShow;
	private boolean listAtop;
	private int curListTab;
	private boolean toggle;
	private int realOffset;
	private XListView homeListView;
	private int TOP_BG_OFFSET;
	private FrameLayout.LayoutParams topBgLayoutParams;
	private FrameLayout newTopBox2;
	private LinearLayout llUserInfoRight1;
	private LinearLayout llUserInfoRight2;
	private RCImageView imgUserHead;
	private RCImageView imgUserHead2;
	private TextView tvUserNickName;
	private TextView tvUserNickName2;
	private TextView tvUserAge;
	private TextView tvUserAge2;
	private LinearLayout.LayoutParams userInfoRightParams1;
	private LinearLayout.LayoutParams userInfoRightParams2;


	private List<JSONObject> dataList;
    private TBSFrame browser;
	private HomeActivity activity;

    private SignReceiver receiver;
    private BannerViewPager<JSONObject,BannerViewHolder> bannerViewPager;
	public FrameLayout getTopBox() {

		return newTopBox;
	}

	public FrameLayout getTopBox2() {
		return newTopBox2;
	}

	public FrameLayout getTopOutBox() {

		return newTopParentBox;
	}

	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	List<LottieAnimationView> animationLists;

	Boolean isEmpty;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onXScrolling(View view) {

    }

	private class ItemRecod {
		int height = 0;
		int top = 0;
	}

    /**
     * 回到首页顶部
     *
     */
    private void listToTop() {
		// animationLists must be non-null here. Every animation in it restarts on each call.
		for (int i=0;i<animationLists.size();i++){
			animationLists.get(i).playAnimation();
		}
		LogUtils.e("Toggle","tab dark");
		setToggle(true);
		StatusBarHelper.toggleStatusBarTextColor(activity,true);
		//这里把listCenterTabHeaderBox收起来，露出本来的状态栏
		//由于刚刚收起状态栏需要出现切顶效果，所以需要模拟状态栏高度
		//然后显示一个临时用的复制品状态栏
		int offset = DensityUtils.dp2px(activity, 6.0F);
		//所以实际加上的偏移量就是状态栏+off
		int realOff = offset+realOffset-20;
		// The overlay tab bar takes over while the inline header is hidden. INVISIBLE keeps its
		// layout space, so the list below it does not move.
		listTabOverBox.setVisibility(View.VISIBLE);
		llTabOver.setVisibility(View.VISIBLE);
		listCenterTabHeaderBox.setVisibility(View.INVISIBLE);
		// Puts list item 2 at realOff pixels from the top. For example, if 6dp is 12px and
		// realOffset is 60, then realOff is 12 + 60 - 20 = 52.
		homeListView.setSelectionFromTop(2,realOff);
			LogUtils.d("flag_flip","4103");
			flag_flip = true;
		listAtop = true;
		isTopBoxShow = false;
		//设置顶部区域是否显示标志
		ConstantsUtils.IS_TOP_BOX_SHOW = false;
		// The event value is zero-based, so tab 1 reports "0".
		MobclickAgent.onEvent(activity, "homeMenu", (curListTab - 1) + "");

	}

	/**
	 * 在第二个tab显示商城，其余隐藏
	 */
	private void autoShowShoppingMall() {
		// Only tab 2 shows the recommendation list.
		if (curListTab == 2) {
			recyclerRecommend.setVisibility(View.VISIBLE);
		} else {
			recyclerRecommend.setVisibility(View.GONE);
		}
	}

    /**
     * 通过id 是否包含该广告
     */
	private boolean contains(List<JSONObject> list, int id) {
		// A null or empty list never contains the id.
		if (list == null || list.size() == 0)
			return false;

		Iterator<JSONObject> it = list.iterator();
		while (it.hasNext()) {
			JSONObject obj = it.next();

			LogUtils.e("2OR4", obj.toString());
			// optInt gives 0 when "id" is absent, so an id of 0 also matches entries without one.
			if (obj.optInt("id") == id)
				return true;
		}
		return false;
	}

    /**
     * 点击推荐项结算
     * @param tabIndex
     */
    private void umHomeItem(int tabIndex) {
        MobclickAgent.onEvent(activity, "homeItem", tabIndex + "");
        // "0" is reported when no home city has been saved.
        String cityCode = SPUtils.getString(activity,"home_city_code","0");
        MobclickAgent.onEvent(activity,"homeItemCity",cityCode);
    }


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter("com.ci123.babyweekend.intent.mess");
		receiver = new SignReceiver();
		// Broadcasts with this action push the sign-in state into cateAdapter.
		activity.registerReceiver(receiver, filter);

	}

    /**
     * 顶部区域大小改变 城市框 焦点图底补展示
     * @param changeSourceTag 改变来源标签
     */
    private void homeCity(String changeSourceTag) {
        LogUtils.d("homeCity","flagWeb-->"+flagWeb);
        // In web mode the city box is hidden and no margins are touched.
        if (flagWeb) {
            cityBox.setVisibility(View.GONE);
            return;
        }
		// changeType 0 reads home_city_code and any other value reads c_city_code. The default "0"
		// means no city is stored.
		String c_userCityCode = SPUtils.getString(activity, changeType == 0 ? "home_city_code" : "c_city_code","0");
        if (!c_userCityCode.equals("0")) {
            cityBoxParams.topMargin =HomeActivity.offset-20+newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);
        } else {
            cityBoxParams.topMargin =HomeActivity.offset-20+newTopParentBoxHeight;
            cityBox.setVisibility(View.GONE);
            // The top background height is recomputed only when no city is stored. For example,
            // with offset 80, parent height 100, city box 40 and TOP_BG_OFFSET 30, the height is
            // 80 - 20 + 100 + 40 + 30 = 230.
            topBgLayoutParams.height = HomeActivity.offset-20+newTopParentBoxHeight + cityBoxHeight + TOP_BG_OFFSET;
        }
        // The city box's params object goes onto horizontalScrollView, so it takes that top
        // margin.
        horizontalScrollView.setLayoutParams(cityBoxParams);
		LogUtils.e("city_box_change_source", changeSourceTag);
    }

    /**
	 * 未登录状态下的顶部区域默认用户信息
    */
	private void loadDefaultUserInfo() {
		/// 更改用户昵称
		tvUserNickName.setText("登录");
		tvUserNickName2.setText("登录");
		//昵称靠左偏移
		userInfoRightParams1.leftMargin = userInfoRightParams2.leftMargin = DensityUtils.dp2px(activity, 12.0F);
		llUserInfoRight1.setLayoutParams(userInfoRightParams1);
		llUserInfoRight2.setLayoutParams(userInfoRightParams2);
		///默认不展示年龄
		tvUserAge.setText("");
		tvUserAge2.setText("");
		tvUserAge.setVisibility(View.GONE);
		tvUserAge2.setVisibility(View.GONE);
		//更改默认头像
		Glide.with(MyApplication.context).load(R.drawable.home_avatar_default).into(imgUserHead);
		Glide.with(MyApplication.context).load(R.drawable.home_avatar_default).into(imgUserHead2);
	}

    public void setBannerLoop(boolean isLoop){
        // Calls made before the banner exists are ignored.
        if (bannerViewPager == null){
            return;
        }
        if (isLoop){
            bannerViewPager.startLoop();
        }else {
            bannerViewPager.stopLoop();
        }
    }

    /**
     * 改变内容展示模式 列表or 网页
	 * @param flagWeb true-网页可见
     */
	private void changeContentMode(boolean flagWeb) {
        LogUtils.e("NewHomeFrag","changeContentMode: "+flagWeb);
		// A null webRefresh means the views are released, so this returns before any view is
		// touched.
		if (webRefresh == null) {
		    LogUtils.e("NewHomeFrag","web container has been recycled.");
		    return;
        }

        llTabOver.setVisibility(flagWeb ? View.GONE : View.VISIBLE);
		listCenterTabHeaderBox.setVisibility(flagWeb ? View.VISIBLE : View.INVISIBLE);
		homeListView.setVisibility(flagWeb ? View.INVISIBLE : View.VISIBLE);

		//列表为空时只刷新一次，isEmpty避免重复
		if (dataList.isEmpty() && isEmpty) {
			isEmpty = false;
			startRefresh();
		}
		this.flagWeb = false;

	}

	public interface OnRefreshedListener {
		void onRefreshed();
	}

	private class SignReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null){
				LogUtils.e("SignReceiver","receive sign intent.");
				// A missing extra counts as not signed. Only the value 1 means signed.
				int isSignIn = intent.getIntExtra("is_sign",0);
                cateAdapter.setSignedState(isSignIn == 1);
			}
		}
	}

	/**
	 * Captures the sign state at construction, so it can be posted and applied later.
	 */
	private class UpdateSignStateRunnable implements Runnable{

		private boolean isSigned;

		UpdateSignStateRunnable(boolean isSigned){
			this.isSigned = isSigned;
		}

		@Override
		public void run() {
            cateAdapter.setSignedState(isSigned);
		}
	}

	@Override
	public boolean canGoBack(){
		// Returns true only in web mode when the current page's host differs from the init URL's
		// host. A null browser or an empty URL gives "" here and so false.
		String currentUrl = null == browser ? "" : browser.getUrl();
		String currentUrlBaseDomain = TextUtils.isEmpty(currentUrl) ? "" : Uri.parse(currentUrl).getHost();
		String initUrl = "http://www.weekend-app.example/weekend/view/guidingbuy/main.php";
		String initUrlBaseDomain = Uri.parse(initUrl).getHost();
		return flagWeb && !TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(currentUrlBaseDomain)
				&& !currentUrlBaseDomain.equals(initUrlBaseDomain);
	}

    /**
     * 优先网页后退处理
     */
	@Override
	public void goBack(){
		// When the web view cannot go back, the press goes to the activity's normal back handling,
		// including for pages on the init URL's host.
		if (canGoBack()){
			if (null == browser){
				return;
			}
			browser.goBack();
		}else {
			if (null == activity){
				return;
			}
			activity.normalOnBackPressed();
		}
	}

}
