/*
 * Shows a timed in-app notification banner. initArgs reads optional launch arguments, initViews
 * wraps the window in a SwipeUpLayout and prepares views and a fade-in animator, and each onResume
 * runs loadData. loadData parses the KEY_DATA JSON, fills the title, button and optional picture,
 * fades the card in and schedules a self-finish after finishDelayedTime. Tapping the card runs
 * gotoPage, which sends a report request whose response is ignored, builds an Intent from the
 * payload's numeric type and value, starts it and finishes 200 ms later. Every view change and
 * quit goes through the main handler from MainHandlerGlobal, and loadData depends on the fields
 * set in initViews.
 */
package com.ci123.babyweekend.notification;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.HomeCateActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StoreListActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.AbsActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.OrderActivity;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AbsActivity implements View.OnClickListener {
    private static final String TAG = "NotificationActivity";
    private static final boolean DEBUG = true;

    /**
     * Intent extra key for the JSON payload string read by loadData.
     */
    public static final String KEY_DATA = "key_data";
    /**
     * Argument key for the source screen's name, compared in needsDarkMode.
     */
    public static final String KEY_FROM = "key_from";

    /**
     * 设置显示停留时间（毫秒）
     */
    public static final String KEY_FINISH_DELAYED_TIME = "key_finish_delayed_time";
    /**
     * Argument key for a list of source names; when it is non-empty, needsDarkMode checks
     * membership in it.
     */
    public static final String KEY_DARK_FILTER = "key_dark_filter";

    /**
     * 5000 ms, used when there are no arguments or the delay key is absent.
     */
    private static final int DEFAULT_FINISH_DELAYED_TIME = 5 * 1000;

    /**
     * Fade-in length in milliseconds for alphaIn.
     */
    private static final int SHOW_UP_DURATION = 500;

    /**
     * Codes for the payload's "type" field, switched on in gotoPage; a code with no case, and
     * TYPE_FISH_BALL, leaves the intent without a target.
     */
    private static final int TYPE_URL = 1;
    private static final int TYPE_ACT = 2;
    private static final int TYPE_STORE_DETAIL = 3;
    private static final int TYPE_TENANT_DETAIL = 4;
    private static final int TYPE_CATE_LIST = 5;
    private static final int TYPE_ORDERS = 100;
    private static final int TYPE_COUPON_LIST = 101;
    private static final int TYPE_FISH_BALL = 102;
    private static final int TYPE_COMMITE = 110;
    private MainHandlerGlobal mainHandlerGlobal;
    private CardView content;
    private LinearLayout realContent;
    private ImageView imgContent;
    private RelativeLayout textContent;
    private TextView tvTitle;
    private TextView tvButton;
    private String from;
    private ArrayList<String> darkFilterList;
    private int finishDelayedTime;
    private ValueAnimator alphaIn;
    /**
     * id, value and type are copied from the payload in loadData and read by gotoPage when the
     * card is tapped.
     */
    private int id;
    private String value;
    private int type;
    private RequestOptions requestOptions;
    /**
     * Taken from realContent in initViews and changed in onAttachedToWindow to push the card below
     * the status bar or notch.
     */
    private FrameLayout.LayoutParams realContentParams;
    private LinearLayout.LayoutParams textContentParams;
    private RelativeLayout.LayoutParams buttonParams;

    @Override
    protected boolean initArgs(Bundle bundle) {
        if (bundle != null) {
            from = bundle.getString(KEY_FROM);
            // getInt falls back to the default only when the key is absent; an explicit 0 makes
            // the banner quit as soon as it is shown.
            finishDelayedTime = bundle.getInt(KEY_FINISH_DELAYED_TIME, DEFAULT_FINISH_DELAYED_TIME);
            darkFilterList = bundle.getStringArrayList(KEY_DARK_FILTER);
        } else {
            // With no arguments only the delay is set, and from and darkFilterList stay null, a
            // case needsDarkMode handles.
            finishDelayedTime = DEFAULT_FINISH_DELAYED_TIME;
        }
        return super.initArgs(bundle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                // On a notched screen the card sits 20 px below the notch; the callback below does
                // the same for the status bar. For example, a 72 px status bar gives a topMargin
                // of 92.
                realContentParams.topMargin = property.getNotchHeight() + 20;
                realContent.setLayoutParams(realContentParams);
            }
        }, true, (statusBarHeight, hasNotch, notchHeight) -> {
            // Skipped on notched devices so the notch margin set by the first lambda is not
            // overwritten.
            if (!ImmersiveHelper.hasNotch(this)) {
                realContentParams.topMargin = statusBarHeight + 20;
                realContent.setLayoutParams(realContentParams);
            }
        });
    }

    @Override
    protected void initViews() {
        LogUtils.d(TAG, "init");
        mainHandlerGlobal = MainHandlerGlobal.retrieve();
        // Inflated without a parent; attachTo then moves the window's content underneath it.
        SwipeUpLayout layout = (SwipeUpLayout) LayoutInflater.from(this).inflate(R.layout.swipe_up, null, false);
        layout.attachTo(this);

        content = findViewById(R.id.content);
        // Marks the card as the hit area, so a touch down outside it finishes the activity through
        // the swipe layout.
        layout.setContentId(content.getId());
        // Starts invisible; alphaIn fades it to full opacity once the data has been applied.
        content.setAlpha(0f);
        content.setOnClickListener(this);

        realContent = findViewById(R.id.ll_real_content);
        // The cast requires realContent's parent to be a FrameLayout.
        realContentParams = (FrameLayout.LayoutParams) realContent.getLayoutParams();

        imgContent = findViewById(R.id.img_content);

        textContent = findViewById(R.id.text_content);
        tvTitle = findViewById(R.id.text_title);
        tvButton = findViewById(R.id.text_button);

        alphaIn = ValueAnimator.ofFloat(0f, 1f);
        // setDuration returns the animator, so the update listener can be chained onto it.
        alphaIn.setDuration(SHOW_UP_DURATION).addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            content.setAlpha(alpha);
        });

        requestOptions = new RequestOptions().centerCrop();

    }

    private void loadData() {
        String data = getIntent().getStringExtra(KEY_DATA);
        if (data == null) {
            // With no payload the banner quits through the same runnable as the timeout.
            mainHandlerGlobal.post(quitRunnable);
            return;
        }

        JSONObject jsonObject = Utils.strToObject(data);
        // Only ret == 1 shows the banner; any other value, including a missing ret that reads as
        // 0, quits.
        if (jsonObject.optInt("ret") == 1) {
            JSONObject mainData = jsonObject.optJSONObject("data");
            if (mainData != null) {
                id = mainData.optInt("id");
                String pic = mainData.optString("pic");
                String title = mainData.optString("title");
                String button = mainData.optString("button");
                // value stays a string; gotoPage parses it as an integer or as JSON depending on
                // type.
                value = mainData.optString("value");
                type = mainData.optInt("type");

                // Posted so the view changes run on the main thread, and the quit timer starts
                // only after the content is set.
                mainHandlerGlobal.post(() -> {
                    buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // With a picture, the text block takes the remaining width (weight 1, width 0)
                    // at a fixed 65 dp height beside the image, and the button is pinned to the
                    // bottom. Without one, the text spans the full width and the button goes under
                    // the title.
                    if (!TextUtils.isEmpty(pic)) {
                        imgContent.setVisibility(View.VISIBLE);
                        Glide.with(MyApplication.context)
                                .load(pic)
                                .apply(requestOptions)
                                .into(imgContent);
                        textContentParams = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(this, 65f));
                        textContentParams.weight = 1f;
                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        textContentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonParams.addRule(RelativeLayout.BELOW, tvTitle.getId());
                        imgContent.setVisibility(View.GONE);
                    }
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    textContent.setLayoutParams(textContentParams);

                    tvTitle.setText(title);

                    // An empty or missing button text falls back to a fixed label.
                    tvButton.setText(TextUtils.isEmpty(button) ? "查看详情" : button);
                    tvButton.setLayoutParams(buttonParams);

                    // Queued on the card, so the fade and the status-bar text color change run
                    // after the layout changes in this block.
                    content.post(() -> {
                        alphaIn.start();
                        StatusBarHelper.toggleStatusBarTextColor(this, true);
                    });

                    // Because loadData runs on every resume, each resume queues another timed
                    // quit, and tapping does not remove it.
                    mainHandlerGlobal.postDelayed(quitRunnable, finishDelayedTime);
                });
            } else {
                mainHandlerGlobal.post(quitRunnable);
            }
        } else {
            mainHandlerGlobal.post(quitRunnable);
        }
    }

    @Override
    protected int

    getContentLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the data here rather than once means a return to this screen reapplies the same
        // intent data and restarts the fade from 0.
        loadData();
    }

    private void gotoPage() {
        // Sends the notification id, a fixed mobile code, the app version and the last saved
        // coordinates (defaulting to "0"), tagged with this activity; the empty onSuccess discards
        // the response.
        OkGo.get("http://www.app.example/ios/weekend/app_notify_update.php?id=" + id + "&mobile=105" +
                "&version=" + AppUtils.getIntVersionName(this) +
                "&lat=" + SPUtils.getString(this, "cur_lat", "0") +
                "&lon=" + SPUtils.getString(this, "cur_lng", "0"))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });

        LogUtils.d(TAG, "type: " + type);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (type) {
            case TYPE_ACT:
                intent.setClass(this, DetailActivity.class);
                intent.putExtra("act_id", value);
                break;
            case TYPE_STORE_DETAIL:
                intent.setClass(this, StoreDetailActivity.class);
                // For store detail, orders and category types, value must be a decimal integer
                // string for Integer.parseInt.
                intent.putExtra("store_id", Integer.parseInt(value));
                break;
            case TYPE_URL:
                intent.setClass(this, MyBoxActivity.class);
                intent.putExtra("url", value);
                break;
            case TYPE_COUPON_LIST:
                // Coupon and order pages go through loginProcess, which can send the user to login
                // instead.
                loginProcess(intent, CouponActivity.class);
                break;
            case TYPE_FISH_BALL:
                // No target class is set, so starting the intent fails and the catch below logs
                // it.
                break;
            case TYPE_ORDERS:
                bundle.putInt("key_page", Integer.parseInt(value));
                loginProcess(intent, OrderActivity.class, bundle);
                break;
            case TYPE_CATE_LIST:
                parseCate(Integer.parseInt(value), intent);
                break;
            case TYPE_TENANT_DETAIL:
                intent.setClass(this, TenantDetailActivity.class);
                LogUtils.d("wherewhere", "NotificationActivity");
                // Tenant detail passes store_id as a string, whereas store detail passes it as an
                // int.
                intent.putExtra("store_id", value);
                break;
            case TYPE_COMMITE:
                intent.setClass(this, EditPostV2.class);
                // If value is not valid JSON, the intent still targets EditPostV2 but carries none
                // of these extras.
                try {
                    JSONObject valueJson = new JSONObject(value);
                    LogUtils.d("valueJson", valueJson.toString());
                    intent.putExtra("from", "order_cell");
                    intent.putExtra("order_id", valueJson.optString("pay_id"));
                    intent.putExtra("act_id", valueJson.optString("act_id"));
                    intent.putExtra("act_pic", valueJson.optString("pic"));
                    intent.putExtra("act_title", valueJson.optString("name"));
                    intent.putExtra("comment_type", valueJson.optInt("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

        // ActivityNotFoundException covers intents left without a target, such as unknown types.
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "Sorry, the given intent is empty.");
        }
        // The banner is finished 200 ms after the start attempt, whether or not the start
        // succeeded.
        mainHandlerGlobal.postDelayed(quitRunnable, 200);
    }

    @Override
    public void onClick(View v) {
        // Only the card registers this listener, so this check picks out taps on the card.
        if (v.getId() == content.getId()) {
            gotoPage();
        }
    }

    /**
     * Category 7 maps to TenantHomeActivity, 2, 3 or 10 to StoreListActivity, 1 to
     * PerformanceActivity with a fixed title, and anything else to HomeCateActivity. For example,
     * cateId 3 opens StoreListActivity with cate_id 3.
     */
    private void parseCate(int cateId, Intent intent) {
        if (cateId == 7) {
            intent.setClass(this, TenantHomeActivity.class);
        } else if (cateId == 2 || cateId == 3 || cateId == 10) {
            intent.setClass(this, StoreListActivity.class);
            intent.putExtra("cate_id", cateId);
        } else if (cateId == 1) {
            intent.setClass(this, PerformanceActivity.class);
            intent.putExtra("cate_title", "儿童剧");
        } else {
            intent.setClass(this, HomeCateActivity.class);
            intent.putExtra("cate_id", cateId);
        }
    }

    /**
     * Overload for targets that need no extras.
     */
    private void loginProcess(Intent intent, Class<?> cls) {
        loginProcess(intent, cls, null);
    }


    /**
     * When the user is not logged in, the intent goes to LoginActivity with need_phone 0 and
     * third_show 1; the requested class and bundle are dropped in that case.
     */
    private void loginProcess(Intent intent, Class<?> cls, Bundle bundle) {
        // 校验登陆状态
        if (intent == null || cls == null) return;

        if (!CommonUtils.isLogin(this)) {
            LogUtils.d("NotifacationActivity", "LoginActivity");
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("need_phone", 0);
            intent.putExtra("third_show", 1);
        } else {
            intent.setClass(this, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
    }

    /**
     * If from is set and the filter list is non-empty, the result is list membership. Otherwise it
     * is true unless from equals HomeActivity's or DetailActivity's simple name. For example, from
     * "HomeActivity" with no list gives false, and a null from gives true.
     */
    private boolean needsDarkMode() {
        if (!TextUtils.isEmpty(from) && darkFilterList != null && darkFilterList.size() > 0) {
            return darkFilterList.contains(from);
        }
        return TextUtils.isEmpty(from) || !(from.equals(HomeActivity.class.getSimpleName()) || from.equals(DetailActivity.class.getSimpleName()));
    }

    Handler handler = new Handler();
    /**
     * One shared runnable serves every quit path: missing data, timeout and after navigation.
     */
    private Runnable quitRunnable = () -> doFinish();

    private void doFinish() {
        finish();
        // Applies the fade-out exit animation in place of the default transition.
        overridePendingTransition(R.anim.right_slide_none, R.anim.alpha_out);
    }
}
