/*
 * Loads an order's activity snapshot from the server and shows it as a list header (tip, store,
 * the store's activities) above a recommendation list. Pull-to-refresh and load-more both call
 * loadData, which clears the recommendations, sends an OkGo GET and fills recommendData, storeId
 * and storeCate from the reply. It then posts a status code to SnapshotHandler. The handler holds
 * the activity weakly, shows or hides the recommendation heading, fills the header from the
 * message bundle, refreshes the adapter and stops the list indicators. initViews must run first,
 * because it builds the header holder, adapter and handler that both sides share.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.MyRecommendAdapter294;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动快照页：展示订单对应的店铺、店铺活动及推荐列表
 */
public class ActivitySnapshotActivity extends SwipeBaseActivity
        implements View.OnClickListener, XListView.IXListViewListener,
                    AdapterView.OnItemClickListener {
    private RelativeLayout top;
    private ImageView loading;
    private FrameLayout ll_loading_layout;
    private Activity activity;
    private String topActId;
    /**
     * Set from the response's "store.id" in loadData, so it stays null until a successful load and
     * the store click does nothing before then.
     */
    private String storeId;
    private String orderId;
    private String orderDetailPic;
    private String orderDetailName;
    /**
     * Also set from the response; the value 7 sends the store click to TenantDetailActivity
     * instead of StoreDetailActivity.
     */
    private int storeCate;
    /**
     * Captured once in initViews from the list's parent and changed in place by
     * onWindowFocusChanged.
     */
    private RelativeLayout.LayoutParams bottomParams;
    private int navBarHeight;
    private XListView xListView;
    private FrameLayout listParent;
    private Header holder;
    private MyRecommendAdapter294 adapter;
    /**
     * The same list object is handed to the adapter, so loadData clears and appends to it directly
     * and must notify the adapter after each change.
     */
    private List<JSONObject> recommendData = new ArrayList<>();
    private SnapshotHandler handler;

    /**
     * View holder for the list header; initHeader creates it before the handler is built, and the
     * handler keeps this same reference.
     */
    private class Header {
        View header;

        LinearLayout llActList;
        View newGuessDivider;
        View newGuessWhatYouMightLike;


        TextView title_hint;
        LinearLayout title_ll;
        LinearLayout act_ll;
        ImageView title_img;
        TextView title_name;

    }

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a finished activity reachable; the views and adapter it needs are passed in explicitly.
     */
    private static class SnapshotHandler extends Handler {
        private WeakReference<Activity> activityWeakReference;
        private XListView xListView;
        private MyRecommendAdapter294 adapter;
        private Header holder;
        private LayoutInflater inflater;
        private String longitude;
        private String latitude;

        SnapshotHandler(Activity activity, XListView listView,
                        MyRecommendAdapter294 adapter, Header holder) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.xListView = listView;
            this.adapter = adapter;
            this.holder = holder;
            inflater = LayoutInflater.from(activity);
            // Called before the stored coordinates are read, with "0" as the fallback for each.
            StringHelper.latLngProtection(activity);
            longitude = SPUtils.getString(activity,
                    "cur_lng",
                    "0");
            latitude = SPUtils.getString(activity,
                    "cur_lat",
                    "0");
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -3: // 无法将返回值解析为 JSONObject
                    LogUtils.e(TAG, "无法将返回值解析为JSON");
                    holder.newGuessDivider.setVisibility(View.GONE);
                    holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
                    break;
                case -2:
                    Activity activity1 = activityWeakReference.get();
                    if (null != activity1){
                        Toast.makeText(activity1, "网络错误~", Toast.LENGTH_SHORT).show();
                    }
                    holder.newGuessDivider.setVisibility(View.GONE);
                    holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
                    break;
                case -1: // ret != 1
                    LogUtils.e(TAG, "ret = 0");
                    holder.newGuessDivider.setVisibility(View.GONE);
                    holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
                    break;
                case 0:
                    LogUtils.e(TAG, "返回的数据长度为0");
                    holder.newGuessDivider.setVisibility(View.GONE);
                    holder.newGuessWhatYouMightLike.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.newGuessDivider.setVisibility(View.VISIBLE);
                    holder.newGuessWhatYouMightLike.setVisibility(View.VISIBLE);
                    break;
            }
            // Message.getData returns an empty Bundle when none was set, so only code 1 reaches
            // the header-filling path. For example, ret 1 with an empty "data" array sends code 0,
            // which hides the whole header even when a store was returned.
            loadHeaderData(msg.getData());

            adapter.notifyDataSetChanged();

            // Runs for every code, so the refresh indicator stops on failure as well as on
            // success.
            stopLoad();
        }

        private void stopLoad() {
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }

        /**
         * Kept between messages and replaced on each successful parse.
         */
        JSONObject allData;

        private void loadHeaderData(Bundle bundle) {
            // 只有成功的消息才带 "data"，其余情况隐藏头部
            if (bundle == null || bundle.getString("data") == null) {
                holder.header.setVisibility(View.GONE);
                return;
            }
            holder.header.setVisibility(View.VISIBLE);
            try {
                allData = new JSONObject(bundle.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optString returns "" for a missing key, so a missing tip and an empty tip both hide
            // the title row.
            if (allData.optString("tip").equals("")) {
                holder.title_ll.setVisibility(View.GONE);
            } else {
                holder.title_ll.setVisibility(View.VISIBLE);
                holder.title_hint.setText(allData.optString("tip"));
            }

            final JSONObject storeData = allData.optJSONObject("store");
            if (storeData != null) {
                LogUtils.d("ActivitySnapshotActivity", "storeData-->" + storeData);
                holder.act_ll.setVisibility(View.VISIBLE);
                // Image loads are skipped when MyUtils.isDestroy reports the weakly held activity
                // as gone.
                if (!MyUtils.isDestroy(activityWeakReference.get()))
                    Glide.with(activityWeakReference.get())
                            .load(storeData.optString("pic")).apply(new RequestOptions()
                            .placeholder(R.drawable.head_default))
                            .into(holder.title_img);
                holder.title_name.setText(storeData.optString("name"));

                holder.act_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activityWeakReference.get(), StoreDetailActivity.class);
                        // The store id is sent as an int here, read from the header's own copy of
                        // the response rather than from the activity's storeId field.
                        intent.putExtra("store_id", storeData.optInt("id"));
                        intent.putExtra("origin", 8);
                        activityWeakReference.get().startActivity(intent);
                        activityWeakReference.get().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });

            } else {
                holder.act_ll.setVisibility(View.GONE);
            }
            JSONArray actList = null;
            if (storeData != null) {
                try {
                    // getJSONArray throws when "act_info" is missing or is not an array; the
                    // exception is caught, actList stays null and the activity rows are hidden.
                    actList = storeData.getJSONArray("act_info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (actList != null && actList.length() > 0) {
                holder.llActList.setVisibility(View.VISIBLE);
                // Clearing first makes each load replace the rows instead of appending a second
                // copy.
                holder.llActList.removeAllViews();
                for (int i = 0; i < actList.length(); i++) {
                    // Inflated against the container without attaching, so the row gets that
                    // parent's layout params when addView adds it below.
                    View actView =
                            inflater.inflate(R.layout.item_snapshot_activity_act,
                                    holder.llActList, false);
                    ImageView img = actView.findViewById(R.id.act_img);
                    TextView title = actView.findViewById(R.id.act_title);
                    TextView price = actView.findViewById(R.id.act_price);
                    TextView sold = actView.findViewById(R.id.act_sold);
                    // Captured per row so each row's click listener opens its own act_id.
                    final JSONObject actData = actList.optJSONObject(i);
                    if (!MyUtils.isDestroy(activityWeakReference.get()))
                        Glide.with(activityWeakReference.get())
                                .load(actData.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(img);
                    title.setText(actData.optString("name"));
                    price.setText(actData.optString("real_price"));
                    sold.setText(actData.optString("use_num"));
                    actView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activityWeakReference.get(), DetailActivity.class);
                            intent.putExtra("act_id", actData.optString("act_id"));
                            intent.putExtra("origin", 8);
                            activityWeakReference.get().startActivity(intent);
                        }
                    });
                    holder.llActList.addView(actView);
                }

            } else {
                holder.llActList.setVisibility(View.GONE);
            }


        }


    }


    private static final String KEY_ACT = "key_act";
    private static final String KEY_STORE_NAME = "key_store_name";
    public static final String KEY_ORDER_FROM = "活动快照的活动推荐";
    /**
     * Also used by the static handler as its log tag.
     */
    private static final String TAG = ActivitySnapshotActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_snapshot);
        initViews();
    }

    // 刘海屏时顶部栏下移，避开刘海区域
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ImmersiveHelper.optimize(this, property -> {
            if (!property.isNotchEnable())
                return;
            RelativeLayout.LayoutParams topLp =
                    (RelativeLayout.LayoutParams) top.getLayoutParams();
            // Top margin is the notch height plus 20, so a notch of 80 gives a margin of 100.
            topLp.topMargin = property.getNotchHeight() + 20;
            top.setLayoutParams(topLp);
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int navBarType, boolean isLight, int navBarHeight) {


            }
        });
    }

    /**
     * 刘海屏且导航栏显示时，列表底部留出导航栏高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, so the same bottom margin is applied again each time while
        // the navigation bar is shown.
        super.onWindowFocusChanged(hasFocus);
        if (!ImmersiveHelper.hasNotch(this)) {
            return;
        }
        boolean navigationBarShown = NavigationBarHelper.isNavBarShow(this);
        if (navigationBarShown) {
            bottomParams.bottomMargin =
                    navBarHeight;
            listParent.setLayoutParams(bottomParams);
        }
    }

    private void initViews() {
        top = findViewById(R.id.top);
        ll_loading_layout = findViewById(R.id.ll_loading_layout);
        loading = findViewById(R.id.loading);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loading);
        findViewById(R.id.back).setOnClickListener(this);
        activity = this;
        Intent intent = getIntent();
        // The order id read here is the only request parameter loadData adds besides the common
        // parameters.
        topActId = intent.getStringExtra("key_act_id");
        orderId = intent.getStringExtra("key_order_id");
        orderDetailPic = intent.getStringExtra("pic");
        orderDetailName = intent.getStringExtra("name");

        xListView = findViewById(R.id.listView);
        findViewById(R.id.gradient_background);
        listParent = (FrameLayout) xListView.getParent();
        bottomParams = (RelativeLayout.LayoutParams) listParent.getLayoutParams();
        // initHeader also assigns holder, which the handler constructor below needs. The header is
        // added before setAdapter, which older ListView versions require.
        xListView.addHeaderView(initHeader());
        adapter = new MyRecommendAdapter294(this, recommendData,
                13);
        handler = new SnapshotHandler(this, xListView, adapter, holder);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more is disabled, so only pull-to-refresh starts a reload from the list.
        xListView.setPullLoadEnable(false);
        xListView.setHeaderHeight();
    }

    /**
     * Inflated with the list as parent but not attached, so the ListView can take it as a header
     * view.
     */
    private View initHeader() {
        View headerView =
                LayoutInflater.from(this).inflate(R.layout.header_activity_snapshot_activity, xListView, false);
        holder = new Header();
        this.holder.header = headerView;
        this.holder.llActList =headerView.findViewById(R.id.ll_act_list);
        holder.newGuessDivider = headerView.findViewById(R.id.divider);
        holder.newGuessWhatYouMightLike = headerView.findViewById(R.id.cl_recommend_head);

        holder.title_hint = (TextView) headerView.findViewById(R.id.title_hint);
        holder.title_ll = (LinearLayout) headerView.findViewById(R.id.title_ll);
        holder.act_ll = (LinearLayout) headerView.findViewById(R.id.act_ll);
        holder.title_img = headerView.findViewById(R.id.title_img);
        holder.title_name = headerView.findViewById(R.id.title_name);

        return headerView;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly with a slide-out animation instead of calling the superclass back
        // handling.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here in initViews. The other ids route to store or
        // activity details.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_store_acts:
                if (!TextUtils.isEmpty(storeId)) {
                    Intent intent = new Intent();
                    // Cate 7 passes the id as a string with storeOrigin 13. Other cates pass it
                    // through Integer.parseInt, which needs a decimal integer string.
                    if (storeCate == 7) {
                        //租户店铺
                        intent.setClass(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere", TAG);
                        intent.putExtra("store_id",  storeId);
                        intent.putExtra("storeOrigin", 13);
                    } else {
                        intent.setClass(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", Integer.parseInt(storeId));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            case R.id.ll_top_over_act:
                // Opens the activity id from the launching intent with origin 1 and a fixed
                // order_from label.
                goToDetailActivity(topActId, 1, "活动快照结束的活动");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both do a full reload; nothing is paged.
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    private void loadData() {
        // The list empties while the request runs, and the loading overlay shown below is hidden
        // in every callback branch.
        recommendData.clear();
        adapter.notifyDataSetChanged();
        String url = "https://www.api-host.example/ios/weekend/act_snapshot_v47.php?order_id=" + orderId + "&" +
                AppUtils.getCommonParamsXx(this);
        ll_loading_layout.setVisibility(View.VISIBLE);
        OkGo.get(url).execute(new StringCallback() {
            // Each branch below assigns this before the single sendToTarget call.
            private Message message;


            @Override
            public void onSuccess(String response, Call call, Response response1) {
                // A body that cannot be parsed maps to -2, the same code as a network error.
                JSONObject result = Utils.strToObject(response);
                if (result != null) {
                    ll_loading_layout.setVisibility(View.GONE);
                    LogUtils.d(TAG, result.toString());
                    // Only ret 1 counts as success; any other value sends -1. Store info is
                    // recorded even when the data array turns out empty.
                    if (result.optInt("ret") == 1) {
                        JSONObject storeInfo = result.optJSONObject("store");
                        if (storeInfo != null) {
                            storeId = storeInfo.optString("id");
                            storeCate = storeInfo.optInt("cate");
                        }

                        JSONArray data = result.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                recommendData.add(object);
                            }
                            message = handler.obtainMessage(1);
                            Bundle bundle = new Bundle();
                            // The whole response is passed on, so the handler reads "tip" and
                            // "store" from its top level.
                            bundle.putString("data", result.toString());
                            message.setData(bundle);
                        } else {
                            message = handler.obtainMessage(0);
                        }
                    } else {
                        message = handler.obtainMessage(-1);
                    }
                } else {
                    ll_loading_layout.setVisibility(View.GONE);
                    message = handler.obtainMessage(-2);
                }
                message.sendToTarget();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failures hide the overlay and send -2, which shows the toast and hides
                // the header.
                super.onError(call, response, e);
                ll_loading_layout.setVisibility(View.GONE);
                message = handler.obtainMessage(-2);
                message.sendToTarget();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the parent because, with a header added, the ListView wraps it
        // and positions include the header row; the wrapper returns null for that header position,
        // which the check below skips.
        Adapter a = parent.getAdapter();
        JSONObject item = (JSONObject) a.getItem(position);
        if (item == null)
            return;
        // The recommendation's "id" is passed as a tenant store id string with origin 8.
        goToTenantDetailActivity(item.optString("id"));
    }

    /**
     * storeFrom is sent as the "origin" extra and orderFrom as "order_from".
     */
    private void goToDetailActivity(String actId, int storeFrom, String orderFrom) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("act_id", actId);
        intent.putExtra("origin", storeFrom);
        intent.putExtra("order_from", orderFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    private void goToTenantDetailActivity(String storeId){
        Intent intent = new Intent(this, TenantDetailActivity.class);
        LogUtils.d("wherewhere", TAG);
        intent.putExtra("store_id", storeId);
        intent.putExtra("origin", 8);
        // Tags the tenant screen as opened from this snapshot page.
        intent.putExtra("appointment_source","source_snapshot");
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }
}
