/*
 * Shows a paged list of park or craft entries for one category, either as a browse list with a
 * search button (type 0) or as search results titled by the query (type 1). The intent extras read
 * in initView decide which endpoint loadData calls. Pull-to-refresh resets page to 1 and load-more
 * increments it, both guarded by isLoading so only one request runs at a time. Each reply appends
 * JSON items to dataList, which the adapter shares, and turns load-more on or off depending on
 * whether items came back. Window callbacks adjust margins for notched screens and the navigation
 * bar.
 */
package com.ci123.babyweekend.amusementpark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SearchListActivity;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.adapter.HomeListAdapterV4;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmusementParkActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private RelativeLayout top;
    private XListView listView;

    private HomeListAdapterV4 adapter;

    /**
     * 1-based page number sent to the server; it is rolled back by one when a later page fails or
     * comes back empty, so the next load-more asks for the same number again.
     */
    private int page = 1;

    /**
     * Handed to the adapter in initView and only changed in place, never replaced, so the adapter
     * always sees the current items.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private Activity activity;
    private TextView tvTitle;
    /**
     * Set before each request and cleared in each response callback; while true, refresh and
     * load-more only show a toast.
     */
    private boolean isLoading = false;

    /**
     * Captured from listView in initView and edited in onWindowFocusChanged to set the list's
     * bottom margin.
     */
    private ViewGroup.MarginLayoutParams bottomParams;

    private int navBarHeight; // 底部导航栏高度
    private TextView btnSearch;
    /**
     * 0 browses the category with a search button, and 1 shows results for searchContent; any
     * other value skips both visibility setups and loads through the browse endpoint.
     */
    private int type = 0;
    private String searchContent = "";
    private int cateID=3;//3 游乐区  2 手工区

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        // The first callback moves the top bar below the notch, and the second stores the
        // navigation bar height that onWindowFocusChanged uses later.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    // 刘海屏时顶部栏下移刘海高度
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Example: a notch height of 80 gives a top margin of 100.
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNotch, int navigationBarHeight) {
                navBarHeight = navigationBarHeight;

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (NavigationBarHelper.isNavBarShow(this)) {
            // 导航栏显示的情况下
            if (ImmersiveHelper.hasNotch(this)) {
                // 刘海屏时列表底部留出导航栏高度
                ViewGroup.MarginLayoutParams params = bottomParams;
                // navBarHeight is set only by the onOptimized callback; if that callback has not
                // run yet, the value is still 0 and so is the margin.
                params.bottomMargin = navBarHeight;
                listView.setLayoutParams(params);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amusement_park);
        initView();
    }

    private void initView() {
        activity = this;
        top = findViewById(R.id.top);
        listView = findViewById(R.id.list_view);

        // The cast needs the list's layout params to support margins; this same object is edited
        // and set back on the list in onWindowFocusChanged.
        bottomParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();

        tvTitle = findViewById(R.id.tv_title);
        btnSearch = findViewById(R.id.btn_search);

        // Load-more starts off and is turned on only after a request returns at least one item.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // Both extras have defaults when absent: type 0 (browse) and cate_id 3.
        type = getIntent().getIntExtra("type", 0);
        cateID = getIntent().getIntExtra("cate_id", 3);
        LogUtils.e("cwt","cate2=" + cateID);
        if (type == 0) {
            btnSearch.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            btnSearch.setOnClickListener(this);
            // Any cate_id other than 3 gets the craft hint text.
            if(cateID==3){
                btnSearch.setText("搜索游乐场");
            }else{
                btnSearch.setText("搜索手工");
            }
        } else if (type == 1) {
            btnSearch.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            // Used for both the title and the keyword parameter; if the extra is absent it is
            // null, and String.valueOf in loadData turns that into the text "null".
            searchContent = getIntent().getStringExtra("search_content");
            tvTitle.setText(searchContent);
        }

        adapter = new HomeListAdapterV4(this, dataList, new Point(), AmusementParkActivity.class.getCanonicalName());
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(this);

        // Nothing in onCreate calls loadData; within this class, loading is reached only through
        // the list's onRefresh and onLoadMore callbacks.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setHeaderHeight();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart and onResume in onResume, using the same page name.
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_search:
                Intent intent = new Intent(activity, SearchListActivity.class);
                // Maps the category to the search screen's type extra: cate 3 sends 2 and cate 2
                // sends 3; any other cate_id sends no type extra.
                if(cateID==3){
                    intent.putExtra("type", 2);
                }else if(cateID==2){
                    intent.putExtra("type", 3);
                }
                intent.putExtra("cate_id", cateID);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // The exit animation is applied after super.onBackPressed has started finishing the
        // activity.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);

    }

    @Override
    public void onRefresh() {
        // A refresh while a request is in flight is refused, not queued, so page is never reset
        // during a load.
        if (!isLoading) {
            isLoading = true;
            page = 1;
            loadData();
        } else {
            ToastUtils.showToast(activity, "正在加载啊~");
        }
    }

    @Override
    public void onLoadMore() {

        if (!isLoading) {
            isLoading = true;
            // page is incremented before the request and the callbacks undo it on an empty reply
            // or failure. Example: after page 2, load-more asks for 3, and an empty reply sets
            // page back to 2.
            page++;
            loadData();
        } else {
            ToastUtils.showToast(activity, "正在加载啊~");
        }
    }

    private void loadData() {
        StringBuilder url = new StringBuilder();
        // Both URLs share the same parameters; the search variant adds an encoded keyword before
        // cate.
        if (type == 1) {//搜索
            url.append("http://www.weekend-app.example/ios/weekend/" + "amusement_park_search.php?limit=10&mobile=105&user_id=");
            // Values not saved in preferences fall back to the defaults shown here.
            url.append(SPUtils.getString(activity, "user_id", "0"));
            url.append("&city_id=");
            url.append(SPUtils.getString(activity, "home_city_code", "1100"));
            url.append("&page=");
            url.append(page);
            url.append("&version=");
            url.append(AppUtils.getIntVersionName(activity));
            url.append("&lat=");
            url.append(SPUtils.getString(activity, "cur_lat", "0"));
            url.append("&lon=");
            url.append(SPUtils.getString(activity, "cur_lng", "0"));
            url.append("&keyword=");
            try {
                // The keyword is URL-encoded as UTF-8; the catch appends it raw, and that path
                // runs only if the charset is reported unsupported.
                url.append(URLEncoder.encode(String.valueOf(searchContent), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                url.append(searchContent);
            }
            url.append("&cate=");
            url.append(cateID);
            LogUtils.i("xys", "游乐场搜索列表url=" + url.toString());
        } else {
            url.append("http://www.weekend-app.example/ios/weekend/" + "amusement_park.php?limit=10&mobile=105&user_id=");
            url.append(SPUtils.getString(activity, "user_id", "0"));
            url.append("&city_id=");
            url.append(SPUtils.getString(activity, "home_city_code", "1100"));
            url.append("&page=");
            url.append(page);
            url.append("&version=");
            url.append(AppUtils.getIntVersionName(activity));
            url.append("&lat=");
            url.append(SPUtils.getString(activity, "cur_lat", "0"));
            url.append("&lon=");
            url.append(SPUtils.getString(activity, "cur_lng", "0"));
            url.append("&cate=");
            url.append(cateID);
            LogUtils.i("xys", "游乐场列表url=" + url.toString());
        }

        HttpUtils.getInstance(activity).doAsyncGet(url.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Both list indicators are stopped before the body is inspected, whatever the
                // outcome.
                stopLoad();
                // ret must equal 1; a missing ret reads as 0 through optInt and counts as a bad
                // reply.
                if (response != null && response.optInt("ret") == 1) {
                    JSONArray dataArray = response.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        // Clearing only after page 1 returns data keeps the old list on screen
                        // when a refresh fails or returns an error.
                        if (page == 1) {
                            dataList.clear();
                        }
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            dataList.add(dataArray.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        listView.setPullLoadEnable(true);
                    } else {
                        // An empty first page clears the list and shows the no-data toast; an
                        // empty later page only undoes the increment.
                        if (page == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(activity, "暂无相应数据哦~");
                        } else {
                            page--;
                            ToastUtils.showToast(activity, "就这么多了哦~");
                        }

                        // Once a page comes back empty, load-more stays off until a later reply
                        // brings items again.
                        listView.setPullLoadEnable(false);
                    }
                } else {
                    ToastUtils.showToast(activity, "服务器返回数据不对哦~");

                    // page is only decremented when above 1, so it never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                }
                // isLoading is cleared only after the list and page are updated, so a new refresh
                // or load-more sees a consistent page.
                isLoading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isLoading = false;
                stopLoad();
                ToastUtils.showToast(activity, "连接网络失败了哦~");

                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                isLoading = false;
                stopLoad();
                ToastUtils.showToast(activity, "服务器开小差了哦~");

                if (page > 1) {
                    page--;
                }
            }
        });

    }

    /**
     * Stops both the refresh and load-more indicators, because callers do not track which one
     * started the request.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
