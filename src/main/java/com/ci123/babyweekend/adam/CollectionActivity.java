/*
 * Shows a store's works in a two-column staggered grid loaded from a works-list endpoint, plus
 * bottom-bar actions to call the store, share, and a floating book/buy button. onCreate binds the
 * views and shows a GIF loading overlay, then starts the asynchronous request. A successful
 * response is kept in collectionData, which every click handler except back reads, so those clicks
 * do nothing until it arrives. Window fitting is split: the notch callback pushes the top bar
 * down, and the navigation-bar height recorded when the window attaches is applied to the bottom
 * bar on focus changes.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.AppointmentFragment;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.async.data.AutoRecyclingMessage;
import com.ci123.babyweekend.async.data.DataTransaction;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private RelativeLayout top;
    private RelativeLayout bottom;
    /**
     * Filled by the optimize callback in onAttachedToWindow and stays 0 until then, so an early
     * focus change applies no bottom margin.
     */
    private int navBarHeight;
    private LinearLayout.LayoutParams bottomParams;
    private String subTitle;
    private String mobile;
    private String source;
    private Drawable normal;
    private Drawable gray;
    private RecyclerView workRecyclerView;
    private TextView bt_float_buy;
    private FrameLayout llLoadingLayout;
    private ImageView loadingImg;
    /**
     * Stays null until a response with ret == 1 is processed; click handlers check for null before
     * reading it.
     */
    private JSONObject collectionData;
    private AppCompatActivity appCompatActivity;
    private String origin;
    /**
     * Fixed value passed to the adapter and to the appointment fragment as "s".
     */
    private String storeOrigin;
    private WorkAdapter workAdapter;
    private String storeID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        activity = this;
        appCompatActivity = this;
        // Views must be bound before the request starts, because its callbacks touch the overlay,
        // the button and the list.
        initViews();
        initDatas();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //设置沉浸式状态栏和导航栏
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                boolean isNotchEnable = notchProperty.isNotchEnable();
                if (isNotchEnable){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    int notchHeight = notchProperty.getNotchHeight();
                    // Moves the top bar below the notch, plus 20 px more.
                    layoutParams.topMargin += notchHeight + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int optimizeFlag, boolean hasNotch, int navBarHeight) {
                //获取底部虚拟按键栏的高度
                CollectionActivity.this.navBarHeight = navBarHeight;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only devices that show a navigation bar and have a notch get the bottom bar lifted by
        // the recorded navigation-bar height.
        if(NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)){
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    private void initViews(){
        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom);
        bottomParams = (LinearLayout.LayoutParams)bottom.getLayoutParams();
        workRecyclerView = findViewById(R.id.work_recyclerView);
        findViewById(R.id.ll_bottom_share).setOnClickListener(this);
        findViewById(R.id.ll_bottom_kefu).setOnClickListener(this);
        bt_float_buy = findViewById(R.id.bt_float_buy);
        bt_float_buy.setOnClickListener(this);
        findViewById(R.id.back_ll).setOnClickListener(this);
        // normal is used when the server allows the button to be clicked, gray when it does not or
        // after an appointment is submitted.
        normal = getResources().getDrawable(R.drawable.detail_purchase_btn_enable_bg_v291);
        gray = getResources().getDrawable(R.drawable.tenant_appoint_291);
        llLoadingLayout = findViewById(R.id.ll_loading_layout);
        loadingImg = findViewById(R.id.loading);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);
        llLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void initDatas(){
        // "0" is the value for a user who is not logged in; it is sent to the server as is.
        String userId = SPUtils.getString(this, "user_id", "0");
        // The activity must be started with extras; the store_id, source and origin values each
        // fall back to "0".
        Bundle extras = getIntent().getExtras();
        storeID = extras.getString("store_id", "0");
        storeID = extras.getString("store_id", "0");
        source = extras.getString("source", "0");
        origin = extras.getString("origin", "0");
        storeOrigin = "32";
        String cur_lat = SPUtils.getString(activity, "cur_lat", "");
        String cur_lng = SPUtils.getString(activity, "cur_lng", "");
        // lat and lon are sent empty when no location has been saved.
        final String collectUrl = "http://www.family-outing.example/ios/weekend/works_list.php?user_id=" + userId + "&store_id=" + storeID + "&lat=" + cur_lat + "&lon=" + cur_lng;
        LogUtils.d("CollectionActivity", "collectUrl-->" + collectUrl);
        HttpUtils.getInstance(this).doAsyncGet(collectUrl, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.d("CollectionActivity", "response-->" + response);
                // Only ret == 1 fills the screen. Any other reply leaves the list empty and relies
                // on onFinish to hide the overlay.
                if (response != null && response.optInt("ret") == 1) {
                    LogUtils.d("initData", response.toString());
                    JSONObject data = response.optJSONObject("data");
                    dataProcessing(data);
                    llLoadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the loading overlay never stays
                // up.
                llLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void dataProcessing(JSONObject data) {
        collectionData = data;
        subTitle = data.optString("intro");
        mobile= data.optString("user_tel");
        bt_float_buy.setText(data.optString("btn_msg"));
        // btn_click 0 means the button is disabled; the buy handler later checks for 1 before
        // acting.
        if (data.optInt("btn_click") == 0) {
            bt_float_buy.setBackground(gray);
        } else {
            bt_float_buy.setBackground(normal);
        }
        JSONArray workArr = data.optJSONArray("works");
        LogUtils.d("dataProcessing", "workArr-->" + workArr);
        // With a missing or empty works array no adapter or layout manager is set, so the list
        // stays blank.
        if (workArr != null && workArr.length() > 0) {
            List<JSONObject> workList = new ArrayList<>();
            for (int i = 0; i < workArr.length(); i++) {
                workList.add(workArr.optJSONObject(i));
            }
            workAdapter = new WorkAdapter(activity, workList, storeID, source, storeOrigin, origin);
            // Two columns with vertical scrolling; cells can have different heights.
            workRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            workRecyclerView.setAdapter(workAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the closing activity uses the slide-out animation.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back_ll:
                onBackPressed();
                break;
            case R.id.ll_bottom_kefu: {
                // Calling needs the store object from the response; without it, or with an empty
                // tel, the tap does nothing.
                if (collectionData == null || collectionData.optJSONObject("store") == null) {
                    break;
                }
                String userTel = collectionData.optJSONObject("store").optString("tel");
                if (!TextUtils.isEmpty(userTel)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; no call is
                    // placed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userTel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            }
            case R.id.ll_bottom_share: {
                // Returning here has the same effect as breaking out of the switch.
                if (collectionData == null) {
                    return;
                }
                //分享模块
                JSONObject shareInfo = collectionData.optJSONObject("share_info");
                if (shareInfo == null) {
                    return;
                }
                LogUtils.e("TenantDetailShare", "" + shareInfo.toString());
                String shareurl = shareInfo.optString("share_url");
                StringBuilder url = new StringBuilder();
                url.append(shareurl);
                // Chooses the separator from the existing query. For example, "a.php?id=7" becomes
                // "a.php?id=7&mobile=105&version=…", while "a.php" becomes "a.php?mobile=105…".
                if (shareurl.contains("?")) {
                    url.append("&");
                } else {
                    url.append("?");
                }
                url.append("mobile=").append("105")
                        .append("&version=").append(AppUtils.getIntVersionName(activity))
                        .append("&user_id=").append(SPUtils.getString(activity, "user_id", "0"))
                        .append("&id=").append(storeID);
                Intent intent = new Intent(activity,PostShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",url.toString());
                bundle.putString("title",shareInfo.optString("share_title"));
                // The intro text from the response takes priority over the share payload's own
                // content.
                bundle.putString("msg",TextUtils.isEmpty(subTitle) ? shareInfo.optString("share_content") : subTitle);
                bundle.putString("head",shareInfo.optString("share_pic"));
                bundle.putString("image",shareInfo.optString("share_pic"));
                bundle.putInt("is_mini",shareInfo.optInt("share_mini"));
                bundle.putString("mini_id",shareInfo.optString("share_mini_id"));

                String page = shareInfo.optString("share_page");
                String version = AppUtils.getIntVersionName(activity);
                String user_id = SPUtils.getString(activity, "user_id", "0");
                // The mini-program page gets the same client parameters, but with store_id instead
                // of id.
                if (page.contains("?")) {
                    page += "&mobile=105" + "&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                } else {
                    page += "?mobile=105" + "&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                }
                bundle.putString("mini_page",page);
                // share_type 1 limits the share targets to "1,2", 2 limits them to "3,4", and any
                // other value allows all four.
                String type = "1,2,3,4";
                int typeOutside = shareInfo.optInt("share_type");
                if (typeOutside == 1) {
                    type = "1,2";
                } else if (typeOutside == 2) {
                    type = "3,4";
                }
                bundle.putString("types", type);
                bundle.putInt("is_adming", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent,89);
                overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
                break;
            }
            case R.id.bt_float_buy: {
                String user_id = SPUtils.getString(activity, "user_id", "0");
                SPUtils.getString(activity, "mobile_state", "0");
                // An empty or "0" user_id counts as logged out, so the login screen opens instead.
                if (TextUtils.isEmpty(user_id) || "0".equals(user_id)) { //未登录试图购买
                    Intent intentLogin = new Intent(activity, LoginActivity.class);
                    intentLogin.putExtra("need_phone", 0);
                    intentLogin.putExtra("third_show", 1);
                    startActivityForResult(intentLogin, 1001);
                    overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                } else { //已经登陆请求预约接口
                    // Logged-in taps only act when the server marked the button clickable.
                    if (collectionData != null && collectionData.optInt("btn_click") == 1) {
                        // An empty btn_url means the booking happens in the native appointment
                        // fragment; otherwise the URL opens in MyBoxActivity.
                        if (TextUtils.isEmpty(collectionData.optString("btn_url"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_SOURCE",source);
                            bundle.putString("KEY_GIFT",collectionData.toString());
                            bundle.putString("KEY_STORE_ID",storeID);
                            bundle.putString("KEY_MOBILE",mobile);
                            bundle.putString("s",String.valueOf(storeOrigin));
                            AppointmentFragment appointmentFragment = AppointmentFragment.newInstance(bundle);
                            appointmentFragment.setListener(new AppointmentFragment.OnSubmitListener() {
                                @Override
                                public void onSubmit(DataTransaction<Bundle> transaction) {
                                    // Only an AutoRecyclingMessage carries an id; a non-empty id
                                    // opens that page. The button is grayed out after every
                                    // submission.
                                    if (transaction instanceof AutoRecyclingMessage) {
                                        String cayId = ((AutoRecyclingMessage) transaction).readString();
                                        if (! TextUtils.isEmpty(cayId)) MyBoxActivity.toMe(activity, cayId);
                                    }
                                    bt_float_buy.setBackground(gray);
                                }
                            });
                            // The fragment is added by tag without a container.
                            // commitAllowingStateLoss lets the transaction go through even after
                            // the activity's state has been saved.
                            appCompatActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(appointmentFragment, appointmentFragment.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();
                        } else {
                            Intent intentMyBox = new Intent(activity, MyBoxActivity.class);
                            intentMyBox.putExtra("url",collectionData.optString("btn_url"));
                            intentMyBox.putExtra("appointment_source", resolveAppointmentSource(source));
                            startActivity(intentMyBox);
                            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Falls back to "source_td" only for null or empty input; the default "0" from the extras
     * passes through unchanged.
     */
    private String resolveAppointmentSource(String source) {
        if (TextUtils.isEmpty(source)) return "source_td";
        return source;
    }
}
