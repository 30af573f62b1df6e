/*
 * Shows one tab of a user's coupons in a pull-to-refresh list and, when opened for choosing, hands
 * the picked coupon back to the host activity. A static factory fills the fields, and initView
 * builds the list, its header and the adapter, then posts STARTREFRESH (type 1) or LOADDATA to the
 * handler. The handler issues the HTTP requests and fills the data list in place. XListView's
 * onRefresh and onLoadMore callbacks post REFRESH and LOADMORE after a delay, and stopLoad ends
 * the overlay and list animations. The host must be a CouponActivity, because a successful
 * first-page load casts to it to update the tab's count.
 */
package com.ci123.babyweekend.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Set by the factory and again in onAttach, so it points at the attached activity once the
     * fragment is attached.
     */
    private Activity activity;
    private View view;
    private XListView xlv;
    private CouponListAdapter adapter;
    private List<JSONObject> data = new ArrayList<JSONObject>();
    private FrameLayout llLoadingLayout;
    private ImageView loadingImg;
    private LinearLayout llNoCoupon;
    private TextView tvNoCoupon;
    private int type;//1未使用的；2已使用的；3已过期的
    private String actId;
    /**
     * buy_discount and buy_vip are only forwarded as query parameters of the REFRESH request; the
     * short factory leaves both at 0.
     */
    private int buy_discount;
    private int buy_vip = 0;
    /**
     * Holds at most one coupon id, because every add in this class follows a clear. The same list
     * object is handed to the adapter, so changing it and then calling notifyDataSetChanged
     * redraws the selection.
     */
    private List<String> chooseList = new ArrayList<>();
    private LinearLayout expireView;
    private int aboutToExpireNum = 0;
    private boolean canChoose = false;  //优惠券是否可以被选择 默认不可以被选择
    private LinearLayout goToCoupon;
    /**
     * Only the value "order" matters: it hides the go-to-coupon button. A null value shows the
     * button.
     */
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The full factory, used when a coupon may be chosen. A non-empty chooseId becomes the
     * preselected id; an empty or null one leaves nothing selected.
     */
    public static CouponFragment getInstance(Activity activity, int type, String actId, int buy_discount, int buy_vip, boolean canChoose, String chooseId, String from) {
        CouponFragment couponFragment = new CouponFragment();
        couponFragment.type = type;
        couponFragment.actId = actId;
        couponFragment.canChoose = canChoose;
        couponFragment.buy_discount = buy_discount;
        couponFragment.buy_vip = buy_vip;
        couponFragment.from = from;
        couponFragment.chooseList.clear();
        if(!TextUtils.isEmpty(chooseId)) {
            couponFragment.chooseList.add(chooseId);
        }
        couponFragment.activity = activity;
        return couponFragment;
    }

    /**
     * The short factory, for browsing only. canChoose is false, buy_discount and buy_vip stay 0,
     * from stays null so the go-to-coupon button shows, and chooseList stays empty.
     */
    public static CouponFragment getInstance(Activity activity, int type, String actId) {
        CouponFragment couponFragment = new CouponFragment();
        couponFragment.type = type;
        couponFragment.actId = actId;
        couponFragment.canChoose = false;
        couponFragment.activity = activity;
        LogUtils.d("CouponFragment", "type-->" + type);
        return couponFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Non-Activity contexts are ignored, keeping the activity the factory stored.
        if (context instanceof Activity) activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused on later onCreateView calls. Before being
        // returned again it is detached by clearing its old parent's children, since a view can
        // have only one parent.
        if (view == null) {
            initView(inflater);
        } else {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeAllViewsInLayout();
            }
        }
        return view;
    }

    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_coupon_item, null);
        xlv = (XListView) view.findViewById(R.id.xlv_item);
        llNoCoupon = (LinearLayout) view.findViewById(R.id.ll_no_coupon);
        tvNoCoupon = (TextView) view.findViewById(R.id.tv_no_coupon);
        llLoadingLayout = (FrameLayout) view.findViewById(R.id.ll_loading_layout);
        loadingImg = (ImageView) view.findViewById(R.id.loading);
        // Glide plays the animated loading drawable inside the overlay that refresh, onRefresh and
        // onLoadMore make visible.
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);

        goToCoupon = (LinearLayout) view.findViewById(R.id.go_to_coupon);
        view.findViewById(R.id.go_to_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent onViewIntent = new Intent(activity, MyBoxActivity.class);
                onViewIntent.putExtra("url", "https://www.weekend-app.example/weekend/view/coupon/coupon_center.php?bwfull=1&isrefresh=1");
                activity.startActivity(onViewIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // Written as from != null && equals, so a null from falls to the visible branch instead of
        // throwing.
        if (from != null && from.equals("order")) {
            goToCoupon.setVisibility(View.GONE);
        } else {
            goToCoupon.setVisibility(View.VISIBLE);
        }

        // Load-more starts off and is switched on only after a page returns at least 10 items.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(this);
        // Three header cases. Choosing unused coupons adds a "no coupon" row. Browsing (canChoose
        // false) adds the rules header. Choosing from another type adds no header at all.
        if (type == 1 && canChoose) {
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
            TextView tvExplain = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 49));
            tvExplain.setLayoutParams(lp);
            lp.setMargins(DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 10), 0);
            tvExplain.setGravity(Gravity.CENTER);
            tvExplain.setTextSize(14);
            tvExplain.setTextColor(Color.parseColor("#4A4949"));
            tvExplain.setText("不使用优惠券");
            tvExplain.setBackgroundResource(R.drawable.strick_view_bg);
            tvExplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the selection, returns result code 2 (no coupon, with no data Intent)
                    // and leaves the screen.
                    chooseList.clear();
                    adapter.notifyDataSetChanged();
                    activity.setResult(2);
                    activity.onBackPressed();
                }
            });
            ll.addView(tvExplain);
            xlv.addHeaderView(ll);
        } else if (!canChoose) {
            View head = inflater.inflate(R.layout.coupon_not_use_head, null);
            expireView = (LinearLayout) head.findViewById(R.id.ll_layout);
            TextView tvExplain = (TextView) head.findViewById(R.id.tv_explain);
            tvExplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webviewIntent = new Intent(activity, MyBoxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "https://www.weekend-app.example/ios/weekend/view/coupon_rule.php");
                    webviewIntent.putExtras(bundle);
                    activity.startActivity(webviewIntent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
            // expireView is the header's layout and is always made visible here.
            expireView.setVisibility(View.VISIBLE);

            xlv.addHeaderView(head);
        }
        // data and chooseList are passed by reference; every later change to them is followed by
        // notifyDataSetChanged.
        adapter = new CouponListAdapter(activity, data, chooseList, type, canChoose);
        xlv.setAdapter(adapter);
        xlv.setOnItemClickListener(this);
        llNoCoupon.setVisibility(View.GONE);
        if (type == 1) {
            tvNoCoupon.setText("无未使用优惠券");
        } else if (type == 2) {
            tvNoCoupon.setText("无已使用优惠券");
        } else if (type == 3) {
            tvNoCoupon.setText("无已过期优惠券");
        }
        // Posted rather than run inline so the work happens after view creation returns. Type 1
        // only readies the pull-refresh header; other types fetch page 1 right away through
        // LOADDATA.
        if (type == 1) {
            handler.sendEmptyMessageDelayed(STARTREFRESH, 0);
        } else {
            handler.sendEmptyMessageDelayed(LOADDATA, 0);
        }

    }

    /**
     * Message codes for the handler. They are constant-valued final fields, which is why they can
     * serve as case labels.
     */
    private final int REFRESH = 1;
    private final int STARTREFRESH = 2;
    private final int LOADMORE = 3;
    private final int LOADDATA = 4;
    /**
     * The 1-based page of the last request. REFRESH and LOADDATA reset it to 1, and LOADMORE moves
     * it forward.
     */
    private int page = 1;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment. All
     * list and view changes in the callbacks go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    page = 1;
                    xlv.setVisibility(View.VISIBLE);
                    llNoCoupon.setVisibility(View.GONE);
                    // Unlike LOADMORE and LOADDATA, this request uses a different endpoint and
                    // also sends buy_discount, buy_vip and the app's integer version. user_id
                    // falls back to an empty string when it is not stored.
                    String url = "https://www.weekend-app.example/ios/weekend/coupon_v3.php?user_id=" + SPUtils.getString(activity, "user_id", "") + "&type=" + type + "&act_id=" + actId + "&page=1" + "&buy_discount=" + buy_discount
                            + "&buy_vip=" + buy_vip
                            + "&version=" + AppUtils.getIntVersionName(activity)
                            ;
                    LogUtils.e("CouponFragment", url);
                    HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            stopLoad();
                            ToastUtils.showToast(activity, "链接网络失败了哦~");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            stopLoad();
                            ToastUtils.showToast(activity, "链接网络失败了哦~");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            stopLoad();
                            if (response != null) {
                                // Only ret == 1 counts as success. Any other value, or a missing
                                // ret (optInt gives 0), shows an error toast and leaves data
                                // unchanged.
                                if (response.optInt("ret") == 1) {
                                    // Cleared only after a successful reply, so a failed refresh
                                    // keeps the old rows on screen.
                                    data.clear();
                                    JSONArray jsonArray = response.optJSONArray("data");
                                    if (jsonArray != null) {
                                        LogUtils.d("优惠券的数据", jsonArray.toString());
                                        int size = jsonArray.length();
                                        for (int i = 0; i < size; i++) {
                                            data.add(jsonArray.optJSONObject(i));
                                        }
                                    }
                                    ((CouponActivity) activity).updatePagerSlidingTabText(type, response.optString("num"));
                                    adapter.notifyDataSetChanged();
                                    // After the first successful load, pull-to-refresh is switched
                                    // off; only STARTREFRESH turns it back on.
                                    xlv.setPullRefreshEnable(false);
                                    // Ten rows is taken as a full page. For example, 7 rows turns
                                    // load-more off and 10 turns it on, so a list of exactly 10
                                    // allows one more request.
                                    if (data.size() < 10) {
                                        xlv.setPullLoadEnable(false);
                                    } else {
                                        xlv.setPullLoadEnable(true);
                                    }
                                    // An empty result swaps the list for the type-specific empty
                                    // message set up in initView.
                                    if (data.size() == 0) {
                                        xlv.setVisibility(View.GONE);
                                        llNoCoupon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.showToast(activity, "返回的数据出错了哦~");
                                }
                            } else {
                                ToastUtils.showToast(activity, "链接网络失败了哦~");
                            }
                        }
                    });
                    break;
                case STARTREFRESH:
                    // Prepares the list for a pull refresh by scrolling to the top, re-enabling
                    // refresh and setting the header height. The REFRESH request itself is posted
                    // only from onRefresh.
                    xlv.smoothScrollToPosition(0);
                    xlv.setPullRefreshEnable(true);
                    xlv.setHeaderHeight();
                    break;
                case LOADMORE:
                    // Advanced before the request so the URL asks for the next page; every failure
                    // path below steps it back.
                    page++;
                    String moreUrl = "https://www.weekend-app.example/ios/weekend/coupon.php?user_id=" + SPUtils.getString(activity, "user_id", "") + "&type=" + type + "&act_id=" + actId + "&page=" + page;
                    HttpUtils.getInstance(activity).doAsyncGet(moreUrl, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Undoing the increment lets the next load-more retry the same page.
                            // For example, a failed request for page 2 returns page to 1, and the
                            // next attempt asks for 2 again.
                            page--;
                            stopLoad();
                            ToastUtils.showToast(activity, "链接网络失败了哦~");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            page--;
                            stopLoad();
                            ToastUtils.showToast(activity, "链接网络失败了哦~");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            stopLoad();
                            if (response != null) {
                                if (response.optInt("ret") == 1) {
                                    JSONArray jsonArray = response.optJSONArray("data");
                                    if (jsonArray != null) {
                                        int size = jsonArray.length();
                                        for (int i = 0; i < size; i++) {
                                            // New rows are appended after the existing ones, never
                                            // cleared first.
                                            data.add(jsonArray.optJSONObject(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Uses this page's size, not the total. A page of 4 ends
                                        // paging even when data already holds 14 rows.
                                        if (size < 10) {
                                            xlv.setPullLoadEnable(false);
                                        } else {
                                            xlv.setPullLoadEnable(true);
                                        }
                                    } else {
                                        // A reply with no data array ends paging but keeps page
                                        // advanced.
                                        xlv.setPullLoadEnable(false);
                                    }
                                } else {
                                    page--;
                                    ToastUtils.showToast(activity, "返回的数据出错了哦~");
                                }
                            } else {
                                page--;
                                ToastUtils.showToast(activity, "链接网络失败了哦~");
                            }
                        }
                    });
                    break;
                case LOADDATA:
                    // Initial load for types 2 and 3. Only onSuccess is overridden and stopLoad is
                    // never called, so a failed request changes nothing on screen.
                    page = 1;
                    String url1 = "https://www.weekend-app.example/ios/weekend/coupon.php?user_id=" + SPUtils.getString(activity, "user_id", "") + "&type=" + type + "&act_id=" + actId + "&page=" + 1;
                    HttpUtils.getInstance(activity).doAsyncGet(url1, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (response != null) {
                                if (response.optInt("ret") == 1) {
                                    // Same replace, count update and 10-row paging rule as
                                    // REFRESH; a ret other than 1 is ignored silently.
                                    data.clear();
                                    JSONArray jsonArray = response.optJSONArray("data");
                                    if (jsonArray != null) {
                                        int size = jsonArray.length();
                                        for (int i = 0; i < size; i++) {
                                            data.add(jsonArray.optJSONObject(i));
                                        }
                                    }
                                    ((CouponActivity) activity).updatePagerSlidingTabText(type, response.optString("num"));
                                    adapter.notifyDataSetChanged();
                                    xlv.setPullRefreshEnable(false);

                                    if (data.size() < 10) {
                                        xlv.setPullLoadEnable(false);
                                    } else {
                                        xlv.setPullLoadEnable(true);
                                    }
                                    if (data.size() == 0) {
                                        xlv.setVisibility(View.GONE);
                                        llNoCoupon.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from outside the fragment. It shows the overlay and, after 500 ms, readies
     * pull-refresh through STARTREFRESH.
     */
    public void refresh() {
        llLoadingLayout.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(STARTREFRESH, 500);
    }

    @Override
    public void onRefresh() {
        llLoadingLayout.setVisibility(View.VISIBLE);
        // The fetch starts after a 1 second delay; the overlay stays up until stopLoad runs in the
        // response.
        handler.sendEmptyMessageDelayed(REFRESH, 1000);

    }

    @Override
    public void onLoadMore() {
        llLoadingLayout.setVisibility(View.VISIBLE);
        // Each call posts its own LOADMORE, and each message raises page once.
        handler.sendEmptyMessageDelayed(LOADMORE, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as an index into data. Any id outside 0..size-1, as a header row's
        // can be, returns early.
        int index = (int) id;
        if (index < 0 || index >= data.size()) return;
        JSONObject jsonObject = data.get(index);
        if (canChoose) {
            // Only coupons whose can_use is 1 can be picked; tapping any other row in choose mode
            // does nothing.
            if (jsonObject.optInt("can_use") == 1) {
                chooseList.clear();
                chooseList.add(jsonObject.optString("id"));
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("coupon", jsonObject.toString());
                LogUtils.d("默认选中优惠券", "fragment-->" + jsonObject.toString());
                // Result code 1 carries the chosen coupon's full JSON as the "coupon" extra; code
                // 2 (set by the header) means no coupon.
                activity.setResult(1, data);
                activity.onBackPressed();
            }
        } else {
            // In browse mode, a row opens its own url in MyBoxActivity only when the coupon's
            // click flag is 1.
            if (jsonObject.optInt("click") == 1) {
                Intent onViewIntent = new Intent(activity, MyBoxActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", jsonObject.optString("url"));
                onViewIntent.putExtras(bundle);
                activity.startActivity(onViewIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    /**
     * Shared by the REFRESH and LOADMORE callbacks on both success and failure. It hides the
     * overlay, ends both list animations and stamps the current epoch milliseconds as the update
     * time.
     */
    private void stopLoad() {
        llLoadingLayout.setVisibility(View.GONE);
        xlv.stopLoadMore();
        xlv.stopRefresh();
        xlv.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
    }

}
