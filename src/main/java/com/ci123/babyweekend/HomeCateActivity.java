/*
 * Shows one home-page category as a scrolling list of activities, with a search button,
 * pull-to-refresh and paging. On creation it reads the category id from the launching intent, sets
 * the search label, and fills the list from a cached JSON file. Refresh and load-more each run a
 * blocking HTTP GET on a new thread and post the parsed JSON to mUIHandler. The handler, on the UI
 * thread, changes dataList, which the adapter shares, and stops the list's loading indicators. A
 * refresh also saves the response as the category's cache, so the next launch shows it.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.HomeListAdapter;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：首页分类里面显示的列表数据
 */
public class HomeCateActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Number of the last page requested. onRefresh resets it to 1, and onLoadMore raises it before
     * its request and lowers it again if that request fails.
     */
    int curPager = 1;
    /**
     * Message codes that the worker threads send to mUIHandler.
     */
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int WHAT_DID_STOP = 3;
    private static final int WHAT_DID_NO_MORE = 5;

    /**
     * Category id from the "cate_id" extra, default 0. It picks the search title, names the cache
     * file and timestamp key, and is sent as the "cate" request parameter.
     */
    private int cateId = 0;
    /**
     * Row list shared with the adapter. The cache loader and mUIHandler change it, and onItemClick
     * reads it by index.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private HomeListAdapter adapter;
    private XListView listView;
    private Activity activity;
    private TextView btnSearch;
    private String title;
    private RelativeLayout top;

    /**
     * Page name used for analytics. It starts as the class's canonical name, and initView replaces
     * it for category 8 before onResume first uses it, so the start and end events carry the same
     * name.
     */
    private String umeng_tag = this.getClass().getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cate);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a notched screen, moves the top bar down by the notch height plus 20; a notch of 80
        // gives a top margin of 100. The callback's third argument is kept in navBarHeight for
        // onWindowFocusChanged.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean b, int i1) {
                navBarHeight = i1;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only when a navigation bar is shown and the screen has a notch does the list get a
        // bottom margin of navBarHeight. bottomParams is the list's own LayoutParams object, taken
        // in initView.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }

    private int navBarHeight;
    private LinearLayout.LayoutParams bottomParams;

    /**
     * Finds the views and wires the listeners. It builds the adapter around dataList and the
     * stored position, picks the title from the category id, and then shows cached rows.
     */
    private void initView() {
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        listView = (XListView) findViewById(R.id.list_view);
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        btnSearch = (TextView) findViewById(R.id.btn_search);
        findViewById(R.id.back).setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // Load-more stays off until some rows exist, and loadCacheData or mUIHandler turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        final Point point = new Point();
        // latLngProtection runs before the stored coordinates are read. A missing value falls back
        // to "0", which parses to 0.0, but a stored string that is not a number makes
        // Double.valueOf throw. x holds longitude and y latitude.
        StringHelper.latLngProtection(activity);
        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));

        adapter = new HomeListAdapter(activity, dataList, point);
        listView.setAdapter(adapter);
        cateId = getIntent().getIntExtra("cate_id", 0);
        adapter.setCateId(cateId);
        LogUtils.d("HomeCateActivity", cateId+"");
        // Ids 1 to 8 map to a search title. Any other id, including the default 0, gives an empty
        // title, so the button shows only the prefix.
        switch(cateId){
            case 1:
                title = "儿童剧";
                break;
            case 2:
                title = "手工";
                break;
            case 3:
                title = "游乐场";
                break;
            case 4:
                title = "户外";
                break;
            case 5:
                title = "景点";
                break;
            case 6:
                title = "酒店";
                break;
            case 7:
                title = "早教培训";
                break;
            case 8://亲亲淘
                title = "亲亲淘";
                umeng_tag = "亲亲淘";
                break;
            default:
                title = "";
                break;
        }
        btnSearch.setText("搜索" + title);

        // Cached rows appear at once, before any network request.
        loadCacheData();
    }

    /**
     * Reads the file written by a successful refresh for this category and replaces dataList with
     * its "lists" rows. If the array is missing or empty, the list is left as it was and load-more
     * is switched off. If no file exists, nothing changes except the header height.
     */
    private void loadCacheData() {
        JSONObject json = FileUtils.readJsonObjectData(activity, "home_cate_data_" + cateId);
        if (json != null) {
            JSONArray rows = json.optJSONArray("lists");
            if (rows != null && rows.length() > 0) {
                int length = rows.length();
                dataList.clear();
                for (int i = 0; i < length; i++) {
                    dataList.add(rows.optJSONObject(i));
                }
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
        listView.setHeaderHeight();
    }

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Appends a fetched page to the rows already shown. An empty or missing "lists"
                // array turns load-more off, so a short final page still allows one more pull, and
                // a pull that returns nothing then ends paging.
                case WHAT_DID_MORE:
                    JSONObject json = (JSONObject) msg.obj;

                    JSONArray rows = json.optJSONArray("lists");
                    if (rows != null && rows.length() > 0) {
                        int length = rows.length();
                        for (int i = 0; i < length; i++) {
                            dataList.add(rows.optJSONObject(i));
                        }
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    stopLoad();
                    break;

                // Records the refresh time, saves the whole response as this category's cache, and
                // replaces the rows. Load-more is enabled only when at least one row came back.
                case WHAT_DID_REFRESH:

                    SPUtils.putLong(activity, "home_cate_time_" + cateId, System.currentTimeMillis());

                    JSONObject json2 = (JSONObject) msg.obj;
                    FileUtils.saveJSONObjectData(activity, "home_cate_data_" + cateId, json2);

                    JSONArray rows2 = json2.optJSONArray("lists");
                    if (rows2 != null) {
                        int length2 = rows2.length();
                        dataList.clear();
                        for (int i = 0; i < length2; i++) {
                            dataList.add(rows2.optJSONObject(i));
                        }
                        if (length2 <= 0) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    // The indicators stop 200 ms later through WHAT_DID_STOP rather than at once.
                    mUIHandler.sendEmptyMessageDelayed(WHAT_DID_STOP, 200);
                    break;

                case WHAT_DID_STOP:
                    stopLoad();
                    break;

                // Ends paging for good and stops the indicators.
                case WHAT_DID_NO_MORE:
                    listView.setPullLoadEnable(false);
                    stopLoad();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Stops both indicators, because the same handler paths serve either a refresh or a load-more.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            // Opens search with type 0 and the category title as its hint text.
            case R.id.btn_search:
                Intent intent = new Intent(activity, SearchListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("hint_text", title);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


    /**
     * Fetches page 1 on a new thread, because doSyncGet blocks. A response counts as good only if
     * it is not null and its "ret" is 1. Otherwise only WHAT_DID_STOP is sent, and the rows and
     * cache stay as they were.
     */
    @Override
    public void onRefresh() {
        Thread downThread = new Thread(new Runnable() {
            public void run() {
                curPager = 1;
                String mobile = "";
                try {
                    // The device model is URL-encoded because it may contain spaces. If encoding
                    // fails, mobile_type is sent empty.
                    mobile = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String phone_udid = SPUtils.getString(activity, "phone_device_id", "");
            String cwtURL = "https://www.kids-app.example/ios/weekend/home_page_v38.php"
                                + "?mobile=105"
                                + "&limit=10"
                                + "&type=1"
                                + "&city_id=" + SPUtils.getString(activity, "home_city_code", "0")
                                + "&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                + "&mobile_udid=" + phone_udid//手机设备号
                                + "&mobile_type=" + mobile
                                + "&version=" + AppUtils.getIntVersionName(activity)
                                + "&page=" + 1
                                + "&lat=" + SPUtils.getString(activity, "cur_lat", "0")
                                + "&lon=" + SPUtils.getString(activity, "cur_lng", "0")
                                + "&cate=" + cateId;

                LogUtils.i("cwt", "首页分类的url=" + cwtURL);
                LogUtils.i("cwtt", "首页分类的url=" + cwtURL);
                JSONObject respJsonObject = HttpUtils.getInstance(activity).doSyncGet(cwtURL);
                if (respJsonObject != null && 1 == respJsonObject.optInt("ret")) {
                    mUIHandler.obtainMessage(WHAT_DID_REFRESH, respJsonObject).sendToTarget();
                } else {
                    mUIHandler.sendEmptyMessage(WHAT_DID_STOP);
                }
            }
        });
        downThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end events are paired in onResume and onPause under the same tag.
        MobclickAgent.onPageStart(umeng_tag); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umeng_tag); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLoadMore() {
        Thread downThread = new Thread(new Runnable() {
            public void run() {
                curPager++;
                String mobile = "";
                try {
                    mobile = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //获取手机的设备号
                String phone_udid = SPUtils.getString(activity, "phone_device_id", "");
                // The city code defaults to an empty string here, while onRefresh defaults it to
                // "0".
                String city_code = SPUtils.getString(activity, "home_city_code", "");
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String version = AppUtils.getIntVersionName(activity);
                String lat = SPUtils.getString(activity, "cur_lat", "0");
                String lng = SPUtils.getString(activity, "cur_lng", "0");
                String cwtURL = "https://www.kids-app.example/ios/weekend/home_page_v38.php"
                        + "?mobile=105"
                        + "&limit=10"
                        + "&type=1"
                        + "&city_id=" + city_code
                        + "&user_id=" + user_id
                        + "&mobile_udid=" + phone_udid
                        + "&mobile_type=" + mobile
                        + "&version=" + version
                        + "&page=" + curPager
                        + "&lat=" + lat
                        + "&lon=" + lng
                        + "&cate=" + cateId;
                LogUtils.i("cwt","url="+ cwtURL);
                LogUtils.i("cwtt", "url=" + cwtURL);
                JSONObject respJsonObject = HttpUtils.getInstance(activity).doSyncGet(cwtURL);
                if (respJsonObject != null && 1 == respJsonObject.optInt("ret")) {
                    mUIHandler.obtainMessage(WHAT_DID_MORE, respJsonObject).sendToTarget();
                } else {
                    curPager--;
                    mUIHandler.sendEmptyMessage(WHAT_DID_STOP);
                }
            }
        });
        downThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Uses the row id as an index into dataList. Rows whose "nearby" is not 0 do nothing on
        // click.
        JSONObject json = dataList.get((int) id);
        int nearby = json.optInt("nearby");
        if (nearby == 0) {
            String url = json.optString("url");
            MobclickAgent.onEvent(activity, "homeList", "act_" + json.optString("act_id"));
            // With no "url", opens the detail screen with the row's act_id and type, origin 1, and
            // an order_from such as "HomeCateActivity, cate=3".
            if (TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", json.optString("act_id"));
                intent.putExtra("act_type", json.optString("type"));
                intent.putExtra("origin", 1);
                intent.putExtra("order_from", this.getClass().getSimpleName() + ", cate=" + cateId);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            } else {
                String city_id = SPUtils.getString(activity, "home_city_code", "");
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String version = AppUtils.getIntVersionName(activity);

                // Appends the city, user and version parameters, joining with "&" if the url
                // already has a query and "?" if it does not. For example, "a?x=1" becomes
                // "a?x=1&mobile=105&city_id=...", while "a" becomes "a?mobile=105&city_id=...".
                if (url.contains("?")) {
                    url = url + "&mobile=105&city_id=" + city_id + "&user_id=" + user_id + "&version=" + version;
                } else {
                    url = url + "?mobile=105&city_id=" + city_id + "&user_id=" + user_id + "&version=" + version;
                }

                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }

        }
    }

}
