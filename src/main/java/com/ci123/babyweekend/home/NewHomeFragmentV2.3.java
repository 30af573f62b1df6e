package com.ci123.babyweekend.home;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.RecommendModel;
import com.ci123.babyweekend.adapter.HomeListAdapterV5;
import com.ci123.babyweekend.adapter.RecommendAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.dialogfragment.LoadingDialogFragment;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.home.event.LogoutEvent;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.model.HomeListCouponStateHolder;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.web.BabyWeekendJavaScriptInterface;
import com.ci123.babyweekend.web.TBSFrame;
import com.ci123.babyweekend.web.TBSWebView;
import com.ci123.babyweekend.web.TBSWebViewClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.umeng.message.PushAgent;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewHomeFragmentV2 extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener,
        AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener, HomeFragmentMgr {

    public static boolean had_login = false;

    private Context context;
    private HomeActivity activity;
    private RecommendAdapter recommendAdapter;

    private String uid;
    private int cityCode;

    private ShowRedDotListener showRedDotListener;

    private View rootView;
    private View headerView;

    private TextView tvCityName, tvCityName2;

    private ImageView loading;
    private AnimationDrawable loadingDrawable;

    private int realOffset;

    private int TOP_BG_OFFSET;
    private int headerViewHeight;

    private MMKV mmkv;

    private String phoneImei;

    private Point point;
    private ImageView ivCloseTip;
    private LinearLayout llUserinfoTip;
    private TextView tvUserinfoTip;
    boolean allToTop;
    private LinearLayout llHead;
    private RCImageView imgUserHead, imgUserHead2;
    private TextView tvUserNickName, tvUserNickName2;
    private LinearLayout.LayoutParams userInfoRightParams1, userInfoRightParams2;
    private TextView tvUserAge, tvUserAge2;
    private FrameLayout newTopParentBox, newTopBox, newTopBox2;
    private SmartRefreshLayout webRefresh;
    private LinearLayout fast_city;
    private TBSFrame browser;
    private boolean flagWeb;
    private FrameLayout listTab2;
    private FrameLayout.LayoutParams listParams;
    private XListView homeListView;
    private HomeListAdapterV5 adapter;
    private HomePageOnScrollListener homePageOnScrollListener;
    private SignReceiver receiver;
    private List<JSONObject> dataList;
    private List<HomeListCouponStateHolder> holders;
    private OnRefreshedListener listener;
    private LayoutInflater inflater;
    private TextView tvSearchHint, tvSearchHint2;

    private LinearLayout llUserInfoRight1, llUserInfoRight2;
    private RecyclerView recyclerRecommend;
    private List<RecommendModel> models;
    private int statusBarHeight;

    private PushAgent mPushAgent;

    View.OnClickListener fastCityClick;
    Boolean isEmpty;

    /**
     * The listener is held in a field, not in the arguments bundle, so a fragment recreated by the
     * system through the no-arg constructor has none.
     */
    public static NewHomeFragmentV2 getInstance(ShowRedDotListener listener) {
        NewHomeFragmentV2 newHomeFragmentV2 = new NewHomeFragmentV2();
        newHomeFragmentV2.showRedDotListener = listener;
        return newHomeFragmentV2;
    }

    public interface OnRefreshedListener {
        void onRefreshed();
    }

    public void setOnRefreshedListener(OnRefreshedListener listener) {
        this.listener = listener;
    }

    public void setHomePageOnScrollListener(HomePageOnScrollListener listener) {
        this.homePageOnScrollListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registration here is paired with unregistering in onDetach. EventBus throws if the same
        // subscriber is registered twice, so every attach needs a matching detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginEvent(LogoutEvent event) {
        // The page is reloaded only in web mode with a browser set up, and the common parameters
        // are appended after "?".
        if (event.isLogout()) {
            if (flagWeb && browser != null) {
                String URL = "https://www.familyouting.example/weekend/view/guidingbuy/main.php";
                String param = AppUtils.getCommonParams(activity);
                String load = URL + "?" + param;
                this.browser.loadUrl(load);
                LogUtils.d("togerther", "onReceiveLoginEvent" + load);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and kept across view recreation. Check-in starts only on
        // that first build, while a rebuild only re-runs initView on the existing tree.
        if (rootView == null) {
            initView();
            CheckInHelper.getInstance().startCheckIn();
        } else {
            // A view can have only one parent, so the kept root must be detached from its old
            // container before it is returned again, or adding it would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            initView();
        }
        return rootView;
    }


    @SuppressLint("InflateParams")
    private void initView() {

        mmkv = MMKV.defaultMMKV();

        activity = (HomeActivity) getActivity();
        inflater = LayoutInflater.from(activity);

        int temp = DensityUtils.dp2px(context, 52);
        TOP_BG_OFFSET = DensityUtils.dp2px(context, 40);

        // realOffset is the larger of MyApplication.OFFSET and 52dp. At density 3, 52dp is 156px,
        // so an OFFSET of 100 gives 156. A notch then takes 20px off.
        realOffset = MyApplication.OFFSET >= temp ? MyApplication.OFFSET : temp;

        if (MyApplication.HAS_NOTCH) {
            realOffset = realOffset - 20;

            LogUtils.e("NewHomeFrag", "has notch, realOffset: " + realOffset);
        }
        statusBarHeight = AppUtils.getStatusBarHeight(activity);


        // Inflation happens only once, so repeated initView calls rebind finds and listeners on
        // the same view tree.
        if (null == rootView) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.fragment_home_newv2, null);
        }

        // had_login is static and is reset to false on every view build.
        had_login = false;

        mPushAgent = PushAgent.getInstance(activity);

        webRefresh = rootView.findViewById(R.id.refresh_layout);
        CustomRefreshHeader header = new CustomRefreshHeader(activity);
        webRefresh.setRefreshHeader(header);
        browser = (TBSFrame) rootView.findViewById(R.id.browser);
        browser.setup(webRefresh);
        browser.addJavaScriptInterface(new BabyWeekendJavaScriptInterface(activity, browser), "posts");
        browser.enableProgressBar(false);
        browser.setWebViewClient(new TBSWebViewClient(activity, false));
        browser.setWebPageLoadingCallback(new TBSFrame.OnWebPageLoadingImpl(LoadingDialogFragment.newInstance()) {
            @Override
            public void onDoOnce() {
                // The dialog is added with commitAllowingStateLoss so a page load after
                // onSaveInstanceState does not throw.
                if (getReceiver() == null) return;
                LoadingDialogFragment fragment = (LoadingDialogFragment) getReceiver();
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }

            @Override
            public void onLoaded() {
                // The city shortcuts are shown even when there is no loading dialog to dismiss.
                fast_city.setVisibility(View.VISIBLE);
                if (getReceiver() == null) return;
                DialogFragment fragment = (DialogFragment) getReceiver();
                fragment.dismissAllowingStateLoss();
            }
        });
        browser.setOnScrollChangedListener(new TBSWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                LogUtils.d("onScrollChanged", "l-->" + l + "t-->" + t + "oldl-->" + oldl + "oldt" + oldt);
                LogUtils.d("onScrollChanged", "1080" + DensityUtils.px2dp(activity, 1080));
                // The flag makes goToTop fire only when the scroll crosses 1080px, not on every
                // event. Because allToTop starts false, the first event at or under 1080 calls
                // goToTop(false) once.
                if (t > 1080) {
                    if (allToTop) {
                        activity.goToTop(true);
                        allToTop = false;
                    }
                } else {
                    if (!allToTop) {
                        activity.goToTop(false);
                        allToTop = true;
                    }
                }
            }
        });

        fast_city = rootView.findViewById(R.id.fast_city);
        rootView.findViewById(R.id.NJ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.BJ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.GZ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.SZ).setOnClickListener(fastCityClick);
        rootView.findViewById(R.id.city_more).setOnClickListener(fastCityClick);
        // Web mode is on only when no home city code is stored, since "0" is the default.
        flagWeb = SPUtils.getString(activity, "home_city_code", "0").equals("0");

        newTopParentBox = (FrameLayout) rootView.findViewById(R.id.top_out_box);
        newTopBox = (FrameLayout) rootView.findViewById(R.id.top_box);
        newTopBox2 = (FrameLayout) rootView.findViewById(R.id.top_box_2);
        homeListView = (XListView) rootView.findViewById(R.id.home_list_view);
        listParams = (FrameLayout.LayoutParams) homeListView.getLayoutParams();
        ivCloseTip = rootView.findViewById(R.id.iv_close_tip);
        llUserinfoTip = rootView.findViewById(R.id.ll_userinfo_tip);
        tvUserinfoTip = rootView.findViewById(R.id.tv_userinfo_tip);
        llHead = rootView.findViewById(R.id.ll_head);
        ImageView parentBg = rootView.findViewById(R.id.parent_bg);
        // The background keeps a 1080:560 ratio to the screen width. A 1080px width gives 560, and
        // a 720px width gives about 373.
        double tempHeight = MyUtils.getWidth(activity) * 560 / 1080;
        parentBg.getLayoutParams().height = (int) tempHeight;

        initHead();

        // headerView's height is unknown until layout. This listener is never removed, so
        // headerViewHeight is refreshed on every global layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerViewHeight = headerView.getHeight();
            }
        });

        imgUserHead = rootView.findViewById(R.id.user_head);
        imgUserHead2 = rootView.findViewById(R.id.user_head_2);
        llUserInfoRight1 = rootView.findViewById(R.id.ll_user_info_right);
        llUserInfoRight2 = rootView.findViewById(R.id.ll_user_info_right_2);
        tvUserNickName = rootView.findViewById(R.id.text_user_nick_name);
        tvUserNickName2 = rootView.findViewById(R.id.text_user_nick_name_2);
        userInfoRightParams1 = (LinearLayout.LayoutParams) llUserInfoRight1.getLayoutParams();
        userInfoRightParams2 = (LinearLayout.LayoutParams) llUserInfoRight2.getLayoutParams();
        tvUserAge = rootView.findViewById(R.id.text_user_age);
        tvUserAge2 = rootView.findViewById(R.id.text_user_age_2);

        loadDefaultUserInfo();

        rootView.findViewById(R.id.ll_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.ll_user_info_2).setOnClickListener(this);


        ImageView scan = rootView.findViewById(R.id.img_home_top_scan);
        ImageView scan2 = rootView.findViewById(R.id.img_home_top_scan_2);
        tvSearchHint = rootView.findViewById(R.id.text_home_top_search_hint);
        tvSearchHint2 = rootView.findViewById(R.id.text_home_top_search_hint_2);
        LinearLayout searchBox1 = rootView.findViewById(R.id.ll_search_box);
        LinearLayout searchBox2 = rootView.findViewById(R.id.ll_search_box_2);
        tvCityName = rootView.findViewById(R.id.text_city_name);
        tvCityName2 = rootView.findViewById(R.id.text_city_name_2);

        //改变下三角颜色
        Drawable dropDownDrawableTemp = tvCityName2.getCompoundDrawablesRelative()[2];

        // Each bound is shrunk by 10px. setCompoundDrawables uses these bounds as set instead of
        // the intrinsic size.
        dropDownDrawableTemp.setBounds(0, 0, dropDownDrawableTemp.getIntrinsicWidth() - 10, dropDownDrawableTemp.getIntrinsicHeight() - 10);

        // The drawable is wrapped through DrawableCompat so the tint also applies on older
        // platform versions.
        Drawable dropDownDrawable = DrawableCompat.wrap(dropDownDrawableTemp);

        DrawableCompat.setTint(dropDownDrawable, Color.BLACK);

        tvCityName2.setCompoundDrawables(null, null, dropDownDrawable, null);

        Drawable drawableTemp = DrawableCompat.wrap(scan2.getDrawable());
        DrawableCompat.setTint(drawableTemp, Color.BLACK);
        scan2.setImageDrawable(drawableTemp);

        searchBox1.setOnClickListener(this);
        searchBox2.setOnClickListener(this);
        tvCityName.setOnClickListener(this);
        tvCityName2.setOnClickListener(this);
        scan.setOnClickListener(this);
        scan2.setOnClickListener(this);

        loading = (ImageView) rootView.findViewById(R.id.loading);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        loadingDrawable = (AnimationDrawable) loading.getDrawable();


        uid = SPUtils.getString(activity, "user_id", "0");

        phoneImei = SPUtils.getString(activity, "phone_device_id", "");

        // parseInt throws NumberFormatException if the stored city code is not an integer string.
        cityCode = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "0"));

        // 上拉不加载更多
        homeListView.setPullLoadEnable(false);
        homeListView.setXListViewListener(this);
        homeListView.setOnItemClickListener(this);
        homeListView.setOnScrollListener(this);
        homeListView.setDirectionListener(this);
        homeListView.setScrollUpdateListener(this);

        // The header is added before setAdapter. Older ListView versions throw when a header is
        // added after the adapter is set.
        homeListView.addHeaderView(headerView);

        LogUtils.e("cwt", "初始=" + SPUtils.getString(activity, "cur_lng", "0"));

        String lng = SPUtils.getString(activity, "cur_lng", "0");

        // Empty coordinates are replaced by "0" because Double.valueOf throws on an empty string.
        if (TextUtils.isEmpty(SPUtils.getString(activity, "cur_lat", "0"))) {
            SPUtils.putString(activity, "cur_lat", "0");
        }

        if (TextUtils.isEmpty(lng)) {
            SPUtils.putString(activity, "cur_lng", "0");
        }

        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));

        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

        adapter = new HomeListAdapterV5(activity, dataList, point, NewHomeFragmentV2.class.getCanonicalName());
        adapter.setupWithNewHomeFragment(homeListView, listTab2);
        adapter.setHomeListCouponStateHolders(holders);
        homeListView.setAdapter(adapter);
        homeListView.setFooterHeight(DensityUtils.dp2px(activity, 70));
        homeListView.setHeadTextColor(Color.DKGRAY);
        homeListView.setHeaderDividersEnabled(false);
        homeListView.setDividerHeight(0);

        recyclerRecommend = headerView.findViewById(R.id.recycler_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerRecommend.setLayoutManager(manager);
        recyclerRecommend.setItemViewCacheSize(20);
        recommendAdapter = new RecommendAdapter(models, recyclerRecommend, null, NewHomeFragmentV2.class.getCanonicalName());
        recyclerRecommend.setAdapter(recommendAdapter);

        // 如果本地没有缓存，连网请求数据
        if (FileUtils.readJsonObjectData(activity, "city_infos") != null) {
            // With cached city data, the cached content is shown first and city info is then
            // fetched with false. Without a cache, only the fetch runs, with true.
            LogUtils.e("cwt", "111");
            initData();
            getCityInfo(false);

        } else {
            LogUtils.e("cwt", "222");
            getCityInfo(true);
        }
    }

}
