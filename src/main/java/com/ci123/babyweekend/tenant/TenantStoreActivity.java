/*
 * Shows a paginated list of stores, either for a search keyword or for a category picked in an
 * earlier screen, and a horizontal header of teachers above the list. In category mode, onCreate
 * builds one tab per child category from JSON passed in the Intent. Selecting a tab, directly or
 * through the grid dialog, updates cate2, cate3 and currentTitle, then calls getListData and
 * getTeacherData. Both requests read the shared page and category fields when they run.
 * getListData merges results into dataList, and getTeacherData rebuilds or removes the tagged list
 * header. Window callbacks adjust the title bar for notches and the list's bottom margin for the
 * navigation bar.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.TenantHomeAdapterV2;
import com.ci123.babyweekend.adapter.TenantTeacherAdapter;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and pull-to-refresh listener, so the list and its header share
 * the paging state kept in the fields below.
 */
public class TenantStoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private Activity activity;
    private ImageView backBtn;
    private TextView topTitle;
    private RelativeLayout top;
    private XListView listView;
    private TenantHomeAdapterV2 adapter;
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    /**
     * The 1-based result page for the next list request. A new tab or a refresh resets it to 1,
     * and load-more increments it before requesting.
     */
    private int page = 1;
    private TenantTeacherAdapter tenantTeacherAdapter;
    private int cateId = 0;
    private int mallId = 0;
    /**
     * cate2 and cate3 are the category filter sent with both requests. A cate3 of 0 means every
     * child of cate2.
     */
    private int cate2 = 0;
    private int cate3 = 0;
    private JSONArray cateArr;
    private JSONArray childCateArr;
    private List<String> titles = new ArrayList<>();
    /**
     * Holds the child categories shown as tabs, in tab order. Tab k (k > 0) maps to element k - 1
     * because tab 0 is the extra all entry.
     */
    private JSONArray tempCateArr = new JSONArray();
    /**
     * Counts the matching child categories while scanning in onCreate, so it ends up equal to the
     * tab index of the last match.
     */
    private int j = 0;
    /**
     * Set by the optimize callback in onAttachedToWindow and later applied as the list's bottom
     * margin in onWindowFocusChanged.
     */
    private int navBarHeight;
    private boolean isScrolle = true;
    private String themeId;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("onAttachedToWindow", "aa");
        // The notch callback only changes layout params when the device reports a notch. It grows
        // the title bar by the status bar height and pads its content down by the same amount. It
        // also pushes the tab loading overlay below the bar, to status bar height plus 88dp.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                LogUtils.d("onAttachedToWindow", "bb");
                if (notchProperty.isNotchEnable()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    LogUtils.d("onAttachedToWindow", "cc");
                    int i = lp.height;
                    lp.height = i + StatusBarHelper.getStatusBarHeight(activity);
                    top.setPadding(0, StatusBarHelper.getStatusBarHeight(activity), 0, 0);

                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) llLoadingTableLayout.getLayoutParams();
                    lp1.setMargins(0, StatusBarHelper.getStatusBarHeight(activity) + DensityUtils.dp2px(activity, 88), 0, 0);
                }
            }
        }, Color.parseColor("#ffffff"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int barHeight, boolean hasNotch, int android30BarHeight) {
                // Keeps the bar height reported by the callback so the focus handler can reserve
                // that space under the list.
                navBarHeight = android30BarHeight; // 导航栏高度
            }
        });
    }
    /**
     * Captured from the list view in onCreate, so onWindowFocusChanged relies on onCreate having
     * run first.
     */
    private RelativeLayout.LayoutParams params;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The margin is applied only when a navigation bar is visible and the device has a notch.
        // Otherwise the list keeps its layout margin.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            params.bottomMargin = navBarHeight;
            listView.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_store);
        // A non-empty theme_id makes getListData filter by theme instead of by cate2 and cate3.
        themeId = getIntent().getStringExtra("theme_id");
        activity = this;
        top = findViewById(R.id.top);
        top.setBackgroundColor(Color.parseColor("#FFFFFF"));
        backBtn = findViewById(R.id.back);
        topTitle = findViewById(R.id.tv_title);
        listView = findViewById(R.id.list_view);
        params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        adapter = new TenantHomeAdapterV2(activity, dataList);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        backBtn.setOnClickListener(this);
        dialogGlid = findViewById(R.id.dialog_glidview);
        dialogLL = findViewById(R.id.dialog);
        dialogLL.setOnClickListener(this);
        tableLayout = (TabLayout) findViewById(R.id.table_layout);
        classification = findViewById(R.id.classification);
        llLoadingLayout = findViewById(R.id.ll_loading_layout);
        llLoadingTableLayout = findViewById(R.id.ll_loading_layout_table);
        classification.setOnClickListener(this);
        noDataLL = findViewById(R.id.no_data);
        // Posted so it runs after layout, when the classification button has a measured width. The
        // tabs are then padded on the right by that width so the button does not cover the last
        // tab.
        classification.post(new Runnable() {
            @Override
            public void run() {
                tableLayout.setPadding(0, 0, classification.getWidth(), 0);
            }
        });
        dialogCancle = findViewById(R.id.dialog_cancle);
        dialogCancle.setOnClickListener(this);
        // Search mode keeps titles empty, so no tabs are added and only the search text is shown
        // as the title.
        if ("SearchActivity".equals(getIntent().getStringExtra("from"))){
            String titleName = getIntent().getStringExtra("search_content");
            topTitle.setText(titleName);
        }else {
            cateId = getIntent().getIntExtra("cate_id", 0);
            mallId = getIntent().getIntExtra("mall_id", 0);
            String titleName = getIntent().getStringExtra("title");
            cate2 = getIntent().getIntExtra("cate2", 0);
            cate3 = getIntent().getIntExtra("cate3", 0);
            try {
                cateArr = new JSONArray(getIntent().getStringExtra("cateArr"));
                childCateArr = new JSONArray(getIntent().getStringExtra("childCateArr"));
                titles.clear();
                // Index 0 is always the all tab. The matching children follow it in the same order
                // as in tempCateArr.
                titles.add("全部");
                // With no cate3 the all tab stays selected. Otherwise currentTitle becomes the
                // position of the child whose cate3 matches. For example, if the matching children
                // are A(cate3=5) and B(cate3=9) and cate3 is 9, j reaches 2 at B, which is B's tab
                // index.
                if (cate3 == 0) {
                    for (int i = 0; i < childCateArr.length(); i++) {
                        JSONObject jo = (JSONObject) childCateArr.get(i);
                        if (jo.optInt("cate2") == cate2) {
                            titles.add(jo.optString("name"));
                            tempCateArr.put(jo);
                            currentTitle = 0;
                        }
                    }
                    topTitle.setText(titleName);
                } else {
                    for (int i = 0; i < childCateArr.length(); i++) {
                        JSONObject jo = (JSONObject) childCateArr.get(i);
                        if (jo.optInt("cate2") == cate2) {
                            titles.add(jo.optString("name"));
                            tempCateArr.put(jo);
                            j++;
                            if (jo.optInt("cate3") == cate3) {
                                currentTitle = j;
                            }
                        }
                    }
                    // With a cate3 given, the title comes from the parent list entry whose cate2
                    // matches. If several match, the last one wins.
                    for (int i = 0; i < cateArr.length(); i++) {
                        JSONObject jo = cateArr.optJSONObject(i);
                        if (jo.optInt("cate2") == cate2) {
                            topTitle.setText(jo.optString("name"));
                        }
                    }
                }
                LogUtils.d("TenantStoreActivity", cateArr.toString());
                LogUtils.d("TenantStoreActivity", childCateArr.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listView.setHeaderHeight();

        for (int i = 0; i < titles.size(); i++) {
            tableLayout.addTab(tableLayout.newTab().setText(titles.get(i)));
        }
        // Delayed so the tab listener registered below is in place and the tabs are laid out when
        // the stored position is selected.
        tableLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tableLayout.getTabAt(currentTitle);
                // search results have no category tabs
                if (tab != null) {
                    tab.select();
                }
            }
        }, 100);
        // Every tab change restarts paging at page 1 and reloads both the store list and the
        // teacher header for the new category.
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.d("onTabSelected","onTabSelected-->" + tab.getPosition());
                // The smaller overlay under the tabs is shown here, and clearing isFirst keeps
                // getListData from also showing the full-screen one.
                llLoadingTableLayout.setVisibility(View.VISIBLE);
                if (tempCateArr != null && tab.getPosition() > 0) {
                    JSONObject jo = tempCateArr.optJSONObject(tab.getPosition() - 1);
                    LogUtils.d("onTabSelected", "readl-->" + jo.optString("name"));
                    cate2 = jo.optInt("cate2");
                    cate3 = jo.optInt("cate3");
                } else {
                    // The all tab filters by the cate2 of the first child category with cate3
                    // cleared, so it lists the whole parent category.
                    JSONObject jo = tempCateArr.optJSONObject(0);
                    cate2 = jo.optInt("cate2");
                    cate3 = 0;
                }
                currentTitle = tab.getPosition();
                page = 1;
                getListData();
                getTeacherData();
                isFirst = false;
                LogUtils.d("addOnTabSelectedListener", "onTabSelected-->" + tab.getText().toString());
                // Restyles the label by walking TabLayout's own child views: the strip, then the
                // tab view at the tab's position, then its second child as the text view. It
                // depends on that internal structure.
                LinearLayout tabStrip =  ((LinearLayout) tableLayout.getChildAt(0));
                LinearLayout tabView = (LinearLayout)tabStrip.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) tabView.getChildAt(1);
                tabTextView.setTextAppearance(activity, R.style.TabLayoutTextStyle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the normal label style using the same child-view walk as the selected
                // case.
                LogUtils.d("addOnTabSelectedListener", "onTabUnselected-->" + tab.getText().toString());
                LinearLayout tabStrip =  ((LinearLayout) tableLayout.getChildAt(0));
                LinearLayout tabView = (LinearLayout)tabStrip.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) tabView.getChildAt(1);
                tabTextView.setTextAppearance(activity, R.style.TabLayoutTextStyleNormal);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private TabLayout tableLayout;

    /**
     * llLoadingLayout covers the whole screen for the first load. llLoadingTableLayout only covers
     * the area below the tabs for category switches.
     */
    FrameLayout llLoadingLayout;
    FrameLayout llLoadingTableLayout;
    View headerView;
    private LinearLayout llGoodTeachers;
    private TextView teacher_title;
    private TextView teacher_a_title;
    private LinearLayout more_ll;
    LinearLayout classification;
    LinearLayout dialogLL;
    MyGridView dialogGlid;
    LinearLayout noDataLL;
    private RecyclerView recyclerView;
    /**
     * Used by onRefresh to treat the first refresh differently from later ones.
     */
    private boolean isFirstLoad = true;
    /**
     * Makes the full-screen loading overlay appear only on the first list request.
     */
    boolean isFirst = true;
    private void getListData() {
        if (isFirst) {
            llLoadingLayout.setVisibility(View.VISIBLE);
            isFirst = false;
        }
        String userId = SPUtils.getString(activity, "user_id", "0");
        String cityCode = SPUtils.getString(activity, "home_city_code", "40000");
        String version = AppUtils.getIntVersionName(activity);
        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        // Sends 2 when the stored baby age is 6 or more, otherwise 1. For example, a baby_year of
        // 7 gives age=2, and an unset value (0) gives age=1.
        int age = SPUtils.getInt(activity, "baby_year", 0) >= 6 ? 2 : 1;
        String url;
        // Search requests use 10 items per page and the URL-encoded keyword. Category requests use
        // 5 per page and the theme or category filter, plus mall_id.
        if ("SearchActivity".equals(getIntent().getStringExtra("from"))){
            url = "http://api.example/ios/weekend/store_search.php?mobile=105&version=" + version + "&user_id=" + userId + "&city_id=" + cityCode + "&page=" + page + "&age=" + age + "&limit=10&lat=" + lat + "&lon=" + lon + "&keyword=" + Uri.encode(getIntent().getStringExtra("search_content"));
            LogUtils.e("cwt","111url=="+url);

        }else {
            if (TextUtils.isEmpty(themeId)) {
                LogUtils.d("themeId","themeId1");
                LogUtils.d("themeId","cate2-->" + cate2);
                LogUtils.d("themeId","cate3-->" + cate3);
                url = "http://api.example/ios/weekend/store_list_v47.php?user_id=" + userId + "&city_id=" + cityCode + "&version=" + version + "&mobile=105&page=" + page + "&limit=5&lat=" + lat + "&lon=" + lon + "&cate=7&cate2=" + cate2 + "&cate3=" + cate3 + "&mall_id=" + mallId;
                LogUtils.d("themeId","url-->" + url);
            } else {
                LogUtils.d("themeId","themeId2");
                url = "http://api.example/ios/weekend/store_list_v47.php?user_id=" + userId + "&city_id=" + cityCode + "&version=" + version + "&mobile=105&page=" + page + "&limit=5&lat=" + lat + "&lon=" + lon + "&cate=7" + "&theme_id=" + themeId + "&mall_id=" + mallId;
            }
            LogUtils.e("cwt","url=="+url);

        }
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Both success and failure end the pull spinners and hide both overlays, so no
                // loading state outlives a response.
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                llLoadingLayout.setVisibility(View.GONE);
                llLoadingTableLayout.setVisibility(View.GONE);
                // A missing body or a ret other than 1 leaves dataList untouched and only shows a
                // toast.
                if (response == null || response.optInt("ret") != 1) {
                    ToastUtils.showToast(activity, "网络连接错误~");
                    return;
                }
                JSONArray dataArr = response.optJSONArray("data");
                // Page 1 replaces the list. Later pages append only items whose id is not already
                // present, so a page that overlaps the previous one adds no duplicate rows.
                if (page == 1) {
                    dataList.clear();
                }
                for (int i = 0; i < dataArr.length(); i++) {
                    if (!contains(dataList, dataArr.optJSONObject(i).optString("id"))) {
                        dataList.add(dataArr.optJSONObject(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // An empty page turns off load-more. On page 1 it shows the no-data view, and on
                // later pages it shows a toast that the end was reached.
                if (dataArr.length() > 0) {
                    noDataLL.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                    if (page == 1) {
                        noDataLL.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtils.showToast(activity, "就这么多啦~");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                stopLoad();
                llLoadingLayout.setVisibility(View.GONE);
                llLoadingTableLayout.setVisibility(View.GONE);
                ToastUtils.showToast(activity, "链接网络失败了，检查一下网络吧！");
            }
        });
    }
    TenantDialogAdapter tenantDialogAdapter;

    @Override
    public void onRefresh() {
        page = 1;
        getListData();
        // On the first refresh the teacher request is made only for tab 0. Selecting any other
        // stored tab from onCreate's delayed runnable already goes through onTabSelected, which
        // fetches teachers itself.
        if (!isFirstLoad || currentTitle == 0) {
            getTeacherData();
        }
        isFirstLoad = false;
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request, so getListData asks for the next page and
        // appends its results.
        page++;
        getListData();
    }

    private void getTeacherData() {
        String userId = SPUtils.getString(activity, "user_id", "0");
        String cityCode = SPUtils.getString(activity, "home_city_code", "40000");
        String version = AppUtils.getIntVersionName(activity);
        String lat = SPUtils.getString(activity, "cur_lat", "0");
        String lon = SPUtils.getString(activity, "cur_lng", "0");
        // The current cate2 and cate3 are sent as strings, so the teachers always follow the tab
        // that was active when the call was made.
        String category2 = cate2 + "";
        String category3 = cate3 + "";

        String url = "http://api.example/ios/weekend/get_tutors.php?user_id=" + userId + "&city_id=" + cityCode + "&version=" + version + "&lat=" + lat + "&lon=" + lon + "&mobile=105&cate=7&cate2=" + category2 + "&cate3=" + category3;
        LogUtils.e("getTeacherData","url=="+url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null || response.optInt("ret") != 1) {
                    return;
                }
                LogUtils.d("getTeacherData", response.toString());
                JSONObject data = response.optJSONObject("data");
                // When is_show is 1, a fresh header is inflated each time. The previous header is
                // found by its head tag and removed first, so the list carries at most one teacher
                // header.
                if (data.optInt("is_show") == 1) {
                    headerView = LayoutInflater.from(activity).inflate(R.layout.activity_tenant_header, null);
                    recyclerView = headerView.findViewById(R.id.recyclerView);
                    teacher_title = headerView.findViewById(R.id.teacher_title);
                    teacher_a_title = headerView.findViewById(R.id.teacher_a_title);
                    llGoodTeachers = headerView.findViewById(R.id.good_teachers);
                    more_ll = headerView.findViewById(R.id.more_ll);
                    View layout = listView.findViewWithTag("head");
                    listView.removeHeaderView(layout);
                    llGoodTeachers.setVisibility(View.VISIBLE);
                    teacher_title.setText(data.optString("title"));
                    teacher_a_title.setText(data.optString("desc"));
                    JSONArray teacherArr = data.optJSONArray("teacher");
                    List<JSONObject> teacherData = new ArrayList<>();
                    for (int i = 0; i < teacherArr.length(); i++) {
                        teacherData.add(teacherArr.optJSONObject(i));
                    }
                    tenantTeacherAdapter = new TenantTeacherAdapter(activity, teacherData, data);
                    recyclerView.setAdapter(tenantTeacherAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    tenantTeacherAdapter.notifyDataSetChanged();
                    // The more row and the overscroll gesture below both open MyBoxActivity with
                    // the url given in the response.
                    more_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url" ,data.optString("url"));
                            activity.startActivity(intent);
                        }
                    });

                    // Detects a second swipe past the last teacher. isSkip counts scroll stops at
                    // the end after a rightward drag. The first stop sets it to 1, and the second
                    // reaches 2, opens the more page and drops back to 1, so a later end swipe
                    // opens it again. Any stop elsewhere, or after a leftward drag, resets it to
                    // 0.
                    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        boolean isSlidingToLast = false;
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                                    .getLayoutManager();
                            // 当停止滚动时
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // 获取最后一个完全显示的itemPosition
                                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
                                int itemCount = manager.getItemCount();
                                // 判断是否滚动到底部，并且是向右滚动
                                LogUtils.d("好老师滚动", "lastVisibleItem == (totalItemCount - 1)-->" + (lastItemPosition == (itemCount - 1)));
                                LogUtils.d("好老师滚动", "isSlidingToLast-->" + isSlidingToLast);
                                if (lastItemPosition == (itemCount - 1) && isSlidingToLast ) {
                                    // 到底后再次向右滑动时打开更多老师页面
                                    isSkip ++;
                                    if (isSkip == 2) {
                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                        intent.putExtra("url" ,data.optString("url"));
                                        activity.startActivity(intent);
                                        isSkip = 1;
                                    }

                                } else {
                                    isSkip = 0;
                                }
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            //dx>0为向右滚动，反之向左
                            //dy>0为向下滚动，反之向上
                            LogUtils.d("好老师滚动", "dx-->" + dx);
                            LogUtils.d("好老师滚动", "dy-->" + dy);
                            LogUtils.d("好老师滚动", "isRecyclerScrollable-->" + isRecyclerScrollable());
                            if (dx > 0) {
                                isSlidingToLast = true;
                            } else  {
                                isSlidingToLast = false;
                            }
                            // Once the last teacher is fully visible, the flag is forced true, so
                            // a stop at the end counts as a rightward swipe even when the final
                            // movement did not report a positive dx.
                            if (!isRecyclerScrollable()) {
                                isSlidingToLast = true;
                            }
                        }
                    });
                    LogUtils.d("getTeacherData", "listView.getHeaderViewsCount()->" + listView.getHeaderViewsCount());
                    // The tag is what later calls use with findViewWithTag to find and replace
                    // this header.
                    headerView.setTag("head");
                    listView.addHeaderView(headerView);
                } else {
                    View layout = listView.findViewWithTag("head");
                    if (layout != null) {
                        listView.removeHeaderView(layout);
                    }
                }

            }
        });
    }
    /**
     * State of the overscroll gesture in the teacher header: 0 means none, 1 means the end was
     * reached once, and 2 opens the page.
     */
    private int isSkip = 0;

    /**
     * Returns true while items remain past the last fully visible one. With 6 teachers, a last
     * fully visible position of 3 gives true and 5 gives false. It reads the recyclerView of the
     * most recently built header.
     */
    public boolean isRecyclerScrollable() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return linearLayoutManager != null && adapter != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }

    /**
     * Tab index of the active category, shared by the tab listener, the grid dialog and onRefresh.
     */
    private int currentTitle;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.classification:
                // The button is hidden while the dialog is open. Both the cancel text and a tap on
                // the dialog's background close the dialog and bring the button back.
                classification.setVisibility(View.INVISIBLE);
                showDialog();
                break;
            case R.id.dialog_cancle:
                dialogLL.setVisibility(View.GONE);
                classification.setVisibility(View.VISIBLE);
                break;
            case R.id.dialog:
                dialogLL.setVisibility(View.GONE);
                classification.setVisibility(View.VISIBLE);
                break;
        }
    }
    private TextView dialogCancle;
    /**
     * A new adapter is built on each open so the grid highlights the tab that is current at that
     * moment.
     */
    public void showDialog() {
        dialogLL.setVisibility(View.VISIBLE);
        tenantDialogAdapter = new TenantDialogAdapter(activity, titles, currentTitle);
        dialogGlid.setAdapter(tenantDialogAdapter);
    }

    /**
     * Grid adapter for the category dialog. Each cell shows one tab title and marks the cell at
     * currentTitle as selected.
     */
    public class TenantDialogAdapter extends BaseAdapter {

        private Activity activity;
        private List<String> data;
        private LayoutInflater inflater;
        /**
         * A copy of the selected index made when the dialog opened. It shadows the activity's
         * field and is updated only when a cell is tapped.
         */
        private int currentTitle;

        public TenantDialogAdapter(Activity activity, List<String> data, int i) {
            this.activity = activity;
            this.data = data;
            LogUtils.d("TenantHeaderAdapter", data.toString());
            inflater = LayoutInflater.from(activity);
            this.currentTitle = i;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. The grid never looks items up, so clicks work from
            // positions alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder ViewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tenant_dialog, null);
                ViewHolder = new ViewHolder();
                ViewHolder.tvName = convertView.findViewById(R.id.text_item);
                convertView.setTag(ViewHolder);
            } else {
                ViewHolder = (ViewHolder) convertView.getTag();
            }
            if (currentTitle == position) {
                chooseNum = position;
                ViewHolder.tvName.setBackgroundResource(R.drawable.tenant_dialog_text_bg);
                ViewHolder.tvName.setTextColor(Color.parseColor("#FFFEFE"));
            } else {
                ViewHolder.tvName.setBackgroundResource(R.drawable.tenant_dialog_text_bg_default);
                ViewHolder.tvName.setTextColor(Color.parseColor("#5A5A5A"));
            }
            ViewHolder.tvName.setText(data.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting the tab triggers onTabSelected, which reloads the list and
                    // teachers. The grid is then refreshed and the dialog closed.
                    tableLayout.getTabAt(position).select();
                    currentTitle = position;
                    tenantDialogAdapter.notifyDataSetChanged();
                    dialogLL.setVisibility(View.GONE);
                    classification.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }
    private int chooseNum;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into dataList. Ids outside its range, for example
        // negative ones, are ignored so that taps outside the store rows do nothing.
        if (id < 0 || id >= dataList.size()) {
            return;
        }
        String id1 = dataList.get((int) id).optString("id");
        Log.e("MALL_INFO", id1);
        if (!TextUtils.isEmpty(id1)) {
            Intent intent = new Intent(activity, TenantDetailActivity.class);
            LogUtils.d("wherewhere", "TenantStoreActivity");
            intent.putExtra("store_id", id1);
            intent.putExtra("origin", 12);
            intent.putExtra("appointment_source", "早教机构头部分类列表");
            startActivity(intent);
            TenantStoreActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    /**
     * Ends both the pull-down and the load-more animations of the list, whichever one started the
     * request.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
    /**
     * Linear scan by the id string. It returns false for a null or empty list, and an id matches
     * when its optString value is equal.
     */
    private boolean contains(List<JSONObject> dataList, String id) {
        if (dataList == null || dataList.size() == 0) {
            return false;
        }
        for (JSONObject data : dataList) {
            if (data.optString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }
}
