/*
 * Shows one tab of the signed-in user's orders in a pull-to-refresh XListView, with a list of
 * recommended activities in a footer below them. loadData fetches page 1 and replaces listData,
 * sends tab counts through updateTab, may add a star header, and then always chains into
 * loadCommend, which fills the footer's recommendation list. onLoadMore adds later pages of five
 * using curPage. hasRefresh decides when a tab refreshes in setUserVisibleHint and refreshData.
 * Tapping an order's code opens a ticket screen and stores that order's fields, which
 * onShowSuccess later passes on to the success screen.
 */
package com.ci123.babyweekend.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.CheckSuccessActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.TicketVerificationActivity;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.adapter.HomeOrderListAdapterV2;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckQuanListener;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load listener, the adapter's QR-code callback and the check
 * listener, so the list, the adapter and CheckQuanListener all call back into this fragment.
 */
public class HomeOrderListFragment extends BaseFragment implements  XListView.IXListViewListener,
        HomeOrderListAdapterV2.OnlistQrCodeShow, CheckQuanListener.CheckListener {
    /**
     * The adapter is built over this same list object, so changing it and then calling
     * notifyDataSetChanged is what updates the rows on screen.
     */
    private List<JSONObject> listData = new ArrayList<>();
    //推荐数据
    private List<JSONObject> commendListData = new ArrayList<>();
    /**
     * Read from the arguments in initView, defaulting to 1. It goes into every order request and
     * picks the refresh rule, whether the context menu exists and which empty-tab tip is shown
     * (types 1 to 4).
     */
    private int type = 1;
    private XListView listView;
    private HomeOrderListAdapterV2 adapter;
    /**
     * Set to true when a page comes back empty, short or failed. setViewMore hides the "view more"
     * button while it is true.
     */
    private boolean noMoreData;
    /**
     * loadData resets it to 1. onLoadMore increments it before sending its request and does not
     * roll it back on failure, so a failed page is skipped on the next tap.
     */
    private int curPage = 1;
    private FragmentActivity activity;
    private View headView;
    private TextView viewMore;
    /**
     * Set to TYPE_RECOMMEND when the footer is long-pressed. onCreateContextMenu sets it back to
     * null unless it equals TYPE_ITEM.
     */
    private String longClickTag;
    /**
     * Base address that ends in "user_id=". onLoadMore appends the uid and its paging parameters
     * to it.
     */
    private String url = "http://www.app-host.example/ios/weekend/apply_list_v47.php?user_id=";
    private FrameLayout llLoadingLayout;
    private ImageView loading;
    private FrameLayout containerParent;
    private ConstraintLayout clRecommendHead;
    public static final String TYPE_RECOMMEND = "recommend";
    public static final String TYPE_ITEM = "item";
    /**
     * Backs recommendLikeAdapter. commendListData is filled with the same objects, and loadData
     * reads its size.
     */
    private List<JSONObject> recommendData = new ArrayList<>();
    private RecommendLikeAdapter recommendLikeAdapter;
    private OrderListFragment.UpdateTabInterface updateTab;
    private View footerView;

    private CheckQuanListener.CheckListener listener;
    /**
     * True once a load has started, whether from loadData, setUserVisibleHint or refreshData. Tabs
     * 1 and 2 and refreshData use it so they refresh only once.
     */
    private boolean hasRefresh = false;
    private AlertDialog alertDialog;

    /**
     * Fields of the order whose code was opened last, saved in onCodeImgShow and read in
     * onShowSuccess.
     */
    private String fpayId, factId, factPic, factTitle, factPrice, factTicket,fredInfo,finviteInfo ;
    private TextView noDataTip;

    private View rootView;
    private View goodCommentHeader;

    LinearLayout noStarLL, starLL,contentBox,starBox;
    ImageView starIcon;
    TextView starText,starDesc,noStarText,noStarTextRemark;

    /**
     * type travels in the arguments bundle, but updateTab is a plain field. A fragment rebuilt
     * from its arguments alone has updateTab null, and loadData checks for null before using it.
     */
    public static HomeOrderListFragment getInstance(int type, OrderListFragment.UpdateTabInterface updateTab) {
        HomeOrderListFragment orderListFragment = new HomeOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        orderListFragment.setArguments(bundle);
        orderListFragment.updateTab = updateTab;
        return orderListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e("cwt","onCreateView="+type);
        // The root view is built once and reused. When it is reused, every child of its old parent
        // is removed so the same view can be returned and attached again.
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


    /**
     * Builds the views, adapters and footer and then starts the first load. type must be read
     * before loadData runs, because the request URL uses it.
     */
    private void initView() {
        activity = getActivity();
        recommendLikeAdapter = new RecommendLikeAdapter(activity, recommendData, 27);
        listener = this;

        rootView = LayoutInflater.from(activity).inflate(R.layout.order_list_fragment, null);

        listView = rootView.findViewById(R.id.list_view);
        llLoadingLayout = rootView.findViewById(R.id.ll_loading_layout);
        loading = (ImageView) rootView.findViewById(R.id.loading);

        // The animated loading image stays visible until a successful order response with ret "1"
        // hides it.
        Glide.with(activity).load(getResources().getDrawable(R.drawable.app_list_refresh_290)).into(loading);
        llLoadingLayout.setVisibility(View.VISIBLE);

        // The footer holds the "view more" button and the recommendation list. It stays hidden
        // until loadCommend gets a valid response.
        if (footerView == null) {
            //列表尾部
            footerView = LayoutInflater.from(activity).inflate(R.layout.recommend_footer, listView, false);
            footerView.setVisibility(View.GONE);
            viewMore = footerView.findViewById(R.id.text_view_more);
            clRecommendHead = footerView.findViewById(R.id.cl_recommend_head);
            containerParent = footerView.findViewById(R.id.fl_container);

            NoScrollListView llContainer = (NoScrollListView) footerView.findViewById(R.id.ll_container);
            llContainer.setAdapter(recommendLikeAdapter);
            recommendLikeAdapter.notifyDataSetChanged();

            footerView.setOnLongClickListener(v -> {
                longClickTag = TYPE_RECOMMEND;
                return false;
            });

            // Pull-to-load is turned off further down, so this button is the only way to load the
            // next pages.
            viewMore.setOnClickListener(v -> {
                onLoadMore();
            });
        }
        noDataTip = rootView.findViewById(R.id.no_data_tip);
        Bundle bundle = getArguments();
        // With no arguments the tab acts as type 1.
        type = null == bundle ? 1 : bundle.getInt("type", 1);
        LogUtils.d("HomeOrderListFragment","type" + type + "1");
        // Tab type 2 gets no context menu, so its orders can't be deleted by long press.
        if (type != 2) {
            registerForContextMenu(listView);
        }
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new HomeOrderListAdapterV2(activity, listData, this, this);
        // On older Android versions a footer must be added before setAdapter, so this order
        // matters.
        listView.addFooterView(footerView);

        listView.setAdapter(adapter);
        listView.removeLoadMoreFooter();
        String uid =  SPUtils.getString(activity, "user_id", "");
        // An empty or "0" user_id counts as logged out, and no request is made.
        if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tabs 1 and 2 load only the first time they become visible while logged in. The other
        // tabs reload every time they become visible. loadData also sets hasRefresh, so a tab 1 or
        // 2 that already loaded from initView does not reload here.
        LogUtils.e("cwt","内部="+type+isVisibleToUser);
        boolean isLogined = SPUtils.getBoolean(activity, "user_logined", false);
        if (type == 1 || type == 2){
            if (isVisibleToUser && isLogined){//前两个tab只在尚未刷新过时刷新
                if (listView != null){
                    if (!hasRefresh){
                        hasRefresh = true;
                        // listView is null until onCreateView has run, so a visibility change
                        // before that is ignored apart from passing it to super.
                        listView.setHeaderHeight();
                    }
                }
            }
        }else {
            if (isVisibleToUser && isLogined) {
                if (listView != null) {
                    hasRefresh = true;
                    listView.setHeaderHeight();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Applies the once-only rule of tabs 1 and 2 to any tab, and does nothing before the view
     * exists.
     */
    public void refreshData(){
        if (listView != null){
            if (!hasRefresh) {
                hasRefresh = true;
                listView.setHeaderHeight();
            }
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (getActivity() == null)
            return;
        // Every menu gets the delete item. This check only resets longClickTag to null when it
        // holds a value other than TYPE_ITEM.
        if (!TextUtils.isEmpty(longClickTag)) {
            if (TextUtils.isEmpty(longClickTag) || !longClickTag.equals(TYPE_ITEM)) {
                longClickTag = null;
            }
        }
        menu.add(0, R.id.delete, 0, "删除订单");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Adapter positions count the header views (the list's own header, the star header, the
        // empty tip). Subtracting them gives the index in listData. For example, with two headers
        // a press on position 3 gives pos 1. Footer rows give a pos of at least listData.size()
        // and are ignored below.
        int pos = info.position - listView.getHeaderViewsCount();
        // Context-item selection is offered to every fragment in the activity, so only the tab
        // that is currently visible acts on it.
        if (getUserVisibleHint()) {
            switch (item.getItemId()) {
                case R.id.delete:// 删除订单
                    if (pos >= listData.size() || pos < 0)
                        return super.onContextItemSelected(item);
                    JSONObject temp = listData.get(pos);
                    // Orders with order_state 5 are waiting to be used and are kept. A toast
                    // explains why.
                    if (temp.optInt("order_state") == 5) {// 待使用的订单不可以删除
                        ToastUtils.showToast(activity, "待使用订单不可以删除哦~");
                        return super.onContextItemSelected(item);
                    }
                    String order_id = temp.optString("pay_id");
                    // The delete request is sent without waiting for a reply, and the row is
                    // removed locally at once, whatever the server later returns.
                    deleteOrder(order_id);
                    listData.remove(pos);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除订单
     */
    private void deleteOrder(String order_id) {
        // POSTs user_id and pay_id. The plain JsonHttpResponseHandler ignores the reply.
        String url = "http://www.app-host.example/ios/weekend/order_del.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPUtils.getString(activity, "user_id", ""));
        params.put("pay_id", order_id);
        HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler());
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        curPage += 1;
        viewMore.setText("获取订单中...");
        String uid = SPUtils.getString(activity, "user_id", "");
        // user_id_s is the MD5 of the fixed prefix followed by the uid.
        final String md5_uid = SPUtils.getMD5("YOUR_USER_ID_SALT" + uid);// MD5加密
        String url2 = url + uid + "&user_id_s=" + md5_uid + "&type="
                + type + "&page=" + curPage
                + "&limit=5&mobile=105&version=" + AppUtils.getIntVersionName(activity);
        LogUtils.e("cwt", "订单=" + url2);
        HttpUtils.getInstance(activity).doAsyncGet(url2, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showToast(activity, "连接网络失败");
                stopLoad();
                viewMore.setText("查看更多订单");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                viewMore.setText("查看更多订单");
                // A missing response or a ret other than "1" both end paging, so the button is
                // hidden until the next loadData.
                if (null == response) {
                    noMoreData = true;
                    setViewMore();
                    return;
                }
                LogUtils.i("xys", "订单geng返回值：" + response.toString());
                if (!"1".equals(response.optString("ret"))) {
                    noMoreData = true;
                    setViewMore();
                    return;
                }
                JSONArray array = response.optJSONArray("data");
                if (null == array || array.length() <= 0) {
                    noMoreData = true;
                    setViewMore();
                    adapter.notifyDataSetChanged();
                    return;
                }
                int len = array.length();
                // 如果数据不足进行标识
                noMoreData = len < 5;
                for (int i = 0; i < len; i++)
                    listData.add(array.optJSONObject(i));
                adapter.notifyDataSetChanged();
                setViewMore();
            }
        });
    }

    private void setViewMore() {
        viewMore.setVisibility(noMoreData ? View.GONE : View.VISIBLE);
    }

    public void loadData() {
        // Sends a fresh page-1 request and replaces the list. On a failed or non-"1" response
        // listData is left as it was, and only the empty tip and recommendations are updated.
        String uid = SPUtils.getString(activity, "user_id", "");
        // When logged out, this only ends any pull-to-refresh animation that is running.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)){
            stopLoad();
            return;
        }
        // hasRefresh is set before the request, so setUserVisibleHint and refreshData do not send
        // a second load while this one is running.
        hasRefresh = true;
        curPage = 1;
        String lon = SPUtils.getString(activity,"cur_lng","0");
        String lat = SPUtils.getString(activity,"cur_lat","0");
        String url = "http://www.app-host.example/ios/weekend/apply_list_v47.php?user_id="
                + SPUtils.getString(activity, "user_id", "")
                + "&type=" + type
                + "&page=1&limit=5&mobile=105&version="
                + AppUtils.getIntVersionName(activity)+"&lon="+lon+"&lat="+lat;
        LogUtils.i("cwt", "订单连接：" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        ToastUtils.showToast(activity, "连接网络失败");
                        stopLoad();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A missing body or a ret other than "1" shows the empty tip but still
                        // loads recommendations.
                        if (null == response) {
                            noMoreData = true;
                            stopLoad();
                            emptyOrders();
                            setViewMore();
                            loadCommend();
                            return;
                        }
                        LogUtils.i("xys", "订单返回值：" + response.toString());
                        if (!"1".equals(response.optString("ret"))) {
                            noMoreData = true;
                            stopLoad();
                            emptyOrders();
                            setViewMore();
                            loadCommend();
                            return;
                        }

                        // Passes travel_num, pay_num, comment_num and money up so the parent can
                        // label its tabs. optInt and optString give 0 and "" when a key is
                        // missing.
                        if (updateTab != null) {
                            updateTab.updateTab(response.optInt("travel_num"),
                                    response.optInt("pay_num"), response.optInt("comment_num"),
                                    response.optString("money"));
                        }
                        llLoadingLayout.setVisibility(View.GONE);
                        JSONArray array = response.optJSONArray("data");
                        JSONObject starData = response.optJSONObject("star_info");
                        String tag = "loadData";
                        LogUtils.d(tag, String.valueOf(array));
                        // The star header is checked on every successful load. initStar does its
                        // own is_show test.
                        if (starData != null) initStar(starData);
                        LogUtils.d(tag, "star_info" + response.optJSONObject("star_info"));
                        // Clearing only now, after ret is confirmed, means a refresh replaces the
                        // orders instead of adding to them.
                        listData.clear();
                        if (null == array || array.length() <= 0) {
                            noMoreData = true;
                            stopLoad();
                            emptyOrders();
                            listView.setPullLoadEnable(false);
                            adapter.notifyDataSetChanged();
                            setViewMore();
                            loadCommend();
                            return;
                        }
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            listData.add(array.optJSONObject(i));
                        }
                        if (len == 0) {
                            noMoreData = true;
                            emptyOrders();
                            if (commendListData.size() > 0) {
                                stopLoad();
                            }
                        } else {
                            // When there are orders, the empty-tip header from an earlier empty
                            // load is taken off.
                            if (headView != null) {
                                listView.removeHeaderView(headView);
                            }
                            noMoreData = len < 5;
                            stopLoad();
                            noDataTip.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        setViewMore();
                        // Recommendations are requested after every server reply, empty or not.
                        // Only a network failure skips them.
                        loadCommend();
                    }
                });
    }

    private void initStar(JSONObject starData) {
        // Builds the header only when is_show is 1. have_star then picks between the star layout
        // (icon, title, button text) and the no-star layout (title, remark).
        int flag = starData.optInt("is_show");
        LogUtils.d("initStar", "starData-->" + starData);
        if (flag == 1) {
            goodCommentHeader = LayoutInflater.from(activity).inflate(R.layout.layout_good_comment, null);
            starIcon = (ImageView) goodCommentHeader.findViewById(R.id.star_icon);
            starText = (TextView) goodCommentHeader.findViewById(R.id.star_text);
            starDesc = (TextView) goodCommentHeader.findViewById(R.id.star_desc);
            starBox = (LinearLayout) goodCommentHeader.findViewById(R.id.star_box);
            contentBox = (LinearLayout) goodCommentHeader.findViewById(R.id.content_box);
            starLL = (LinearLayout) goodCommentHeader.findViewById(R.id.star_ll);
            noStarLL = (LinearLayout) goodCommentHeader.findViewById(R.id.no_star_ll);
            noStarText = (TextView) goodCommentHeader.findViewById(R.id.no_star_text);
            noStarTextRemark = (TextView) goodCommentHeader.findViewById(R.id.no_star_text_remark);
            int starFlag = starData.optInt("have_star");
            if (starFlag == 1) {
                starLL.setVisibility(View.VISIBLE);
                noStarLL.setVisibility(View.GONE);
                starBox.setBackgroundResource(R.drawable.bg_order_star);
                starDesc.setVisibility(View.VISIBLE);
                starIcon.setVisibility(View.VISIBLE);
                // Glide fails when given a destroyed activity, so the icon load is skipped once
                // the activity is gone.
                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity).load(starData.optString("icon"))
                            .placeholder(R.drawable.icon_star).into(starIcon);
                }
                starText.setText(starData.optString("title"));
                starDesc.setText(starData.optString("btn_desc"));
            } else {
                starLL.setVisibility(View.GONE);
                noStarLL.setVisibility(View.VISIBLE);
                starBox.setBackgroundResource(R.drawable.bg_order_no_star);
                starDesc.setVisibility(View.GONE);
                starIcon.setVisibility(View.GONE);
                noStarText.setText(starData.optString("title"));
                noStarTextRemark.setText(starData.optString("remark"));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noStarLL.getLayoutParams();
            }
            LogUtils.d("HomeOrderListFragment", "count-->" + listView.getHeaderViewsCount());
            // The header is added only when the list holds exactly one header view. If the empty
            // tip or an earlier star header is already present, the count is 2 or more and nothing
            // is added.
            if (listView.getHeaderViewsCount() == 1)  listView.addHeaderView(goodCommentHeader);
            // A tap opens MyBoxActivity with the star_info url, using the same slide-in animation
            // as the other screens.
            goodCommentHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", starData.optString("url"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_none);
                }
            });
        }
    }

    /**
     * 加载推荐数据
     */
    private void loadCommend() {
        // Hides the recommendation title and list before the request, so old items are not shown
        // under a new order list while it loads.
        showRecommend(false);
        final String url = "http://www.app-host.example/ios/weekend/recommend_v47.php?city_id="
                + SPUtils.getString(activity, "home_city_code", "40000")
                + "&user_id=" + SPUtils.getString(activity, "user_id", "0")
                + "&lon=" + SPUtils.getString(activity, "cur_lng", "0")
                + "&lat=" + SPUtils.getString(activity, "cur_lat", "0");
        LogUtils.e("cwt77", url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // On network failure the no-data tip is shown and the recommendation sections stay
                // hidden.
                stopLoad();
                noDataTip.setVisibility(View.VISIBLE);
                showRecommend(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                if (null == response || response.optInt("ret") != 1) {
                    showRecommend(false);
                    return;
                }
                // The footer becomes visible once ret is 1, even if data then turns out empty. In
                // that case only its recommendation sections stay hidden.
                footerView.setVisibility(View.VISIBLE);
                JSONArray array = response.optJSONArray("data");
                if (null == array || array.length() <= 0) {
                    showRecommend(false);
                    return;
                }
                showRecommend(true);
                // Both lists are cleared and refilled with the same objects. Only
                // recommendLikeAdapter is notified.
                recommendData.clear();
                commendListData.clear();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    commendListData.add(array.optJSONObject(i));
                    recommendData.add(array.optJSONObject(i));
                }
                recommendLikeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 当前 tab 下没有数据则展示头部的提示
     */
    private void emptyOrders() {
        // Shows the empty-tab tip as a list header, inflating it only once.
        if (null == headView) {
            headView = LayoutInflater.from(activity).inflate(R.layout.order_list_commend_head, null);
        }
        // The tip is chosen by type. For example, type 3 reads arr[2], the "no orders awaiting
        // payment" text. Types outside 1 to 4 keep the text from the layout.
        if (type >= 1 && type <= 4) {
            String tip = "";
            String[] arr = new String[]{"暂无订单", "暂无待出行订单", "暂无待支付订单", "暂无待评价订单"};
            tip = arr[type - 1];
            TextView commendTip = (TextView) headView.findViewById(R.id.commend_tip);
            commendTip.setText(tip);
        }
        // Removing before adding keeps the list to a single copy of the tip, even when several
        // empty loads happen in a row.
        listView.removeHeaderView(headView);// 可能有多个添加添加之前需要进行清除
        listView.addHeaderView(headView);
    }

    private void stopLoad() {
        // Ends both the load-more and the refresh animation, so callers need not know which one
        // started the request.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tabs 3 and 4 reload through the header whenever any started activity returns a result.
        if (type == 3 || type == 4) {
            listView.setHeaderHeight();
        }
    }

    @Override
    public void onPause() {
        // Unregisters from the CheckQuanListener singleton when the fragment pauses.
        CheckQuanListener.getInstance().removeListener();
        super.onPause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCodeImgShow(View v) {
        int pos;
        // The adapter stores the row index in the view's tag. A missing or non-numeric tag becomes
        // -1 and is ignored, as is any index outside listData.
        try {
            pos = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
            pos = -1;
        }
        if (pos < 0 || pos >= listData.size())
            return;
        JSONObject object = listData.get(pos);
        String qrCode = object.optString("qr_code");
        // Orders without a qr_code open nothing and leave the saved fields unchanged.
        if (TextUtils.isEmpty(qrCode))
            return;
        Intent intent = new Intent(activity, TicketVerificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_QR_URL", qrCode);
        bundle.putString("KEY_TICKET_CODE", object.optString("code"));
        bundle.putString("KEY_CODE_ID", object.optString("code_id"));
        bundle.putString("KEY_TRAVEL_TIME", object.optString("travel_day"));
        bundle.putString("KEY_APPOINTMENT_TIME", object.optString("add_dated"));
        bundle.putString("KEY_ORDER_ID", object.optString("pay_id"));
        // KEY_TICKET_NAME is sent empty. The ticket's name goes in KEY_TICKET_TITLE, and the order
        // name goes in KEY_TICKET_DETAIL.
        bundle.putString("KEY_TICKET_NAME", "");
        bundle.putString("KEY_TICKET_TITLE", object.optString("ticket_name"));
        bundle.putString("KEY_TICKET_DETAIL", object.optString("name"));
        bundle.putString("KEY_USE_STATE", object.optString("use_state"));
        bundle.putString("act_id", object.optString("act_id"));
        intent.putExtras(bundle);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

        Log.e("OrderDetail",object.toString());
        // Saves this order for onShowSuccess. redbag and order_invite are kept as JSON text, or as
        // "{}" when they are absent.
        fpayId = object.optString("pay_id");
        factId = object.optString("act_id");
        factPic = object.optString("pic");
        factTitle = object.optString("name");
        factPrice = object.optString("price");
        factTicket = object.optString("ticket_name");
        JSONObject redJs = object.optJSONObject("redbag");
        fredInfo = redJs == null ? "{}" : redJs.toString();
        JSONObject inviteJs = object.optJSONObject("order_invite");
        finviteInfo = inviteJs == null ? "{}" : inviteJs.toString();
    }

    @Override
    public void onShowSuccess() {
        if(alertDialog != null) alertDialog.dismiss();
        loadData();
        Intent intent = new Intent(activity, CheckSuccessActivity.class);
            intent.putExtra("act_id", factId);
            intent.putExtra("pay_id", fpayId);
            intent.putExtra("act_pic", factPic);
            intent.putExtra("act_title", factTitle);
            intent.putExtra("act_price", factPrice);
            intent.putExtra("act_ticket", factTicket);
            intent.putExtra("red_info", fredInfo);
            intent.putExtra("invite_info", finviteInfo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * 根据是否有数据显示或者隐藏推荐布局
     */
    private void showRecommend(boolean isShow) {
        // Sets the footer's bottom padding to 10dp while recommendations are shown and to 0 when
        // they are hidden. The footer's own visibility is set only in loadCommend.
        footerView.setPadding(
                footerView.getPaddingLeft(),
                footerView.getPaddingTop(),
                footerView.getPaddingRight(),
                isShow ? DensityUtils.dp2px(activity, 10f) : 0
        );
        clRecommendHead.setVisibility(isShow ? View.VISIBLE : View.GONE);
        containerParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
