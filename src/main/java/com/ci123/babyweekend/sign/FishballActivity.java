/*
 * Runs the fish-ball rewards screen: a ball balance, a horizontal check-in strip, task rows for
 * WeChat binding, profile completion and commenting, and an embedded web page. initViews binds the
 * views, loads the web page and builds the strip from sign data saved in a local JSON file. If
 * today is not yet signed, it posts a check-in at once. initData then fetches task progress,
 * toggles the task rows and relabels their buttons. WeChat binding goes from the share SDK's auth
 * to a POST, and the reply reaches the main thread through the handler. A successful check-in
 * marks the day in the saved file, shows a SignFragment popup that closes after two seconds, and
 * reloads the strip and the tasks.
 */
package com.ci123.babyweekend.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.CheckAdapter;
import com.ci123.babyweekend.CheckBean;
import com.ci123.babyweekend.CheckItemDecor;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SignFragment;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.CustomWebView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, web-view init listener and switch listener. The fields below are
 * shared between the network callbacks, the handler and the layout helpers, so their values depend
 * on which callback ran last.
 */
public class FishballActivity extends NBaseActivity implements View.OnClickListener, CustomWebView.OnInitListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used only by setCookie, which loads the cookie-setting URL into it; nothing is shown from
     * it.
     */
    private WebView cookieView;
    private CustomWebView webView;
    private RelativeLayout top;
    private ImageView backBtn;
    private TextView ruleBtn;
    private RelativeLayout fishBtn2;
    private RelativeLayout fishBtn3;
    private RelativeLayout fishBtn4;
    private TextView textBinding;
    private TextView textUserInfo;
    private View firstDivider;
    private View secondDivider;
    private TextView fishNum;
    private Switch checkInSwitch;
    private ImageView more;
    private TextView goToBinding;
    private TextView goToFillDetails;
    private TextView nextFishBall;
    private TextView exchange3;
    private TextView exchange10;
    private TextView exchange20;
    private ImageView ball3;
    private TextView tip3;
    private ImageView ball1;
    private TextView tip1;
    private ImageView ball2;
    private TextView tip2;
    /**
     * Created once and refilled with fresh content on each tap of the more button; showPop tracks
     * whether showPopupMenu last showed or dismissed it.
     */
    private PopupWindow popupWindow;
    private boolean showPop;
    private Activity activity;
    /**
     * Read from the launching intent; when true, the back button opens HomeActivity and finishes
     * instead of doing a normal back.
     */
    private boolean fromNotification;
    /**
     * A Handler made without a Looper binds to the thread that builds it, and that is the
     * activity's main thread, so the login results posted from the network callbacks are handled
     * on the UI thread. The success message carries the parsed JSONObject, which may be null, and
     * the failure message carries nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_THIRD_LOGIN_SUCCESS:
                    // The dialog is dismissed before any check, so it goes away on every outcome,
                    // including a null or rejected response.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject obj = (JSONObject) msg.obj;
                    Log.i("Fishball", "数据=" + obj);
                    // Utils.strToObject yields null when the body cannot be parsed, and that case
                    // is reported as a failed binding.
                    if (obj == null) {
                        ToastUtils.showToast(activity, "绑定失败！");
                        return;
                    }
                    String ret = obj.optString("ret");
                    String mobile_state = obj.optString("mobile_state");
                    JSONObject data = obj.optJSONObject("data");
                    // ret is read as a string; optString turns a numeric 1 into "1", so either
                    // JSON form matches.
                    if ("1".equals(ret)) {
                        String userId = data.optString("id");
                        String qqId = data.optString("qq_id");
                        // The profile is cached in SharedPreferences; setCookie reads qq_id,
                        // crc_qq and user_id back from here, and WxLogin reads user_id and
                        // home_city_name.
                        SPUtils.putString(activity, "mobile_state", mobile_state);
                        SPUtils.putString(activity, "user_id", userId);
                        SPUtils.putString(activity, "qq_id", qqId);
                        SPUtils.putString(activity, "crc_qq", data.optString("crc_qq"));
                        //保存用户换机状态
                        Log.e("userchange", FishballActivity.class.getCanonicalName() + data.optInt("is_change"));
                        SPUtils.putInt(activity, "user_change", data.optInt("is_change"));
                        SPUtils.putString(activity, "bind_type", data.optString("bind_type"));
                        // birth_info is optional; when it is absent the stored baby_str and
                        // baby_year keep their old values.
                        if (data.optJSONObject("birth_info") != null) {
                            SPUtils.putString(activity, "baby_str", data.optJSONObject("birth_info").optString("str"));
                            SPUtils.putInt(activity, "baby_year", data.optJSONObject("birth_info").optInt("year"));
                        }
                        SPUtils.putString(activity, "nickname", data.optString("nickname"));
                        SPUtils.putString(activity, "head_img", data.optString("avatar"));
                        SPUtils.putString(activity, "home_city_code", data.optString("city_id"));
                        SPUtils.putString(activity, "home_city_name", data.optString("c_name"));
                        SPUtils.putString(activity, "birthday", data.optString("birthday"));
                        SPUtils.putString(activity, "baby_sex", data.optString("sex"));
                        SPUtils.putString(activity, "mix_id", data.optString("mix_id"));
                        SPUtils.putInt(activity, "user_level", data.optInt("user_level"));
                        //设置cookie
                        setCookie();
                        // Refreshes the task rows, so the binding row can now disappear.
                        initData();
                        ToastUtils.showToast(activity, "绑定成功！");
                        //显示鱼丸动画
                        if (obj.optInt("fishball") > 0) {
                            Utils.showBallAnima(activity, obj.optInt("fishball"));
                        }
                    } else {
                        ToastUtils.showToast(activity, "绑定失败！");
                    }
                    break;
                case WHAT_THIRD_LOGIN_FAILURE:
                    progressDialog.dismiss();
                    ToastUtils.showToast(activity, "绑定失败！");
                    break;
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Message codes for the handler; the success code is sent from the POST success callback, and
     * the failure code from the POST error and the auth error or cancel.
     */
    private static final int WHAT_THIRD_LOGIN_SUCCESS = 1;
    private static final int WHAT_THIRD_LOGIN_FAILURE = 101;
    private RecyclerView checkInPanel;
    /**
     * One JSON object per strip day, each with fishball, is_sign and coupon; it is a live part of
     * signData, so writing into its entries and saving signData persists the change.
     */
    private JSONArray dataArray;
    private CheckAdapter adapter;
    /**
     * The whole document read from the "user_sign_date" file; it is null when the file cannot be
     * read.
     */
    private JSONObject signData;
    private static final String FLAG_FISH_BALL = "fishball";
    private static final String FLAG_COUPON = "coupon";
    private static final String FLAG_IS_SIGN = "is_sign";
    /**
     * A 1-based day number: day 1 is array index 0, so today's entry sits at cur_day - 1.
     */
    private int cur_day;
    private JSONObject todayData;
    private JSONObject nextData;
    /**
     * Filled with a one-character day word for %s and a ball count for %d, for example ("明", 5).
     */
    private String pattern = "%s日签到可得%d鱼丸";
    private List<CheckBean> beans = new ArrayList<>();
    private SignFragment signFragment;
    /**
     * The result code given to setResult by onBackPressed: 0 by default, and 2 after the comment
     * task or the get-ball button is chosen.
     */
    private int resCode = 0;
    /**
     * Completion flags for the sign, comment, WeChat and profile tasks; 1 means done. They start
     * at 1, so before initData answers, the task buttons toast "already done" instead of acting.
     */
    private int isSign = 1;
    private int isComment = 1;
    private int isWx = 1;
    private int isInfo = 1;
    private boolean defaultOpenNotification;
    private boolean added = false;
    /**
     * Visibility flags read by the showXxxTask layout helpers to decide margins, anchors and
     * divider visibility.
     */
    private boolean isChecked = false;
    private boolean showBindingTask = false;
    private boolean showCommentTask = false;
    private boolean showUserInfoTask = false;
    /**
     * The number of completed tasks among comment, WeChat and profile; the sign task is not
     * counted. When it reaches 3, the whole task section is hidden.
     */
    private int taskCount = 0;
    private TextView textComment;
    private TextView fishBallTaskHead;
    private TextView getBall;
    /**
     * The bottom box's own layout params, kept so onWindowFocusChanged can change their bottom
     * margin in place.
     */
    private FrameLayout.LayoutParams params;
    private LinearLayout bottomBox;
    /**
     * Filled by the immersive-optimisation callback and used as the bottom margin that lifts the
     * bottom box above the navigation bar.
     */
    private int navBarHeight;

    @Override
    public void onAttachedToWindow() {
        // Immersive setup runs once the window exists; the two callbacks report the notch and the
        // navigation bar height.
        super.onAttachedToWindow();
        // One line code optimize immersive screen.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Pushes the top bar down by the notch height plus 20 px. Because of +=, each run
                // adds again: a notch of 80 px adds 100 px to the existing margin.
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.topMargin += notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean b, int height) {
                // Only stored here; it is applied in onWindowFocusChanged.
                navBarHeight = height;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Lifts the bottom box by the navigation bar height only when the bar is visible and the
        // device has a notch. If onOptimized has not run yet, navBarHeight is still 0 and the
        // margin does not change.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            params.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start and end are paired across onResume and onPause under the
        // class's canonical name.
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
    protected void initViews() {
        // Kept as a field so anonymous listeners and network callbacks can use the activity as a
        // Context.
        activity = this;
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        // The cast requires bottom_box's parent in the layout to be a FrameLayout.
        params = (FrameLayout.LayoutParams) bottomBox.getLayoutParams();
        cookieView = findViewById(R.id.cookie_webview);
        webView = findViewById(R.id.webview);
        // The listener is registered before initWeb, so onInitData can run initData once the page
        // has set itself up.
        webView.setOnInitListener(this);
        webView.setTag(getClass().getSimpleName());
        webView.showProgressBar(false);
        // The shared query parameters from AppUtils.getCommonParams are appended to the page URL.
        String url = "http://www.weekend-host.example/weekend/view/fishball/prize_v3.php?" + AppUtils.getCommonParams(activity);
        webView.initWeb(url);
        popupWindow = new PopupWindow(activity);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        backBtn = (ImageView) findViewById(R.id.back);
        ruleBtn = (TextView) findViewById(R.id.rule_btn);
        fishBtn2 = (RelativeLayout) findViewById(R.id.fish_btn_2);
        fishBtn3 = (RelativeLayout) findViewById(R.id.fish_btn_3);
        fishBtn4 = (RelativeLayout) findViewById(R.id.fish_btn_4);
        firstDivider = findViewById(R.id.first_divider);
        secondDivider = findViewById(R.id.second_divider);
        fishNum = (TextView) findViewById(R.id.fish_num);
        fishNum.setOnClickListener(this);
        checkInSwitch = (Switch) findViewById(R.id.setting_check);
        more = (ImageView) findViewById(R.id.more);
        more.setOnClickListener(this);
        goToBinding = (TextView) findViewById(R.id.go_to_binding);
        goToFillDetails = (TextView) findViewById(R.id.go_to_fill_detail);
        getBall = (TextView) findViewById(R.id.get_ball);
        getBall.setOnClickListener(this);

        checkInPanel = findViewById(R.id.check_in_panel);
        nextFishBall = findViewById(R.id.text_check);
        exchange3 = findViewById(R.id.exchange_three);
        exchange10 = findViewById(R.id.exchange_ten);
        exchange20 = findViewById(R.id.exchange_twenty);
        exchange3.setOnClickListener(this);
        exchange10.setOnClickListener(this);
        exchange20.setOnClickListener(this);
        tip1 = findViewById(R.id.text_tip1);
        tip2 = findViewById(R.id.text_tip2);
        tip3 = findViewById(R.id.text_tip3);
        ball1 = findViewById(R.id.drawable_ball1);
        ball2 = findViewById(R.id.drawable_ball2);
        ball3 = findViewById(R.id.drawable_ball3);
        textBinding = findViewById(R.id.text_binding);
        textUserInfo = findViewById(R.id.text_user_info);
        textComment = findViewById(R.id.text_comment);
        fishBallTaskHead = findViewById(R.id.text_fish_ball_task);

        // Overrides smooth scrolling: the call to super starts the default scroll, and the custom
        // scroller started next replaces it with a slower one.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                super.smoothScrollToPosition(recyclerView, state, position);
                LinearSmoothScroller scroller = new LinearSmoothScroller(activity) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Sets the time per pixel to 1000 ms per inch; at 480 dpi that is about
                        // 2.08 ms per pixel, 40 times slower than the scroller's default of 25 ms
                        // per inch.
                        return 1000f / displayMetrics.densityDpi;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkInPanel.setLayoutManager(manager);
        checkInPanel.addItemDecoration(new CheckItemDecor());

        // Reads the locally saved sign data; every later step guards against a missing file or
        // missing nested objects.
        signData = getSignData(this);
        Log.e("SIGNDATA", String.valueOf(signData));
        if (signData != null && signData.optJSONObject("data") != null
                && signData.optJSONObject("data").optJSONObject("sign_data") != null) {
            // 获取签到表
            dataArray = signData.optJSONObject("data").optJSONObject("sign_data").optJSONArray("data");
            // cur_day指定了当前签到天数
            cur_day = signData.optJSONObject("data").optJSONObject("sign_data").optInt("cur_day");
            int day = cur_day;
            if (dataArray != null) {
                // 今日的签到数据
                todayData = dataArray.optJSONObject(day - 1);
                // 明日的签到数据，用于提示明日可获得鱼丸
                // 如果当前天数是10，明日回到第一天
                if (day == 10) {
                    day = 0;
                }
                nextData = dataArray.optJSONObject(day);
                // If today is still unsigned, the hint shows today's reward; otherwise it shows
                // tomorrow's.
                if (todayData.optInt(FLAG_IS_SIGN) == 0) {
                    // 获取今天可以签到的鱼丸数量
                    int num = todayData.optInt(FLAG_FISH_BALL);
                    nextFishBall.setText(String.format(Locale.getDefault(), pattern, "今", num));
                } else {
                    int num = nextData.optInt(FLAG_FISH_BALL);
                    nextFishBall.setText(String.format(Locale.getDefault(), pattern, "明", num));
                }
                // Builds one CheckBean per saved day in array order, so bean position i matches
                // day i + 1.
                for (int i = 0; i < dataArray.length(); i++) {
                    int ball = dataArray.optJSONObject(i).optInt(FLAG_FISH_BALL);
                    boolean isSign = dataArray.optJSONObject(i).optInt(FLAG_IS_SIGN) == 1;
                    int coupon = dataArray.optJSONObject(i).optInt(FLAG_COUPON);
                    beans.add(new CheckBean(ball, isSign, coupon));
                }
                // An unsigned day triggers an automatic check-in; its reply arrives after the
                // adapter below is already attached.
                if (todayData.optInt(FLAG_IS_SIGN) == 0) {
                    checkToday();
                }
            }
        }
        // The adapter is created even with no saved data, in which case the bean list is empty and
        // cur_day is 0.
        adapter = new CheckAdapter(beans, cur_day);
        checkInPanel.setAdapter(adapter);
        // Scrolls to one past cur_day, which is two items past today's 0-based index, to bring
        // today and the following days into view.
        checkInPanel.smoothScrollToPosition(cur_day + 1);
        // The listener is attached before the saved state is restored. onCheckedChanged fires only
        // if the restored value differs from the current one, and then it writes the same value
        // back.
        checkInSwitch.setOnCheckedChangeListener(this);
        checkInSwitch.setChecked(SPUtils.getBoolean(this, "check_in", false));

        goToBinding.setOnClickListener(this);
        goToFillDetails.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ruleBtn.setOnClickListener(this);
        fishBtn2.setOnClickListener(this);
        fishBtn3.setOnClickListener(this);
        fishBtn4.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Fetches task progress; every response with ret 1 rewrites the balance, the completion
        // flags and the visibility of the task rows.
        String url = "http://www.weekend-host.example/ios/weekend/my_fishball_v35.php?" + AppUtils.getCommonParams(activity);
        // The request is tagged with the activity, so it can be cancelled by that tag through
        // OkGo.
        GetRequest request = OkGo.get(url).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject obj = Utils.strToObject(s);
                // Any other response leaves the flags and taskCount unchanged, but the taskCount
                // check and checkStatusFirst below still run with the previous values.
                if (obj != null && obj.optInt("ret") == 1) {
                    // 每次刷新重新统计已完成任务数
                    taskCount = 0;
                    JSONObject data = obj.optJSONObject("data");
                    fishNum.setText(data.optInt("fishball") + "");
                    // 签到任务
                    if (data.optInt("sign") == data.optInt("sign_full")) {
                        isSign = 1;
                    } else {
                        isSign = 0;
                    }
                    // 评论任务
                    if (data.optInt("comment") == data.optInt("comment_full")) {
                        isComment = 1;
                        taskCount++;
                    } else {
                        isComment = 0;
                    }
                    // 微信任务
                    if (data.optInt("wechat") == data.optInt("wechat_full")) {
                        isWx = 1;
                        taskCount++;
                    } else {
                        isWx = 0;
                    }
                    // 用户信息完善任务
                    if (data.optInt("change") == data.optInt("change_full")) {
                        isInfo = 1;
                        taskCount++;
                    } else {
                        isInfo = 0;
                    }
                    // Shows the comments still available as a bonus: with comment_full 3 and
                    // comment 1, the tip reads "+2".
                    int num = data.optInt("comment_full") - data.optInt("comment");
                    tip3.setText("+" + num);
                    // 微信绑定，显示判断
                    if (data.optInt("wechat_show") == 1 && data.optInt("wechat") < data.optInt("wechat_full")) {
                        showBindingTask(true);
                        // The field is set right after the helper call: showBindingTask does not
                        // read it, but showUserInfoTask and showCommentTask below do, so this
                        // order must be kept.
                        showBindingTask = true;
                    } else {
                        showBindingTask(false);
                        showBindingTask = false;
                    }
                    // 用户信息完善，显示判断
                    if (data.optInt("change_show") == 1 && data.optInt("change") < data.optInt("change_full")) {
                        showUserInfoTask(true);
                        showUserInfoTask = true;
                    } else {
                        showUserInfoTask(false);
                        showUserInfoTask = false;
                    }
                    // 评论任务，显示判断
                    if (data.optInt("comment_show") == 1 && data.optInt("comment") < data.optInt("comment_full")) {
                        showCommentTask(true);
                    } else {
                        showCommentTask(true);
                        ball3.setVisibility(View.GONE);
                        tip3.setVisibility(View.GONE);
                    }
                }

                // When comment, WeChat and profile are all complete, the header and all task rows
                // are hidden.
                if (taskCount == 3) {
                    showAllTask(false);
                }

                // Called on every response, including ones with a ret other than 1, to relabel the
                // task buttons from the current flags.
                checkStatusFirst();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_binding:
                // A completed task gives a toast and returns before any authorization starts.
                if (isWx == 1) {
                    Toast.makeText(activity, "微信已绑定", Toast.LENGTH_SHORT).show();
                    return;
                }
                WxLogin();
                break;
            case R.id.go_to_fill_detail:
                if (isInfo == 1) {
                    Toast.makeText(activity, "资料已完善", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("show_logout", 0);
                intent.putExtra("from", "baby_birth");
                // Request code 1 is what onActivityResult checks to refresh task data when the
                // profile screen returns.
                startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.more:
                showPopupMenu(view);
                break;
            case R.id.back:
                // Opening from a notification goes to HomeActivity and finishes this screen;
                // otherwise the normal back handling runs.
                if (fromNotification) {
                    startActivity(new Intent(activity, HomeActivity.class));
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.exchange_three:
                // Each exchange button only opens a confirmation dialog carrying its own message.
                showExchangeDialog("确定要用100鱼丸兑换3元优惠券吗？");
                break;
            case R.id.exchange_ten:
                showExchangeDialog("确定要用240鱼丸兑换10元优惠券吗？");
                break;
            case R.id.exchange_twenty:
                showExchangeDialog("确定要有400鱼丸兑换20元优惠券吗？");
                break;
            case R.id.fish_btn_2:
                if (isComment == 1) {
                    Toast.makeText(activity, "已评价", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sets the result code to 2, which the overridden onBackPressed passes to
                // setResult before closing.
                resCode = 2;
                onBackPressed();
                break;
            case R.id.get_ball:
                // Calls super.onBackPressed directly, skipping the override, so the caller
                // receives the result 0x000F0001 rather than resCode.
                resCode = 2;
                setResult(0x000F0001);
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showPopupMenu(View view) {
        // The content view is inflated again on every call, and both menu entries get new
        // listeners each time.
        View popView = LayoutInflater.from(activity).inflate(R.layout.layout_fishball_pop, null);
        popupWindow.setContentView(popView);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(Color.parseColor("#FFF5F5F5"));
        popupWindow.setBackgroundDrawable(cd);
        // The popup is 110 dp wide; showAsDropDown below places it 35 dp to the left of and 5 dp
        // below the anchor.
        popupWindow.setWidth(DensityUtils.dp2px(activity, 110));

        TextView btnDetail = popView.findViewById(R.id.btn_fish_ball_detail);
        TextView btnRule = popView.findViewById(R.id.btn_fish_ball_rule);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry opens MyBoxActivity with a page URL carrying the shared
                // parameters, then closes the popup.
                String url = "http://www.weekend-host.example/weekend/view/fishball/detail.php?" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                popupWindow.dismiss();
            }
        });
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.weekend-host.example/weekend/view/fishball/rule_v2.php?" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                popupWindow.dismiss();
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        // Toggles on showPop: a tap while it is marked shown dismisses it, otherwise it opens
        // under the anchor.
        if (showPop) {
            popupWindow.dismiss();
            showPop = false;
        } else {
            popupWindow.showAsDropDown(view, -DensityUtils.dp2px(activity, 35), DensityUtils.dp2px(activity, 5));
            showPop = true;
        }
    }

    private void WxLogin() {
        // A single dialog is made lazily and reused, so a repeat attempt updates its message
        // instead of stacking dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("微信授权中...");
        progressDialog.show();

        // Asks the share SDK for the WeChat profile; the outcome always reaches the handler as a
        // success or a failure message.
        UMShareAPI.get(this).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                progressDialog.setMessage("微信绑定中...");
                Log.e("Fishball", "微信=" + action);
                // The POST sends the stored user_id with the WeChat fields; the city comes from
                // preferences with a fallback value. The tag here is the anonymous auth listener,
                // not the activity.
                PostRequest post = OkGo.post("http://www.weekend-host.example/ios/weekend/weixin_login_v17.php?mobile=105&version=" + AppUtils.getIntVersionName(activity)).
                        tag(this).
                        params("user_id", SPUtils.getString(FishballActivity.this.activity, "user_id", "0")).
                        params("openid", data.get("openid")).
                        params("unionid", data.get("unionid")).
                        params("mobile", "61").
                        params("nickname", data.get("name")).
                        params("headimgurl", data.get("iconurl")).
                        params("province", data.get("province")).
                        params("city", SPUtils.getString(FishballActivity.this.activity, "home_city_name", "北京")).
                        params("sex", data.get("gender").equals("1") ? "男" : "女");
                post.execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The body is parsed here but acted on in the handler, so preference
                        // writes and UI updates happen on the UI thread.
                        JSONObject object = Utils.strToObject(s);
                        Message msg = Message.obtain();
                        msg.what = WHAT_THIRD_LOGIN_SUCCESS;
                        msg.obj = object;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Both an authorization error and a user cancel are reported as a failed binding.
                handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
            }
        });
    }

    //设置cookie
    private void setCookie() {
        // qq_id, crc_qq and user_id are read back from preferences, so the values saved by the
        // handler end up in this request.
        String url = "https://www.weekend-host.example/ios/weekend/setcookie.php?mobile=105&version=" + AppUtils.getIntVersionName(activity)
                + "&qq_id=" + SPUtils.getString(activity, "qq_id", "0")
                + "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "")
                + "&user_id=" + SPUtils.getString(activity, "user_id", "");
        // Loading the URL is what sets the cookies; Android WebViews share a single CookieManager,
        // so the main web view sees them too.
        cookieView.loadUrl(url);
    }

    //完善资料后返回刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the profile screen. Any result code triggers a refresh,
        // including a cancel.
        if (requestCode == 1) {
            initData();
        }
    }

    @Override
    public void onBackPressed() {
        // The stored result code is set before closing. onStateNotSaved marks fragment state as
        // not saved, so the back handling that follows is not refused after a state save.
        setResult(resCode);
        onStateNotSaved();
        super.onBackPressed();
    }

    @Override
    public void onInitData() {
        // 加载完毕后，更新数据
        initData();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The switch state is persisted under "check_in", the same key initViews restores from.
        SPUtils.putBoolean(this, "check_in", b);
    }

    private void checkStatusFirst() {
        // 微信绑定
        if (isWx == 1) {
            goToBinding.setText("已绑定");
        }
        // 个人信息
        if (isInfo == 1) {
            goToFillDetails.setText("已完善");
        }
        // 评论
        if (isComment == 1) {
            getBall.setText("去评价");
        } else {
            getBall.setText("去评价");
        }
    }

    private void showExchangeDialog(String message) {
        // Builds a confirmation with "cancel" and "exchange" buttons; AlertDialog closes itself
        // when either is pressed.
        new AlertDialog.Builder(this)
                .setTitle("鱼丸兑换")
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /*
     * 1. 从file读取checkJSON
     * 2. 如果json没有对应今日签到数据，则请求数据
     * 2-1. 无数据，说明没签到
     * 2-2. 有数据，则签到成功
     * 3. 显示刷新界面
     *
     * */

    private JSONObject getSignData(Context context) {
        // Reads the same file key that checkToday saves under, so a refresh after a check-in sees
        // the updated is_sign.
        return FileUtils.readJsonObjectData(context, "user_sign_date");
    }

    private void checkToday() {
        // The user id defaults to "0" when none is stored.
        String userId = SPUtils.getString(activity, "user_id", "0");

        String url = "http://www.weekend-host.example/ios/weekend/user_sign_in_v35.php?" + AppUtils.getCommonParams(activity);

        Log.e("Sign", url + userId);
        PostRequest postRequest = OkGo.post(url)
                .params("user_id", userId);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                JSONObject object = Utils.strToObject(s);
                Log.e("Sign", String.valueOf(object));

                // An unparsable response marks the day as not checked in, so other code reading
                // "is_checked" does not treat it as done.
                if (object == null) {
                    SPUtils.putBoolean(activity, "is_checked", false);
                    Log.e("Sign", "data null");
                } else if (object.optInt("ret") == 1) {
                    Log.e("Sign", "已签到");
                    // Records the check-in time and flag in preferences, for code outside this
                    // screen.
                    SPUtils.putLong(activity, "check_date", new Date().getTime());
                    SPUtils.putBoolean(activity, "is_checked", true);
                    try {
                        // todayData is the same JSONObject as this array entry, so setting is_sign
                        // here also makes the todayData check below true. Saving signData writes
                        // the change back to the file.
                        dataArray.optJSONObject(cur_day - 1).put(FLAG_IS_SIGN, 1);
                        FileUtils.saveJSONObjectData(activity, "user_sign_date", signData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (todayData.optInt(FLAG_IS_SIGN) == 1) {
                        int num = todayData.optInt(FLAG_FISH_BALL);
                        int coupon = todayData.optInt(FLAG_COUPON);
                        // A coupon reward takes precedence: the ball popup shows only when the
                        // coupon is 0 and the ball count is positive.
                        if (coupon > 0) {
                            showCouponFragment(coupon);
                        } else if (num > 0) {
                            showBallFragment(num);
                        }
                    }
                    // Reloads the strip from the file that was just saved, then refreshes tasks;
                    // result 2 is set for the caller even if the user leaves without going back.
                    refreshSignData();
                    setResult(2);
                } else {
                    Log.e("Sign", "今日已签到" + dataArray.optJSONObject(4).optInt("coupon"));
                    // Any ret other than 1 is treated as already checked in; only the preference
                    // flag is set, and the file is left as is.
                    SPUtils.putBoolean(activity, "is_checked", true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure leaves "is_checked" false, so the check-in is not considered
                // done.
                SPUtils.putBoolean(activity, "is_checked", false);
                Log.e("Sign", "已签到");
            }
        });
    }

    private void showBallFragment(int num) {
        // The popup type and count go into the fragment's arguments; the count key differs between
        // the ball and coupon variants.
        Bundle bundle = new Bundle();
        bundle.putInt(SignFragment.KEY_TYPE, SignFragment.TYPE_SIGN_BALL);
        bundle.putInt("KEY_BALL_NUM", num);
        signFragment = SignFragment.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added by tag with no container. commitAllowingStateLoss lets this run
        // from an async callback even after the state has been saved.
        transaction.add(signFragment, signFragment.getClass().getCanonicalName()).commitAllowingStateLoss();
        // The field now points at this fragment, so the delayed close targets the most recently
        // shown popup.
        autoClose();
    }

    private void showCouponFragment(int num) {
        Bundle bundle = new Bundle();
        bundle.putInt(SignFragment.KEY_TYPE, SignFragment.TYPE_SIGN_COUPON);
        bundle.putInt("KEY_COUPON_NUM", num);
        signFragment = SignFragment.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(signFragment, signFragment.getClass().getCanonicalName()).commitAllowingStateLoss();
        autoClose();
    }

    /**
     * Repeats the parsing in initViews on the freshly read file and rebuilds the strip with a new
     * bean list handed to adapter.refreshData.
     */
    private void refreshSignData() {
        //1. 重载所有数据，刷新checkpanel
        // 重新获取签到数据
        signData = getSignData(activity);
        if (signData == null || signData.optJSONObject("data") == null
                || signData.optJSONObject("data").optJSONObject("sign_data") == null) {
            // A missing file or a missing sign_data leaves the strip and hint unchanged, and then
            // no task refresh happens either.
            return;
        }
        dataArray = signData.optJSONObject("data").optJSONObject("sign_data").optJSONArray("data");
        cur_day = signData.optJSONObject("data").optJSONObject("sign_data").optInt("cur_day");
        int day = cur_day;
        todayData = dataArray.optJSONObject(cur_day - 1); // cur_day从1开始
        if (day == 10) {
            day = 0;
        }
        nextData = dataArray.optJSONObject(day);
        List<CheckBean> beanList = new ArrayList<>();
        // 刷新数据
        for (int i = 0; i < dataArray.length(); i++) {
            int ball = dataArray.optJSONObject(i).optInt(FLAG_FISH_BALL);
            boolean sign = dataArray.optJSONObject(i).optInt(FLAG_IS_SIGN) == 1;
            int coupon = dataArray.optJSONObject(i).optInt(FLAG_COUPON);
            beanList.add(new CheckBean(ball, sign, coupon));
        }

        // Today has just been signed, so the hint always shows tomorrow's reward here.
        int num = nextData.optInt(FLAG_FISH_BALL);
        nextFishBall.setText(String.format(Locale.getDefault(), pattern, "明", num));

        adapter.refreshData(beanList);
        // 2. 决定需要签到信息展示的任务内容
        initData();
    }

    /**
     * Positions the comment row from the other two rows' flags. With neither row shown it gets a
     * 15 dp top margin; with only binding shown it goes 10 dp below the first divider; with only
     * profile shown it goes 10 dp below the second. With both shown, its layout is left alone.
     */
    private void showCommentTask(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fishBtn2.getLayoutParams();
        if (!showBindingTask && !showUserInfoTask) {
            params.topMargin = DensityUtils.dp2px(activity, 15);
            fishBtn2.setLayoutParams(params);
        } else if (!showUserInfoTask && showBindingTask) {
            Log.e("TAG_TASK", "完成完善任务但是未绑定");
            params.topMargin = DensityUtils.dp2px(activity, 10);
            // The params object is edited in place here, without a setLayoutParams call.
            params.addRule(RelativeLayout.BELOW, R.id.first_divider);
        } else if (!showBindingTask && showUserInfoTask) {
            Log.e("TAG_TASK", "完成绑定任务但是未完善");
            params.topMargin = DensityUtils.dp2px(activity, 10);
            params.addRule(RelativeLayout.BELOW, R.id.second_divider);
        }
        // The argument drives visibility only; the margins above depend solely on the flag fields.
        fishBtn2.setVisibility(visible);
        textComment.setVisibility(visible);
        ball3.setVisibility(visible);
        tip3.setVisibility(visible);
        getBall.setVisibility(visible);
    }

    private void showBindingTask(boolean show) {
        // Shows or hides every view of the binding row together.
        int visible = show ? View.VISIBLE : View.GONE;
        fishBtn3.setVisibility(visible);
        textBinding.setVisibility(visible);
        ball1.setVisibility(visible);
        tip1.setVisibility(visible);
        // The divider follows the showCommentTask field, not the argument, so it can stay visible
        // while the row is hidden.
        firstDivider.setVisibility(showCommentTask ? View.VISIBLE : View.GONE);
        goToBinding.setVisibility(visible);
    }

    private void showUserInfoTask(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        // When the binding row is absent, the profile row gets new WRAP_CONTENT params, which drop
        // any rules it had from the layout. Its button becomes 70 dp wide and aligns to the right
        // edge.
        if (!showBindingTask) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fishBtn4.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(activity, 70), ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            goToFillDetails.setLayoutParams(params1);
        }
        fishBtn4.setVisibility(visible);
        textUserInfo.setVisibility(visible);
        ball2.setVisibility(visible);
        tip2.setVisibility(visible);
        // As with the first divider, visibility comes from showCommentTask rather than from show.
        secondDivider.setVisibility(showCommentTask ? View.VISIBLE : View.GONE);
        goToFillDetails.setVisibility(visible);
    }

    private void showAllTask(boolean show) {
        // Toggles the header and then each row; the flag fields are not updated, so
        // showCommentTask lays itself out from the values set by the last initData.
        fishBallTaskHead.setVisibility(show ? View.VISIBLE : View.GONE);
        showBindingTask(show);
        showUserInfoTask(show);
        showCommentTask(show);
    }

    private void clearFlag(boolean clear) {
        // true clears the one-shot marker; false turns on the reminder switch once, the first time
        // this runs while the switch is off.
        if (clear) {
            SPUtils.putBoolean(this, "default_check_notification_open_one_shot", false);
        } else {
            defaultOpenNotification = SPUtils.getBoolean(this, "default_check_notification_open_one_shot", false);
            if (!defaultOpenNotification) {
                if (!checkInSwitch.isChecked()) {
                    checkInSwitch.setChecked(true);
                    // Both the switch state and the one-shot marker are written, so later calls
                    // with false leave the user's choice alone.
                    SPUtils.putBoolean(this, "check_in", true);//默认开启闹钟一次
                    SPUtils.putBoolean(this, "default_check_notification_open_one_shot", true);
                }
            }
        }
    }

    private void autoClose() {
        // The Handler binds to the calling thread's looper. signFragment is read when the runnable
        // fires, two seconds later, rather than when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signFragment.dismissAllowingStateLoss();
            }
        }, 2000L);
    }

    @Override
    protected int getContentId() {
        // Layout resource given to the base activity to use as this screen's content view.
        return R.layout.activity_fishball;
    }
}
