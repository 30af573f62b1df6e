/*
 * Shows a store's reviews in a pull-to-refresh list, loading them from a remote comment endpoint
 * ten at a time and opening a review's page when a row is tapped. initView connects the list, its
 * adapter and the shared appraiseList. When a store id is present, it also adds a header with
 * all/video/picture filter buttons. onRefresh replaces the list with page 1 for the current type
 * and updates the header counts, while onLoadMore appends the next page and rolls the page number
 * back if the request fails. The window callbacks adjust the top bar and the list's bottom margin
 * around a notch and a navigation bar.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click, list-refresh and row-click listener for its own views, so all user input is
 * routed through this one object.
 */
public class TenantAppraiseListActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private Activity activity;
    private TenantAppraiseListAdapterV2 adapter;
    private ImageView back;
    /**
     * Owned by this activity and handed to the adapter by reference, so refresh and load-more
     * change it in place and then call notifyDataSetChanged instead of building a new list.
     */
    private List<JSONObject> appraiseList = new ArrayList<>();
    /**
     * Page number of the last page requested; onRefresh resets it to 1 and onLoadMore increments
     * it before sending its request.
     */
    private int page = 1;
    private String storeID;
    private RelativeLayout top;
    /**
     * Holds the list's own LayoutParams object, taken in initView, so changing its bottomMargin
     * and setting it back moves the list.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Stays 0 until the immersive helper's optimize callback reports the navigation bar height.
     */
    private int navBarHeight;
    private TextView tvQuestion;
    private View divider;
    private LinearLayout bottomBox;
    private TextView imgBtn;
    private TextView videoBtn;
    private TextView allBtn;
    /**
     * Review filter sent as the type query parameter: 0 for the all button, 1 for the video
     * button, 2 for the picture button.
     */
    private int type = 0;
    private String title;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise_list);
        // Everything the other callbacks rely on (views, adapter, storeID, header buttons) is set
        // up here, before the window attaches.
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) TenantAppraiseListActivity.this.top.getLayoutParams();
                    // On a notched screen the top bar is pushed below the notch plus a further 20
                    // pixels; e.g. a notch height of 80 gives a topMargin of 100.
                    rl.topMargin = notchProperty.getNotchHeight()+ 20;
                    TenantAppraiseListActivity.this.top.setLayoutParams(rl);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hideNavigationBar, int navigationBarHeight) {
                navBarHeight = navigationBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reserves room for the navigation bar only when the screen has a notch and the bar is
        // showing, using the height saved in onAttachedToWindow.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)){
            bottomParams.bottomMargin = navBarHeight;
            xListView.setLayoutParams(bottomParams);
        }

    }

    private void initView() {
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        xListView = (XListView) findViewById(R.id.xlv_listview);
        // The cast assumes the list's parent in the layout is a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) xListView.getLayoutParams();
        back = (ImageView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tvQuestion.setOnClickListener(this);
        back.setOnClickListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; onRefresh enables it only once a full page has arrived.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        storeID = getIntent().getStringExtra("store_id");
        title = getIntent().getStringExtra("title");
        // The adapter receives the same appraiseList instance that the network callbacks fill.
        adapter = new TenantAppraiseListAdapterV2(activity, appraiseList, null, storeID);
        xListView.setAdapter(adapter);
        // A title extra from the caller replaces the default heading.
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }else {
            tvTitle.setText("评价");
        }
        Drawable drawable = activity.getResources().getDrawable(R.drawable.store_write);
        // setCompoundDrawables draws nothing without bounds, so they are set to the image's own
        // size before it is placed above the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvQuestion.setTextSize(8);
        tvQuestion.setText("写评价");
        tvQuestion.setCompoundDrawables(null, drawable, null, null);
        tvQuestion.setCompoundDrawablePadding(0);
        // Without a store id the filter header is never created, so allBtn, imgBtn, videoBtn,
        // divider and bottomBox stay null; onRefresh checks allBtn before touching them.
        if (TextUtils.isEmpty(storeID)) return;
        xListView.setHeaderHeight();
        initHeader();
    }

    private void initHeader() {
        // Inflated with no parent because addHeaderView attaches it to the list below.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.appraise_list_header, null);
        allBtn = (TextView) headerView.findViewById(R.id.all_btn);
        imgBtn = (TextView) headerView.findViewById(R.id.img_btn);
        videoBtn = (TextView) headerView.findViewById(R.id.video_btn);
        bottomBox = (LinearLayout) headerView.findViewById(R.id.bottom_box);
        divider = headerView.findViewById(R.id.divider);
        allBtn.setOnClickListener(this);
        imgBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        xListView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.all_btn:
                // Tapping the filter that is already active does nothing. Otherwise the tapped
                // button gets the "on" background and white text, the others are reset, and type
                // and page are reset, so the next request uses the new filter starting from page
                // 1.
                if (type == 0){
                    return;
                }else {
                    allBtn.setBackgroundResource(R.drawable.appraise_btn_on);
                    videoBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    allBtn.setTextColor(Color.parseColor("#ffffff"));
                    videoBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    type = 0;
                    page = 1;
                    xListView.setHeaderHeight();
                }
                break;
            case R.id.video_btn:
                if (type == 1){
                    return;
                }else {
                    allBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    videoBtn.setBackgroundResource(R.drawable.appraise_btn_on);
                    imgBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    allBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    videoBtn.setTextColor(Color.parseColor("#ffffff"));
                    imgBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    type = 1;
                    page = 1;
                    xListView.setHeaderHeight();
                }
                break;
            case R.id.img_btn:
                if (type == 2){
                    return;
                }else {
                    allBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    videoBtn.setBackgroundResource(R.drawable.appraise_btn_off);
                    imgBtn.setBackgroundResource(R.drawable.appraise_btn_on);
                    allBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    videoBtn.setTextColor(Color.parseColor("#2c2d2e"));
                    imgBtn.setTextColor(Color.parseColor("#ffffff"));
                    type = 2;
                    page = 1;
                    xListView.setHeaderHeight();
                }
                break;
            case R.id.tv_question:
                // Writing a review needs a store; the id is sent on as an int, so storeID must
                // hold digits.
                if (TextUtils.isEmpty(storeID)) break;
                Bundle bundle = new Bundle();
                bundle.putInt("store_id", Integer.parseInt(storeID));
                bundle.putInt("comment_type", 3);
                bundle.putString("store_pic", getIntent().getStringExtra("store_pic"));
                bundle.putString("store_name", getIntent().getStringExtra("store_title"));
                bundle.putString("from", activity.getClass().getSimpleName());
                // The request code 1 passed here matches the check in onActivityResult.
                CommonUtils.checkLogin(activity, EditPostV2.class, bundle, 1, 0);
                break;
        }
    }

    /**
     * Stops both the load-more and the refresh indicators, because either request may be the one
     * that just finished.
     */
    private void stopLoad() {
        xListView.stopLoadMore();
        xListView.stopRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-tracking calls made here in onResume and matched by onPageEnd/onPause in onPause.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // The URL asks for page=1 directly, and page is reset so that a later load-more asks for
        // page 2.
        page = 1;
        String url = "http://www.weekend-outings.example/ios/weekend/comment_list_v44.php?mobile=105&limit=10&page=1&store_id=" +
                this.storeID + "&type=" + type + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity);
        LogUtils.i("xys", "店评论列表url:" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                // A reply counts as successful only when its ret field equals 1; any other value
                // shows the failure toast and leaves the list unchanged.
                if (response != null && response.optInt("ret") == 1) {
                    // allBtn is non-null only when the header was built, so the counts are written
                    // only for a store list.
                    if ("1".equals(response.optString("ret")) && allBtn != null){
                        allBtn.setText("全部 " + response.optInt("all_num"));
                        int videoNum = response.optInt("video_num");
                        // Filter buttons with a count of zero are hidden; e.g. video_num 0 and
                        // pic_num 3 hides the video button and shows "图片 3".
                        if (videoNum > 0){
                            videoBtn.setText("视频 " + videoNum);
                            videoBtn.setVisibility(View.VISIBLE);
                        }else {
                            videoBtn.setVisibility(View.GONE);
                        }
                        int picNum = response.optInt("pic_num");
                        if (picNum > 0){
                            imgBtn.setText("图片 " + response.optInt("pic_num"));
                            imgBtn.setVisibility(View.VISIBLE);
                        }else {
                            imgBtn.setVisibility(View.GONE);
                        }
                        // When neither videos nor pictures exist, the whole filter row and its
                        // divider are hidden, leaving only the all count.
                        if (videoNum == 0 && picNum == 0){
                            divider.setVisibility(View.GONE);
                            bottomBox.setVisibility(View.GONE);
                        }else {
                            divider.setVisibility(View.VISIBLE);
                            bottomBox.setVisibility(View.VISIBLE);
                        }
                    }
                    JSONArray reviewArr = response.optJSONArray("data");
                    if (reviewArr != null) {
                        // Clearing only after a data array has arrived keeps the old rows on
                        // screen if the reply has no data.
                        appraiseList.clear();
                        int length = reviewArr.length();
                        for (int i = 0; i < length; i++) {
                            appraiseList.add(reviewArr.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        // Load-more is enabled only when a full page of 10 arrived: 10 rows enable
                        // it, 7 rows mean there is nothing further and disable it, and 0 rows also
                        // show the "that's all" toast.
                        if (length == 0) {
                            ToastUtils.showToast(activity, "就这么多啦~");
                            xListView.setPullLoadEnable(false);
                        } else if (length >= 10){
                            xListView.setPullLoadEnable(true);
                        }else {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        xListView.setPullLoadEnable(false);
                        ToastUtils.showToast(activity, "暂无数据");
                    }
                } else {
                    ToastUtils.showToast(activity, "获取数据失败啦~");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showToast(activity, "获取数据失败啦~");
                stopLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtils.showToast(activity, "获取数据失败啦~");
                stopLoad();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request so the URL names the next page; each failure
        // path below decrements it again, so a retry asks for the same page.
        page++;
        String url = "http://www.weekend-outings.example/ios/weekend/comment_list_v44.php?mobile=105&limit=10&store_id=" +
                this.storeID + "&type=" + type + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity) + "&page=" + page;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Indicators stop before the reply is checked, so they clear even when the server
                // reports an error.
                stopLoad();
                if (response != null && response.optInt("ret") == 1) {
                    JSONArray reviewArr = response.optJSONArray("data");
                    if (reviewArr != null) {
                        int length = reviewArr.length();
                        for (int i = 0; i < length; i++) {
                            // Rows are appended after the existing ones, unlike onRefresh, which
                            // clears first.
                            appraiseList.add(reviewArr.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        if (length == 0) {
                            ToastUtils.showToast(activity, "就这么多啦~");
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }
                    } else {
                        xListView.setPullLoadEnable(false);
                        ToastUtils.showToast(activity, "暂无数据");
                    }
                } else {
                    // Here ret was not 1, so the increment is undone; e.g. page 3 fails and
                    // returns to 2, and the next load-more asks for 3 again.
                    page--;
                    ToastUtils.showToast(activity, "获取数据失败啦~");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                page--;
                ToastUtils.showToast(activity, "获取数据失败啦~");
                stopLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                page--;
                ToastUtils.showToast(activity, "获取数据失败啦~");
                stopLoad();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1 for request 1 is passed on to this activity's caller through setResult(1),
        // and the list scrolls back to the top.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            xListView.setPullRefreshEnable(true);
            xListView.setSelection(0);
            xListView.setHeaderHeight();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Every exit through back reports result 5 to the caller and slides out to the right.
        setResult(5);
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows precede the data rows; the row after them is the footer
        int headerCount = xListView.getHeaderViewsCount();
        // Positions are shifted by the header count to index appraiseList; e.g. with 2 headers,
        // position 2 is review 0, and positions from headerCount plus the adapter count onward are
        // ignored.
        if (position >= headerCount && position < adapter.getCount() + headerCount) {
            JSONObject object = appraiseList.get(position - headerCount);
            // optJSONObject gives null for array entries that are not objects, so such rows open
            // nothing.
            if (object != null){
                Intent intent = new Intent(activity, MyBoxActivity.class);
                // Each review carries its own page address in its url field, which is opened in
                // MyBoxActivity.
                intent.putExtra("url", object.optString("url"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }
}
