/*
 * Runs the app's home screen: a header with a banner, a category grid, special items, a
 * recommendation strip and four list tabs, sitting above a paged XListView feed, plus a top bar
 * that collapses as the list scrolls. On first creation, initView builds the views once. If a
 * cached city list exists, initData runs at once; otherwise it waits for getCityInfo. initData
 * asks for location permission, the grant leads to startLocation, and on first launch that ends in
 * onRefresh. onRefresh loads the header sections, then startRefresh, which fetches page 1 for the
 * current tab. Network callbacks hand feed pages and user info to the `handler`, which fills
 * `dataList` and saves profile values. The fragment's methods share state through SPUtils keys
 * such as "home_city_code", "user_id", "cur_lng" and "cur_lat", and through the fields
 * `curListTab`, `curListTabType` and `curPager`.
 */
package com.ci123.babyweekend.home;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ci123.babyweekend.CheckInService;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.HomeCateActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.QrScanActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.RecommendModel;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StoreListActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.adapter.Home4CateAdapter;
import com.ci123.babyweekend.adapter.HomeListAdapterV4;
import com.ci123.babyweekend.adapter.RecommendAdapter;
import com.ci123.babyweekend.amusementpark.AmusementParkActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.classes.AmapLocation;
import com.ci123.babyweekend.classes.GlideImageLoader;
import com.ci123.babyweekend.easypermission.EasyPermission;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.MyTimeDialog;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.screenshot.ScreenShotActivity;
import com.ci123.babyweekend.screenshot.ScreenshotContentObserver;
import com.ci123.babyweekend.sign.FishballActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for everything. onClick switches on view id for header,
 * floating-tab and toolbar buttons. onItemClick serves both the category grid and the feed, told
 * apart by `parent`. The XListView callbacks give pull-to-refresh (onRefresh), paging
 * (onLoadMore), scroll position (onScroll), direction (onScrollChange) and pull offset
 * (onScrollUpdate).
 */
public class NewHomeFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, EasyPermission.PermissionCallback, XListView.ScrollDirectionListener, XListView.ScrollUpdateListener {

    /**
     * Saved in onAttach; initView uses it for dp-to-pixel conversion before `activity` is
     * otherwise needed.
     */
    private Context context;

    private LinearLayout specialBox;
    private MyGridView cateGrid;
    private Home4CateAdapter cateAdapter;
    /**
     * Backing list of Home4CateAdapter. initCateData clears and refills it, and onItemClick
     * indexes it with the grid row id, so adapter order and this list must stay the same.
     */
    public List<HomeCateModel> cateData = new ArrayList<>();
    /**
     * Integer form of the stored "home_city_code"; 0 means no city has been chosen. initData uses
     * it to pick the first-location path, and cityChange and showCityPopup rewrite it.
     * Integer.parseInt throws if the stored code is not numeric.
     */
    private int cityCode = 0;
    private View rootView;
    private View headerView;
    private Banner banner;
    /**
     * Half the screen width, set in initHead. onScroll fades the top box over `bannerHeight -
     * realOffset` pixels of scroll.
     */
    private int bannerHeight;
    private View bannerTmp;
    private RCImageView headAdvert;
    private TextView cityBtn;
    private TextView cityBtn2;
    private LinearLayout cityBox;
    private FrameLayout scanBtn;

    private FrameLayout signBtn;
    private FrameLayout signBtn2;
    private TextView signStr;
    private TextView signStr2;
    private View signRed;
    private View signRed2;
    private TextView searchKey;
    private TextView searchKey2;
    private LinearLayout searchBtn;
    private ImageView ivCloseTip;
    private TextView tvUserinfoTip;
    private LinearLayout llUserinfoTip;
    private LinearLayout llHead;

    /**
     * "0" is the logged-out value checked by initData. updateUserInfo rereads it with "" as the
     * default, and the cookie URL in handleMessage uses it.
     */
    private String uid = "0";
    private PushAgent mPushAgent;
    /**
     * Set only through getInstance. Every use is null-checked, because a fragment built any other
     * way has no listener.
     */
    private ShowRedDotListener showRedDotListener;

    /**
     * 0/1 switches read from the "cate" object of a tab-1/tab-4 refresh. onItemClick opens a
     * dedicated activity for the matching category only when its switch is 1, and the list adapter
     * receives the same values.
     */
    public int showEdu = 0;
    public int showAmusementPark = 0;
    public int showHandWork = 0;
    public int showPerformance = 0;

    /**
     * Rows of the feed shared with HomeListAdapterV4. The refresh messages replace its contents,
     * the load-more messages append to it, and onItemClick reads it by row id.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private HomeListAdapterV4 adapter;
    /**
     * Page number sent to the server: startRefresh resets it to 1 and onLoadMore increments it
     * before each request.
     */
    private int curPager = 1;
    private XListView homeListView;
    /**
     * User coordinates given to the list adapter, with x holding longitude and y latitude. Seeded
     * from the stored "cur_lng"/"cur_lat" and overwritten when user info carries server
     * coordinates.
     */
    private Point point = new Point();
    private View blackBg;

    /**
     * Storage request code. onPermissionGranted and onPermissionDenied have no branch for it, so
     * the outcome starts nothing in this class.
     */
    private final int REQUEST_PERMISSION_CODE_HOMEFRAGMENT_READ_EXTERNAL_STORAGE = 100;
    private static final int REQUEST_CODE_PERMISSION_GROUP = 3000;

    /**
     * Request codes that EasyPermission passes back to onPermissionGranted/onPermissionDenied to
     * choose location, device-id or camera handling.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1001;

    /**
     * `what` codes for `handler`. REFRESH/MORE carry tab 1 or 4 responses, whose rows are under
     * "lists". REFRESH2/MORE2 carry tab 2 or 3 responses, whose rows are under "data".
     */
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int WHAT_DID_STOP = 3;
    private static final int WHAT_DID_NO_MORE = 5;
    private static final int WHAT_GET_USERINFO_SUCCESS = 6;
    private static final int WHAT_DID_REFRESH2 = 7;
    private static final int WHAT_DID_MORE2 = 8;
    /**
     * True when dark status-bar text was last requested. Exposed through isToggle/setToggle.
     */
    private boolean toggle;

    /**
     * Static, so it is shared by all instances. initView clears it; onResume treats true plus a
     * stored non-"0" user id as a new login, reloads user data and clears it again.
     */
    public static boolean had_login;

    private View overlay;
    /**
     * Height of the list header. The global layout listener in initView refreshes it on every
     * layout pass, and onScroll adds it to the collapse threshold.
     */
    private int headerViewHeight;

    private Animation translateOut;
    private Animation translateIn;

    /**
     * True while the head is expanded. onScroll starts a collapse animation only when it is true
     * and an expand animation only when it is false, so each direction runs once per crossing
     * instead of on every scroll event.
     */
    private boolean flag_flip = true;
    private Button bjBtn;
    private Button shBtn;
    private Button gzBtn;
    private Button njBtn;
    private Button xaBtn;
    private Button chinaBtn;
    /**
     * Set by onScrollUpdate while the list is pulled down (yVal > 0), which stops onScroll from
     * switching the status bar to light text during the pull.
     */
    private boolean ctrl;
    /**
     * Last firstVisibleItem seen by onScroll; getScrollY sums recorded row heights up to this
     * position.
     */
    private int mCurrentfirstVisibleItem;

    /**
     * Header copy of the four list tabs. listTab1's on-screen position is the reference point for
     * all the collapse and floating-bar logic in onScroll.
     */
    private FrameLayout listTab1;
    private FrameLayout listTab2;
    private View listTab1bg;
    private TextView listTab1txt;
    private TextView listTab2txt;
    private TextView listTab3txt;
    private TextView listTab4txt;
    private View listTab2bg;
    private View listTab3bg;
    private View listTab4bg;
    private LinearLayout listTabHeaderBox;
    private FrameLayout listTab3;
    private FrameLayout listTab4;

    /**
     * Floating copy of the tabs, held in rootView above the list. It is shown when the header tabs
     * scroll under the head, and changeListData keeps its styling matched to the header copy.
     */
    private LinearLayout listTabOverBox;
    private FrameLayout listTabOver1;
    private FrameLayout listTabOver2;
    private FrameLayout listTabOver3;
    private FrameLayout listTabOver4;
    private View listTabOver1bg;
    private View listTabOver2bg;
    private View listTabOver3bg;
    private View listTabOver4bg;
    private TextView listTabOver1txt;
    private TextView listTabOver2txt;
    private TextView listTabOver3txt;
    private TextView listTabOver4txt;

    private PopupWindow popup;
    /**
     * Height that the head slides up when collapsing: HomeActivity.offset, but never less than
     * 44dp.
     */
    private int realOffset;

    /**
     * Set when the user-info response carries non-"0" coordinates. refreshLocation then stores
     * those coordinates instead of running the location client.
     */
    private boolean useRemoteGPS;
    private String longitude;
    private String latitude;
    /**
     * 600000 ms; refreshLocation skips a new location fix if the last one was taken less than this
     * long ago.
     */
    private static final long tenMin = 10 * 60 * 1000;

    private RecyclerView recyclerRecommend;
    private RecommendAdapter recommendAdapter;
    /**
     * Measured height of the recommendation strip, set in listToTop for tab 2 and used to offset
     * the list position and the tab-2 expand test in onScroll.
     */
    private int recyclerRecommendHeight;

    /**
     * True when the last onScrollChange delta was negative; onScroll uses it on tab 2 to decide
     * whether the floating tab bar stays visible in the overlap zone.
     */
    private boolean scrollDown;
    /**
     * One background per special item. loadSpecialData stops after three items, so `bgs[j]` never
     * runs past index 2.
     */
    private static int[] bgs = new int[] {
            R.drawable.bg_oval_red,
            R.drawable.bg_oval_yellow,
            R.drawable.bg_oval_blue
    };
    /**
     * Initial list given to RecommendAdapter; later data arrives through replaceDataList, not
     * through this field.
     */
    private List<RecommendModel> models = new ArrayList<>();
    private boolean isTopBoxShow = true;  // 首页顶部tab显示
    private boolean special2;  // tab2的特殊处理
    private HomeActivity activity;

    /**
     * Maps list position to the last seen height and top of that row, so getScrollY can rebuild
     * the scroll distance after rows are recycled. Entries are overwritten, never removed.
     */
    private SparseArray recordSp = new SparseArray(0);

    /**
     * Creates the fragment and stores the red-dot listener directly on the instance rather than in
     * arguments.
     */
    public static NewHomeFragment getInstance(ShowRedDotListener listener) {
        NewHomeFragment fragment = new NewHomeFragment();
        fragment.showRedDotListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once per instance. On later calls, the cached rootView is
        // detached from its old parent so it can be returned again; removeAllViewsInLayout clears
        // every child of that parent, not just rootView.
        if (rootView == null) {
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // The host must be a HomeActivity, or this cast throws ClassCastException; static fields
        // of HomeActivity (offset, page, hasNotch) are read throughout.
        activity = (HomeActivity) getActivity();
        int naviHeight = DensityUtils.dp2px(context, 44);
        // Example: at 3x density 44dp is 132 px, so an offset of 100 gives 132 and an offset of
        // 150 gives 150.
        realOffset = HomeActivity.offset >= naviHeight ? HomeActivity.offset : naviHeight;
        statusBarHeight = AppUtils.getStatusBarHeight(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_new, null);

        // Starts each fresh view tree with the login flag cleared, so only a login after this
        // point triggers the onResume reload.
        had_login = false;

        mPushAgent = PushAgent.getInstance(activity);

        topOutBox = rootView.findViewById(R.id.top_out_box);
        topBox = rootView.findViewById(R.id.top_box);
        topBox2 = rootView.findViewById(R.id.top_box_2);
        overlay = rootView.findViewById(R.id.overlay);
        scanBtn = rootView.findViewById(R.id.scan_btn);
        cityBtn = rootView.findViewById(R.id.city_btn);
        cityBtn2 = rootView.findViewById(R.id.city_btn_2);
        signBtn = rootView.findViewById(R.id.sign_btn);
        signBtn2 = rootView.findViewById(R.id.sign_btn_2);
        signStr = rootView.findViewById(R.id.sign_str);
        signStr2 = rootView.findViewById(R.id.sign_str_2);
        searchKey = rootView.findViewById(R.id.search_key);
        searchKey2 = rootView.findViewById(R.id.search_key_2);
        signRed = rootView.findViewById(R.id.sign_red);
        signRed2 = rootView.findViewById(R.id.sign_red_2);
        searchBtn = rootView.findViewById(R.id.search_btn);
        blackBg = rootView.findViewById(R.id.black_bg);

        homeListView = rootView.findViewById(R.id.home_list_view);
        ivCloseTip = rootView.findViewById(R.id.iv_close_tip);
        llUserinfoTip = rootView.findViewById(R.id.ll_userinfo_tip);
        tvUserinfoTip = rootView.findViewById(R.id.tv_userinfo_tip);
        llHead = rootView.findViewById(R.id.ll_head);

        translateOut = new TranslateAnimation(0, 0, 0,0);
        translateOut.setFillAfter(true);
        translateOut.setDuration(500);

        translateIn = new TranslateAnimation(0, 0, -DensityUtils.dp2px(activity, 44), 0);
        translateIn.setFillAfter(true);
        translateIn.setDuration(500);

        // Must run after rootView is inflated (the floating tabs are looked up in rootView) and
        // before the adapter setup below, which passes listTab2 and needs headerView.
        initHead();

        // The listener is never removed, so headerViewHeight follows every relayout of the header,
        // for example after sections are shown or hidden.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerViewHeight = headerView.getHeight();
            }
        });

        scanBtn.setOnClickListener(this);
        cityBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        loading = rootView.findViewById(R.id.loading);
        // The loading ImageView's drawable must be an animation-list, or this cast fails;
        // getUserLocation starts it and the location callbacks stop it.
        loadingDrawable = (AnimationDrawable) loading.getDrawable();

        uid = SPUtils.getString(activity, "user_id", "0");
        phoneImei = SPUtils.getString(activity, "phone_device_id", "");
        String curCityCode = SPUtils.getString(activity, "home_city_code", "0");
        // Restores the last chosen city; "0" (the default) selects the no-city layout in
        // loadHeaderData and the first-location path in initData.
        cityCode = Integer.parseInt(curCityCode);

        // Paging stays off until a refresh returns at least one row.
        homeListView.setPullLoadEnable(false);

        homeListView.setXListViewListener(this);
        homeListView.setOnItemClickListener(this);
        homeListView.setOnScrollListener(this);
        homeListView.setDirectionListener(this);
        homeListView.setScrollUpdateListener(this);

        // The header is added before setAdapter, which ListView requires on older platform
        // versions. Together with the list's own leading row it puts the first data row at
        // position 2, which onItemClick and listToTop rely on.
        homeListView.addHeaderView(headerView);

        Log.e("cwt", "初始="+ SPUtils.getString(activity, "cur_lng", "0"));
        // Empty stored coordinates are rewritten as "0" so Double.valueOf below parses "0" instead
        // of throwing on "".
        String longitude = SPUtils.getString(activity, "cur_lng", "0");
        String latitude = SPUtils.getString(activity, "cur_lat", "0");
        if (TextUtils.isEmpty(latitude)) {
            SPUtils.putString(activity, "cur_lat", "0");
        }
        if (TextUtils.isEmpty(longitude)) {
            SPUtils.putString(activity, "cur_lng", "0");
        }
        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
        adapter = new HomeListAdapterV4(activity, dataList, point, NewHomeFragment.class.getCanonicalName());
        // The adapter is also given the list and the tab-2 header view.
        adapter.setupWithNewHomeFragment(homeListView, listTab2);
        homeListView.setAdapter(adapter);

        recyclerRecommend = headerView.findViewById(R.id.recycler_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerRecommend.setLayoutManager(manager);
        // Keeps up to 20 off-screen recommendation cards bound instead of recycling them.
        recyclerRecommend.setItemViewCacheSize(20);
        recommendAdapter = new RecommendAdapter(models, recyclerRecommend, null, NewHomeFragment.class.getCanonicalName());
        recyclerRecommend.setAdapter(recommendAdapter);

        // With a cached city list, initData runs at once and the list is refreshed in the
        // background with refresh=false. With no cache, initData waits until getCityInfo finishes,
        // on success or on error.
        if (FileUtils.readJsonObjectData(activity, "city_infos") != null) {
            Log.e("cwt", "111");
            initData();
            getCityInfo(false);
        } else {
            Log.e("cwt", "222");
            getCityInfo(true);
        }

        EasyPermission.with(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .addRequestCode(REQUEST_PERMISSION_CODE_HOMEFRAGMENT_READ_EXTERNAL_STORAGE)
                .rationale("需要读取外部内存中的文件")
                .request();

        // Each new screenshot opens ScreenShotActivity with the image path; SINGLE_TOP reuses that
        // activity if it is already on top. onDestroy stops the observer.
        ScreenshotContentObserver.startObserve(activity, new ScreenshotContentObserver.ScreenShotListener() {
            @Override
            public void onFindShotImage(String filePath) {
                Intent intent = new Intent(activity, ScreenShotActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("file_path", filePath);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentfirstVisibleItem = firstVisibleItem;
        View firstVisibleItemView = view.getChildAt(0);

        if (firstVisibleItemView != null) {
            // Reuses the record for this position when one exists, so each position keeps a single
            // record.
            ItemRecod recod = (ItemRecod) recordSp.get(firstVisibleItem);
            if (recod == null) {
                recod = new ItemRecod();
            }
            recod.height = firstVisibleItemView.getHeight();
            recod.top = firstVisibleItemView.getTop();
            // For a key that already exists, SparseArray.append replaces its value.
            recordSp.append(firstVisibleItem, recod);

            int scrollY = getScrollY();
            // Example: a 1080 px screen gives bannerHeight 540; with realOffset 132 the fade
            // distance is 408, so scrollY 204 gives alpha 0.5.
            int distance = bannerHeight - realOffset;

            if (scrollY <= distance) {
                // With city code "0" the header has no banner, so the top box is kept fully opaque
                // and the status text dark.
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    float alpha = (scrollY * 1.0f / distance);
                    topBox.setAlpha(alpha);
                    overlay.setAlpha(0);
                    Log.e("Toggle", alpha + "");
                    // Light status text is used only early in the fade (alpha between 0 and 0.4),
                    // never during a pull-down (ctrl), and only while HomeActivity.page is 0.
                    if (alpha < 0.4 && alpha != 0f && !ctrl) {
                        if (HomeActivity.page == 0) {
                            Log.e("Toggle", "top white");
                            toggle = false;
                            StatusBarHelper.toggleStatusBarTextColor(getActivity(), false);
                            StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, false);
                        }
                    }
                } else {
                    topBox.setAlpha(1.0f);
                    if(HomeActivity.page == 0) {
                        Log.e("Toggle", "dark1");
                        toggle = true;
                        StatusBarHelper.toggleStatusBarTextColor(getActivity(), true);
                        StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, true);
                    }
                }
            } else {
                if(HomeActivity.page == 0) {
                    Log.e("Toggle", "dark2");
                    toggle = true;
                    StatusBarHelper.toggleStatusBarTextColor(getActivity(), true);
                    StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, true);
                }
                topBox.setAlpha(1.0f);
            }

            // 这里使用listTab1的位置计算偏移量
            int[] location = new int[2];
            listTab1.getLocationOnScreen(location);

            // Example: listTab1 at screen y 400, realOffset 132 and status bar 72 gives offsetTop
            // 196; it reaches 0 when the tab row meets the bottom of the head.
            int offsetTop = location[1] - realOffset - statusBarHeight;

            // The overlay follows the head state: hidden while the top box is shown, visible while
            // it is collapsed. Collapsing also clears toTab2, so loadRecommendRecycler runs again
            // on the next header load.
            if (isTopBoxShow) {
                Log.e("OVERLAY111", "GONE1");
                overlay.setVisibility(View.GONE);
            } else {
                overlay.setVisibility(View.VISIBLE);
                Log.e("OVERLAY111", "VISIBLE1");
                toTab2 = false;
            }
            // The tab row has reached or passed the head; floating tabs are shown only when a city
            // is selected.
            if (offsetTop <= 0) {
                if (!SPUtils.getString(activity, "home_city_code", "0").equals("0")) {
                    listTabOverBox.setVisibility(View.VISIBLE);
                } else {
                    listTabOverBox.setVisibility(View.GONE);
                }
                Log.e("TOP", "top "+ offsetTop + " RECY H " + recyclerRecommendHeight + " 41dp=" + DensityUtils.dp2px(activity, 41f) + (listAtop ? " top" : " noTop"));
                Log.e("TTT", " atop " + listAtop);
                Log.e("TAG_SCROLL", "scroll_y = " + getScrollY() + "");
                Log.e("TAG_SCROLL", "headerViewHeight = " + headerViewHeight + "");
                Log.e("TAG_SCROLL", "screenWidth = " + DeviceUtils.getScreenWidth(activity) + "");
                Log.e("TAG_SCROLL", "RECY H = " + recyclerRecommendHeight + "");
                // Collapse/expand threshold is a quarter of the screen width plus the header
                // height; for example 1080/4 + 1500 = 1770 px of scroll. Four branches follow,
                // crossing tab 2 or another tab with above or below the threshold.
                if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    special2 = true;
                    // Skipped while listAtop is set, because listToTop has already collapsed the
                    // head.
                    if(flag_flip && !listAtop){
                        // Animates the top padding from 0 to -realOffset over 500 ms to slide the
                        // head up, with overlay alpha = value / -realOffset rising from 0 to 1
                        // (value -66 with realOffset 132 gives 0.5).
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                llHead.setPadding(0, value, 0, 0);
                                float alpha = (value*1.0f/(-realOffset));
                                overlay.setAlpha(alpha);
                            }
                        });
                        valueAnimator.start();
                        // Marks the head hidden and blocks a repeat collapse until an expand sets
                        // flag_flip back to true.
                        isTopBoxShow = false;
                        flag_flip = false;
                    }
                } else if (getScrollY() > DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    // On tab 2 the collapse is skipped while special2 is set, a flag that
                    // listToTop and other-tab scrolling set.
                    if (flag_flip && !special2) {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -realOffset);
                        valueAnimator.setDuration(500L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                llHead.setPadding(0, value, 0, 0);
                                float alpha = (value*1.0f/(-realOffset));
                                overlay.setAlpha(alpha);
                            }
                        });
                        valueAnimator.start();
                        isTopBoxShow = false;
                        flag_flip = false;
                        special2 = false;
                    }
                }
                else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab == 2) {
                    if(!flag_flip && !special2) {
                        // Reverse animation from -realOffset back to 0. Alpha runs from 1 to 0
                        // here, so the overlay is set to 1 - alpha, moving from 0 to 1 as the head
                        // returns.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                llHead.setPadding(0, value, 0, 0);
                                float alpha = (value*1.0f/(-realOffset));
                                overlay.setAlpha(1 - alpha);
                            }
                        });
                        valueAnimator.start();
                        isTopBoxShow = true;
                        flag_flip = true;
                        special2 = false;
                    }
                }
                else if (getScrollY() <= DeviceUtils.getScreenWidth(activity) / 4 + headerViewHeight && curListTab != 2) {
                    // Scrolling back above the threshold on tabs 1, 3 or 4 sets special2, so a
                    // later switch to tab 2 is handled by the special2 branch in the
                    // positive-offset case below.
                    special2 = true;
                    if(!flag_flip && !listAtop) {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(-realOffset, 0);
                        valueAnimator.setDuration(500L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                llHead.setPadding(0, value, 0, 0);
                                float alpha = (value*1.0f/(-realOffset));
                                overlay.setAlpha(1 - alpha);
                            }
                        });
                        valueAnimator.start();
                        isTopBoxShow = true;
                        flag_flip = true;
                    }
                }

                // 2个tab栏重合，显示浮动的tab条
                boolean flag = offsetTop + realOffset > 0;
                // On tabs other than 2, after listToTop the floating bar is hidden in this zone
                // because the header tabs are still visible.
                if (curListTab != 2 && listAtop && flag) {
                    Log.e("TOP", "!2 tabs重合");
                    listTabOverBox.setVisibility(View.GONE);
                } else if (curListTab == 2 && flag && !scrollDown) {
                    Log.e("TOP", "2 tabs重合 上滑");
                    listTabOverBox.setVisibility(View.GONE);
                } else if (curListTab == 2 && flag) {
                    Log.e("TOP", "2 tabs重合 下滑");
                    listTabOverBox.setVisibility(View.VISIBLE);
                }
            } else {
                // The tab row is below the head again. On tab 2, while the strip still reaches
                // past the head's edge and special2 is set, the head stays collapsed and the state
                // is reset once.
                if (offsetTop + recyclerRecommendHeight > 0 && curListTab == 2 && special2) {
                    Log.e("TOP222", "TOP > 0 && 2");
                    llHead.setPadding(0, -realOffset, 0, 0);
                    listTabOverBox.setVisibility(View.GONE);
                    special2 = false;
                    isTopBoxShow = true;
                } else if(listAtop && curListTab != 2) {
                    isTopBoxShow = true;
                    Log.e("TOP222", "TOP > 0 && !2");
                    llHead.setPadding(0, 0, 0, 0);
                    listAtop = false;
                    listTabOverBox.setVisibility(View.GONE);
                } else {
                    isTopBoxShow = true;
                    if (curListTab == 2) {
                        llHead.setPadding(0, 0, 0, 0);
                    }
                    Log.e("TOP222", "TOP > 0");
                    listTabOverBox.setVisibility(View.GONE);
                    if (!isTopBoxShow) {
                        Log.e("OVERLAY111", "GONE2");
                        overlay.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Example: rows 0 and 1 recorded at 500 and 300 px, with row 2 first visible at top -40, gives
     * 800 - (-40) = 840. Positions never recorded count as 0 height.
     */
    private int getScrollY() {
        // 这里的scrollY是firstVisibleItem上滑的距离。
        // 需考虑到里面的元素在被复用的时候Top等属性会变化
        // 因此需要额外记录，还有各个子view的高度。
        int scrollY = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod recod = (ItemRecod) recordSp.get(i);
            if (recod != null) {
                scrollY += recod.height;
            }
        }

        // A position with no record yet counts as top 0.
        ItemRecod recod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (recod == null) {
            recod = new ItemRecod();
        }

        return scrollY - recod.top;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollChange(float yV) {
        scrollDown = yV < 0;
        Log.e("DOWN", "yV " + yV);
    }

    @Override
    public void onScrollUpdate(float yVal) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llHead.getLayoutParams();
        layoutParams.topMargin = (int) yVal;
        llHead.setLayoutParams(layoutParams);

        if (yVal > 0) {
            ctrl = true;
            toggle = true;
            StatusBarHelper.toggleStatusBarTextColor(activity, true);
            StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, true);
        } else {
            ctrl = false;
            toggle = false;
            StatusBarHelper.toggleStatusBarTextColor(activity, false);
            StatusBarHelper.toggleStatusBarTextColorForMIUI(activity, false);
        }
    }

    /**
     * Pixel height and top of one list row as last measured in onScroll.
     */
    private class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * Logged in: shows the stored city, takes a background fix (isFirst false), reloads user info
     * and registers the push id. Logged out: rewrites push tags; with no city it runs the blocking
     * first fix, which ends in onRefresh, and otherwise a background fix that ends in
     * setHeaderHeight.
     */
    private void initData() {
        if (!uid.equals("0")) {
            Log.e("cwt", "555");
            Log.e("cwt", "位置1="+ SPUtils.getString(activity, "home_city_name", "全国"));
            cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
            getUserLocation(false);
            updateUserInfo();
            addUmengCode();
        } else {
            Log.e("cwt", "666");
            addUmengTags();
            if (cityCode == 0) {
                Log.e("cwt", "位置2="+ SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn.setText("全国");
                cityBtn2.setText("全国");
                getUserLocation(true);
            } else {
                Log.e("cwt", "位置3="+ SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                getUserLocation(false);
            }
        }
    }

    /**
     * Downloads the city list and caches it only when its "version" is higher; cached 3 and new 3
     * leaves the cache unchanged. Unparsable text keeps the old cache. initHead builds the city
     * buttons only from the cache present when it runs.
     */
    private void getCityInfo(final boolean refresh) {
        Log.e("cwt", "000");
        OkGo.get("http://www.service.example/ios/weekend/city_list.php").tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject newObject = null;
                try {
                    newObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != newObject) {
                    JSONObject oldObject = FileUtils.readJsonObjectData(activity, "city_infos");
                    int oldStamp = oldObject != null ? oldObject.optInt("version") : 0;
                    int newStamp = newObject.optInt("version");
                    if (newStamp > oldStamp) {
                        FileUtils.saveJSONObjectData(activity, "city_infos", newObject);
                    }
                }
                // With refresh=true, initData runs on success and on error alike, so a first
                // launch goes on even when the download fails.
                if (refresh) {
                    Log.e("cwt", "333");
                    initData();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (refresh) {
                    Log.e("cwt", "444");
                    initData();
                }
            }
        });
    }

    /**
     * Both permissions must be granted; onPermissionGranted then opens QrScanActivity for request
     * 1004, and onPermissionDenied shows a toast.
     */
    public void checkCameraPermission() {
        EasyPermission.with(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addRequestCode(REQUEST_CODE_PERMISSION_GROUP)
                .rationale("需要申请您的相机权限，否则无法使用二维码扫描器！")
                .request();
    }

    /**
     * Inflates the list header, ties the header and floating tab views into index-aligned lists,
     * and fills the city buttons and the category grid from cached JSON.
     */
    private void initHead() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_header, null);

        banner = headerView.findViewById(R.id.banner);
        // A 2:1 banner: a 1080 px wide screen gives 540 px.
        bannerHeight = DeviceUtils.getScreenWidth(activity) / 2;

        banner.getLayoutParams().height = bannerHeight;
        bannerTmp = headerView.findViewById(R.id.banner_tmp);

        newsBox = headerView.findViewById(R.id.news);
        newsItem = headerView.findViewById(R.id.news_item);
        newsTitle = headerView.findViewById(R.id.news_title);
        newsCont = headerView.findViewById(R.id.news_cont);
        newsImg = headerView.findViewById(R.id.news_img);

        listTabHeaderBox = headerView.findViewById(R.id.list_tab_header_box);
        listTab1 = headerView.findViewById(R.id.list_tab1);
        listTab2 = headerView.findViewById(R.id.list_tab2);
        listTab3 = headerView.findViewById(R.id.list_tab3);
        listTab4 = headerView.findViewById(R.id.list_tab4);
        listTab1txt = headerView.findViewById(R.id.list_tab1_txt);
        listTab2txt = headerView.findViewById(R.id.list_tab2_txt);
        listTab3txt = headerView.findViewById(R.id.list_tab3_txt);
        listTab4txt = headerView.findViewById(R.id.list_tab4_txt);
        listTab1bg = headerView.findViewById(R.id.list_tab1_bg);
        listTab2bg = headerView.findViewById(R.id.list_tab2_bg);
        listTab3bg = headerView.findViewById(R.id.list_tab3_bg);
        listTab4bg = headerView.findViewById(R.id.list_tab4_bg);
        // Index i holds tab i+1 in all four lists; changeListData reads them with curListTab - 1.
        listTabTxtArr.add(listTab1txt);
        listTabTxtArr.add(listTab2txt);
        listTabTxtArr.add(listTab3txt);
        listTabTxtArr.add(listTab4txt);
        listTabBgArr.add(listTab1bg);
        listTabBgArr.add(listTab2bg);
        listTabBgArr.add(listTab3bg);
        listTabBgArr.add(listTab4bg);
        listTab1.setOnClickListener(this);
        listTab2.setOnClickListener(this);
        listTab3.setOnClickListener(this);
        listTab4.setOnClickListener(this);

        // The floating tabs are taken from rootView, not headerView, because they sit outside the
        // scrolling header.
        listTabOverBox = rootView.findViewById(R.id.list_tab_box);
        listTabOver1 = rootView.findViewById(R.id.list_tab_over1);
        listTabOver2 = rootView.findViewById(R.id.list_tab_over2);
        listTabOver3 = rootView.findViewById(R.id.list_tab_over3);
        listTabOver4 = rootView.findViewById(R.id.list_tab_over4);
        listTabOver1txt = rootView.findViewById(R.id.list_tab_over1_txt);
        listTabOver2txt = rootView.findViewById(R.id.list_tab_over2_txt);
        listTabOver3txt = rootView.findViewById(R.id.list_tab_over3_txt);
        listTabOver4txt = rootView.findViewById(R.id.list_tab_over4_txt);
        listTabOver1bg = rootView.findViewById(R.id.list_tab_over1_bg);
        listTabOver2bg = rootView.findViewById(R.id.list_tab_over2_bg);
        listTabOver3bg = rootView.findViewById(R.id.list_tab_over3_bg);
        listTabOver4bg = rootView.findViewById(R.id.list_tab_over4_bg);
        listTabOverTxtArr.add(listTabOver1txt);
        listTabOverTxtArr.add(listTabOver2txt);
        listTabOverTxtArr.add(listTabOver3txt);
        listTabOverTxtArr.add(listTabOver4txt);
        listTabOverBgArr.add(listTabOver1bg);
        listTabOverBgArr.add(listTabOver2bg);
        listTabOverBgArr.add(listTabOver3bg);
        listTabOverBgArr.add(listTabOver4bg);
        listTabOver1.setOnClickListener(this);
        listTabOver2.setOnClickListener(this);
        listTabOver3.setOnClickListener(this);
        listTabOver4.setOnClickListener(this);

        cateGrid = headerView.findViewById(R.id.cate_grid);
        cateGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        cateGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        cateAdapter = new Home4CateAdapter(activity, cateData);
        cateGrid.setAdapter(cateAdapter);
        cateGrid.setOnItemClickListener(this);

        headAdvert = headerView.findViewById(R.id.head_advert);
        cityBox = headerView.findViewById(R.id.city_box);
        JSONObject cityObject = FileUtils.readJsonObjectData(activity, "city_infos");
        if (cityObject != null) {
            cityBox.removeAllViews();
            JSONArray jsonArray = cityObject.optJSONArray("data_android");
            // Each entry except the nationwide one gets a button. The click passes the entry's
            // index in the full "data_android" array, so skipping an entry does not shift the
            // positions cityChange receives.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (!object.optString("city_name").equals("全国")) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.home_city_item, null, false);
                    TextView tv = v.findViewById(R.id.city_name);
                    tv.setText(object.optString("city_name"));
                    final int position = i;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cityChange(position, true);
                        }
                    });
                    cityBox.addView(v);
                }
            }
        }

        specialBox = headerView.findViewById(R.id.ll_special_box);
        // Seconds, matching the start_time/end_time values in the category JSON.
        long curTime = System.currentTimeMillis() / 1000;
        JSONObject cateObject = FileUtils.readJsonObjectData(activity, "home_city_cate");
        // Cached categories are used when the window allows it, with 0 meaning open-ended. Both 0;
        // start < now < end; start < now with end 0; or start 0 with end > now. Example: start
        // 100, end 0, now 200 uses the data. Anything else, including now equal to start, falls
        // back to the built-in list.
        if (cateObject != null && cateObject.optJSONArray("data").length() > 0) {
            long startTime = cateObject.optLong("start_time");
            long endTime = cateObject.optLong("end_time");
            if (startTime == 0 && endTime == 0) {
                JSONArray jsonArray = cateObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    initCateData(jsonArray);
                } else {
                    initCateData(null);
                }
            } else if (startTime < curTime && curTime < endTime) {
                JSONArray jsonArray = cateObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    initCateData(jsonArray);
                } else {
                    initCateData(null);
                }
            } else if (startTime < curTime && endTime == 0) {
                JSONArray jsonArray = cateObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    initCateData(jsonArray);
                } else {
                    initCateData(null);
                }
            } else if (startTime == 0 && endTime > curTime) {
                JSONArray jsonArray = cateObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    initCateData(jsonArray);
                } else {
                    initCateData(null);
                }
            } else {
                initCateData(null);
            }
        } else {
            initCateData(null);
        }
        // initCateData only changes cateData, so the grid is told to redraw here.
        cateAdapter.notifyDataSetChanged();
    }

    /**
     * A non-empty array becomes one model per element. null or empty gives the eight built-in
     * titles with category ids 1 to 8. The caller must notify the adapter.
     */
    private void initCateData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            cateData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeCateModel cateModel = new HomeCateModel(jsonArray.optJSONObject(i));
                cateData.add(cateModel);
            }
        } else {
            String[] titles = {"儿童剧", "手工", "游乐场", "户外", "景点", "酒店", "早教培训", "亲亲淘"};
            cateData.clear();
            for (int i = 0; i < titles.length; i++) {
                HomeCateModel cateModel = new HomeCateModel(titles[i], i + 1);
                cateData.add(cateModel);
            }
        }
    }

    private LinearLayout newsBox;
    private LinearLayout newsItem;
    private TextView newsTitle;
    private TextView newsCont;
    private ImageView newsImg;
    private ImageView loading;
    private AnimationDrawable loadingDrawable;

    /**
     * Fetches the profile for the stored user id (empty if none). Only a response with ret 1 is
     * handed to `handler`, where it is stored and applied; failures are left unhandled here.
     */
    private void updateUserInfo() {
        uid = SPUtils.getString(activity, "user_id", "");
        String infoUrl = "http://www.service.example/ios/weekend/user_info.php?mobile=105&version="+ AppUtils.getIntVersionName(activity) +"&user_id=" + uid;

        Log.e("cwt", "info="+infoUrl);
        HttpUtils.getInstance(activity).doAsyncGet(infoUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null && jsonObject.optInt("ret") == 1 ) {
                    handler.obtainMessage(WHAT_GET_USERINFO_SUCCESS, jsonObject).sendToTarget();
                }
                super.onSuccess(i, headers, jsonObject);
            }
        });
    }

    /**
     * Holds isFirst across the permission request, because the EasyPermission callbacks do not
     * carry it.
     */
    private boolean requestPermissionFirst = false;
    /**
     * First mode shows the loading animation and sets isLoading, which blocks search. The
     * animation is started in a posted runnable so it runs after the view is laid out. The
     * location itself starts only from onPermissionGranted.
     */
    private void getUserLocation(boolean isFirst) {
        if (isFirst) {
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            loading.post(new Runnable() {
                @Override
                public void run() {
                    loadingDrawable.start();
                }
            });
        }

        requestPermissionFirst = isFirst;
        Log.e("cwt", "1000");
        EasyPermission.with(this).addRequestCode(MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION).permissions(Manifest.permission.ACCESS_FINE_LOCATION).rationale("需要获取定位权限，才能实现定位功能").request();
    }

    /**
     * One-shot fix: the client is stopped after the first callback. A good fix stores coordinates,
     * address and the location SDK's city. In first mode the SDK city code is matched against
     * "city_code" in the cached list to choose a stored city_id. Failure or no match selects the
     * nationwide entry and opens the city picker.
     */
    private void startLocation(final boolean isFirst) {
        final AmapLocation amapLocation = new AmapLocation(activity);
        amapLocation.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
                    Log.e("cwt", "location="+aMapLocation.getErrorCode());
                    SPUtils.putString(activity, "cur_lng", aMapLocation.getLongitude()+"");
                    SPUtils.putString(activity, "cur_lat", aMapLocation.getLatitude()+"");
                    SPUtils.putString(activity, "cur_address", aMapLocation.getAddress());

                    String tmpCode = aMapLocation.getCityCode();
                    String tmpCity = aMapLocation.getCity();
                    Log.e("cwt", "location="+aMapLocation.getCityCode()+"=="+aMapLocation.getCity());
                    SPUtils.putString(activity, "amap_city_name", tmpCity);
                    SPUtils.putString(activity, "amap_home_city_code", tmpCode);

                    if(isFirst){
                        boolean bool = false;
                        JSONObject cityObject = FileUtils.readJsonObjectData(activity, "city_infos");
                        if (cityObject != null){
                            JSONArray jsonArray = cityObject.optJSONArray("data_android");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tmpObj = jsonArray.optJSONObject(i);
                                // The match uses the list's "city_code", but the value saved as
                                // home_city_code is that entry's "city_id".
                                if(tmpCode.equals(tmpObj.optString("city_code"))){
                                    Log.e("cwt", "位置4="+tmpObj.optString("city_name"));
                                    cityBtn.setText(tmpObj.optString("city_name"));
                                    cityBtn2.setText(tmpObj.optString("city_name"));
                                    SPUtils.putString(activity, "home_city_name", tmpObj.optString("city_name"));
                                    SPUtils.putString(activity, "home_city_code",tmpObj.optString("city_id"));
                                    addUmengTags();
                                    bool = true;
                                    break;
                                }
                            }
                        }

                        if(!bool){
                            Log.e("cwt", "位置5="+SPUtils.getString(activity, "home_city_name", "全国"));
                            cityBtn.setText("全国");
                            cityBtn2.setText("全国");
                            SPUtils.putString(activity, "home_city_name", "全国");
                            SPUtils.putString(activity, "home_city_code", "0");
                            // Opens CityChangeActivity via onClick so the user can pick a city by
                            // hand.
                            cityBtn.performClick();
                        }
                    }

                } else if(isFirst){
                    Log.e("cwt", "位置6="+SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn.setText("全国");
                    cityBtn2.setText("全国");
                    SPUtils.putString(activity, "home_city_name", "全国");
                    SPUtils.putString(activity, "home_city_code", "0");
                    SPUtils.putString(activity, "amap_home_city_code", "0");
                    cityBtn.performClick();
                }

                amapLocation.stopLocation();

                // In first mode the loading state is cleared and a full refresh from the top of
                // the list follows. In background mode only the list header height is reset.
                if (isFirst) {
                    Log.e("cwt", "isFirst1");
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    loadingDrawable.stop();
                    Log.e("cwt", "位置7="+SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    homeListView.setSelection(0);
                    onRefresh();
                } else {
                    Log.e("cwt", "isFirst2");
                    homeListView.setHeaderHeight();
                }
            }
        });
    }

    /**
     * Ends both pull-to-refresh and load-more indicators; called after every page result or
     * failure.
     */
    private void stopLoad() {
        homeListView.stopRefresh();
        homeListView.stopLoadMore();
    }

    /**
     * Sends the push registration id to the server for a logged-in user. Nothing is sent while the
     * id is still empty.
     */
    private void addUmengCode() {
        String uid = SPUtils.getString(activity, "user_id", "0");

        if ("0".equals(uid)) {
            return;
        }
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        String code = mPushAgent.getRegistrationId();
        Log.i("cwt", "推送id="+code);
        if (code != null && code.length() > 0) {
            Log.i("cwt", "推送id="+code);
            String url = "http://www.service.example/ios/weekend/code_add.php";
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", uid);
            params.put("app_id", "1");
            params.put("mobile", "105");
            params.put("code", code);
            LogUtils.i("xys", "code_add参数：" + params.toString());
            HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler());
        }
    }

    /**
     * Replaces every push tag with three: city name, sex label and birth year-month. Sex "1" picks
     * the first label and any other value the second. The birthday keeps its first seven
     * characters ("yyyy-MM"), and a shorter value becomes "0000-00".
     */
    private void addUmengTags() {
        final String finalCity = SPUtils.getString(activity, "home_city_name", "北京");
        String babySex = SPUtils.getString(activity, "baby_sex", "1");
        String birthday = SPUtils.getString(activity, "birthday", "0000-00-00");

        final String finalSex = babySex.equals("1") ? "男" :"女";
        final String finalBirth = birthday.length() >= 7 ? birthday.substring(0, 7) : "0000-00";

        // With existing tags, each one is deleted by a separate call, and the new tags are added
        // from the callback of the last tag's delete. With no tags the new ones are added
        // directly. If fetching tags fails, nothing changes.
        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean b, List<String> list) {
                if (b && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++ ) {
                        String tag = list.get(i);
                        Log.e("cwt", "标签="+ tag);
                        final int finalI = i;
                        mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean b, ITagManager.Result result) {
                                Log.e("cwt", "删除成功");
                                if (finalI == list.size() - 1) {
                                    mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                                        @Override
                                        public void onMessage(final boolean b, final ITagManager.Result result) {
                                            Log.e("cwt", "tag_update="+b);
                                        }
                                    }, finalCity, finalSex, finalBirth);
                                }
                            }
                        }, tag);
                    }
                } else if (b) {
                    mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(final boolean b, final ITagManager.Result result) {
                            Log.e("cwt", "tag_update="+b);
                        }
                    }, finalCity, finalSex, finalBirth);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The city picker returns through onActivityResult with request 2, where the arrow
            // icon flips back down.
            case R.id.city_btn: {
                Intent intent = new Intent(activity, CityChangeActivity.class);
                startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.translate_none);
                Drawable drawable = getResources().getDrawable(R.drawable.home_drop_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                cityBtn.setCompoundDrawables(null, null, drawable, null);
                cityBtn2.setCompoundDrawables(null, null, drawable, null);
                break;
            }
            case R.id.list_tab1: {
                // Tapping the current tab does nothing, so it neither reloads nor scrolls.
                if (curListTab == 1) {
                    return;
                }
                changeListData(1);
                listToTop();
                break;
            }
            case R.id.list_tab2: {
                if (curListTab == 2) {
                    return;
                }
                changeListData(2);
                listToTop();
                break;
            }
            case R.id.list_tab3: {
                if (curListTab == 3) {
                    return;
                }
                changeListData(3);
                listToTop();
                break;
            }
            case R.id.list_tab4: {
                if (curListTab == 4) {
                    return;
                }
                changeListData(4);
                listToTop();
                break;
            }
            // Floating tabs reset the list to the top and then click the matching header tab, so
            // both copies run the same changeListData/listToTop path.
            case R.id.list_tab_over1:
                homeListView.setSelection(0);
                listTab1.performClick();
                break;
            case R.id.list_tab_over2:
                homeListView.setSelection(0);
                listTab2.performClick();
                // Set after the click, so it does not affect this tab switch. It makes later
                // header loads skip loadRecommendRecycler until onScroll clears it when the head
                // collapses.
                toTab2 = true;
                break;
            case R.id.list_tab_over3:
                homeListView.setSelection(0);
                listTab3.performClick();
                break;
            case R.id.list_tab_over4:
                homeListView.setSelection(0);
                listTab4.performClick();
                break;
            // Scanning needs a logged-in user. Otherwise the login screen opens with request 1001,
            // and a successful login reloads the user in onActivityResult.
            case R.id.scan_btn:
                String uid = SPUtils.getString(activity, "user_id", "");
                if(!TextUtils.isEmpty(uid) && !"0".equals(uid)){
                    checkCameraPermission();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            case R.id.search_btn:  //页面跳转
                // Blocked while the first location fix is still running.
                if (isLoading) {
                    Toast.makeText(activity, "数据获取中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                MobclickAgent.onEvent(activity, "homeSearch", "1");
                Intent intent = new Intent(activity, SearchListActivity.class);
                // A search screen result of 123 for request 291 switches the list to tab 2 in
                // onActivityResult.
                startActivityForResult(intent, 291);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.sign_btn:
                String uid2 = SPUtils.getString(activity, "user_id", "");
                if(!TextUtils.isEmpty(uid2) && !"0".equals(uid2)){
                    JSONObject signObject = FileUtils.readJsonObjectData(activity, "user_sign_date");
                    // The sign-in screen opens only when a cached sign-in response with a non-zero
                    // ret exists (written by getSignDate).
                    if (signObject != null && signObject.optInt("ret") != 0) {
                        Intent intent2 = new Intent(activity, FishballActivity.class);
                        startActivityForResult(intent2, 5);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        Toast.makeText(activity, "签到信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent2 = new Intent(activity, LoginActivity.class);
                    intent2.putExtra("need_phone", 0);
                    intent2.putExtra("third_show", 1);
                    startActivityForResult(intent2, 1001);
                }
                break;
        }
    }

    /**
     * Set by the floating tab 2 click; while true, loadRecommendRecycler does not reload the
     * strip.
     */
    private boolean toTab2;
    /**
     * Selected list tab, 1 to 4; 1 and 4 use the home-page endpoint, 2 and 3 the business-list
     * endpoint.
     */
    private int curListTab = 1;
    private int curListTabType = 0;
    private List<TextView> listTabTxtArr = new ArrayList<>();
    private List<View> listTabBgArr = new ArrayList<>();
    private List<TextView> listTabOverTxtArr = new ArrayList<>();
    private List<View> listTabOverBgArr = new ArrayList<>();
    /**
     * The third entry is rewritten from the baby's age when user info arrives, and curListTabType
     * picks up the change the next time changeListData runs.
     */
    private Integer[] listTabTypeArr = new Integer[]{0, 1, 2, 5};  //list顶部按钮对应数据类型
    private int statusBarHeight = 0;
    /**
     * Needs item in 1..4. Unstyles the old tab and styles the new one in both copies (14sp normal
     * or 17sp bold, underline hidden or shown), records the tab and its server type, reloads page
     * 1 and shows the strip only on tab 2. Example: item 3 with the default array sends type 2.
     */
    private void changeListData(int item) {
        TextView curTxt = listTabTxtArr.get(curListTab - 1);
        View curBg = listTabBgArr.get(curListTab - 1);
        TextView nextTxt = listTabTxtArr.get(item - 1);
        View nextBg = listTabBgArr.get(item - 1);

        curTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        curTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        curBg.setVisibility(View.GONE);
        nextTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nextTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nextBg.setVisibility(View.VISIBLE);

        TextView curTxt1 = listTabOverTxtArr.get(curListTab - 1);
        View curBg1 = listTabOverBgArr.get(curListTab - 1);
        TextView nextTxt1 = listTabOverTxtArr.get(item - 1);
        View nextBg1 = listTabOverBgArr.get(item - 1);

        curTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        curTxt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        curBg1.setVisibility(View.GONE);
        nextTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nextTxt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nextBg1.setVisibility(View.VISIBLE);

        curListTab = item;
        curListTabType = listTabTypeArr[curListTab - 1];

        startRefresh();
        autoShowShoppingMall();
    }

    /**
     * The strip's visibility here depends only on the tab, so on other tabs it stays hidden even
     * when loadRecommendRecycler has data.
     */
    private void autoShowShoppingMall() {
        if (curListTab == 2) {
            recyclerRecommend.setVisibility(View.VISIBLE);
        } else {
            recyclerRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * The position indexes the cached "data_android" array, and choosing the current city does
     * nothing. The index of the previous city is found first so that a failed server update can
     * switch back with isUpdate=false, which skips another request. If the previous city is not in
     * the list, the index stays 0.
     */
    private void cityChange(final int position, boolean isUpdate) {
        JSONObject cityObject = FileUtils.readJsonObjectData(activity, "city_infos");
        if (cityObject == null) {
            return;
        }

        Log.e("cwt", "position="+position);
        Log.e("cwt", "城市="+cityObject.toString());
        final JSONArray jsonArray = cityObject.optJSONArray("data_android");
        final JSONObject cityObj = jsonArray.optJSONObject(position);

        final String curCode = SPUtils.getString(activity, "home_city_code", "0");
        if (!curCode.equals(cityObj.optString("city_id"))) {
            int index = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmpObj = jsonArray.optJSONObject(i);
                if(curCode.equals(tmpObj.optString("city_id"))){
                    index = i;
                    break;
                }
            }
            Log.e("cwt", "位置9="+cityObj.optString("city_name"));
            cityBtn.setText(cityObj.optString("city_name"));
            cityBtn2.setText(cityObj.optString("city_name"));
            SPUtils.putString(activity, "home_city_name", cityObj.optString("city_name"));
            SPUtils.putString(activity, "home_city_code", cityObj.optString("city_id"));
            // Parsed as an int, so each city_id in the cached list must be numeric.
            cityCode = Integer.parseInt(cityObj.optString("city_id"));

            homeListView.setSelection(0);
            homeListView.setHeaderHeight();
            // The host is told so it can react to the new city.
            if (showRedDotListener != null) {
                showRedDotListener.cityChanged();
            }

            if (isUpdate) {
                String result = SPUtils.getString(activity, "user_id", "");
                // With no user id the server call is skipped and only the push tags are rewritten.
                if (!TextUtils.isEmpty(result)) {
                    final int cachePosition = index;
                    OkGo.post("http://www.service.example/ios/weekend/city_change_v17.php?mobile=105&version="+ AppUtils.getIntVersionName(activity))
                            .tag(this)
                            .params("user_id", result)
                            .params("c_name", cityObj.optString("city_name"))
                            .params("crc_qq", SPUtils.getString(activity, "crc_qq", ""))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    Log.e("cwt", "修改城市成功");
                                    addUmengTags();
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    Log.e("cwt", "修改城市失败");
                                    ToastUtils.showToast(activity, "修改城市失败，请重试！");
                                    cityChange(cachePosition, false);
                                }
                            });
                } else {
                    addUmengTags();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showCityPopup() {
        if(popup == null){
            popup = new PopupWindow(activity);
            View menu = LayoutInflater.from(activity).inflate(R.layout.popup_home_city, null);
            bjBtn = menu.findViewById(R.id.tv_beijing);
            shBtn = menu.findViewById(R.id.tv_shanghai);
            gzBtn = menu.findViewById(R.id.tv_guangzhou);
            njBtn = menu.findViewById(R.id.tv_nanjing);
            xaBtn = menu.findViewById(R.id.tv_xian);
            chinaBtn = menu.findViewById(R.id.tv_china);
            bjBtn.setOnClickListener(this);
            shBtn.setOnClickListener(this);
            gzBtn.setOnClickListener(this);
            njBtn.setOnClickListener(this);
            xaBtn.setOnClickListener(this);
            chinaBtn.setOnClickListener(this);

            popup.setContentView(menu);
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(false);
            // An empty drawable is still a background. Together with setFocusable(true) it lets
            // the popup be dismissed with back, which older platform versions support only when a
            // background is set.
            BitmapDrawable dw = new BitmapDrawable();
            popup.setBackgroundDrawable(dw);
            popup.setFocusable(true);
            // Each dismissal hides the dimming view and restores the down arrow on both city
            // buttons.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    blackBg.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.home_drop_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    cityBtn.setCompoundDrawables(null, null, drawable, null);
                    cityBtn2.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }
        if (popup.isShowing()) {
            blackBg.setVisibility(View.GONE);
            popup.dismiss();
        } else {
            cityCode = Integer.parseInt(SPUtils.getString(activity, "home_city_code", "0"));
            switch (cityCode) {
                case 200:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    xaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    break;
                case 1100:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    xaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    break;
                case 1400:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    xaBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    break;
                case 2801:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    xaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    break;
                case 40000:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    xaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    break;
                default:
                    bjBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    shBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    gzBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    njBtn.setBackgroundResource(R.drawable.home_city_item_normal_bg);
                    chinaBtn.setBackgroundResource(R.drawable.home_city_item_selected_bg);
                    break;
            }

            blackBg.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.home_drop_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            cityBtn.setCompoundDrawables(null, null, drawable, null);
            cityBtn2.setCompoundDrawables(null, null, drawable, null);
            popup.showAsDropDown(cityBtn, 0, 0);
        }
    }

    /**
     * URLs fed to the banner. When the server sends no banners this holds one bundled image while
     * bannerList stays empty.
     */
    private List<String> bannerListUrl = new ArrayList<>();
    /**
     * JSON behind each banner page, in the same order as bannerListUrl when data exists; the click
     * handler reads it by position.
     */
    private List<JSONObject> bannerList = new ArrayList<>();
    /**
     * Reloads page 1 for the current tab. Tabs 1 and 4 call the home-page endpoint and go to
     * WHAT_DID_REFRESH; tabs 2 and 3 call the business endpoint and go to WHAT_DID_REFRESH2. A
     * missing or non-1 ret only stops the indicators.
     */
    private void startRefresh() {
        curPager = 1;
        String url = "";
        if (curListTab == 1 || curListTab == 4) {
            url = "http://www.service.example/ios/weekend/home_page_v38.php?type=" + curListTabType + "&page=" + curPager+ "&"+AppUtils.getCommonParams(activity);
        } else {
            url = "http://www.service.example/ios/weekend/business_list_v37.php?type=" + curListTabType + "&page=" + curPager + "&"+AppUtils.getCommonParams(activity);
        }
        Log.e("cwt", "pageurl="+url);

        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);
                if (object != null && object.optInt("ret") == 1) {
                    if (curListTab == 1 || curListTab == 4) {
                        handler.obtainMessage(WHAT_DID_REFRESH, object).sendToTarget();
                    } else {
                        handler.obtainMessage(WHAT_DID_REFRESH2, object).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_DID_STOP);
                }
            }
        });
    }

    /**
     * GPS mode takes a new fix at most every ten minutes, keyed on "locatedAt". Example: last fix
     * 9 minutes ago, skipped; 11 minutes ago, a new fix. The time is saved on every callback, so a
     * failed fix also waits ten minutes, and success reloads page 1. Remote mode copies the server
     * coordinates, with "0" for empty values.
     */
    private void refreshLocation() {
        if (!useRemoteGPS) {
            Log.e("LocatedAt", "useGPS");
            long lastLocatedAt = SPUtils.getLong(activity, "locatedAt", 0);
            Log.e("LocatedAt", "last: " + new Date(lastLocatedAt).toString());
            if (System.currentTimeMillis() - lastLocatedAt > tenMin) {
                final AmapLocation amapLocation = new AmapLocation(activity);
                amapLocation.startLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        SPUtils.putLong(activity, "locatedAt", System.currentTimeMillis());
                        Log.e("AMapLocation", "errCode: " + aMapLocation.getErrorCode() + " errInfo: " + aMapLocation.getErrorInfo());
                        if (aMapLocation.getErrorCode() == 0) {
                            SPUtils.putString(activity, "cur_lng", aMapLocation.getLongitude() + "");
                            SPUtils.putString(activity, "cur_lat", aMapLocation.getLatitude() + "");
                            SPUtils.putString(activity, "cur_address", aMapLocation.getAddress());
                            amapLocation.stopLocation();
                            startRefresh();
                        }
                    }
                });
            }
        } else {
            Log.e("LocatedAt", "useRemoteGPS");
            SPUtils.putString(activity, "cur_lng", !TextUtils.isEmpty(longitude) ? longitude : "0");
            SPUtils.putString(activity, "cur_lat", !TextUtils.isEmpty(latitude) ? latitude : "0");
        }
    }

    /**
     * Does nothing without a city. The response is cached for initHead and applied under the same
     * time-window rules; a response outside the window leaves the grid as it is instead of
     * restoring the built-in list.
     */
    private void getCityCateDate() {
        String curCode = SPUtils.getString(activity, "home_city_code", "0");
        if (curCode.equals("0")) {
            return;
        }

        String cityCateUrl = "http://www.service.example/ios/weekend/category_v32.php?mobile=105&city_id="+
                curCode +"&user_id="+
                SPUtils.getString(activity, "user_id", "0") +"&version="+
                AppUtils.getIntVersionName(activity);
        Log.e("cwt", "分类url="+ cityCateUrl);
        HttpUtils.getInstance(activity).doAsyncGet(cityCateUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                if(jsonObject != null && jsonObject.optInt("ret") == 1 && activity != null){
                    FileUtils.saveJSONObjectData(activity, "home_city_cate", jsonObject);
                    long curTime = System.currentTimeMillis() / 1000;
                    long startTime = jsonObject.optLong("start_time");
                    long endTime = jsonObject.optLong("end_time");

                    if (startTime == 0 && endTime == 0) {
                        initCateData(jsonObject.optJSONArray("data"));
                        cateAdapter.notifyDataSetChanged();
                    } else if (startTime < curTime && curTime < endTime) {
                        initCateData(jsonObject.optJSONArray("data"));
                        cateAdapter.notifyDataSetChanged();
                    } else if (startTime < curTime && endTime == 0) {
                        initCateData(jsonObject.optJSONArray("data"));
                        cateAdapter.notifyDataSetChanged();
                    } else if (startTime == 0 && endTime > curTime) {
                        initCateData(jsonObject.optJSONArray("data"));
                        cateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Caches the sign-in data for the sign button and checkSignRed and starts CheckInService. From
     * API 26 this must be a foreground service start, because background service starts are
     * restricted from that version.
     */
    private void getSignDate() {
        String signUrl = "http://www.service.example/ios/weekend/my_fishball_v35.php?"+ AppUtils.getCommonParams(activity);
        Log.e("cwt", "签到="+ signUrl);
        OkGo.get(signUrl).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject signObject = Utils.strToObject(s);
                if(signObject != null && signObject.optInt("ret") == 1){
                    Log.e("SIGN", signObject.toString());
                    FileUtils.saveJSONObjectData(activity, "user_sign_date", signObject);
                    Intent intent = new Intent(activity, CheckInService.class);
                    intent.putExtra("src", NewHomeFragment.class.getCanonicalName());
                    if (Build.VERSION.SDK_INT >= 26) {
                        activity.startForegroundService(intent);
                    } else {
                        activity.startService(intent);
                    }
                    checkSignRed();
                    SPUtils.getBoolean(activity, "is_sign_show", false);
                }
            }
        });
    }

    /**
     * cur_day is 1-based, so cur_day 3 reads element 2 of "data". is_sign 1 hides both red dots.
     * checkRed makes onResume repeat this check from the cache.
     */
    private void checkSignRed() {
        JSONObject signObject = FileUtils.readJsonObjectData(activity, "user_sign_date");
        if(signObject == null || signObject.optInt("ret") != 1){
            return;
        }

        JSONObject dataObject = signObject.optJSONObject("data").optJSONObject("sign_data");
        if(dataObject != null){
            int cur = dataObject.optInt("cur_day");
            JSONObject jsonObject = dataObject.optJSONArray("data").optJSONObject(cur - 1);
            if (jsonObject.optInt("is_sign") == 1) {
                signRed.setVisibility(View.GONE);
                signStr.setText("赚鱼丸");
                signRed2.setVisibility(View.GONE);
                signStr2.setText("赚鱼丸");
            } else {
                signRed.setVisibility(View.VISIBLE);
                signStr.setText("赚鱼丸");
                signRed2.setVisibility(View.VISIBLE);
                signStr2.setText("赚鱼丸");
            }
        }
        checkRed = true;
    }

    private boolean checkRed = false;
    /**
     * A stored "find_red" flag shows the discovery dot at once. Otherwise the first item whose
     * "version" is above the stored "find_red_id_<id>" shows it; example: id 7 with version 4
     * against a stored 3 shows the dot.
     */
    private void getFindRed() {
        String findUrl = "http://www.service.example/ios/weekend/discovery_v26.php?"+ AppUtils.getCommonParams(activity);
        OkGo.get(findUrl).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);
                if (object != null) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        if (SPUtils.getBoolean(activity, "find_red", false) && showRedDotListener != null) {
                            showRedDotListener.showDot(2, 0);
                            return;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sObject = jsonArray.optJSONObject(i);
                            int id = sObject.optInt("id");
                            int recordId = sObject.optInt("version");
                            int id1 = SPUtils.getInt(activity, "find_red_id_" + id, 0);

                            boolean show = recordId > id1;
                            if (show && showRedDotListener != null) {
                                showRedDotListener.showDot(2, 0);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * With a city chosen, the header sections load from the network and the grid and tabs are
     * shown. With code "0", a placeholder banner and the city buttons replace them, and the top
     * box is made opaque.
     */
    private void loadHeaderData() {
        String curCode = SPUtils.getString(activity, "home_city_code", "0");
        if(!curCode.equals("0")){
            banner.setVisibility(View.VISIBLE);
            bannerTmp.setVisibility(View.GONE);
            loadSpecialData();
            loadRecommendRecycler();
            loadWebAct();
            loadBannerImages();
            cateGrid.setVisibility(View.VISIBLE);
            cityBox.setVisibility(View.GONE);
            listTabHeaderBox.setVisibility(View.VISIBLE);
            listTabOverBox.setVisibility(View.VISIBLE);
        } else {
            topBox.setAlpha(1);
            banner.setVisibility(View.GONE);
            bannerTmp.setVisibility(View.VISIBLE);
            specialBox.setVisibility(View.GONE);
            recyclerRecommend.setVisibility(View.GONE);
            cateGrid.setVisibility(View.GONE);
            cityBox.setVisibility(View.VISIBLE);
            newsBox.setVisibility(View.GONE);
            listTabHeaderBox.setVisibility(View.GONE);
            listTabOverBox.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while toTab2 is set. Otherwise the strip scrolls back to the start and is rebuilt
     * from "mall". A mall without "store_info" is dropped, and each mall keeps at most its first
     * two stores (three stores give two).
     */
    private void loadRecommendRecycler() {
        if (toTab2) {
            return;
        }
        recyclerRecommend.scrollToPosition(0);
        final String yourUrl = "http://www.service.example/ios/weekend/theme_v37.php?"+ AppUtils.getCommonParams(activity);
        Log.e("cwt", "ss="+yourUrl);
        HttpUtils.getInstance(activity).doAsyncGet(yourUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (recyclerRecommend == null || jsonObject == null){
                    return;
                }

                int ret = jsonObject.optInt("ret");
                int isShow = jsonObject.optInt("is_show");

                JSONArray jsonArray = jsonObject.optJSONArray("mall");

                if(ret == 1 && isShow == 1 && jsonArray != null && jsonArray.length() > 0){
                    int length = jsonArray.length();
                    List<RecommendModel> list = new ArrayList<>();
                    for (int j = 0; j < length; j++) {
                        JSONObject mall = jsonArray.optJSONObject(j);
                        if (mall != null) {
                            JSONArray infoArray = mall.optJSONArray("store_info");
                            if (infoArray != null && infoArray.length() > 0) {
                                List<RecommendModel.StoreInfo> infoList = new ArrayList<>();
                                for (int i1 = 0; i1 < infoArray.length(); i1++) {
                                    if (i1 <= 1) {
                                        JSONObject storeInfo = infoArray.optJSONObject(i1);
                                        if (storeInfo != null) {
                                            RecommendModel.StoreInfo info = new RecommendModel.StoreInfo(
                                                    storeInfo.optString("id"),
                                                    storeInfo.optString("name"),
                                                    storeInfo.optInt("type"),
                                                    storeInfo.optString("money")
                                            );
                                            infoList.add(info);
                                        }
                                    }
                                }

                                Log.e("RECOMMEND1", infoList.size() + "");

                                RecommendModel model = new RecommendModel(mall.optString("id"), mall.optString("name"), mall.optString("pic"), infoList, mall.optString("info"));
                                Log.e("MALL", model.toString());
                                list.add(model);
                            }
                        }
                    }
                    Log.e("RECOMMEND1", recommendAdapter.getDataList().toString());
                    recommendAdapter.replaceDataList(list);
                    // The strip is shown here when data arrives, but autoShowShoppingMall below
                    // hides it again unless tab 2 is selected.
                    recyclerRecommend.setVisibility(View.VISIBLE);
                } else {
                    recyclerRecommend.setVisibility(View.GONE);
                }
                autoShowShoppingMall();
                super.onSuccess(i, headers, jsonObject);
            }
        });
    }

    /**
     * Uses the same theme endpoint as the strip and special items, reading "web_act" for the
     * header image; a tap opens its URL in MyBoxActivity.
     */
    private void loadWebAct() {
        final String yourUrl = "http://www.service.example/ios/weekend/theme_v37.php?"+ AppUtils.getCommonParams(activity);
        Log.e("cwt", "ss="+yourUrl);
        HttpUtils.getInstance(activity).doAsyncGet(yourUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (headAdvert == null || jsonObject == null){
                    return;
                }

                int ret = jsonObject.optInt("ret");
                int isShow = jsonObject.optInt("is_show");

                JSONObject webActOb = jsonObject.optJSONObject("web_act");

                if(ret == 1 && isShow == 1 && webActOb != null){
                    headAdvert.setVisibility(View.VISIBLE);
                    final String img_url = webActOb.optString("pic");
                    final String web_url = webActOb.optString("url");
                    Glide.with(MyApplication.context).load(img_url).into(headAdvert);
                    headAdvert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", web_url);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                } else {
                    headAdvert.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The ret value is compared as the string "1". Banners rotate every 3000 ms. Type 1 opens an
     * activity detail. Type 2 opens a web page with the common parameters appended after "&" or
     * "?", depending on whether the URL already has a query.
     */
    private void loadBannerImages() {
        String url = "http://www.service.example/ios/weekend/banner.php?"+ AppUtils.getCommonParams(activity);
        Log.e("cwt", "banner="+url);
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject resultObj = Utils.strToObject(s);
                if (resultObj == null || !(resultObj.optString("ret").equals("1"))) {
                   return;
                }
                bannerList.clear();
                bannerListUrl.clear();
                JSONArray resultArr = resultObj.optJSONArray("data");
                if (resultArr.length() > 0) {
                    for (int i = 0; i < resultArr.length(); i++) {
                        JSONObject obj = resultArr.optJSONObject(i);
                        bannerList.add(obj);
                        bannerListUrl.add(obj.optString("pic"));
                    }
                } else {
                    bannerListUrl.add("" + Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.banner));
                }

                banner.setImageLoader(new GlideImageLoader());
                banner.setDelayTime(3000);
                banner.setImages(bannerListUrl);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Guards the fallback case, where a bundled image is shown but no banner
                        // JSON exists.
                        if (bannerList.size() == 0) return;
                        JSONObject obj = bannerList.get(position);
                        if (obj.optInt("type") == 1) {
                            Intent intent = new Intent(activity, DetailActivity.class);
                            intent.putExtra("act_id", obj.optString("act_id"));
                            intent.putExtra("origin", 14);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else if (obj.optInt("type") == 2) {
                            String url = obj.optString("url");
                            String result_url = "";
                            if (url.contains("?")) {
                                result_url = url + "&" + AppUtils.getCommonParams(activity);
                            } else {
                                result_url = url + "?" + AppUtils.getCommonParams(activity);
                            }
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", result_url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }

                    }
                });
                banner.start();
            }
        });
    }
    private List<JSONObject> newsData = new ArrayList<JSONObject>();
    /**
     * Next headline to show; handleNews and newHandler advance it and wrap it to 0.
     */
    private int curNewsPosition = 0;
    /**
     * Cancels any pending headline rotation and running animation before reloading, so two
     * rotation loops never run at once.
     */
    private void loadNewsData() {
        Log.e("NEWS", "handle");
        newHandler.removeMessages(1);
        newsItem.clearAnimation();
        final String yourUrl = "http://www.service.example/ios/weekend/headline.php?"+ AppUtils.getCommonParams(activity);
        OkGo.get(yourUrl).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject newsObject = Utils.strToObject(s);
                if (newsObject.optInt("ret") != 1) {
                    newsBox.setVisibility(View.GONE);
                    return;
                }

                JSONArray jsonArray = newsObject.optJSONArray("data");
                if (jsonArray.length() == 0) {
                    newsBox.setVisibility(View.GONE);
                    return;
                }
                newsData.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    newsData.add(jsonObject);
                }
                handleNews();
            }
        });
    }

    /**
     * With several headlines, the first is shown, the index moves to 1 and rotation starts every 3
     * s (0, 1, 2, 0, ... for three items). A single headline is shown without rotation.
     */
    private void handleNews() {
        if (newsData.size() > 1) {
            newsBox.setVisibility(View.VISIBLE);
            initNewsView(0);
            curNewsPosition++;
            if (curNewsPosition >= newsData.size()) {
                curNewsPosition = 0;
            }
            newHandler.sendEmptyMessageDelayed(1, 3000);
        } else if(newsData.size() == 1) {
            newsBox.setVisibility(View.VISIBLE);
            initNewsView(0);
        }
    }
    /**
     * Fades the item out over 500 ms, swaps in the headline at `position` when the fade ends, and
     * fades it back in over 500 ms. Type 1 opens the activity detail, and other types open the URL
     * with the app parameters added.
     */
    private void initNewsView(final int position){
        final AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(500L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final JSONObject object = newsData.get(position);
                newsTitle.setText(Html.fromHtml(object.optString("name")));
                newsCont.setText(object.optString("content"));
                Glide.with(activity).load(object.optString("pic_small")).transition(DrawableTransitionOptions.withCrossFade()).into(newsImg);

                final int actType = object.optInt("type");
                final String actId = object.optString("related_id");
                final String actUrl = object.optString("url");

                newsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actType == 1) {
                            Intent intent = new Intent(activity, DetailActivity.class);
                            intent.putExtra("act_id", actId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            String mobile = "105";
                            String city_id = SPUtils.getString(activity, "home_city_code", "0");
                            String user_id = SPUtils.getString(activity, "user_id", "0");
                            String version = AppUtils.getIntVersionName(activity);
                            String url;
                            if (actUrl.contains("?")) {
                                url = actUrl + "&bwfull=1&mobile="+mobile+"&city_id="+ city_id +"&user_id="+user_id+"&version="+version;
                            } else {
                                url = actUrl + "?bwfull=1&mobile="+mobile+"&city_id="+ city_id +"&user_id="+user_id+"&version="+version;
                            }

                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });
                final AlphaAnimation animation2 = new AlphaAnimation(0.0F, 1.0F);
                animation2.setDuration(500L);
                newsItem.setAnimation(null);
                newsItem.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        newsItem.setAnimation(null);
        newsItem.startAnimation(animation);
    }

    /**
     * Shows the current headline, advances the index with wrap-around and queues itself again in 3
     * s; only removeMessages(1) in loadNewsData ends the loop.
     */
    private Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = curNewsPosition;
                    initNewsView(position);
                    curNewsPosition++;
                    if (curNewsPosition >= newsData.size()) {
                        curNewsPosition = 0;
                    }
                    newHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };

    /**
     * Also saves the server's default search keyword (even when empty) and shows it as the search
     * hint when it is not empty. Special items appear only when there are at least two. Three or
     * more give three items of (width - 28dp)/3 each; for example (1080 - 84)/3 = 332 px at 3x
     * density. Two give (width - 22dp)/2 each.
     */
    private void loadSpecialData() {
        final String yourUrl = "http://www.service.example/ios/weekend/theme_v37.php?"+ AppUtils.getCommonParams(activity);
        Log.e("cwt", "ss="+yourUrl);
        HttpUtils.getInstance(activity).doAsyncGet(yourUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (specialBox == null || jsonObject == null){
                    return;
                }

                int ret = jsonObject.optInt("ret");
                int isShow = jsonObject.optInt("is_show");
                String default_keyword = jsonObject.optString("default_keyword");

                SPUtils.putString(activity, "default_keyword", default_keyword);

                if(default_keyword != null && default_keyword.length() > 0){
                    searchKey.setText(default_keyword);
                    searchKey2.setText(default_keyword);
                }

                JSONArray jsonArray = jsonObject.optJSONArray("data");

                if(ret == 1 && isShow == 1 && jsonArray != null &&jsonArray.length() > 1){
                    specialBox.removeAllViews();
                    int length = jsonArray.length();
                    for(int j = 0; j < jsonArray.length(); j++){
                        if(j > 2) break;
                        FrameLayout specialItem = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.home_special_item, null);
                        final ImageView bg = (ImageView) specialItem.findViewById(R.id.bg);
                        bg.setBackgroundResource(bgs[j]);
                        if (length > 2) {
                            int width = DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 28);
                            int cur = width / 3;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cur, DensityUtils.dp2px(activity, 58));
                            params.setMargins(DensityUtils.dp2px(activity, 3), DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 3), DensityUtils.dp2px(activity, 8));
                            specialItem.setLayoutParams(params);
                        } else {
                            int width = DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 22);
                            int cur = width / 2;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cur, DensityUtils.dp2px(activity, 58));
                            params.setMargins(DensityUtils.dp2px(activity, 3), DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 3), DensityUtils.dp2px(activity, 8));
                            specialItem.setLayoutParams(params);
                        }

                        TextView tvTitle = (TextView) specialItem.findViewById(R.id.tv_title);
                        TextView tvCont = (TextView) specialItem.findViewById(R.id.tv_cont);
                        ImageView ivImg = (ImageView) specialItem.findViewById(R.id.iv_img);

                        final JSONObject spObject = jsonArray.optJSONObject(j);
                        tvTitle.setText(spObject.optString("name"));
                        tvCont.setText(spObject.optString("a_name"));
                        String url = spObject.optString("url");
                        String uid = SPUtils.getString(activity, "user_id", "0");
                        String ver = AppUtils.getIntVersionName(activity);
                        String theme_id = spObject.optString("id");
                        String lat  = SPUtils.getString(activity, "cur_lat", "0");
                        String lon  = SPUtils.getString(activity, "cur_lng", "0");
                        String tmpUrl;
                        if(url.contains("?")){
                            // The item's URL gets the user, version, theme id and stored
                            // coordinates, joined with "&" or "?" depending on whether it already
                            // has a query.
                            tmpUrl = url +"&user_id=" + uid+"&version="+ver+"&mobile=105&theme_id="+theme_id+"&lat="+lat+"&lon="+lon;
                        } else {
                            tmpUrl = url+"?user_id=" + uid+"&version="+ver+"&mobile=105&theme_id="+theme_id+"&lat="+lat+"&lon="+lon;
                        }
                        final String web_url = tmpUrl;

                        specialItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", web_url);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });

                        specialBox.addView(specialItem);
                    }
                    specialBox.setVisibility(View.VISIBLE);
                } else {
                    specialBox.setVisibility(View.GONE);
                }
                super.onSuccess(i, headers, jsonObject);
            }
        });
    }

    /**
     * Device id loaded from storage in initView. While it is empty, each refresh asks for
     * phone-state permission before loading the list.
     */
    private String phoneImei = "";
    /**
     * Reloads the sign-in, category, header and discovery data, then the list. Without a device id
     * the list waits for the phone-state permission result; grant and denial both end in
     * startRefresh.
     */
    @Override
    public void onRefresh() {
        Log.e("cwt", "刷新！！！");
        getSignDate();  //签到
        getCityCateDate();  //获取顶部分类
        loadHeaderData();  //头部banner等数据
        getFindRed();  //发现红点
        if(TextUtils.isEmpty(phoneImei)){
            Log.e("cwt", "刷新111");
            EasyPermission.with(this).addRequestCode(MY_PERMISSIONS_REQUEST_READ_PHONE_STATE).permissions(Manifest.permission.READ_PHONE_STATE).rationale("请求获取设备号的权限").request();
        } else {
            Log.e("cwt", "刷新222");
            startRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        curPager++;
        String url = "";
        if (curListTab == 1 || curListTab == 4) {
            url = "http://www.service.example/ios/weekend/home_page_v38.php?type=" + curListTabType + "&page=" + curPager + "&"+AppUtils.getCommonParams(activity);
        } else {
            url = "http://www.service.example/ios/weekend/business_list_v37.php?type=" + curListTabType + "&page=" + curPager+ "&"+AppUtils.getCommonParams(activity);
        }
        Log.e("cwt", "more "+ url);
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);
                if (object != null && object.optInt("ret") == 1) {
                    if (curListTab == 1 || curListTab == 4) {
                        handler.obtainMessage(WHAT_DID_MORE, object).sendToTarget();
                    } else {
                        handler.obtainMessage(WHAT_DID_MORE2, object).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_DID_STOP);
                }
            }
        });
    }

    /**
     * True only during the first location fix; onClick refuses search while it is set.
     */
    private boolean isLoading = false;
    // 处理列表数据与用户信息的回调结果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_REFRESH: {
                    JSONObject object = (JSONObject) msg.obj;

                    // Category switches come only with the tab-1/tab-4 response and are copied to
                    // the adapter as well as to the fields onItemClick reads.
                    JSONObject cate = object.optJSONObject("cate");
                    if (cate != null) {
                        showEdu = cate.optInt("early_education");
                        showAmusementPark = cate.optInt("amusement_park");
                        showHandWork = cate.optInt("handwork");
                        showPerformance = cate.optInt("performance");
                        adapter.setShowEdu(showEdu);
                        adapter.setShowAmusement(showAmusementPark);
                        adapter.setShowHandwork(showHandWork);
                        adapter.setShowPerformance(showPerformance);
                    }

                    JSONArray array = object.optJSONArray("lists");
                    // The list is cleared before the check, so an empty page 1 empties the feed
                    // and turns paging off.
                    dataList.clear();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            dataList.add(item);
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;
                }
                case WHAT_DID_REFRESH2: {
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("data");
                    dataList.clear();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            dataList.add(item);
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;
                }
                case WHAT_DID_MORE: {
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("lists");
                    // Appends a page; an empty page turns paging off, so the last page ends
                    // load-more.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            dataList.add(item);
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                }
                case WHAT_DID_MORE2: {
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            dataList.add(item);
                        }
                        homeListView.setPullLoadEnable(true);
                    } else {
                        homeListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;
                }
                case WHAT_DID_STOP: {
                    stopLoad();
                    break;
                }
                case WHAT_DID_NO_MORE: {
                    homeListView.setPullLoadEnable(false);
                    stopLoad();
                    break;
                }
                case WHAT_GET_USERINFO_SUCCESS: {
                    // Copies the profile into storage, including the server's city, which replaces
                    // the local one. It then sets the login cookie through a hidden WebView,
                    // rewrites push tags, applies server coordinates and sets the tab-3 age band.
                    JSONObject resultObj = (JSONObject) msg.obj;
                    JSONObject data = resultObj.optJSONObject("data");

                    SPUtils.putString(activity, "bind_type", data.optString("bind_type"));
                    SPUtils.putString(activity, "mobile_state", resultObj.optString("mobile_state"));
                    SPUtils.putString(activity, "home_city_code", data.optString("city_id"));
                    SPUtils.putString(activity, "home_city_name", data.optString("c_name"));
                    SPUtils.putString(activity, "user_id", data.optString("id"));
                    SPUtils.putString(activity, "nickname", data.optString("nickname"));
                    SPUtils.putString(activity, "head_img", data.optString("avatar"));
                    SPUtils.putString(activity, "birthday", data.optString("birthday"));
                    SPUtils.putString(activity, "baby_sex", data.optString("sex"));
                    SPUtils.putString(activity, "mobile", data.optString("mobile"));
                    SPUtils.putString(activity, "mix_id", data.optString("mix_id"));
                    SPUtils.putString(activity, "crc_qq", data.optString("crc_qq"));
                    SPUtils.putString(activity, "qq_id", data.optString("qq_id"));
                    SPUtils.putString(activity, "new_user", data.optString("new_user"));

                    Log.e("userchange", NewHomeFragment.class.getCanonicalName() + data.optInt("is_change"));
                    SPUtils.putInt(activity, "user_change", data.optInt("is_change"));
                    if (data.optJSONObject("birth_info") != null) {
                        SPUtils.putInt(activity, "baby_year", data.optJSONObject("birth_info").optInt("year"));
                        SPUtils.putInt(activity, "baby_day", data.optJSONObject("birth_info").optInt("num"));
                        SPUtils.putString(activity, "baby_str", data.optJSONObject("birth_info").optString("str"));
                    }
                    SPUtils.putInt(activity, "user_level", data.optInt("user_level"));

                    // The user id here comes from the `uid` field set in updateUserInfo, not from
                    // the value just stored.
                    String url = "https://www.service.example/ios/weekend/setcookie.php?mobile=105&version="+
                            AppUtils.getIntVersionName(activity) +"&qq_id="+
                            SPUtils.getString(activity, "qq_id", "0") +"&crc_qq="+
                            SPUtils.getString(activity, "crc_qq", "") +"&user_id="+uid;

                    WebView webView = rootView.findViewById(R.id.cookie_webview);
                    webView.loadUrl(url);
                    addUmengTags();

                    longitude = data.optString("lon");
                    latitude = data.optString("lat");
                    Log.e("cwt", "lon=="+ longitude);
                    Log.e("cwt", "lat=="+ latitude);
                    // Both coordinates must differ from "0" to switch to server coordinates.
                    // useRemoteGPS is set before parsing, so a parse failure still selects remote
                    // mode.
                    if (!longitude.equals("0") && !latitude.equals("0")) {
                        useRemoteGPS = true;
                        StringHelper.latLngProtection(activity);
                        try {
                            point.x = Double.parseDouble(longitude);
                            point.y = Double.parseDouble(latitude);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("cwt", "useRemoteGPS=="+ useRemoteGPS);
                    refreshLocation();
                    Log.e("LocatedAt", "Longitude: " + longitude + " Latitude: " + latitude + " useRemoteGPS " + useRemoteGPS);

                    // Age bands from birth_info.num: below 1095 sends type 2, below 2190 type 3,
                    // otherwise type 4. Example: 800 gives type 2. A missing birth_info counts as
                    // 0, the youngest band.
                    int day = data.optJSONObject("birth_info") != null ? data.optJSONObject("birth_info").optInt("num") : 0;
                    if (day < 365 * 3) {
                        listTabTypeArr[2] = 2;
                        listTab3txt.setText("0-3岁");
                        listTabOver3txt.setText("0-3岁");
                    } else if (day < 365 * 6) {
                        listTabTypeArr[2] = 3;
                        listTab3txt.setText("3-6岁");
                        listTabOver3txt.setText("3-6岁");
                    } else {
                        listTabTypeArr[2] = 4;
                        listTab3txt.setText("6岁以上");
                        listTabOver3txt.setText("6岁以上");
                    }
                    Log.e("cwt", "位置8="+ SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == cateGrid) {
            int index = (int) id;
            final int cate_id = cateData.get(index).getCateId();
            final String title = cateData.get(index).getTitle();
            final String web_url = cateData.get(index).getWeb();

            if(web_url.length() > 0){
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", web_url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else if(cate_id == 2 || cate_id == 3 || cate_id == 10) {
                Intent intent = new Intent(activity, StoreListActivity.class);
                intent.putExtra("cate_id", cate_id);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                switch (cate_id) {
                    case 1:
                        if (showPerformance == 1) {
                            Intent intent = new Intent(activity, PerformanceActivity.class);
                            intent.putExtra("cate_title", title);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity, HomeCateActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                        break;
                    case 2:
                        if (showHandWork == 1) {
                            Intent intent = new Intent(activity, AmusementParkActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity, HomeCateActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                        break;
                    case 3:
                        if (showAmusementPark == 1) {
                            Intent intent = new Intent(activity, AmusementParkActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity, HomeCateActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                        break;
                    case 7:
                        if (showEdu == 1) {
                            Intent intent = new Intent(activity, TenantHomeActivity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity, HomeCateActivity.class);
                            intent.putExtra("cate_id", cate_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                        break;
                    default:
                        Intent intent = new Intent(activity, HomeCateActivity.class);
                        intent.putExtra("cate_id", cate_id);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        break;
                }
            }
        } else {
            // Header and footer rows report id -1 and are ignored.
            if (id == -1) {
                return;
            }
            // The row JSON is read by id, but the store id below uses position - 2; with two
            // leading rows, position 2 is dataList[0].
            final JSONObject object = dataList.get((int) id);
            String url = object.optString("url");

            MobclickAgent.onEvent(activity, "homeList", "act_" + object.optString("act_id"));
            object.optInt("shop");

            if(object.has("ticket")){
                if (position > 1) {
                    // position dataList.size() + 2 is the row after the data (the footer), which
                    // is skipped.
                    if (position != dataList.size() + 2) {
                        // Category "7" opens the tenant detail with the id as a String; other
                        // categories open the store detail with an int id.
                        if(object.optString("cate").equals("7")){
                            Intent intent = new Intent(activity, TenantDetailActivity.class);
                            intent.putExtra("store_id", String.valueOf(dataList.get(position - 2).optInt("id")));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            Intent intent = new Intent(activity, StoreDetailActivity.class);
                            intent.putExtra("store_id", dataList.get(position - 2).optInt("id"));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                }
            } else if (TextUtils.isEmpty(url)) {
                Log.e("cwt", "活动点击="+ object.optString("act_id"));
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", object.optString("act_id"));
                intent.putExtra("act_type", object.optString("type"));
                intent.putExtra("origin", 1);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                String city_id = SPUtils.getString(activity, "home_city_code", "0");
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String version = AppUtils.getIntVersionName(activity);
                String url2;
                // A row with a URL opens it full-screen with city, user and version appended after
                // "&" or "?".
                if (url.contains("?")) {
                    url2 = url + "&bwfull=1&mobile=105&city_id="+ city_id +"&user_id="+user_id+"&version="+version;
                } else {
                    url2 = url + "?bwfull=1&mobile=105&city_id="+ city_id +"&user_id="+user_id+"&version="+version;
                }
                Log.e("cwt", "网页点击="+ url2);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url2);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Picks one prompt: logged out gives tip 1, phone not bound gives tip 4, and a profile not yet
     * confirmed (user_change 0) opens the birthday/sex dialog with no tip. The tip slides in only
     * when its type differs from showTipNum, so the same tip is not animated again on every
     * resume. With no tip, a visible bar slides away.
     */
    private void showUserinfoTip() {
        String uid = SPUtils.getString(activity, "user_id", "0");
        String bind_type = SPUtils.getString(activity, "bind_type", "0");
        int do_wx_bind = SPUtils.getInt(activity, "do_wx_bind", 0);
        int is_change = SPUtils.getInt(activity, "user_change", 0);
        Log.e("userchange", String.valueOf(is_change));
        String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
        int tipType = 0;

        if ("0".equals(uid)) {
            tipType = 1;
            tvUserinfoTip.setText("点此立即登录，参加优惠活动~");
            llUserinfoTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAnim(llUserinfoTip, 0f, 1f, 300, false);
                    String mobile_state = SPUtils.getString(activity, "mobile_state", "0");
                    if ("0".equals(mobile_state) || "".equals(mobile_state)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("need_phone", 0);
                        intent.putExtra("third_show", 1);
                        startActivityForResult(intent, 1001);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
        } else if ("0".equals(mobile_state)) {
            tipType = 4;
            tvUserinfoTip.setText("绑定手机，享受更多优惠~");
            llUserinfoTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SPUtils.getString(activity, "mobile_state", "0").equals("0")) {
                        viewAnim(llUserinfoTip, 0f, 1f, 300, false);
                        Bundle bundle = new Bundle();
                        bundle.putInt("need_phone", 0);
                        bundle.putInt("third_show", 1);
                        CommonUtils.checkLogin(activity, LoginActivity.class, NewHomeFragment.this, bundle, 0, 0);
                    }
                }
            });
        } else if (is_change == 0) {
            String mybirthday = SPUtils.getString(activity, "birthday", "0000-00-00");
            String mysex = SPUtils.getString(activity, "baby_sex", "1");
            MyTimeDialog timeDialog = new MyTimeDialog(activity, R.style.TimeDialog, mybirthday, mysex);
            timeDialog.setListener(new MyTimeDialog.OnTimeDialogClickListener() {
                @Override
                public void onOkClick(final String birthday, final int sex) {
                    String url = "http://www.service.example/ios/weekend/user_change_v18.php?mobile=105&version=" + AppUtils.getIntVersionName(activity);
                    Log.e("cwt", "change_url1" + url);
                    OkGo.post(url).tag(this)
                            .params("user_id", SPUtils.getString(activity, "user_id", ""))
                            .params("birthday", birthday)
                            .params("sex", sex)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    Log.e("cwt", "change_url2");
                                    updateUserInfo();
                                }
                            });
                }
            });
            timeDialog.show();
        }
        Log.i("cwt", tipType + "--" + showTipNum);
        if (tipType > 0) {
            if (tipType != showTipNum) {
                showTipNum = tipType;
                llUserinfoTip.setVisibility(View.VISIBLE);
                viewAnim(llUserinfoTip, 1f, 0f, 300, true);
                ivCloseTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewAnim(llUserinfoTip, 0f, 1f, 300, false);
                    }
                });
            }
        } else {
            showTipNum = 0;
            if (llUserinfoTip.getVisibility() == View.VISIBLE) {
                viewAnim(llUserinfoTip, 0f, 1f, 300, false);
            }
        }
    }

    /**
     * Slides the view vertically in units of its own height: 1f to 0f slides in from one height
     * below, and 0f to 1f slides out downward. With flag false the view is hidden at the end.
     */
    private void viewAnim(final View view, float start, float end, long time, final boolean flag) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        anim.setDuration(time);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!flag) {
                    view.setVisibility(View.GONE);
                }
                // Clears the finished animation so fillAfter no longer holds the view at its end
                // position.
                view.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    /**
     * Last tip type shown; 0 means none.
     */
    private int showTipNum = 0;
    /**
     * Two-second guard shared by onResume and onActivityResult, so a login seen by both paths
     * reloads the user only once.
     */
    private boolean loginCheck = false;
    /**
     * Refreshes the location on every resume (throttled in refreshLocation). A login since the
     * last visit reloads the user, resets the head and list and flags MyFragment to reload. An
     * "age_cahnged" flag of 1 only reloads the user and clears the flag. The user tip and the
     * sign-in dot are then updated.
     */
    @Override
    public void onResume() {
        refreshLocation();
        String result = SPUtils.getString(activity, "user_id", "");
        int age_change = SPUtils.getInt(activity, "age_cahnged", 0);
        if (!TextUtils.isEmpty(result) && !"0".equals(result) && had_login) {
            if (!loginCheck) {
                flag_flip = true;
                llHead.setPadding(0, 0, 0, 0);
                loginCheck = true;
                Log.e("cwt", "onResume=登录");
                had_login = false;
                Log.e("cwt", "位置10="+ SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                updateUserInfo();
                homeListView.setSelection(0);
                homeListView.setHeaderHeight();
                addUmengCode();
                MyFragment.shouldreload = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck = false;
                    }
                }, 2000);
            }
        } else {
            if (age_change == 1) {
                SPUtils.putInt(activity, "age_cahnged", 0);
                updateUserInfo();
                homeListView.setSelection(0);
            }
        }
        showUserinfoTip();
        if (checkRed) {
            checkSignRed();
        }
        super.onResume();
        MobclickAgent.onPageStart("首页-首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页-首页");
    }

    @Override
    public void onDestroy() {
        ScreenshotContentObserver.stopObserve();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 291 && resultCode == 123) {
            homeListView.setSelection(0);
            listTab2.performClick();
        }
        if(requestCode == 1001 && resultCode == 1) {
            // Same reload as the login path in onResume. The loginCheck guard stops both paths
            // from running for one login.
            if (!loginCheck) {
                loginCheck = true;
                Log.e("cwt", "onActivityResult=登录");
                flag_flip = true;
                if (llHead != null) {
                    llHead.setPadding(0, 0, 0, 0);
                }
                Log.e("cwt", "位置11="+ SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                updateUserInfo();
                homeListView.setSelection(0);
                homeListView.setHeaderHeight();
                Log.e("NEWS", "handle onActivityResult");
                addUmengCode();
                addUmengTags();
                MyFragment.shouldreload = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck = false;
                    }
                }, 2000);
            }
        }
        if (requestCode == 2) {
            Drawable drawable = getResources().getDrawable(R.drawable.home_drop_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            cityBtn.setCompoundDrawables(null, null, drawable, null);
            cityBtn2.setCompoundDrawables(null, null, drawable, null);
            // The picker returns a position into the cached city list; cityChange applies it and
            // also updates the server.
            if (resultCode == 1 && data != null) {
                cityChange(data.getIntExtra("position", 0), true);
            }
        }
        if (requestCode == 5 && resultCode == 2) {
            activity.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == 1004 && resultCode == 1){
            // The scanned text and the device model go through Utils.getEncoderStr before they are
            // put into the query of the scan page.
            String result = data.getStringExtra("url");

            result = Utils.getEncoderStr(result);
            String model = Build.MODEL;
            model = Utils.getEncoderStr(model);
            String scanUrl = "http://www.service.example/weekend/view/scan.php?content="+result+"&mobile_udid="+phoneImei+"&mobile_type="+model+"&"+AppUtils.getCommonParams(activity);
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("url", scanUrl);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> list) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                Log.e("cwt", "1001");
                // Uses requestPermissionFirst, which getUserLocation stored, because the callback
                // has no isFirst value of its own.
                startLocation(requestPermissionFirst);
                break;
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                Log.e("cwt", "1002");
                // The first element of the device info is used as the device id and kept, so later
                // refreshes skip the permission request.
                String device[] = DeviceUtils.getDeviceInfo(activity);
                phoneImei = device[0];
                SPUtils.putString(activity, "phone_device_id", phoneImei);
                startRefresh();
                break;
            case REQUEST_CODE_PERMISSION_GROUP:
                startActivityForResult(new Intent(activity, QrScanActivity.class), 1004);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> list) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                LogUtils.i("cwt", "不允许定位");
                // A denied first fix selects the nationwide entry, hides the loading state and
                // refreshes, as a failed fix does in startLocation, but without opening the city
                // picker.
                if(requestPermissionFirst){
                    Log.e("cwt", "位置12="+ SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn.setText("全国");
                    cityBtn2.setText("全国");
                    SPUtils.putString(activity, "home_city_name", "全国");
                    SPUtils.putString(activity, "home_city_code", "0");

                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    loadingDrawable.stop();
                    Log.e("cwt", "位置13="+ SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    cityBtn2.setText(SPUtils.getString(activity, "home_city_name", "全国"));
                    homeListView.setSelection(0);
                    onRefresh();
                } else {
                    homeListView.setHeaderHeight();
                }
                break;
            // The list still loads without a device id.
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                startRefresh();
                break;
            case REQUEST_CODE_PERMISSION_GROUP:
                Toast.makeText(activity, "授权失败，无法打开二维码扫描器！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Set by listToTop and cleared in onScroll when the tab row moves below the head again on tabs
     * other than 2; while set, onScroll does not animate the head on those tabs.
     */
    private boolean listAtop = false;  //2个tab是否到顶了
    /**
     * Pins the tab bar under the status bar: hides the head, shows the floating tabs and places
     * list row 2 at a computed offset. On tab 2 it waits for the recommendation strip to lay out,
     * measures it and adds its height.
     */
    private void listToTop() {
        Log.e("Toggle", "tab dark");
        toggle = true;
        StatusBarHelper.toggleStatusBarTextColor(activity, true);
        // 先去掉tab以上部分
        llHead.setPadding(0, -realOffset, 0, 0);
        listTabOverBox.setVisibility(View.VISIBLE);

        // Example: without a notch at 3x density, bar_height = 19 + 18 = 37; with realOffset 132
        // and 41dp = 123, tabHeight = 132 + 123 - 37 = 218.
        int bar_height = HomeActivity.hasNotch ? 11 : (19 + DensityUtils.dp2px(activity, 6));
        int tabHeight = realOffset + DensityUtils.dp2px(activity, 41) - bar_height;

        // 滑动到tab吸顶效果
        if (curListTab != 2) {
            homeListView.setSelectionFromTop(2, tabHeight);
        } else {
            // The strip has just been made visible by changeListData, so its height is read after
            // the next layout. The listener removes itself after one run.
            recyclerRecommend.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerRecommendHeight = recyclerRecommend.getHeight();
                    special2 = true;
                    llHead.setPadding(0, -realOffset, 0, 0);
                    isTopBoxShow = false;
                    overlay.setVisibility(View.VISIBLE);
                    Log.e("OVERLAY111", "VISIBLE2");
                    overlay.setAlpha(1f);
                    homeListView.setSelectionFromTop(2, tabHeight + recyclerRecommendHeight);
                    recyclerRecommend.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Leaves the head marked collapsed and pinned, so onScroll will not collapse it again, and
        // so that it expands only once scrolling passes back above the threshold.
        flag_flip = true;
        listAtop = true;
        isTopBoxShow = false;
        overlay.setAlpha(1f);
    }

    /**
     * The three top bar containers, found in initView and exposed by the getters below.
     */
    private FrameLayout topOutBox, topBox, topBox2;

    public FrameLayout getTopBox() {
        return topBox;
    }

    public FrameLayout getTopBox2() {
        return topBox2;
    }

    public FrameLayout getTopOutBox() {
        return topOutBox;
    }

    /**
     * Reports the status-bar text mode last set by this fragment; setToggle lets callers overwrite
     * it.
     */
    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }
}
