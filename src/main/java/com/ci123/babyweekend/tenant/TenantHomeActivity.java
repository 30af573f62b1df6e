/*
 * Builds the early-education home screen: a scrolling list of tenant stores with a rich header
 * holding a banner carousel, a paged category grid, a free-trial card, a teacher strip and a
 * trial-listening entry. The header request (getHeaderData) drives everything: on a ret of 1,
 * updateHeaderView fills the avatar and birthday, the banner, the category pages, the trial entry,
 * then fires the teacher request and the first store-list page. The store list pages through the
 * shared page counter, deduplicates by id, and re-enables pull-to-load only while pages keep
 * returning items. Scroll callbacks record row heights to estimate a scroll offset, and clicks fan
 * out to detail, search, web and login screens behind a one-second debounce.
 */
package com.ci123.babyweekend.tenant;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.adam.TenantGlideAdapter;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.adapter.TenantHeaderAdapter;
import com.ci123.babyweekend.adapter.TenantHomeAdapterV2;
import com.ci123.babyweekend.adapter.TenantTeacherAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.banner.BannerViewHolderCreator;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sxu.shadowdrawable.ShadowDrawable;
import com.umeng.analytics.MobclickAgent;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 早教机构首页
 */

public class TenantHomeActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        XListView.IXListViewListener,
        XListView.OnXScrollListener
{

    int num = 0;
    public static final String TAG_TENANT_HOME = "早教机构首页";

    private ImageView backBtn;
    private TextView birthday;
    private XListView listView;
    private TenantHomeAdapterV2 adapter;
    private Activity activity;
    private static final int HEAD_COLOR = Color.parseColor("#4ccce9");
    private RelativeLayout top;
    private int navBarHeight;
    private LinearLayout.LayoutParams llSearchParams;
    private FrameLayout.LayoutParams params;
    /**
     * Both margins are computed once when the class is loaded, from MyApplication.context, so that
     * context must already be set before this activity class is first touched.
     */
    private static final int D_MARGIN_OF_LL_SEARCH = DensityUtils.dp2px(MyApplication.context, 40);
    private static final int SCROLLABLE_SEARCH_BOX_LEFT_MARGIN = DensityUtils.dp2px(MyApplication.context, 16);
    private TextView teacher_title, teacher_a_title;
    private TextView tipText, tipRight;
    private RecyclerView recyclerView;
    private TenantTeacherAdapter tenantTeacherAdapter;
    TextView topTitle, bottomTitle;
    private LinearLayout more_ll;
    RelativeLayout freeRel;
    private ImageView freeWeekend;
    private static final int DEFAULT_AVATAR = R.drawable.home_avatar_default;

    private LayoutInflater layoutInflater = null;
    /**
     * Backs the list adapter and is mutated in place (cleared on page 1, appended otherwise), so
     * adapter.notifyDataSetChanged is enough to refresh the rows.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * Kept in the same order as the banner pages, because the page click handler indexes it by the
     * clicked position.
     */
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<String> bannerListUrl = new ArrayList<>();
    /**
     * One-based store-list page: onLoadMore raises it before requesting, onRefresh resets it to 1,
     * and onListDataFailed steps it back so a failed load can be retried at the same page.
     */
    private int page = 1;
    private String studentInfoUrl;
    private List<Bitmap> bannerBitmaps = new ArrayList<>();
    private ViewPagerForAdaptive tenantPager;
    private LinearLayout llGoodTeachers,mainlinear;
    View viewLine;
    private boolean unVerified;

    private List<JSONObject> headerThemeData = new ArrayList<>();
    private List<JSONObject> headerBigThemeData = new ArrayList<>();
    private LinearLayout llHeadBord;
    private FrameLayout llLoadingLayout;

    private TenantGlideAdapter tenantGlideAdapter;
    private BannerViewPager<JSONObject, BannerViewHolder> bannerViewPager;
    private int bannerHeight;
    /**
     * On subscribe it clears bannerBitmaps and starts one Glide bitmap request per entry of
     * bannerListUrl, so bannerListUrl must be filled before subscribing; with an empty or null URL
     * list nothing is requested and nothing is emitted.
     */
    private Observable<List<Bitmap>> bannerBitmapObservable = Observable.create(new ObservableOnSubscribe<List<Bitmap>>() {
        // Counts the requests started in the loop; the ready callbacks compare it with the URL
        // count to decide when to emit.
        private int count;

        @Override
        public void subscribe(final ObservableEmitter<List<Bitmap>> e) throws Exception {
            if (bannerListUrl != null && bannerListUrl.size() > 0) {
                count = 0;
                bannerBitmaps.clear();

                for (int i = 0; i < bannerListUrl.size(); i++) {
                    count++;
                    String url = bannerListUrl.get(i);
                    Glide.with(MyApplication.context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Keeps the lower three quarters of each image: for a 400 px tall
                            // bitmap it starts at y = 100 and copies 300 rows, the full width.
                            bannerBitmaps.add(Bitmap.createBitmap(resource, 0, resource.getHeight() / 4, resource.getWidth(), resource.getHeight() / 4 * 3));
                            // Emits the shared bannerBitmaps list itself, not a copy, so later
                            // additions show up in what subscribers already hold.
                            if (count == bannerListUrl.size()) {
                                e.onNext(bannerBitmaps);
                            }
                        }
                    });
                }
            }
        }
    });

    private List<View> mPagerList = new ArrayList<>();
    private View headerView;
    private String storeName;
    /**
     * Maps a list position to the last seen height and top of its row, filled by onScroll and
     * summed by getScrollY; positions never scrolled into view have no entry.
     */
    private SparseArray<ViewPositionRecord> sparseArray = new SparseArray<>(1);
    /**
     * True while the search box is at its narrow width; doAnim flips it so each direction of the
     * width animation starts only once per crossing.
     */
    private boolean fold = true;
    /**
     * Index of the currently highlighted page-indicator dot in mainlinear, kept in step with the
     * category pager selection.
     */
    int mNum = 0;
    /**
     * Counts consecutive idle stops at the right end of the teacher strip; the second one opens
     * the teacher page.
     */
    private int isSkip = 0;
    private int pageCount;
    private int mCurrentVisibleItem;
    /**
     * Cells per category page; the first page reserves 5 of them for the big category row, so its
     * grid gets pageSize - 5.
     */
    private int pageSize = 15;
    @ViewBinding(R.id.img_back)
    private ImageView imgBack;
    @ViewBinding(R.id.img_user_head)
    private RCImageView imgUserHead;
    private View placeholder;

    @ViewBinding(R.id.cl_content)
    private ConstraintLayout clContent;

    @ViewBinding(R.id.ll_search)
    private LinearLayout llSearch;
    /**
     * minSearchLen is captured after layout from the search box width and is the start value when
     * doAnim widens the box.
     */
    private int minSearchLen, maxSearchLen;
    /**
     * Time of the last accepted click, shared by every view routed through onClick, so two clicks
     * on different views within one second still count as one.
     */
    private long clickAt;
    private ImageView loadingImg;

    @ViewBinding(R.id.ll_listen)
    private LinearLayout llListen;
    private String goFinishUrl;
    @ViewBinding(R.id.new_top)
    private LinearLayout newTop;
    @ViewBinding(R.id.second_top)
    private LinearLayout secondTop;
    private int screenWidth;

    /**
     * Wires the views and the list and shows the loading overlay; the data itself arrives only
     * through getHeaderData, which is reached from onRefresh or after the web page returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_home);
        StringHelper.latLngProtection(this);
        // Must run before any @ViewBinding field (llSearch, imgBack, clContent, llListen, newTop,
        // secondTop) is used below.
        ViewBindingHelper.inject(this);
        activity = this;
        screenWidth = DeviceUtils.getScreenWidth(this);

        top = findViewById(R.id.top);
        top.setVisibility(View.GONE);
        backBtn = findViewById(R.id.back);
        listView = findViewById(R.id.list_view);
        birthday = findViewById(R.id.birthday);
        // Kept so onWindowFocusChanged can change the list's bottom margin later without
        // re-reading the params.
        params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        findViewById(R.id.btn_search).setOnClickListener(this);
        // Posted because the width is 0 until the first layout pass has measured the search box.
        llSearch.post(() -> {
            minSearchLen = llSearch.getWidth();
        });
        llSearchParams = (LinearLayout.LayoutParams) llSearch.getLayoutParams();
        llSearch.setOnClickListener(this);
        llListen.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        clContent.setOnClickListener(this);

        initHeaderView();
        // The header becomes list rows ahead of the store rows; onItemClick maps a clicked
        // position to dataList by subtracting 2.
        listView.addHeaderView(headerView);
        //上滑效果监听
        listView.setOnScrollListener(this);
        Point point = new Point();
        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
        adapter = new TenantHomeAdapterV2(activity, dataList);
        listView.setXListViewListener(TenantHomeActivity.this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Load-more stays off until a page of the store list actually returns items.
        listView.setPullLoadEnable(false);
        backBtn.setOnClickListener(this);
        //强制显示title
        listView.setHeaderHeight();

        //loading
        llLoadingLayout = findViewById(R.id.ll_loading_layout);
        loadingImg = findViewById(R.id.loading);
        Glide.with(this)
                .asGif()
                .load(R.drawable.app_list_refresh_290)
                .into(loadingImg);
        // The overlay is hidden only when a header response with ret 1 arrives.
        llLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Grows the two top bars by the status bar height so their content sits below a transparent
     * status bar; the values are added to the current layout params, not set, so every attach adds
     * the height again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("onAttachedToWindow", "aa");

        //优化前的逻辑
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) newTop.getLayoutParams();
        layoutParams.height = layoutParams.height + StatusBarHelper.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) secondTop.getLayoutParams();
        layoutParams1.topMargin = layoutParams1.topMargin + StatusBarHelper.getStatusBarHeight(this);

        // The first callback reports the screen's notch; when one is present the top bar is pushed
        // down by the notch height plus 20 px.
        ImmersiveHelper.optimize(this, property -> {
            LogUtils.d("onAttachedToWindow", "bb");

            if (property.isNotchEnable()) {
                LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                topParams.topMargin = topParams.topMargin + property.getNotchHeight() + 20;
            }
        }, true, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int platform, boolean window,
                                    int orientation) {
                LogUtils.d("onAttachedToWindow", "cc");
                // From API 21 the status bar is made transparent and content is laid out under it;
                // on API 19 and 20 only the translucent flag is available, so that is used
                // instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window1 = getWindow();
                    window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window1.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window1.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    Window window12 = getWindow();
                    window12.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        });
        //刷新状态栏字体颜色
        StatusBarHelper.toggleStatusBarTextColor(this, true);
    }

    /**
     * On each focus change, when a navigation bar is showing on a notched device, the list's
     * bottom margin is set to navBarHeight so the last rows are not hidden behind the bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this)) {
            if (ImmersiveHelper.hasNotch(this)) {
                params.bottomMargin = navBarHeight;
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * Inflates the list header once and caches its child views; the data-dependent parts are
     * filled later by loadNewBanner, loadHeader, initTry and getTeacherData.
     */
    private void initHeaderView() {
        layoutInflater = LayoutInflater.from(this);
        headerView = layoutInflater.inflate(R.layout.activity_tenant_home_header, null);
        tenantPager = headerView.findViewById(R.id.tenant_item_pager);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager1).setOrientation(LinearLayoutManager.HORIZONTAL);
        //banner变为轮播图

        bannerViewPager = headerView.findViewById(R.id.tenant_banner_view_pager);
        placeholder = headerView.findViewById(R.id.placeholder);
        int screenWidth = DeviceUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 16);
        RelativeLayout.LayoutParams layoutParamsBannerViewPager = (RelativeLayout.LayoutParams) bannerViewPager.getLayoutParams();
        // Keeps the banner at a 1080 by 410 ratio of the screen width minus 16 dp; for a 1080 px
        // wide screen at density 3 that is 1032 * 410 / 1080 = 391 px after integer division.
        bannerHeight = screenWidth * 410 / 1080;
        layoutParamsBannerViewPager.height = bannerHeight;
        bannerViewPager.setLayoutParams(layoutParamsBannerViewPager);
        llHeadBord = headerView.findViewById(R.id.head_bord);
        llGoodTeachers = headerView.findViewById(R.id.good_teachers);
        recyclerView = headerView.findViewById(R.id.recyclerView);
        teacher_title = headerView.findViewById(R.id.teacher_title);
        teacher_a_title = headerView.findViewById(R.id.teacher_a_title);
        more_ll = headerView.findViewById(R.id.more_ll);
        mainlinear = headerView.findViewById(R.id.main_linear);
        freeWeekend = headerView.findViewById(R.id.free_weekend);
        topTitle = headerView.findViewById(R.id.top_title);
        bottomTitle = headerView.findViewById(R.id.bottom_title);
        freeRel = headerView.findViewById(R.id.free_rel);
        int startColor = Color.parseColor("#33A8A8A8");
        //增加底部阴影并重新显示圆角
        int shadowRadius = DensityUtils.dp2px(this, 4);
        // Both cards get a white background with 10 dp corners and a 4 dp shadow with no offset.
        ShadowDrawable.setShadowDrawable(llHeadBord, Color.WHITE, DensityUtils.dp2px(this, 10),
                startColor, shadowRadius, 0, 0);
        ShadowDrawable.setShadowDrawable(llGoodTeachers, Color.WHITE, DensityUtils.dp2px(this, 10),
                startColor, shadowRadius, 0, 0);
        // Moves the highlight between page-indicator dots: the old dot is disabled and shrunk to
        // 12 by 12 px, the new one enabled and widened to 25 by 12 px, both keeping a 15 px left
        // margin.
        tenantPager.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);

                LogUtils.d("addOnPageChangeListener", i + "");
                // Assumes mainlinear has one child per pager page, which loadHeader only creates
                // when there is more than one page.
                mainlinear.getChildAt(mNum).setEnabled(false);
                mainlinear.getChildAt(i).setEnabled(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        25, 12);
                layoutParams.leftMargin = 15;
                mainlinear.getChildAt(i).setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        12, 12);
                layoutParams2.leftMargin = 15;
                mainlinear.getChildAt(mNum).setLayoutParams(layoutParams2);
                mNum = i;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                super.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                super.onPageScrollStateChanged(i);
            }
        });
    }

    /**
     * Runs after a successful header response; the last two calls start separate requests for the
     * teacher strip and for the store list, so their results arrive independently of this method.
     */
    private void updateHeaderView(JSONObject data) {
        LogUtils.d("updateHeaderView", data.toString());
        loadStudentInfo();
        loadNewBanner(data);
        loadHeader(data);
        initTry(data);
        getTeacherData();
        getListData();
    }

    /**
     * Shows the trial-listening entry only when the response carries a non-empty try_url;
     * optString yields an empty string, not null, when the key is missing.
     */
    private void initTry(JSONObject data) {
        LogUtils.d("initTry", data.optString("try_url"));
        String tryUrl = data.optString("try_url");
        if (tryUrl != null && !tryUrl.equals("")) {
            llListen.setVisibility(View.VISIBLE);
            // Replaces the activity-wide onClick listener set in onCreate, so while try_url is
            // present a tap opens the web page instead of reaching onClick.
            llListen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", tryUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            llListen.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the header data using the stored user, city and location; only a response whose ret
     * equals 1 is acted on, and other responses or failures leave the loading overlay visible.
     */
    private void getHeaderData() {
        String userId = SPUtils.getString(activity, "user_id", "0");
        String cityId = SPUtils.getString(activity, "home_city_code",
                "40000");
        String version = AppUtils.getIntVersionName(activity);

        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        int babyNumber = SPUtils.getInt(activity, "baby_year", 0);
        String url = "http://www.host.example/ios/weekend/store_v48.php?user_id=" + userId
                + "&city_id=" + cityId + "&version=" + version
                + "&lat=" + lat + "&lon=" + lon + "&mobile=105";
        LogUtils.e("cwt", "url==" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.optInt("ret") == 1) {
                    LogUtils.d("getHeaderData", response.toString());
                    JSONObject jsonObject = response;
                    updateHeaderView(jsonObject);
                    // Hidden after updateHeaderView so the header is already filled when the
                    // overlay disappears.
                    llLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the teacher strip; when data.is_show is 1 the card is shown, rebuilt with a new
     * adapter and wired to open the teacher page, otherwise the card is hidden.
     */
    private void getTeacherData() {
        String url = "http://www.host.example/ios/weekend/get_tutors.php?user_id=" + SPUtils.getString(activity, "user_id", "0")
                + "&city_id=" + SPUtils.getString(activity, "home_city_code",
                "40000") + "&version=" + AppUtils.getIntVersionName(activity) + "&lat=" +
                SPUtils.getString(activity, "cur_lat", "0") + "&lon=" +
                SPUtils.getString(activity, "cur_lng", "0") + "&mobile=105"
                + "&cate=" + 7 + "&cate2=" + 0 + "&cate3=" + 0;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.optInt("ret") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    if (data.optInt("is_show") == 1) {
                        // Clears the old item views before a new adapter is attached, since every
                        // successful response rebuilds the strip.
                        recyclerView.removeAllViews();
                        llGoodTeachers.setVisibility(View.VISIBLE);
                        teacher_title.setText(data.optString("title"));
                        teacher_a_title.setText(data.optString("desc"));
                        JSONArray jsonArray = data.optJSONArray("teacher");
                        List<JSONObject> dateList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dateList.add(jsonArray.optJSONObject(i));
                        }
                        // A fresh adapter is built per response from the teacher array, with the
                        // whole data object passed along.
                        tenantTeacherAdapter = new TenantTeacherAdapter(activity, dateList, data);
                        recyclerView.setAdapter(tenantTeacherAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        tenantTeacherAdapter.notifyDataSetChanged();
                        // The more-link, the end-of-strip jump below and the adapter all read from
                        // the same captured data object.
                        more_ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", data.optString("url"));
                                activity.startActivity(intent);
                            }
                        });
                        //recyclerView滚动监听
                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                            // True when the latest scroll moved right, or when the strip can no
                            // longer scroll further; read when scrolling comes to rest.
                            boolean isSlidingToLast = false;

                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // 当不滚动时
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // 获取最后一个完全显示的ItemPosition
                                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                                    int totalItemCount = layoutManager.getItemCount();
                                    LogUtils.d("好老师滚动", "lastVisibleItem == (totalItemCount - 1)-->" + (lastVisibleItem == totalItemCount - 1));
                                    LogUtils.d("好老师滚动", "isSlidingToLast-->" + isSlidingToLast);
                                    // 判断是否滚动到底部并且是向右滚动
                                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                                        // With the last item fully visible after a rightward
                                        // scroll, the first idle stop sets isSkip to 1 and the
                                        // second to 2, which opens the teacher page and drops back
                                        // to 1, so each later stop at the end opens it again.
                                        isSkip++;
                                        if (isSkip == 2) {
                                            Intent intent = new Intent(activity, MyBoxActivity.class);
                                            //跳转WebView页面
                                            intent.putExtra("url", data.optString("url"));
                                            activity.startActivity(intent);
                                            isSkip = 1;
                                        }
                                    } else {
                                        // Any stop away from the end, or after scrolling left,
                                        // restarts the count.
                                        isSkip = 0;
                                    }
                                }
                            }

                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                LogUtils.d("好老师滚动", "dx-->" + dx);
                                LogUtils.d("好老师滚动", "dy-->" + dy);
                                LogUtils.d("好老师滚动", "isRecyclerScrollable-->" + isRecyclerScrollable());
                                // dx is the horizontal change of this scroll step; zero or
                                // negative counts as not moving toward the end.
                                if (dx > 0) {
                                    //说明是向右滚动
                                    isSlidingToLast = true;
                                } else {
                                    isSlidingToLast = false;
                                }
                                //判断是否滚动到最后,如果不可滚动直接跳转更多
                                if (!isRecyclerScrollable()) {
                                    // isRecyclerScrollable is false once the last item is fully
                                    // visible, so at the end, or when every item fits, the next
                                    // idle stop counts as reaching the end whatever dx was.
                                    isSlidingToLast = true;
                                }
                            }
                        });
                    } else {
                        llGoodTeachers.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Tells whether the teacher strip still has items past the last fully visible one; false when
     * it has no layout manager or adapter yet.
     */
    public boolean isRecyclerScrollable() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (layoutManager == null || adapter == null) {
            return false;
        }

        // For 5 items with position 2 the last fully visible one, 2 < 4 gives true; once position
        // 4 is fully visible it gives false.
        return layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }

    /**
     * Fetches one page of stores (5 per request) for the current page value and merges it into
     * dataList; the callbacks end the refresh or load-more state either way.
     */
    private void getListData() {
        String userId = SPUtils.getString(activity, "user_id", "0");
        String cityId = SPUtils.getString(activity, "home_city_code",
                "40000");
        String version = AppUtils.getIntVersionName(activity);
        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        int babyNumber = SPUtils.getInt(activity, "baby_year", 0);
        String url = "http://www.host.example/ios/weekend/store_list_v47.php?user_id=" + userId
                + "&city_id=" + cityId + "&version=" + version + "&mobile=105&page=" + page + "&limit=5&cate=" + 7
                + "&lat=" + lat + "&lon=" + lon;
        LogUtils.e("cwt", "TenantHome: " + url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.optInt("ret") == 1) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    // The first page replaces the list, so a refresh never mixes old and new
                    // stores.
                    if (page == 1) {
                        dataList.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items whose id already exists in dataList are skipped, so pages that
                        // overlap do not duplicate rows.
                        if (!contains(dataList, jsonArray.optJSONObject(i).optString("id"))) {
                            LogUtils.e(TenantHomeActivity.class.getSimpleName(), "not included");
                            dataList.add(jsonArray.optJSONObject(i));
                        } else {
                            LogUtils.e(TenantHomeActivity.class.getSimpleName(), "included");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // An empty page turns load-more off, which is how the end of the list is
                    // detected.
                    if (jsonArray.length() > 0) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // Ends both the pull-to-refresh and the load-more spinners, whichever started
                    // this request.
                    stopLoad();
                    LogUtils.d("getListData", dataList.toString());
                } else {
                    // A response with ret other than 1 is handled like a network failure.
                    onListDataFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onListDataFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onListDataFailed();
            }
        });
    }

    /**
     * Undoes the page increment made by onLoadMore so the next load asks for the same page; page 1
     * is never lowered.
     */
    private void onListDataFailed() {
        if (page > 1) {
            page--;
        }
        stopLoad();
    }


    /**
     * Starts over from the header request, which in turn reloads page 1 of the store list.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getHeaderData();
    }

    /**
     * Raises the page before requesting; onListDataFailed lowers it again if the request fails.
     */
    @Override
    public void onLoadMore() {
        page++;
        getListData();
    }

    /**
     * Page tracking for MobclickAgent is keyed by the canonical class name and paired with
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // One-second debounce shared by every view that uses this listener.
        if (System.currentTimeMillis() - clickAt < 1000L) {
            return;
        }
        clickAt = System.currentTimeMillis();
        switch (v.getId()) {

            case R.id.cl_content:
                //没有登录会进入登录页
                if (!CommonUtils.isLogin(activity)) {
                    CommonUtils.goToLogin(activity);
                } else {
                    goToUserInfo();
                }
                break;
            case R.id.img_back:
            case R.id.back:
                onBackPressed();
                break;

            case R.id.btn_search:
            case R.id.ll_search:
                Intent intent = new Intent(activity, SearchListActivity.class);
                intent.putExtra("type", 1);//机构type
                intent.putExtra("cate_id", 7);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_listen:
                LogUtils.d("早教详情首页", "试听记录");
                break;
            case R.id.tuan1:
            case R.id.tuan2:
                // The tuan views carry their activity id as a String tag, set where those views
                // are built; the cast fails on any other tag type.
                String actId = (String) v.getTag();
                intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", actId);
                intent.putExtra("origin", 12);
                intent.putExtra("order_from", "早教机构首页");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.label_item:
                TextView tv = (TextView) v;
                Intent intent1 = new Intent(activity, TenantStoreActivity.class);

                // The label views carry their mall id as an Integer tag, unboxed here.
                intent1.putExtra("mall_id", (int) v.getTag());
                intent1.putExtra("title", tv.getText().toString());
                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    /**
     * Opens goFinishUrl in the web container with the slide-in transition.
     */
    private void goToFinish() {
        Intent intent = new Intent(activity,MyBoxActivity.class);
        intent.putExtra("url",goFinishUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Request code 1 is what onActivityResult uses to refresh the birthday text when the user info
     * screen returns.
     */
    private void goToUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("show_logout", 0);
        intent.putExtra("from", "baby_birth");
        startActivityForResult(intent, 1);
    }

    /**
     * An empty or missing studentInfoUrl is passed as an empty string; request code 2048 makes
     * onActivityResult reload the header when the page returns RESULT_OK.
     */
    private void goToWeb() {
        if(TextUtils.isEmpty(studentInfoUrl)){
            studentInfoUrl = "";
        }
        Intent intent1 = new Intent(this, MyBoxActivity.class);
        intent1.putExtra("url",studentInfoUrl);
        intent1.putExtra("from", String.valueOf(2048));
        startActivityForResult(intent1,2048);
        overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
    }


    /**
     * Opens the tenant detail page for a store row, passing its id, its recent text read from the
     * list adapter, and a source label.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early for ids outside dataList and for position 1, so those rows open nothing.
        if (id < 0 || id >= dataList.size() || position == 1) {
            return;
        }

        Intent intent = new Intent(activity, TenantDetailActivity.class);
        LogUtils.d("wherewhere","TenantHomeActivity");
        LogUtils.e("MALL_INFO", "pos " + position + " " + dataList.get(position- 2).optString("id"));
        LogUtils.e("LEVEL", "" + dataList.get(position - 2).optInt("level"));
        // Store rows sit two positions after the start of the list, so position 2 maps to dataList
        // index 0.
        intent.putExtra("store_id", dataList.get(position - 2).optString("id"));
        intent.putExtra("recent", ((JSONObject) parent.getAdapter().getItem(position)).optString("recent"));
        intent.putExtra("origin", 12);
        intent.putExtra("appointment_source","早教机构首页");
        MobclickAgent.onEvent(activity,"storeMark","2");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Records the height and top of the first visible row under its position each time the list
     * scrolls, then derives the total scroll offset through getScrollY and reads the placeholder's
     * screen position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentVisibleItem = firstVisibleItem;
        View itemView = view.getChildAt(0);
        if (itemView != null) {
            ViewPositionRecord record = sparseArray.get(firstVisibleItem);
            if (record == null)
                record = new ViewPositionRecord();
            record.height = itemView.getHeight();
            record.top = itemView.getTop();
            // Stores the record under this position, so each position keeps the last values seen
            // for it.
            sparseArray.append(firstVisibleItem, record);
            int scrollY = getScrollY();
            int ll[] = new int[2];
            placeholder.getLocationOnScreen(ll);
            int y = ll[1];
        }
    }

    /**
     * Widens the search box from minSearchLen to maxSearchLen over 500 ms when y falls below 44 dp
     * plus MyApplication.OFFSET plus 20 px, and narrows it back otherwise; fold keeps each
     * direction from restarting while y stays on one side.
     */
    private void doAnim(int y) {
        // y is a position on screen, so the box widens once the tracked view has risen near the
        // top bar.
        if (y < DensityUtils.dp2px(this, 44) + MyApplication.OFFSET + 20) {
            if (fold) {
                ValueAnimator animator = ValueAnimator.ofInt(minSearchLen, maxSearchLen);

                animator
                        .setDuration(500)
                        .addUpdateListener(animation -> {
                            int currentValue = (int) animation.getAnimatedValue();
                            llSearchParams.width = currentValue;
                            llSearch.setLayoutParams(llSearchParams);
                        });
                animator.start();
                fold = false;
            }
        } else {
            if (!fold) {
                ValueAnimator animator = ValueAnimator.ofInt(maxSearchLen, minSearchLen);

                animator
                        .setDuration(500)
                        .addUpdateListener(animation -> {
                            int currentValue = (int) animation.getAnimatedValue();
                            llSearchParams.width = currentValue;
                            llSearch.setLayoutParams(llSearchParams);
                        });
                animator.start();
                fold = true;
            }
        }
    }

    /**
     * Estimates the scroll offset as the sum of recorded heights of the rows above the first
     * visible one, minus that row's top. With heights 300 and 200 for rows 0 and 1 and row 2 at
     * top -50, the result is 500 + 50 = 550.
     */
    private int getScrollY() {
        int height = 0;
        for (int i = 0; i < mCurrentVisibleItem; i++) {
            ViewPositionRecord record = sparseArray.get(i);
            if (record != null) {
                height += record.height;
            }
        }
        ViewPositionRecord record = sparseArray.get(mCurrentVisibleItem);
        // A position without a record counts as top 0, and rows above that were never measured add
        // nothing, so the estimate can be short until they have been seen.
        return height - (record == null ? new ViewPositionRecord() : record).top;
    }

    /**
     * Height and top of one list row, as last seen by onScroll.
     */
    private class ViewPositionRecord {
        int height;
        int top;
    }


    /**
     * Called after every list response or failure so the list never stays in a loading state.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * Request code 1 comes from goToUserInfo and 2048 from goToWeb; both branches re-apply the
     * list header height after returning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult", "requestCode-->" + requestCode + "resultcode" + resultCode);
        switch (requestCode) {
            case 1:
                // resultCode 0 is Activity.RESULT_CANCELED; in that case the stored baby_str is
                // shown as the birthday text.
                if (resultCode == 0) {
                    birthday.setText(SPUtils.getString(activity, "baby_str", ""));
                }
                //宝宝修改出生日期
                listView.setHeaderHeight();
                break;
            case 2:
                listView.setHeaderHeight();
                break;
        }
        // Only a successful return from the web page reloads the header data, and with it the
        // teacher strip and page 1 of the list.
        if (requestCode == 2048 && resultCode == RESULT_OK){
            getHeaderData();
        }
    }

    /**
     * Finishes directly with the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Pushes the category card below the banner: its top margin is the banner height plus 25 dp,
     * or just 25 dp when there is no banner.
     */
    private void setCateContentParams(int height) {
        RelativeLayout.LayoutParams layoutParamsCateContent = (RelativeLayout.LayoutParams) llHeadBord.getLayoutParams();
        layoutParamsCateContent.topMargin = height + DensityUtils.dp2px(this, 25);
    }


    /**
     * Shows the banner carousel when the response has banner entries and hides it, pulling the
     * category card up, when the array is missing or empty.
     */
    private void loadNewBanner(JSONObject data) {
        JSONArray bannerArray = data.optJSONArray("banner");
        if (bannerArray == null || bannerArray.length() == 0) {
            setCateContentParams(0);
            bannerViewPager.setVisibility(View.GONE);
        } else {
            setCateContentParams(bannerHeight);
            bannerViewPager.setVisibility(View.VISIBLE);
            bannerList.clear();
            for (int i = 0; i < bannerArray.length(); i++) {
                bannerList.add(bannerArray.optJSONObject(i));
            }
            // The pager is reconfigured and recreated on each call, auto-playing every 3 s with 1
            // s page transitions.
            bannerViewPager.setAutoPlay(true)
                    .setInterval(3000)
                    .setScrollDuration(1000)
                    .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                    .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                    .setHolderCreator(new BannerViewHolderCreator(activity))
                    .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                        private long curBannerClick;

                        @Override
                        public void onPageClick(int position) {
                            // The banner click keeps its own one-second debounce, separate from
                            // clickAt.
                            if (System.currentTimeMillis() - curBannerClick < 1000L) {
                                return;
                            }
                            curBannerClick = System.currentTimeMillis();
                            if (bannerList != null && bannerList.size() != 0) {
                                JSONObject dataTmp = bannerList.get(position);
                                // type 1 opens an activity detail, 2 a web page, 5 a store detail
                                // and 4 a tenant detail; any other type opens nothing but is still
                                // reported below.
                                if (dataTmp.optInt("type") == 1) {
                                    Intent intent1 = new Intent(activity, DetailActivity.class);
                                    intent1.putExtra("act_id", dataTmp.optString("act_id"));
                                    intent1.putExtra("origin", 12);
                                    LogUtils.d("TenantHomeActivity", "轮播跳转");
                                    LogUtils.d("TenantHomeActivity", "dataTmp--》" + dataTmp);
                                    intent1.putExtra("order_from", "早教机构首页轮播图");
                                    activity.startActivity(intent1);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else if (dataTmp.optInt("type") == 2) {
                                    String urlTmp = dataTmp.optString("url");
                                    // The common parameters are appended with & when the URL
                                    // already has a query string and with ? otherwise.
                                    if (urlTmp.contains("?")) {
                                        urlTmp += "&" + AppUtils.getCommonParams(activity);
                                    } else {
                                        urlTmp += "?" + AppUtils.getCommonParams(activity);
                                    }
                                    Intent intent1 = new Intent(activity, MyBoxActivity.class);
                                    intent1.putExtra("url", urlTmp);
                                    intent1.putExtra("from", "banner");
                                    activity.startActivity(intent1);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else if (dataTmp.optInt("type") == 5) {
                                    String store_id = dataTmp.optString("store_id");
                                    Intent stIntent = new Intent(activity, StoreDetailActivity.class);
                                    // StoreDetailActivity receives store_id as an int, so the
                                    // value must be numeric text, while type 4 passes it on as a
                                    // string.
                                    stIntent.putExtra("store_id", Integer.parseInt(store_id));
                                    stIntent.putExtra("origin", 14);
                                    MobclickAgent.onEvent(activity,"storeMark","1");
                                    activity.startActivity(stIntent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else if (dataTmp.optInt("type") == 4) {
                                    String store_id = dataTmp.optString("store_id");
                                    Intent intent1 = new Intent(activity, TenantDetailActivity.class);
                                    LogUtils.d("wherewhere","TenantHomeActivity");
                                    intent1.putExtra("store_id", store_id);
                                    intent1.putExtra("origin", 14);
                                    MobclickAgent.onEvent(activity,"storeMark","2");
                                    activity.startActivity(intent1);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                                // Every banner click is reported with the banner's id once the
                                // type dispatch is done; the response is ignored.
                                String url = "http://www.host.example/ios/weekend/user_stat_point.php?user_id="
                                        + SPUtils.getString(activity, "user_id", "0")
                                        + "&city_id=" + SPUtils.getString(activity, "home_city_code",
                                        "40000")
                                        + "&origin=12&mobile=105" + "&des=8&des_id=" + dataTmp.optString("id");
                                HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);

                                    }
                                });
                            }
                        }
                    })
                    .create(bannerList);
        }
    }

    /**
     * Linear scan that returns true when any object in the list has the given id as its id string;
     * a null or empty list gives false.
     */
    private boolean contains(List<JSONObject> list, String id) {
        boolean contain = false;
        if (list == null || list.size() == 0) {
            return contain;
        }
        for (JSONObject obejt : list) {
            if (obejt.optString("id").equals(id)) {
                return true;
            }
        }

        return contain;
    }

    /**
     * Rebuilds the category pager from cates (big entries on the first page) and child_cates (grid
     * cells), rebuilds the page-indicator dots, and shows or hides the free-activity card.
     */
    private void loadHeader(JSONObject data) {
        if (data != null) {
            // A missing array becomes an empty one, so the loops and the page count below never
            // see null.
            JSONArray cateArr = data.optJSONArray("cates") != null ? data.optJSONArray("cates") : new JSONArray();
            LogUtils.d("loadHeader", "cateArr" + cateArr.toString());
            JSONArray childCateArr = data.optJSONArray("child_cates") != null ? data.optJSONArray("child_cates") : new JSONArray();
            LogUtils.d("loadHeader", "childCateArr" + childCateArr.toString());
            llHeadBord.setVisibility(View.VISIBLE);
            headerThemeData.clear();
            headerBigThemeData.clear();
            // Everything built on an earlier response is dropped first, so a refresh does not
            // stack pages or dots.
            mPagerList.clear();
            mainlinear.removeAllViews();
            if (cateArr != null && cateArr.length() > 0) {
                for (int i = 0; i < cateArr.length(); i++) {
                    JSONObject jsonObject = cateArr.optJSONObject(i);
                    headerBigThemeData.add(jsonObject);
                }
            }
            if (childCateArr != null && childCateArr.length() > 0) {
                for (int i = 0; i < childCateArr.length(); i++) {
                    JSONObject jsonObject = childCateArr.optJSONObject(i);
                    headerThemeData.add(jsonObject);
                }
            }
            // Five extra slots account for the big row on page one. With 22 child entries, (22 +
            // 5) / 15 = 1.8 rounds up to 2 pages: the first grid shows 10 cells and the second up
            // to 15.
            pageCount = (int) Math.ceil((childCateArr.length() + 5) * 1.0 / pageSize);
            LogUtils.d("pageCount", pageCount + "");
            for (int i = 0; i < pageCount; i++) {
                View view = getLayoutInflater().inflate(R.layout.item_page, null);
                LinearLayout top_ll = view.findViewById(R.id.top_ll);
                //第一页要显示大框
                if (i == 0) {
                    // Only the first page shows the big row, one equally weighted view per cates
                    // entry.
                    top_ll.setVisibility(View.VISIBLE);

                    for (int j = 0; j < cateArr.length(); j++) {
                        // Copied into a final local so the click listener reads the entry for its
                        // own view.
                        final int finalBigIndex = j;
                        top_ll.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity,5),0);
                        View inflate = getLayoutInflater().inflate(R.layout.item_tenant_theme_big, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        inflate.setLayoutParams(layoutParams);
                        ImageView img_item = inflate.findViewById(R.id.img_item);
                        TextView text_item = inflate.findViewById(R.id.text_item);
                        Glide.with(activity.getApplicationContext())
                                .load(headerBigThemeData.get(j).optString("icon"))
                                .apply(new RequestOptions().placeholder(R.drawable.icon_tenant_default))
                                .into(img_item);
                        text_item.setText(headerBigThemeData.get(j).optString("name"));
                        inflate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String theme_url = headerBigThemeData.get(finalBigIndex).optString("url");
                                Intent intent = new Intent();
                                //三个小标题   有跳转url的跳到webview,
                                // 无url的跳转到机构列表页面
                                if (!TextUtils.isEmpty(theme_url)) {
                                    intent.setClass(activity, MyBoxActivity.class);
                                    intent.putExtra("url", theme_url);
                                } else {
                                    intent.setClass(activity, TenantStoreActivity.class);
                                    intent.putExtra("cate2", headerBigThemeData.get(finalBigIndex).optInt("cate2"));
                                    intent.putExtra("cate3", headerBigThemeData.get(finalBigIndex).optInt("cate3"));
                                    intent.putExtra("title", headerBigThemeData.get(finalBigIndex).optString("name"));
                                    intent.putExtra("cateArr", cateArr.toString());
                                    intent.putExtra("childCateArr", childCateArr.toString());
                                }
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                        top_ll.addView(inflate);
                    }
                    GridView tenant_cate_grid = view.findViewById(R.id.tenant_cate_grid);
                    // The grid adapter receives the page index and the page size, 10 on the first
                    // page, which it can use to pick its slice of headerThemeData.
                    tenant_cate_grid.setAdapter(new TenantHeaderAdapter(this, headerThemeData, i, pageSize - 5, cateArr, childCateArr));
                    mPagerList.add(view);
                } else {
                    top_ll.setVisibility(View.GONE);
                    GridView tenant_cate_grid = view.findViewById(R.id.tenant_cate_grid);
                    tenant_cate_grid.setAdapter(new TenantHeaderAdapter(this, headerThemeData, i, pageSize, cateArr, childCateArr));

                    mPagerList.add(view);
                }


                // One 12 by 12 px dot per page, added only when there is more than one page; a
                // single page gets no indicator at all.
                if (pageCount > 1) {
                    viewLine = new View(activity);
                    viewLine.setBackgroundResource(R.drawable.tenant_background);
                    viewLine.setEnabled(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            12, 12);
                    layoutParams.leftMargin = 15;
                    mainlinear.addView(viewLine, layoutParams);
                }
            }

            // The first dot starts enabled and wide, and mNum starts at 0, matching the pager's
            // initial page.
            if (pageCount > 1) {
                mainlinear.getChildAt(0).setEnabled(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        25, 12);

                mainlinear.getChildAt(0).setLayoutParams(layoutParams);
                mNum = 0;
            }

            // The pager shows the page views built above, in order.
            tenantGlideAdapter = new TenantGlideAdapter(mPagerList, this);
            tenantPager.setAdapter(tenantGlideAdapter);
            JSONObject freeAct = data.optJSONObject("free_act");
            if (freeAct != null) {
                LogUtils.d("freeAct", freeAct.toString());
                // The card shows only when free_act is present and its is_show is 1.
                if (freeAct.optInt("is_show") == 1) {
                    freeRel.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams fPrms =
                            (RelativeLayout.LayoutParams) freeWeekend.getLayoutParams();
                    int marginWidth = MyUtils.getWidth(activity)
                            - DensityUtils.dp2px(activity, 8);
                    // Keeps the image at a 1075 by 245 ratio of the screen width minus 8 dp; for
                    // 1080 px at density 3 that is 1056 * 245 / 1075 = 240 px.
                    fPrms.height = marginWidth * 245 / 1075;
                    Glide.with(MyApplication.context).load(freeAct.optString("pic")).into(freeWeekend);
                    topTitle.setText(freeAct.optString("store"));
                    bottomTitle.setText(freeAct.optString("ticket"));
                    freeRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", freeAct.optString("url"));
                            startActivity(intent);
                        }

                    });
                } else {
                    freeRel.setVisibility(View.GONE);
                }
            } else {
                freeRel.setVisibility(View.GONE);
            }
        } else {
            llHeadBord.setVisibility(View.GONE);
        }
    }

    private void goToTenantStore(int cate2, String title) {
        LogUtils.d("goToTenantStore", cate2 + "");
        LogUtils.d("goToTenantStore", title + "");
        Intent intent = new Intent(this, TenantStoreActivity.class);
        intent.putExtra("cate2", cate2);
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

    }

    private void adjustTop() {
        int width = clContent.getWidth();
        int maxStuInfoLength = DensityUtils.dp2px(this, 44);
        int minStuInfoLength = DensityUtils.dp2px(this, 8);
    }

    /**
     * Shows the stored avatar, or the default image when none is saved, and shows the baby
     * birthday text only when baby_str is not empty.
     */
    private void loadStudentInfo() {
        String url = SPUtils.getString(activity, "head_img", "");

        LogUtils.d("updateView", url);
        if (TextUtils.isEmpty(url)) {
            imgUserHead.setImageResource(R.drawable.home_avatar_default);
        } else {
            ImageInjector.with(MyApplication.context)
                    .placeholder(R.drawable.home_avatar_default)
                    .load(url)
                    .into(imgUserHead);
        }

        if (SPUtils.getString(activity, "baby_str", "").equals("")) {
            birthday.setVisibility(View.GONE);
        } else {
            birthday.setVisibility(View.VISIBLE);
            birthday.setText(SPUtils.getString(activity, "baby_str", ""));
        }
        storeName = storeName;
        clContent.post(() -> {
            adjustTop();
        });
    }
}
