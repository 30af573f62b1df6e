/*
 * Shows a pull-to-refresh list of stores for one category, or for a search keyword, with an image
 * carousel in the list header, and sends a tap on a carousel item to a web page or a detail
 * screen. onCreate builds the views and reads the intent extras. onRefresh fetches the carousel
 * and the first page, and onLoadMore fetches later pages. Both share the page counter and the
 * isLoading flag, which every list response callback releases. List rows build up in dataList,
 * which the adapter reads, while carousel items sit in bannerList next to parallel image and title
 * lists. Window callbacks move the top bar below a notch and lift the list above the navigation
 * bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.ci123.babyweekend.adapter.StoreListAdapterV3;
import com.ci123.babyweekend.classes.GlideImageLoader;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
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
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListActivity_bf extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private RelativeLayout top;
    private View headerView;

    private Activity activity;
    private XListView listView;
    private StoreListAdapterV3 adapter;
    /**
     * Page of results the next loadData request asks for. onRefresh sets it to 1, and load-more
     * raises it before the request and lowers it again when that page comes back empty or fails,
     * so it stays at 1 or higher.
     */
    private int page = 1;
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * Stops requests from overlapping. It is set before loadData and cleared in every list success
     * and failure callback; while it is set, refresh and load-more only show a toast.
     */
    private boolean isLoading = false;
    private TextView btnSearch;
    private TextView tvTitle;
    /**
     * 0 browses the category and shows the search button; 1 shows the search results for
     * searchContent as the title and uses the search endpoint.
     */
    private int type = 0;
    private String searchContent = "";
    private LinearLayout noDataLL;
    /**
     * Category id sent as the cate parameter of both the list and the carousel requests. It also
     * picks the analytics tag, the search hint and the search type passed on, and defaults to 3
     * when the intent has no cate_id.
     */
    private int cateID = 3;
    /**
     * Page name reported to the analytics SDK on resume and pause. It starts as the class name and
     * is replaced for category ids 10, 3 and 2.
     */
    private String umeng_tag = getClass().getCanonicalName();
    private FrameLayout llLoadingLayout;
    private LayoutInflater layoutInflater = null;
    //轮播图
    private Banner banner;
    /**
     * Safe bottom inset reported by the notch callback; it stays 0 until onOptimized has run.
     */
    private int navBarHeight;
    /**
     * The list's own layout params, captured once in initView and changed on focus change so the
     * bottom margin can be raised.
     */
    private RelativeLayout.LayoutParams bottomParams;
    /**
     * Carousel items by position: bannerList holds the raw objects used on click, and
     * bannerListUrl and bannerListTitle hold the image and caption for the same index.
     * updateBanner rebuilds all of them together.
     */
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<String> bannerListUrl = new ArrayList<>();
    private List<String> bannerListTitle = new ArrayList<>();
    private List<Bitmap> bannerBitmaps = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amusement_park_bf);
        initView();
        LogUtils.e("FROM", StoreListActivity_bf.class.getCanonicalName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures the notch and navigation bar once the window exists. The first callback moves
        // the top bar; the second only records the safe bottom inset for onWindowFocusChanged.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    // Pushes the top bar below the notch with 20 px extra; for example, an 80 px
                    // notch gives a top margin of 100 px.
                    layoutParams.topMargin = notchProperty.getNotchHeight() + 20;

                    LogUtils.d("游乐场的导航栏高度",notchProperty.getNotchHeight()+"1-->"+ DensityUtils.px2dp(activity,notchProperty.getNotchHeight()));
                    LogUtils.d("游乐场的导航栏高度","202-->"+ DensityUtils.px2dp(activity,20.0F));

                    top.setLayoutParams(layoutParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int optimizedCode, boolean isNotchEnable, int notchSafeBottom) {


                navBarHeight =  notchSafeBottom;
                LogUtils.d("游乐场的导航栏高度",notchSafeBottom+"4-->"+ DensityUtils.px2dp(activity,notchSafeBottom));
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Adds a bottom margin only when a navigation bar is visible and the screen has a notch.
        // If onOptimized has not run yet, the margin applied is 0.
        if (NavigationBarHelper.isNavBarShow(activity)&& ImmersiveHelper.hasNotch(activity)) {
            bottomParams.bottomMargin = navBarHeight;
            LogUtils.d("游乐场的导航栏高度",navBarHeight + "3-->"+ DensityUtils.px2dp(activity,navBarHeight));

            listView.setLayoutParams(bottomParams);
        }
    }



    private void initView() {
        // Set first because the click, network and window callbacks all use activity as their
        // context.
        activity = this;
        top  = (RelativeLayout) findViewById(R.id.top);
        listView = (XListView) findViewById(R.id.list_view);
        noDataLL = (LinearLayout) findViewById(R.id.no_data);
        llLoadingLayout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        // The loading overlay stays visible until the first list response or failure hides it.
        llLoadingLayout.setVisibility(View.VISIBLE);
        // 添加头布局
        initHeaderView();
        // 设置轮播图点击事件
        initBanner();
        listView.addHeaderView(headerView);
        bottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSearch = (TextView) findViewById(R.id.btn_search);
        // Load-more starts off; loadData turns it on or off depending on whether a page returned
        // rows.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        type = getIntent().getIntExtra("type", 0);
        cateID = getIntent().getIntExtra("cate_id", 3);
        // Picks the analytics page name for the known categories; any other id keeps the class
        // name.
        if (cateID == 10) {
            umeng_tag = "亲子摄影";
        } else if (cateID == 3) {
            umeng_tag = "游乐场";
        } else if (cateID == 2) {
            umeng_tag = "手工";
        }
        Log.e("cwt", "cate2=" + cateID);
        if (type == 0) {
            btnSearch.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            btnSearch.setOnClickListener(this);
            if (cateID == 3) {
                btnSearch.setText("搜索游乐场");
            } else if (cateID == 10) {
                btnSearch.setText("搜索亲子摄影");
            } else if (cateID == 2) {
                btnSearch.setText("搜索活动");
            } else if (cateID == 8) {
                btnSearch.setText("搜索亲亲淘");
            }
        } else if (type == 1) {
            btnSearch.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            // searchContent may be null if the extra is absent; loadData then sends an empty
            // keyword.
            searchContent = getIntent().getStringExtra("search_content");
            tvTitle.setText(searchContent);
        }
        adapter = new StoreListAdapterV3(this, dataList);
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(this);

        // 延迟设置列表头部高度
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setHeaderHeight();
            }
        }, 300);
    }

    /**
     * 初始化头布局
     */
    private void initHeaderView() {
        layoutInflater = LayoutInflater.from(this);
        headerView = layoutInflater.inflate(R.layout.activity_store_list_header,
                null);
        // Banner height keeps a 410:1080 ratio to the screen width. A 1080 px wide screen gives
        // 410 px, and a 720 px one gives 720*410/1080 = 273 px after integer division.
        banner = (Banner) headerView.findViewById(R.id.store_banner);
        // 设置根据屏幕宽度设置BANNER高度
        banner.getLayoutParams().height = DeviceUtils.getScreenWidth(this)
                * 410 / 1080;
        // 设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        // 设置轮播间隔时间
        banner.setDelayTime(3000);
        // 设置banner样式
        banner.setBannerStyle(4);
    }

    /**
     * 设置轮播图点击事件
     */
    private void initBanner() {
        // The index goes straight into bannerList, so it relies on the carousel images having been
        // built from bannerList in the same order. When no banners were loaded, the click is
        // ignored.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int index) {

                if (bannerList == null
                        || bannerList.size() == 0)
                    return;
                JSONObject object = bannerList
                        .get(index);

                // A non-empty url opens the web box screen with the app's common query parameters
                // added; otherwise the item's act_id opens the activity detail screen.
                if (object.optString("url").length() > 0){
                    String activity_url = object.optString("url");
                    String url;
                    // Joins the common parameters with & when the url already has a query and with
                    // ? when it does not; for example, page?a=1 becomes page?a=1&params and page
                    // becomes page?params.
                    if (activity_url.contains("?")){
                        url = activity_url  + "&" + AppUtils.getCommonParams(activity);
                    }else {
                        url = activity_url + "?" + AppUtils.getCommonParams(activity);
                    }

                    Intent intent3 = new Intent(activity, MyBoxActivity.class);
                    intent3.putExtra("url", url);
                    intent3.putExtra("from", "banner");
                    activity.startActivity(intent3);
                    activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                }else {
                    //跳转活动详情
                    Intent intent2 = new Intent(activity, DetailActivity.class);
                    intent2.putExtra("act_id", object.optString("act_id"));
                    intent2.putExtra("origin", 49);
                    intent2.putExtra("order_from", "普通门店列表轮播图");
                    activity.startActivity(intent2);
                    activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                }

                // 点击统计
                String urlClick = "http://api.weekend.example/ios/weekend/"
                        + "user_stat_point.php?user_id="
                        + SPUtils.getString(activity,
                        "user_id", "0")
                        + "&city_id="
                        + SPUtils
                        .getString(
                                activity,
                                "home_city_code",
                                "40000")
                        + "&origin=49"
                        + "&mobile=105&des=8&des_id=" + object.optString("id");
                // Reports the click with the user id, home city and the item's id, using 0 and
                // 40000 when those are unset; the response body is not used.
                HttpUtils.getInstance(activity)
                        .doAsyncGet(urlClick,
                                new JsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(
                                            int statusCode,
                                            Header[] headers,
                                            JSONObject response) {
                                        super.onSuccess(
                                                statusCode,
                                                headers,
                                                response);
                                    }
                                });


            }
        });
    }

    /**
     * 更新banner布局数据
     */
    private void updateBanner(JSONObject response) {
        // All four lists are cleared so that each refresh replaces the carousel instead of adding
        // to it.
        bannerList.clear();
        bannerListUrl.clear();
        bannerListTitle.clear();
        bannerBitmaps.clear();
        banner.setVisibility(View.VISIBLE);
        JSONArray array = response.optJSONArray("data");
        LogUtils.d("StoreListActivity","banners-->"+array);

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    bannerList.add(object);
                    bannerListUrl.add(object.optString("pic"));
                    bannerListTitle.add(object.optString("name"));
                }
            }
        } else {
            // With no items the banner is hidden but still gets one local logo image and an empty
            // title, so start has something to show. bannerList stays empty, so clicks do nothing.
            banner.setVisibility(View.GONE);
            bannerListUrl.add(Uri.parse("android.resource://"
                    + activity.getPackageName() + "/" + R.drawable.logo)
                    + "");
            bannerListTitle.add("");
        }
        banner.setImages(bannerListUrl);
        banner.setBannerTitles(bannerListTitle);
        banner.start();
    }

    /**
     * 获取banner布局数据
     */
    private void getHeaderData() {
        String userId = SPUtils.getString(activity,
                "user_id", "0");
        String city_id = SPUtils.getString(activity,
                "home_city_code", "40000");
        String url = "http://api.weekend.example/ios/weekend/"
                + "business_banner.php?"
                + "cate=" + cateID + "&" + AppUtils.getCommonParams(activity);
        Log.e("cwt", "url==" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only ret == 1 counts as success; any other answer, or a null body, hides
                        // the carousel. No failure callback is overridden here, so a network error
                        // leaves the carousel as it was.
                        if (response != null && response.optInt("ret") == 1) {
                            updateBanner(response);
                        } else {
                            // 隐藏轮播图布局
                            banner.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_search:
                Intent intent = new Intent(activity, SearchListActivity.class);
                // Search type 2 or 3 is sent only for categories 3 and 2; other categories send
                // only cate_id.
                if (cateID == 3) {
                    intent.putExtra("type", 2);
                } else if (cateID == 2) {
                    intent.putExtra("type", 3);
                }
                intent.putExtra("cate_id", cateID);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set after the base back handling so the screen slides out to the
        // right, matching the slide-in used when screens are opened from here.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);

    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1 and reloads both the carousel and the list. The carousel
        // request is not tracked by isLoading; only the list request clears it.
        if (isLoading == false) {
            isLoading = true;
            page = 1;
            getHeaderData();
            loadData();
        } else {
            ToastUtils.showToast(activity, "正在加载啊~");
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, and loadData lowers it again if that page is
        // empty or fails. For example, page 2 becomes 3 and goes back to 2 when nothing more comes
        // back.
        if (isLoading == false) {
            isLoading = true;
            page++;
            loadData();
        } else {
            ToastUtils.showToast(activity, "正在加载啊~");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page timing is paired with onPageEnd in onPause, which uses the same umeng_tag.
        MobclickAgent.onPageStart(umeng_tag);

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umeng_tag);

        MobclickAgent.onPause(this);
    }

    // 加载数据
    private void loadData() {
        StringBuilder url = new StringBuilder();
        // Both endpoints take the same paging, user, city, version and location parameters, with
        // 10 rows per page; the search endpoint also takes the URL-encoded keyword. City defaults
        // to 1100 and coordinates to 0 when they are not stored.
        if (type == 1) {
            url.append("http://api.weekend.example/ios/weekend/");
            url.append("amusement_park_search_v34.php?limit=10&mobile=105&user_id=");
            url.append(SPUtils.getString(activity,
                    "user_id", "0"));
            url.append("&city_id=");
            url.append(SPUtils.getString(activity,
                    "home_city_code", "1100"));
            url.append("&page=");
            url.append(page);
            url.append("&version=");
            url.append(AppUtils.getIntVersionName(activity));
            url.append("&lat=");
            url.append(SPUtils.getString(activity,
                    "cur_lat", "0"));
            url.append("&lon=");
            url.append(SPUtils.getString(activity,
                    "cur_lng", "0"));
            url.append("&keyword=");
            url.append(Uri.encode(searchContent == null ? "" : searchContent));
            url.append("&cate=");
            url.append(cateID);
            LogUtils.i("xys", "游乐场搜索列表url=" + url.toString());
        } else {
            Log.e("Posi", "lat:" + SPUtils.getString(activity, "cur_lat", "0") + " lon: " + SPUtils.getString(activity, "cur_lng", "0"));
            url.append("http://api.weekend.example/ios/weekend/");
            url.append("shopping_mall_v2.php?limit=10&mobile=105&user_id=");
            url.append(SPUtils.getString(activity,
                    "user_id", "0"));
            url.append("&city_id=");
            url.append(SPUtils.getString(activity,
                    "home_city_code", "1100"));
            url.append("&page=");
            url.append(page);
            url.append("&version=");
            url.append(AppUtils.getIntVersionName(activity));
            url.append("&lat=");
            url.append(SPUtils.getString(activity,
                    "cur_lat", "0"));
            url.append("&lon=");
            url.append(SPUtils.getString(activity,
                    "cur_lng", "0"));
            url.append("&cate=");
            url.append(cateID);
            LogUtils.i("cwt", "游乐场列表url=" + url.toString());
        }

        HttpUtils.getInstance(activity).doAsyncGet(url.toString(),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Both pull indicators are stopped on every outcome, success or failure.
                        stopLoad();
                        llLoadingLayout.setVisibility(View.GONE);
                        if (response != null && response.optInt("ret") == 1) {
                            JSONArray data = response.optJSONArray("data");
                            LogUtils.d("StoreListActivity", "array-->" + data);
                            if (data != null && data.length() > 0) {
                                // Only page 1 replaces the list; later pages add to it.
                                if (page == 1) {
                                    dataList.clear();
                                }
                                int length = data.length();
                                for (int i = 0; i < length; i++) {
                                    // Rows whose id is already listed are skipped, so overlapping
                                    // pages do not repeat stores; each row costs a linear scan of
                                    // dataList.
                                    if (!contains(dataList, data.optJSONObject(i)
                                            .optString("id"))) {
                                        dataList.add(data.optJSONObject(i));
                                    }
                                }
                                noDataLL.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();

                                // A page with rows enables load-more; an empty page disables it,
                                // and for page 1 it also clears the list and shows the empty view.
                                listView.setPullLoadEnable(true);
                            } else {
                                if (page == 1) {
                                    dataList.clear();
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.showToast(activity, "暂无相应数据哦~");
                                    noDataLL.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty later page marks the end; page steps back so the
                                    // counter matches the last page that had rows.
                                    page--;
                                    ToastUtils.showToast(activity, "就这么多了哦~");
                                }

                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            // A ret other than 1 keeps the current rows, shows the empty view and
                            // rolls back a load-more page.
                            ToastUtils.showToast(activity, "服务器返回数据不对哦~");
                            noDataLL.setVisibility(View.VISIBLE);
                            if (page > 1) {
                                page--;
                            }
                        }
                        // Released here for every successful HTTP response, whatever ret was.
                        isLoading = false;
                    }

                    // This overload receives a failure whose body parsed as JSON. It hides the
                    // overlay, releases isLoading, stops the indicators and rolls back a load-more
                    // page.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        llLoadingLayout.setVisibility(View.GONE);
                        isLoading = false;
                        stopLoad();
                        ToastUtils.showToast(activity, "连接网络失败了哦~");
                        if (page > 1) {
                            page--;
                        }
                    }

                    // Same recovery as the overload above, for failures whose body is plain text;
                    // only the toast differs.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        llLoadingLayout.setVisibility(View.GONE);
                        isLoading = false;
                        stopLoad();
                        ToastUtils.showToast(activity, "服务器开小差了哦~");// 服务器开小差了
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Ends both pull animations, since a response does not record whether it came from refresh or
     * load-more.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Compares optString("id") values one by one. A row without an id reads as an empty string, so
     * two rows without ids count as duplicates and only the first is kept; a null or empty list
     * never matches.
     */
    private boolean contains(List<JSONObject> list, String id) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (JSONObject object : list) {
            if (object.optString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }


}
