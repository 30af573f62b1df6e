/*
 * Shows a paged list of stores fetched from a server, under a list header that holds a banner
 * carousel, category tiles, a share-coupon strip and limited-time items with live countdowns.
 * Requests start only from the list's pull callbacks, onRefresh and onLoadMore, which guard on
 * isLoading, set page and call loadData. A successful response fills the shared dataList behind
 * the adapter, and a page-1 response also rebuilds the whole header through updateView. Each
 * countdown item gets its own Timer in timerList, a time map in timeDate and a TextView in
 * countDownTimeList, all keyed by item index. Timer threads post ticks to a main-thread Handler
 * that decrements and redraws the time, and onDestroy cancels the timers and drops pending ticks.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adapter.StoreListAdapterV3;
import com.ci123.babyweekend.banner.BannerViewHolder;
import com.ci123.babyweekend.banner.BannerViewHolderCreator;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.zhpan.bannerview.BannerViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游乐场列表页面
 */
public class StoreListActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {

    /**
     * Pixel height reported by onOptimized and applied as the list's bottom margin in
     * onWindowFocusChanged; it stays 0 if focus changes before that callback has run.
     */
    private int navBarHeight;
    /**
     * Set to this in initView and used as the Context inside callbacks and listeners.
     */
    private Activity activity;

    private RelativeLayout top;
    private XListView listView;
    private LinearLayout noDataLL;
    /**
     * Made visible in initView and hidden by whichever response handler runs first, success or
     * failure.
     */
    private FrameLayout llLoadingLayout;

    private LinearLayout bannerBox;
    private BannerViewPager<JSONObject, BannerViewHolder> storeBanner;
    LinearLayout labelBox;
    LinearLayout shareCoupon;
    LinearLayout shareCouponBox;
    LinearLayout limitedTimeSpecial;
    LinearLayout limitedBox;
    private View headerView;

    private StoreListAdapterV3 adapter;
    /**
     * The list view's own layout params object, captured once in initView and mutated later to
     * lift the list above the navigation bar.
     */
    private RelativeLayout.LayoutParams bottomParams;

    /**
     * One-based page number sent in the request URL. onLoadMore increments it before the request,
     * and the failure and empty-page paths decrement it again so the next pull asks for the same
     * page.
     */
    private int page = 1;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, and is cleared only when page 1 comes back.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * True from onRefresh or onLoadMore until a response handler finishes, so a second pull while
     * a request is running only shows a toast.
     */
    private boolean isLoading = false;
    /**
     * Set by every refresh or load-more; updateView checks it before cancelling the timers from an
     * earlier header build.
     */
    private boolean isTimer = false;

    private int type = 0;
    /**
     * Taken from the "cate_id" extra, default 3, and used only to choose umeng_tag.
     */
    private int cateID = 3;
    /**
     * Page name given to MobclickAgent in onResume and onPause; it keeps the class's canonical
     * name unless cateID is 10, 3 or 2.
     */
    private String umeng_tag = getClass().getCanonicalName();
    private LayoutInflater layoutInflater = null;

    /**
     * Banner items in carousel order, so a clicked page position indexes straight into this list.
     */
    private List<JSONObject> bannerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amusement_park);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Only notched devices take this branch; a notch height of 80 px gives a top
                // margin of 100 px.
                if (notchProperty.isNotchEnable()){
                    RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) top.getLayoutParams();
                    top_params.topMargin = notchProperty.getNotchHeight() + 20;
                }
            }
        }, true,
                new OnOptimizeCallback() {
                    @Override
                    public void onOptimized(int topMargin, boolean navBarDarkMode, int navBarHeight) {
                        // Stored so onWindowFocusChanged can use it as the list's bottom margin.
                        StoreListActivity.this.navBarHeight = navBarHeight;
                        LogUtils.d("游乐场的导航栏高度",navBarHeight+"4-->"+DensityUtils.px2dp(activity,navBarHeight));

                        RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) top.getLayoutParams();
                        // Overwrites any margin set by the notch callback with the value the
                        // helper computed.
                        top_params.topMargin = topMargin;
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean navBarShow = NavigationBarHelper.isNavBarShow(this);
        if (navBarShow && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            LogUtils.d("游乐场的导航栏高度",navBarHeight+"3-->"+DensityUtils.px2dp(activity,navBarHeight));
            listView.setLayoutParams(bottomParams);
        }
    }

    private void initView() {
        // Binds the views, builds the list header, sizes the banner, reads the intent extras and
        // attaches the adapter.
        activity = this;
        layoutInflater = LayoutInflater.from(this);

        top = (RelativeLayout) findViewById(R.id.top);
        listView = (XListView) findViewById(R.id.list_view);
        noDataLL = (LinearLayout) findViewById(R.id.no_data);
        llLoadingLayout = (FrameLayout) findViewById(R.id.ll_loading_layout);
        llLoadingLayout.setVisibility(View.VISIBLE);

        // Kept as the same object the list uses, so later changes to its margin apply to the list.
        bottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search_ll).setOnClickListener(this);

        // headerView
        layoutInflater = LayoutInflater.from(this);
        // The header's child views are held in fields so updateView can fill them after each
        // page-1 response.
        headerView = layoutInflater.inflate(R.layout.activity_store_list_header_313,null);
        bannerBox = headerView.findViewById(R.id.banner);
        storeBanner = headerView.findViewById(R.id.store_banner_312);
        labelBox = headerView.findViewById(R.id.label_box);
        shareCoupon = headerView.findViewById(R.id.share_coupon);
        shareCouponBox = headerView.findViewById(R.id.share_coupon_box);
        limitedTimeSpecial = headerView.findViewById(R.id.limited_time_special);
        limitedBox = headerView.findViewById(R.id.limited_box);

        // 设置轮播的比例
        int screenWidth = DeviceUtils.getScreenWidth(this)-DensityUtils.dp2px(this,16);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) storeBanner.getLayoutParams();
        // Keeps the banner at a 410:1080 ratio of the screen width less 16 dp. For example, a
        // usable width of 1064 px gives 1064*410/1080 = 403 px after integer division.
        layoutParams.height = screenWidth*410/1080;
        storeBanner.setLayoutParams(layoutParams);


        // The header is added before the adapter is set below.
        listView.addHeaderView(headerView);
        // Load-more stays off until a response returns at least one item; loadData turns it on and
        // off after that.
        listView.setPullLoadEnable(false); // 先不加载跟多
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        type = getIntent().getIntExtra("type", 0);
        cateID = getIntent().getIntExtra("cate_id", 3);

        // Only cate ids 10, 3 and 2 replace the default analytics tag.
        if (cateID == 10 ){
            umeng_tag = "亲子摄影";
        }else if (cateID == 3){
            umeng_tag = "游乐场";
        }else if (cateID == 2){
            umeng_tag = "手工";
        }

        // The adapter reads dataList directly, so loadData's changes show after
        // notifyDataSetChanged.
        adapter = new StoreListAdapterV3(StoreListActivity.this, dataList);
        listView.setAdapter(adapter);


        // setHeaderHeight runs 300 ms after setup instead of being called directly.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setHeaderHeight();
            }
        }, 300);
    }

    private void loadData() {

        SPUtils.getString(activity, "user_id", "0");
        SPUtils.getString(activity, "home_city_code", "40000");
        // The query holds only the page number and the shared parameters from
        // AppUtils.getCommonParams.
        StringBuilder url = new StringBuilder("https://www.host.example/ios/weekend/carnie_store_main.php?" +
                "page=" + page + "&" + AppUtils.getCommonParams(activity));


        HttpUtils.getInstance(activity).doAsyncGet(url.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Ends both the refresh and the load-more indicators, whichever one started the
                // request.
                stopLoad();
                llLoadingLayout.setVisibility(View.GONE);
                // Anything but "ret" equal to 1 counts as failure: a toast, the empty view, and a
                // page rollback.
                if (response == null || response.optInt("ret") != 1) {
                    ToastUtils.showToast(activity, "服务器返回数据不对哦~");
                    noDataLL.setVisibility(View.VISIBLE);
                    // The guard keeps page at 1 or above when the first page fails.
                    if (page > 1) {
                        page--;
                    }
                } else {
                    JSONArray dataArray = response.optJSONArray("data");
                    LogUtils.d("StoreListActivity", "array-->" + dataArray);
                    LogUtils.d("StoreListActivity", "array.length()-->" + (dataArray != null ? dataArray.length() : 0));

                    if (dataArray != null && dataArray.length() > 0) {
                        // Page 1 replaces the list contents; later pages append to them.
                        if (page == 1) {
                            dataList.clear();
                        }
                        int len = dataArray.length();
                        for (int i = 0; i < len; i++) {
                            // optJSONObject gives null for an entry that is not an object, and
                            // that null is still added to dataList.
                            JSONObject eachJson = dataArray.optJSONObject(i);
                            dataList.add(eachJson);
                        }

                        noDataLL.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                        // 默认 如果够数据 上拉加载
                        listView.setPullLoadEnable(true);
                    } else {
                        // An empty first page clears the list and shows the empty view. An empty
                        // later page undoes the increment from onLoadMore and just tells the user
                        // there is no more.
                        if (page == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(activity, "暂无相应数据哦~");
                            noDataLL.setVisibility(View.VISIBLE);
                        } else {
                            page--;
                            ToastUtils.showToast(activity, "就这么多了哦~");
                        }
                        listView.setPullLoadEnable(false);
                    }  // end 是否有数据
                    // The header is rebuilt only for page-1 responses with ret 1, so loading more
                    // never touches the banner or the countdowns.
                    if (page == 1) {
                        updateView(response);
                    }
                }


                // Cleared only after all of the success handling, so a new pull cannot start
                // partway through it.
                isLoading = false;


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                llLoadingLayout.setVisibility(View.GONE);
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
                llLoadingLayout.setVisibility(View.GONE);
                isLoading = false;
                stopLoad();
                ToastUtils.showToast(activity, "服务器开小差了哦~");
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void updateView(JSONObject response) {
        // Rebuilds the header in order: it cancels old timers, then fills the banner, category
        // tiles, share-coupon strip and countdown items from the response.
        LogUtils.d("updateView", "response-->" + response);

        //如果不是第一次进来，会销毁前一个倒计时
        if (isTimer && timerList.size() > 0) {
            for (int i = 0; i < timerList.size(); i++) {
                timerList.get(i).cancel();
            }
        }

        // 轮播
        final JSONArray bannerArr = response.optJSONArray("banner");

        // The category row gets a 14 dp top gap only when the banner is shown above it.
        RelativeLayout.LayoutParams label_box_params = (RelativeLayout.LayoutParams) labelBox.getLayoutParams();
        if (bannerArr == null ||bannerArr.length() <= 0) {
            storeBanner.setVisibility(View.GONE);
            label_box_params.setMargins(0,0,0,0);
        } else {
            storeBanner.setVisibility(View.VISIBLE);
            label_box_params.setMargins(0,DensityUtils.dp2px(activity,14),0,0);
            updateBanner(bannerArr);
        }

        // 分类
        final JSONArray labelArr = response.optJSONArray("cates");
        LogUtils.d("updateView", "labelArr-->" + (labelArr != null ? labelArr.length() : 0));
        // When "cates" is missing or empty, the tiles from the earlier build stay in place.
        if (labelArr != null && labelArr.length() > 0) {
            labelBox.removeAllViews();
            for (int i = 0; i < labelArr.length(); i++) {
                final JSONObject labelObj = labelArr.optJSONObject(i);
                View view = layoutInflater.inflate(R.layout.store_lable_item,null);
                RelativeLayout parent = view.findViewById(R.id.parent);
                TextView title = view.findViewById(R.id.title);
                ImageView img = (ImageView) view.findViewById(R.id.img);

                title.setText(labelObj.optString("title"));
                // Images load only while MyUtils.isDestroy reports false for this activity.
                if (!MyUtils.isDestroy(StoreListActivity.this)) {
                    Glide.with(getApplicationContext()).load(labelObj.optString("icon")).apply(new RequestOptions().placeholder(R.drawable.store_tree)).into(img);
                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", labelObj.optString("url"));
                        startActivity(intent);
                        StoreListActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });

                // The first four tiles get fixed backgrounds by index; any later tile keeps the
                // layout's default background.
                switch (i){
                    case 0:
                        parent.setBackgroundResource(R.drawable.store_bg_tree);
                        break;
                    case 1:
                        parent.setBackgroundResource(R.drawable.store_bg_horse);
                        break;
                    case 2:
                        parent.setBackgroundResource(R.drawable.store_bg_boom);
                        break;
                    case 3:
                        parent.setBackgroundResource(R.drawable.store_bg_near);
                        break;
                }

                // The tile is added before its params are read, because a view inflated with a
                // null parent has none until LinearLayout.addView gives it default LinearLayout
                // params.
                labelBox.addView(view);
                LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                //调整一下margin和宽度
                if (i != 0){
                    viewLayoutParams.setMargins(DensityUtils.dp2px(activity,10),0,0,0);
                }else{
                    viewLayoutParams.setMargins(DensityUtils.dp2px(activity,0),0,0,0);
                }
                // Splits the screen width less 20 dp and the 10 dp gaps evenly. At 1080 px and 3
                // px per dp with 4 tiles, (1080 - 60 - 3*30)/4 = 232 px each.
                viewLayoutParams.width = (MyUtils.getWidth(activity)-DensityUtils.dp2px(activity,20)-(labelArr.length()-1)*DensityUtils.dp2px(activity,10))/labelArr.length();
            }
        }

        // 分享领券
        final JSONObject shareCoupon1 = response.optJSONObject("share_coupon");
         // The strip shows only when "is_show" is 1, and it is hidden again below if "coupons" is
         // missing or empty.
         if (shareCoupon1 != null && shareCoupon1.optInt("is_show") == 1 ) {
             shareCoupon.setVisibility(View.VISIBLE);

             shareCoupon.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent intent = new Intent(activity,MyBoxActivity.class);
                      intent.putExtra("url",shareCoupon1.optString("url"));
                      startActivity(intent);
                      StoreListActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                   }
              });

             // 内部循环
             final JSONArray couponArr = shareCoupon1.optJSONArray("coupons");
             if (couponArr == null || couponArr.length() < 1){
                 shareCoupon.setVisibility(View.GONE);
             }else{
                // Old coupon views are removed first so repeated page-1 loads do not stack them.
                shareCouponBox.removeAllViews();
                for (int i = 0; i < couponArr.length(); i++) {
                    final JSONObject couponObj = couponArr.optJSONObject(i);

                    View view = layoutInflater.inflate(R.layout.share_coupon_item,null);
                    RelativeLayout parent = view.findViewById(R.id.parent);
                    ImageView img = (ImageView) view.findViewById(R.id.img);
                    TextView title = view.findViewById(R.id.title);
                    TextView btnInfo = view.findViewById(R.id.btn_info);

                    if (!MyUtils.isDestroy(StoreListActivity.this)) {
                        Glide.with(activity).load(couponObj.optString("pic")).placeholder(R.drawable.head_default).into(img);
                    }
                    title.setText(couponObj.optString("shop_nm"));
                    btnInfo.setText(couponObj.optString("title"));

                    // 设置layout
                    shareCouponBox.addView(view);
                    // These params belong to the inner view with id parent, not the inflated root
                    // added to the box.
                    LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    viewLayoutParams.setMargins(0,0,DensityUtils.dp2px(activity,10),0);
                    // Square tiles, three across, after 75 dp and 30 dp are taken off the width.
                    // At 1080 px and 3 px per dp, (1080 - 225 - 90)/3 = 255 px per side.
                    int width = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity,75) - DensityUtils.dp2px(activity,30)) /3;
                    viewLayoutParams.width = width;
                    viewLayoutParams.height = width;
                 }
             }

         }else{
             shareCoupon.setVisibility(View.GONE);
         }

//    倒计时专区
        JSONArray recomActArr = response.optJSONArray("recom_act");
        // A missing or empty "recom_act" hides the whole countdown section.
        if (recomActArr != null && recomActArr.length() > 0) {
            limitedTimeSpecial.setVisibility(View.VISIBLE);

            // 首先要清空数据源
            limitedBox.removeAllViews();
            countDownTimeList.clear();
            timeDate.clear();
            for (int i = 0; i < recomActArr.length(); i++) {
                final JSONObject recomActBoj = recomActArr.optJSONObject(i);
                LogUtils.d("StoreListActivity","recomActBoj-->"+recomActBoj);

                View view = layoutInflater.inflate(R.layout.time_limit_item,null);
                ImageView img = view.findViewById(R.id.time_img);
                LinearLayout  dis_box = view.findViewById(R.id.dis_box);
                TextView dis = view.findViewById(R.id.dis);
                TextView title = view.findViewById(R.id.title);
                TextView price_label = view.findViewById(R.id.price_label);
                TextView price = view.findViewById(R.id.price);
                LinearLayout coupon_price_box = view.findViewById(R.id.coupon_price_box);
                TextView coupon_price = view.findViewById(R.id.coupon_price);
                LinearLayout parent = view.findViewById(R.id.parent);
                RelativeLayout img_box = view.findViewById(R.id.img_box);
                LinearLayout countdown_box = view.findViewById(R.id.countdown_box);
                TextView countdown = view.findViewById(R.id.countdown);
                // Registers this item's countdown text under its index; the Handler finds it by
                // the index in each tick.
                countDownTimeList.put(i,countdown);

                if (!MyUtils.isDestroy(StoreListActivity.this)) {
                    Glide.with(activity).load(recomActBoj.optString("pic")).placeholder(R.drawable.head_default).into(img);
                }

                // 距离
                if (recomActBoj.optString("juli") != null && !recomActBoj.optString("juli").equals("")) {
                    dis_box.setVisibility(View.VISIBLE);
                    dis.setText(recomActBoj.optString("juli"));
                }else{
                    dis_box.setVisibility(View.GONE);
                }

                title.setText(recomActBoj.optString("name"));
                // Only the exact string "0" shows the free label; any other text is shown as the
                // price.
                if (recomActBoj.optString("real_price").equals("0")) {
                    price_label.setVisibility(View.GONE);
                    price.setText("免费");
                }else{
                    price_label.setVisibility(View.VISIBLE);
                    price.setText(recomActBoj.optString("real_price"));
                }

                if (recomActBoj.optString("use_coupon") != null && !recomActBoj.optString("use_coupon").equals("")) {
                    coupon_price_box.setVisibility(View.VISIBLE);
                    coupon_price.setText(recomActBoj.optString("use_coupon"));
                }else{
                    coupon_price_box.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                LinearLayout.LayoutParams img_box_params = (LinearLayout.LayoutParams) img_box.getLayoutParams();
                if (i != 0){
                    viewLayoutParams.setMargins(DensityUtils.dp2px(activity,5),0,0,0);
                }else{
                    viewLayoutParams.setMargins(DensityUtils.dp2px(activity,0),0,0,0);
                }

                int margins = DensityUtils.dp2px(activity,46);
                // Each card, and its square image box, is one third of the screen width less 46
                // dp. At 1080 px and 3 px per dp, (1080 - 138)/3 = 314 px.
                int width = (MyUtils.getWidth(activity) - margins) / 3;
                img_box_params.height = width;
                img_box_params.width = width;
                viewLayoutParams.width = width;

                // 计算时间
                final String shelfTime = recomActBoj.optString("over_dated");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String curDate = sdf.format(new Date(System.currentTimeMillis()));
                // The Timer is added to timerList before parsing. If either parse throws, it stays
                // there unscheduled and this index gets no timeDate entry.
                final Timer timer = new Timer();
                timerList.add(timer);
                try {
                    getTimeExpend311(timer, sdf.parse(curDate).getTime(),sdf.parse(shelfTime).getTime(),i);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // After 10 ms, when the box has a measured width, its params are widened by 5 dp
                // over that width.
                countdown_box.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countdown_box.getLayoutParams();
                        params.width = (countdown_box.getWidth() + DensityUtils.dp2px(StoreListActivity.this,5));
                     }
                },10);

                // Opens the activity's detail page with its "id" and origin 49.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DetailActivity.class);
                        intent.putExtra("act_id", recomActBoj.optString("id"));
                        intent.putExtra("origin", 49);
                        intent.putExtra("order_from", "普通门店列表轮播图");
                        startActivity(intent);
                        StoreListActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    }
                });

                limitedBox.addView(view);
            }
        }else{
            limitedTimeSpecial.setVisibility(View.GONE);
        }
    }

    /**
     * Every Timer made by updateView, kept so updateView and onDestroy can cancel them.
     */
    List<Timer> timerList = new ArrayList<>();
    /**
     * Splits the time left into hours, minutes and seconds with days fixed at 0, so hours can go
     * past 23. For example, 90,061,000 ms gives 25 h, then 61,000 ms left gives 1 min and 1 s. It
     * stores the map under the item's index and starts that item's ticks.
     */
    private void getTimeExpend311(Timer timer,Long startTime, Long endTime,int position) {

        long total = endTime - startTime - 0;//总毫秒数
        long hour = total / (1000 * 60 * 60);//转化小时数
        long hour_ = total - hour * (1000 * 60 * 60);
        long min = hour_ / (1000 * 60);//转化分钟
        long min_ = hour_ - min * (1000 * 60);
        long ss = min_ / 1000;//秒


        HashMap<String, Long> map = new HashMap<>();
        map.put("day", 0L);
        map.put("hour", hour);
        map.put("min", min);
        map.put("sec", ss);

        timeDate.put(position,map);

        startRun311(timer,position);
    }

    /**
     * Countdown TextView for each recom_act index, filled by updateView.
     */
    HashMap<Integer,TextView> countDownTimeList = new HashMap<>();
    private void startRun311(final Timer timer,final int position) {
        // Runs right away and then about once a second on the Timer's thread. Each run posts the
        // item index to the main-thread Handler, and once hour, min and sec all read 0 the timer
        // cancels itself after that run's message.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((timeDate.get(position).get("sec")+"").equals("0")&&(timeDate.get(position).get("hour")+"").equals("0")&&(timeDate.get(position).get("min")+"").equals("0")){
                    timer.cancel();
                }
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                message.setData(bundle);
                timeDeadHanler311.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Remaining time for each countdown index, as a map with keys day, hour, min and sec.
     */
    private HashMap<Integer, HashMap<String, Long>> timeDate = new HashMap<>();

    @SuppressLint("HandlerLeak")
    private Handler timeDeadHanler311 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int position =  msg.getData().getInt("position");
                // Each tick takes one second off and then writes the item's time as HH:MM:SS into
                // its registered TextView.
                computeTime311(position);
                for (int i= 0 ; i < countDownTimeList.size();i++){
                    TextView eachTextView = countDownTimeList.get(position);
                    eachTextView.setText(getTv(timeDate.get(position).get("hour")) + ":" + getTv(timeDate.get(position).get("min")) + ":" + getTv(timeDate.get(position).get("sec")));
                }
            }
        }
    };

    private void computeTime311(int position) {
        // Takes one second off with borrowing from the larger units: 1:00:00 becomes 0:59:59. At
        // 0:00:00 the borrow runs down to day -1, which resets every field to 0, so the count
        // stops at zero instead of wrapping.
        int sec = Integer.parseInt(timeDate.get(position).get("sec").toString());
        int min = Integer.parseInt(timeDate.get(position).get("min").toString());
        int hour = Integer.parseInt(timeDate.get(position).get("hour").toString());
        int day = Integer.parseInt(timeDate.get(position).get("day").toString());
        sec--;
        if (sec < 0) {
            sec = 59;
            min--;
            if (min < 0) {
                min = 59;
                hour--;
                if (hour < 0) {
                    hour = 23;
                    day--;
                    if (day < 0) {
                        min = hour = day = sec = 0;
                    }
                }
            }
        }

        timeDate.get(position).put("day", (long) day);
        timeDate.get(position).put("hour", (long) hour);
        timeDate.get(position).put("min", (long) min);
        timeDate.get(position).put("sec", (long) sec);
    }

    private String getTv(long parseValue) {
        // Pads to two digits for the clock text: 7 gives "07", and 25 gives "25".
        if (parseValue >= 10) {
            return parseValue + "";
        }
        return "0" + parseValue;
    }

    private void updateBanner(JSONArray bannerArr) {
        // Rebuilds bannerList from the array and skips null entries, so page positions and list
        // indices stay aligned, then sets up and creates the carousel.
        bannerList.clear();
        LogUtils.d("StoreListActivity", "banners-->" + bannerArr);
        if (bannerArr != null && bannerArr.length() > 0) {
            for (int i = 0; i < bannerArr.length(); i++) {
                final JSONObject bannerObj = bannerArr.optJSONObject(i);
                if (bannerObj != null)
                    bannerList.add(bannerObj);
            }

        }

        // Plays automatically every 3000 ms with a 1000 ms page scroll.
        storeBanner.setAutoPlay(true)
                .setInterval(3000)
                .setScrollDuration(1000)
                .setIndicatorSliderRadius(DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 2))
                .setIndicatorSliderGap(DensityUtils.dp2px(activity, 5))
                .setHolderCreator(new BannerViewHolderCreator(activity))
                .setOnPageClickListener(
                        new BannerViewPager.OnPageClickListener() {
                            @Override
                            public void onPageClick(int position) {
                                // A click with no items does nothing.
                                if (bannerList == null || bannerList.size() == 0) {
                                    return;
                                }
                                JSONObject item = bannerList.get(position);
                                int type = item.optInt("type");
                                Intent intent = new Intent();

                                // Type 1 opens an activity detail with "act_id", type 2 a web box
                                // with "url", type 4 a tenant page with the store id as a string,
                                // and type 5 a store page with the store id as an int. Any other
                                // type returns without navigating.
                                switch (type) {
                                    case 1:
                                        intent.setClass(activity, DetailActivity.class);
                                        intent.putExtra("act_id", item.optString("act_id"));
                                        intent.putExtra("origin", 49);
                                        intent.putExtra("order_from", "普通门店列表轮播图");
                                        break;
                                    case 2:
                                        intent.setClass(activity, MyBoxActivity.class);
                                        intent.putExtra("url", item.optString("url"));
                                        intent.putExtra("from", "store_list_banner");
                                        break;
                                    case 4:
                                        intent.setClass(activity, TenantDetailActivity.class);
                                        intent.putExtra("store_id", item.optString("store_id"));
                                        intent.putExtra("origin", 3);
                                        intent.putExtra("appointment_source", "普通门店列表轮播图");
                                        break;

                                    case 5:
                                        intent.setClass(activity, StoreDetailActivity.class);
                                        intent.putExtra("store_id", item.optInt("store_id"));
                                        intent.putExtra("origin", 49);
                                        break;

                                    default:
                                        return;
                                }
                                startActivity(intent);
                                StoreListActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }
                ).create(bannerList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search_ll:
                Intent intent = new Intent(activity, SearchListActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_none);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            isLoading = true;
            isTimer = true;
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
            isTimer = true;
            page++;
            loadData();
        } else {
            ToastUtils.showToast(activity, "正在加载啊~");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(umeng_tag);
        MobclickAgent.onResume(this);                            // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umeng_tag);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        for (Timer t : timerList) {
            t.cancel();
        }
        timerList.clear();
        timeDeadHanler311.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Ends both pull indicators on the list, whichever one is active.
     */
    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
