/*
 * Shows a paged list of performances for one category, loaded from an HTTP endpoint ten items per
 * request. Pull-to-refresh resets page to 1 and load-more increments it, and both then call
 * getData. The success callback flattens the response into dataList and marks each row with
 * grouping flags. It also inserts one service row before the first ended performance and passes
 * that index to the adapter. Window callbacks move the title bar below a notch and lift the list
 * above the navigation bar.
 */
package com.ci123.babyweekend.performance;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Activity activity;
    private RelativeLayout top;
    private TextView topTitle;
    private XListView listView;
    private PerformanceAdapterV2 adapter;
    /**
     * One-based page number sent with each request: onRefresh sets it to 1, onLoadMore increments
     * it, and onError takes back a failed increment.
     */
    private int page = 1;
    /**
     * The adapter is built on this same list, so it is changed in place and followed by
     * notifyDataSetChanged. Page 1 clears it and later pages append to it.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private FrameLayout llLoadingLayout;
    private boolean isLoading = false;
    private int cateID = 1;
    private LinearLayout couponLL;
    private TextView couponInfo;
    private ImageView closeCoupon;
    private RelativeLayout.LayoutParams bottomParams;
    /**
     * Filled by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged. It
     * stays 0 if focus arrives first.
     */
    private int navBarHeight;
    private LinearLayout noDataLin;
    /**
     * 填充一行服务信息的标记位
     * 当等于-1时，说明列表没有已结束的演出
     */
    private int endPosition = -1;
    /**
     * Set once the service row has been inserted, so later pages do not add another. It is reset
     * together with endPosition when page 1 loads.
     */
    private boolean endAdd = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the immersive setup with a white bar color. The notch callback pushes the title bar
        // down, and the second callback records the navigation bar height.
        ImmersiveHelper
                .optimize(this,
                        new OnNotchCallBack() {
                            @Override
                            public void onNotchReady(NotchProperty notchProperty) {
                                if (notchProperty.isNotchEnable()) {
                                    RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams)top.getLayoutParams();
                                    // Adds 20 px below the notch, so an 80 px notch gives a 100 px
                                    // top margin.
                                    topParams.topMargin = notchProperty.getNotchHeight() + 20;
                                    top.setLayoutParams(topParams);
                                }
                            }
                        },
                        Color.parseColor("#FFFFFF"),
                        new OnOptimizeCallback() {
                            @Override
                            public void onOptimized(int statusBarHeight, boolean isNotchUsed, int navBarHeight) {
                                PerformanceActivity.this.navBarHeight = navBarHeight;
                            }
                        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /**
         * 这里适配是为了让底部 listview 不被导航栏遮挡
         */
        if (NavigationBarHelper.isNavBarShow(this)) {
            // bottomParams is the list's own layout params object, so setting its margin and
            // reapplying it lifts the list by navBarHeight. This happens only when the navigation
            // bar shows and the device has a notch.
            if (ImmersiveHelper.hasNotch(this)) {
                bottomParams.bottomMargin = navBarHeight;
                listView.setLayoutParams(bottomParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance);
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        topTitle = (TextView) findViewById(R.id.tv_title);
        String cateTitle = getIntent().getStringExtra("cate_title");
        // The title from the intent replaces the layout's default only when it is non-empty.
        if (!TextUtils.isEmpty(cateTitle)) {
            topTitle.setText(cateTitle);
        }

        listView = (XListView) findViewById(R.id.list_view);
        bottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        llLoadingLayout = (FrameLayout) findViewById(R.id.ll_loading_layout);

        couponLL = (LinearLayout) findViewById(R.id.coupon_ll);
        couponInfo = (TextView) findViewById(R.id.coupon_info);
        closeCoupon = (ImageView) findViewById(R.id.close_coupon);
        noDataLin = (LinearLayout) findViewById(R.id.no_data);

        closeCoupon.setOnClickListener(this);

        // The loading overlay stays visible until a getData callback hides it, on success or on
        // error.
        llLoadingLayout.setVisibility(View.VISIBLE);

        // Load-more stays off until a response returns a non-empty page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new PerformanceAdapterV2(this, dataList);
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(this);

        // 设置下拉刷新
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setHeaderHeight();
            }
        }, 300);

    }

    private void stopLoad() {
        // Both indicators are stopped, because the same callbacks serve refresh and load-more
        // responses.
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        page++;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start and end are keyed by the canonical class name and paired
        // between onResume and onPause.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void getData() {
        // limit=10 fixes the page size. City, user, device id and location come from shared
        // preferences with "0" or empty defaults, and page and cateID select the slice.
        String url = "https://www.app-host.example/ios/weekend/performance_v42.php?" + "mobile=105&limit=10&type=1&city_id=" + SPUtils.getString(activity, "home_city_code", "0")
                + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&mobile_udid=" + SPUtils.getString(activity, "phone_device_id", "")
                + "&mobile_type=" + DeviceUtils.getDeviceModel() + "&version=" + AppUtils.getIntVersionName(activity) + "&page=" + page
                + "&lat=" + SPUtils.getString(activity, "cur_lat", "0") + "&lon=" + SPUtils.getString(activity, "cur_lng", "0")
                + "&cate=" + cateID;
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                llLoadingLayout.setVisibility(View.GONE);
                stopLoad();
                // Takes back the load-more increment so the next attempt asks for the same page. A
                // failed page 3 leaves page at 2, and the next load-more requests 3 again. Page 1
                // is never decremented.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {

                llLoadingLayout.setVisibility(View.GONE);
                stopLoad();

                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable body leaves the list and the coupon bar unchanged. The loader and
                // the indicators were already stopped above.
                if (object == null) {
                    return;
                }
                LogUtils.d("getData", object.toString());
                LogUtils.d("getData", String.valueOf(object.optJSONObject("coupon_remind")));
                JSONObject couponObj = object.optJSONObject("coupon_remind");
                // The coupon bar changes only when coupon_remind is present: is_show 1 shows it
                // with the remark text, and any other value hides it.
                if (couponObj != null) {
                    int isShow = couponObj.optInt("is_show");
                    if (isShow == 1) {
                        couponLL.setVisibility(View.VISIBLE);
                        couponInfo.setText(couponObj.optString("remark"));
                    } else {
                        couponLL.setVisibility(View.GONE);
                    }
                }
                JSONArray array = object.optJSONArray("lists");

                // A first load or refresh starts over. The list is cleared, and the ended-row
                // index and the service-row flag are reset so they are found again for the new
                // data.
                if (page == 1) {
                    endPosition = -1;
                    endAdd = false;
                    //加载更多时不清空演出列表，第一次加载或者刷新时清空
                    dataList.clear();
                }
                // An empty or missing lists array turns load-more off and shows the empty view.
                if (array == null || array.length() <= 0) {
                    listView.setPullLoadEnable(false);
                    noDataLin.setVisibility(View.VISIBLE);
                } else {
                    // nearbyHasTop records that the current run of nearby rows already has its
                    // header row. dateStr holds the date of the last normal header row and
                    // restarts at "0" for every response.
                    boolean nearbyHasTop = false;
                    String dateStr = "0";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObject = array.optJSONObject(i);
                        JSONArray nearbyArray;
                        // A nearby entry is a group whose data array is flattened into separate
                        // rows, each tagged nearby "1". Only the first such row since the last
                        // normal row gets is_top 1.
                        if (itemObject.optInt("nearby") == 1) {
                            nearbyArray = itemObject.optJSONArray("data");
                            for (int j = 0; j < nearbyArray.length(); j++) {
                                JSONObject nearbyObj = nearbyArray.optJSONObject(j);
                                if (!nearbyHasTop) {
                                    nearbyHasTop = true;
                                    try {
                                        nearbyObj.put("nearby", "1");
                                        nearbyObj.put("is_top", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        nearbyObj.put("nearby", "1");
                                        nearbyObj.put("is_top", 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                LogUtils.e("cwt", "123");
                                dataList.add(nearbyObj);
                            }
                        } else {
                            try {
                                // A normal row gets is_top 1 when its date differs from the last
                                // header date or when it follows a nearby run, and 0 otherwise.
                                // Dates A, A, B give 1, 0, 1, and an A row after a nearby run gets
                                // 1 again.
                                if (dateStr.equals(itemObject.optString("date_str"))) {
                                    //如果日期相同，同时列表里没有当日附近演出，则 is_top 设置为0
                                    if (!nearbyHasTop) {
                                        itemObject.put("is_top", 0);
                                    } else {
                                        //如果日期相同，但列表里有当日附近演出，则 is_top 设置为1
                                        nearbyHasTop = false;
                                        dateStr = itemObject.optString("date_str");
                                        itemObject.put("is_top", 1);
                                    }
                                } else {
                                    //不同日期的 is_top 都为 1
                                    nearbyHasTop = false;

                                    dateStr = itemObject.optString("date_str");
                                    itemObject.put("is_top", 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataList.add(itemObject);
                        }
                    }

                    // This second pass covers the whole list, including rows from earlier pages,
                    // and sets flags from each row's neighbour.
                    for (int i = 0; i < dataList.size(); i++) {
                        try {
                            JSONObject itemObject = dataList.get(i);
                            if (itemObject.optInt("is_over") == 1) {
                                // Keeps the index of the first row with is_over 1, and later rows
                                // do not move it.
                                if (endPosition == -1) {
                                    endPosition = i;
                                }
                            }
                            // A header row closes the previous group: the row before gets
                            // is_bottom 1, plus is_next_nearby 1 when this header is a normal row.
                            // The loop must run forward, because each row zeroes its own flags
                            // before the next row's iteration marks it.
                            if (itemObject.optInt("is_top") == 1 && i > 0) {
                                JSONObject lastObject = dataList.get(i - 1);
                                lastObject.put("is_bottom", 1);
                                itemObject.put("is_bottom", 0);
                                // optInt reads the string "1" on nearby rows as 1, and a normal
                                // row without the key as 0.
                                if (itemObject.optInt("nearby") == 0) {
                                    //如果是普通演出，前面是附近演出的下一个一定是一个日期节点
                                    lastObject.put("is_next_nearby", 1);
                                    itemObject.put("is_next_nearby", 0);
                                } else {
                                    itemObject.put("is_next_nearby", 0);
                                }
                            } else {
                                itemObject.put("is_bottom", 0);
                                itemObject.put("is_next_nearby", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // No service row is added when the first ended row is at index 0.
                    if (endPosition > 0 && !endAdd) {
                        try {
                            JSONObject serviceObject = new JSONObject();
                            // nearby 2 marks this row as the service info row rather than a
                            // performance.
                            serviceObject.put("nearby", 2);
                            serviceObject.put("info", object.optString("service"));
                            // Inserting at endPosition shifts the ended row down by one. With
                            // endPosition 5, the service row sits at 5, the ended row moves to 6,
                            // and the row at 4 gets over_first.
                            dataList.add(endPosition, serviceObject);
                            try {
                            dataList.get(endPosition - 1).put("over_first", 1);
                            }catch (ArrayIndexOutOfBoundsException e){
                                e.printStackTrace();
                                LogUtils.e(PerformanceActivity.class.getSimpleName(), "endPosition = 0");
                            }
                            endAdd = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    listView.setPullLoadEnable(true);
                    noDataLin.setVisibility(View.GONE);
                }

                // Also runs for empty responses. It passes -1 when no ended row was found, and
                // after an insertion the index points at the service row.
                adapter.setEndAt(endPosition);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.close_coupon:
                couponLL.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition uses these slide animations.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
