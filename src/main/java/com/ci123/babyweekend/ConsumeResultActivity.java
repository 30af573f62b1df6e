/*
 * Shows the outcome of redeeming a ticket code passed as "code_id" in the launching intent.
 * initView binds the views, starts the loading animation and calls loadResult, which fetches the
 * result and either fills the scroll view or swaps the spinner for a reload button; tapping that
 * button repeats the request. onAttachedToWindow stores the navigation bar height and moves the
 * header below a notch. onWindowFocusChanged later applies that stored height to the cached
 * bottomParams. Page analytics start in onResume and end in onPause.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConsumeResultActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView and used as the context for the preference read and the HTTP client.
     */
    private Activity activity;
    private ImageView ivImage, loading, reload;
    private TextView tvConsumeState, tvConsumeTime, tvConsumer, tvTicketType, tvPrice, tvTicketName, tvTicketCode;
    private AnimationDrawable loadingDrawable;
    private ScrollView svContent;
    private String codeId = "";
    private RelativeLayout top;
    private FrameLayout bottomBox;
    /**
     * Cached from bottomBox so onWindowFocusChanged edits the same params object it then
     * reassigns.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Stays 0 until the optimize callback reports the navigation bar height.
     */
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views, so the content view must be set first.
        setContentView(R.layout.activity_consume_result);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Only when a notch is reported, the header's top margin becomes the notch
                    // height plus 20.
                    topParams.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(topParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int screenRotation, boolean isNavShow, int navHeight) {
                navBarHeight = navHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change but only moves the bottom box when the device has a notch and
        // the navigation bar shows; if the optimize callback has not run yet, the margin is 0.
        if (ImmersiveHelper.hasNotch(this)) {
            if (NavigationBarHelper.isNavBarShow(this)) {
                bottomParams.bottomMargin = navBarHeight;
                bottomBox.setLayoutParams(bottomParams);
            }
        }
    }

    private void initView() {
        activity = this;

        top = findViewById(R.id.top);

        bottomBox = findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();

        svContent = (ScrollView) findViewById(R.id.sv_content);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvConsumeState = (TextView) findViewById(R.id.tv_consume_state);
        tvConsumeTime = (TextView) findViewById(R.id.tv_consume_time);
        tvConsumer = (TextView) findViewById(R.id.tv_consumer);
        tvTicketType = (TextView) findViewById(R.id.tv_ticket_type);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTicketName = (TextView) findViewById(R.id.tv_ticket_name);
        tvTicketCode = (TextView) findViewById(R.id.tv_ticket_code);
        loading = (ImageView) findViewById(R.id.loading);
        reload = (ImageView) findViewById(R.id.reload);
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        loadingDrawable = (AnimationDrawable) loading.getBackground();

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing key leaves codeId null.
        codeId = getIntent().getExtras().getString("code_id");
        // Starts in the loading state: content and reload hidden, spinner visible.
        svContent.setVisibility(View.GONE);
        reload.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Posting defers start() until the view is attached, since an AnimationDrawable started
        // during onCreate can stay on its first frame.
        loading.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
        reload.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        loadResult();
    }

    private void loadResult() {
        // An unsaved user_id is sent as an empty value.
        String url = "http://api.family-outing.example/ios/weekend/use_result.php?user_id=" + SPUtils.getString(activity, "user_id", "") + "&code_id=" + codeId;
        LogUtils.i("xys", "获取消费结果url=" + url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {

            // Both failure overloads, for text and for JSON error bodies, swap the spinner for the
            // reload button.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loading.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // Only ret 1 reveals the content; the animation is stopped before the spinner
                    // is hidden.
                    if (response.optInt("ret") == 1) {
                        loadingDrawable.stop();
                        loading.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                        svContent.setVisibility(View.VISIBLE);
                        JSONObject data = response.optJSONObject("data");
                        // use_state 1 shows the success image; any other value, including a
                        // missing one, shows the failure image.
                        if (data.optInt("use_state") == 1) {
                            ivImage.setImageResource(R.drawable.consume_success);
                        } else {
                            ivImage.setImageResource(R.drawable.consume_fail);
                        }
                        tvConsumeState.setText(data.optString("use_msg"));
                        tvConsumeTime.setText("消费时间：" + data.optString("use_dated"));
                        tvConsumer.setText(data.optString("recvname") + "    " + data.optString("mobile"));
                        tvPrice.setText("¥" + data.optString("price"));
                        tvTicketCode.setText("券号：" + data.optString("code"));
                        tvTicketName.setText(data.optString("name"));
                        tvTicketType.setText(data.optString("ticket_name"));
                    } else {
                        // Any other ret, like the null response below, shows reload so the user
                        // can retry.
                        loading.setVisibility(View.GONE);
                        reload.setVisibility(View.VISIBLE);
                    }
                } else {
                    loading.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reload restores the same loading state initView sets up and repeats the request.
            case R.id.reload:
                reload.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                loading.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDrawable.start();
                    }
                });
                loadResult();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is keyed by the canonical class name, and onPause ends the page with the
        // same key so the start and end calls pair up.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
