/*
 * Runs the user-center screen: it shows the cached profile and counters, refreshes them from the
 * network in the background, and sends each tap to another screen. onCreate binds the views and
 * paints them at once from preferences through updateView. It then starts getNum and checkVersion
 * on plain threads, which block on HTTP and post their results to the handler. The handler runs on
 * the main thread, writes the results back into preferences and calls updateView again, so
 * preferences are the state shared between threads. onActivityResult decides, from the request and
 * result codes, whether to fetch again, repaint from the cache or close.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Listens to its own clicks: onClick dispatches on the view id, so every view registered with this
 * listener needs a matching case there or its taps do nothing.
 */
public class UserCenterActivity extends SwipeBaseActivity implements
        View.OnClickListener {
    /**
     * Holds this so the anonymous Runnables and the Handler can pass a Context to SPUtils and
     * HttpUtils without writing UserCenterActivity.this.
     */
    private Activity activity;

    /**
     * icon10Btn is bound but gets no listener in onCreate; it only becomes clickable once the
     * version check reports a newer build. iconTestBtn gets its own anonymous listener from the
     * handler, and only for admin accounts.
     */
    private LinearLayout userInfoBtn, icon1Btn, icon2Btn, icon3Btn, icon4Btn,
            icon5Btn, icon7Btn, icon8Btn, icon10Btn, icon11Btn, icon12Btn,
            icon14Btn, icon15Btn, icon16Btn, iconGiftBtn,iconTestBtn;

    private ImageView backBtn, headImg, ivNewVersion,
            ivNewVersionArrow;

    private TextView tvRightBtn, nameTxt, cityTxt, userId, versionName,
            tvVersionText, collectNum, replyNum, no_pay, pay,
            tv_msg_num, tv_protocol, comment, user_center_total,quanNum,iconTestLine;

    /**
     * Codes the worker threads post to the handler; they must stay distinct because handleMessage
     * switches on them.
     */
    private static final int WHAT_GET_USER_INFO_SUCCESS = 1;
    private static final int WHAT_NET_ERROR = 2;
    private static final int WHAT_GET_POST_INFO_SUCCESS = 3;
    private static final int CHECK_VERSION = 4;
    /**
     * Avatar display options, built from the head_default drawable and used for every avatar load
     * in updateView.
     */
    private DisplayImageOptions uOption;
    private TextView tvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        activity = this;
        uOption = ImageUtils.getOptions(R.drawable.head_default);
        userInfoBtn = (LinearLayout) findViewById(R.id.user_info_btn);
        icon1Btn = (LinearLayout) findViewById(R.id.icon1_btn);
        icon2Btn = (LinearLayout) findViewById(R.id.icon2_btn);
        icon3Btn = (LinearLayout) findViewById(R.id.icon3_btn);
        icon4Btn = (LinearLayout) findViewById(R.id.icon4_btn);
        icon5Btn = (LinearLayout) findViewById(R.id.icon5_btn);
        icon7Btn = (LinearLayout) findViewById(R.id.icon7_btn);
        icon8Btn = (LinearLayout) findViewById(R.id.icon8_btn);
        icon10Btn = (LinearLayout) findViewById(R.id.icon10_btn);
        icon11Btn = (LinearLayout) findViewById(R.id.icon11_btn);
        icon12Btn = (LinearLayout) findViewById(R.id.icon12_btn);
        icon14Btn = (LinearLayout) findViewById(R.id.icon14_btn);
        icon15Btn = (LinearLayout) findViewById(R.id.icon15_btn);
        icon16Btn = (LinearLayout) findViewById(R.id.icon16_btn);
        iconGiftBtn = (LinearLayout) findViewById(R.id.icon_gift_btn);
        iconTestBtn = (LinearLayout) findViewById(R.id.icon_test_btn);
        iconTestLine = (TextView) findViewById(R.id.icon_test_line);

        backBtn = (ImageView) findViewById(R.id.back);
        headImg = (ImageView) findViewById(R.id.user_head);
        tvRightBtn = (TextView) findViewById(R.id.right_btn);
        nameTxt = (TextView) findViewById(R.id.user_name);
        cityTxt = (TextView) findViewById(R.id.user_city);
        userId = (TextView) findViewById(R.id.user_id);
        versionName = (TextView) findViewById(R.id.version_name);
        tvVersionText = (TextView) findViewById(R.id.tv_version_text);
        ivNewVersion = (ImageView) findViewById(R.id.iv_new_version);
        ivNewVersionArrow = (ImageView) findViewById(R.id.iv_new_version_arrow);
        replyNum = (TextView) findViewById(R.id.reply_num);
        collectNum = (TextView) findViewById(R.id.collect_num);
        user_center_total = (TextView) findViewById(R.id.user_center_total);
        no_pay = (TextView) findViewById(R.id.user_center_no_pay);
        pay = (TextView) findViewById(R.id.user_center_pay);
        comment = (TextView) findViewById(R.id.user_center_comment);
        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        quanNum = (TextView) findViewById(R.id.quan_num);

        // Every view registered here is routed to onClick. icon10Btn and iconTestBtn are left out
        // on purpose and are wired later from the handler.
        userInfoBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);
        icon1Btn.setOnClickListener(this);
        icon2Btn.setOnClickListener(this);
        icon3Btn.setOnClickListener(this);
        icon4Btn.setOnClickListener(this);
        icon5Btn.setOnClickListener(this);
        icon7Btn.setOnClickListener(this);
        icon8Btn.setOnClickListener(this);
        icon11Btn.setOnClickListener(this);
        icon12Btn.setOnClickListener(this);
        icon14Btn.setOnClickListener(this);
        icon15Btn.setOnClickListener(this);
        icon16Btn.setOnClickListener(this);
        iconGiftBtn.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);

        // The cached flag can only show the cake row early. Whether it is visible or gone is later
        // settled by the "birthday" flag in the counters response.
        if (SPUtils.getInt(activity, "user_cake_show", 0) == 1) {
            icon15Btn.setVisibility(View.VISIBLE);
        }
        // Painting from the cache first means the screen is never blank while the two background
        // requests are pending. The requests are independent and may finish in either order.
        updateView();
        getNum();
        checkVersion();
    }

    /**
     * Paints the screen only from preferences and never from a response, so callers must store new
     * values before calling it. Each badge is hidden when its cached string is exactly "0". For
     * example, a total of "3" shows "3", while "0" sets the view to GONE.
     */
    private void updateView() {
        // Falls back to the login prompt text when no nickname is cached, so a logged-out user
        // sees the prompt in place of a name.
        nameTxt.setText(SPUtils.getString(activity, "nickname", "点击登录"));
        cityTxt.setText(SPUtils.getString(activity, "home_city_name", "北京"));
        // Uses a fixed default avatar URL when none is cached. The image loader then shows it with
        // uOption.
        String headUrl = SPUtils
                .getString(
                        activity,
                        "head_img",
                        "http://www.service-a.example/files/head/300/20160106/27/1564232233022.jpg");
        ImageLoader.getInstance().displayImage(headUrl, headImg, uOption);
        versionName.setText(AppUtils.getVersionName(activity));
        // Shows the cached id as is, so a logged-out user sees an empty field.
        String uid = SPUtils.getString(activity, "user_id", "");
        userId.setText(uid);
        replyNum.setText(SPUtils.getString(activity, "user_center_reply_num",
                "0"));
        collectNum.setText(SPUtils.getString(activity,
                "user_center_collect_num", "0"));
        String no_pay_str = SPUtils.getString(activity, "user_center_no_pay",
                "0");
        String pay_str = SPUtils.getString(activity, "user_center_pay", "0");
        String comnent_str = SPUtils.getString(activity, "user_center_comment",
                "0");
        String total_str = SPUtils.getString(activity, "user_center_total", "0");
        // Total, unpaid, paid and comment badges all follow the same rule: a non-"0" value shows
        // the text, anything equal to "0" hides the view.
        if (!"0".equals(total_str)) {
            user_center_total.setVisibility(View.VISIBLE);
            user_center_total.setText(total_str);
        } else {
            user_center_total.setVisibility(View.GONE);
        }

        if (!"0".equals(no_pay_str)) {
            no_pay.setVisibility(View.VISIBLE);
            no_pay.setText(no_pay_str);
        } else {
            no_pay.setVisibility(View.GONE);
        }

        if (!"0".equals(pay_str)) {
            pay.setVisibility(View.VISIBLE);
            pay.setText(pay_str);
        } else {
            pay.setVisibility(View.GONE);

        }

        if (!"0".equals(comnent_str)) {
            comment.setVisibility(View.VISIBLE);
            comment.setText(comnent_str);
        } else {
            comment.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the per-user counters on a new thread. When no user_id is cached the thread does
     * nothing, so a logged-out user gets neither a result nor an error toast. A non-null JSON goes
     * to WHAT_GET_POST_INFO_SUCCESS and a null one to WHAT_NET_ERROR.
     */
    private void getNum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = SPUtils.getString(activity, "user_id", "");
                String mix_id = SPUtils.getString(activity, "mix_id", "");
                if (!TextUtils.isEmpty(uid)) {
                    StringBuilder sb = new StringBuilder();
                    // The query carries the cached user_id, a fixed mobile=105, the integer app
                    // version and the cached mix_id. mix_id may still be empty if no profile
                    // response has stored one yet.
                    sb.append("http://www.service-a.example/ios/weekend/user_centre_v15.php")
                            .append("?user_id=").append(uid)
                            .append("&mobile=105").append("&version=")
                            .append(AppUtils.getIntVersionName(activity))
                            .append("&mix_id=").append(mix_id);
                    Log.i("cwt", "url==" + sb.toString());
                    // doSyncGet blocks until the response arrives, which is why it runs here and
                    // not on the main thread.
                    JSONObject json = HttpUtils.getInstance(activity)
                            .doSyncGet(sb.toString());
                    if (json != null) {
                        Message message = Message.obtain();
                        message.what = WHAT_GET_POST_INFO_SUCCESS;
                        message.obj = json;
                        // The handler was created by the main thread with the activity, so the
                        // message is handled there and may touch views.
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(WHAT_NET_ERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Checks for a newer app build without needing a login. It only posts CHECK_VERSION when ret
     * is 1 and the server version is strictly greater than the local integer version: local 15
     * against server 16 posts, 16 against 16 posts nothing. A failed request is silent, with no
     * network toast.
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtils
                        .getInstance(activity)
                        .doSyncGet(
                                "http://www.service-a.example/ios/weekend/current_version.php?mobile=105");
                if (json != null) {
                    LogUtils.i("xys", "检查版本更新--" + json.toString());
                    // optInt yields 0 for a missing key, so a response lacking ret or version
                    // never triggers the update prompt.
                    if (json.optInt("ret") == 1) {
                        if (Integer.parseInt(AppUtils.getIntVersionName(activity)) < json
                                .optInt("version")) {
                            handler.sendEmptyMessage(CHECK_VERSION);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The only place where background results reach the UI. Each case reads msg.obj as the
     * JSONObject the worker attached.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_GET_USER_INFO_SUCCESS:
                JSONObject json = (JSONObject) msg.obj;
                String ret = json.optString("ret");
                // mobile_state is stored before ret is checked, so it is saved even when the
                // profile request reports failure.
                SPUtils.putString(activity, "mobile_state",
                        json.optString("mobile_state"));
                // On success the profile fields are cached and updateView repaints the name and
                // avatar from them.
                if ("1".equals(ret)) {
                    JSONObject data = json.optJSONObject("data");

                    String nickname = data.optString("nickname");
                    String avatar = data.optString("avatar");
                    String birthday = data.optString("birthday");
                    String mobile = data.optString("mobile");
                    String crcQQ = data.optString("crc_qq");
                    SPUtils.putString(activity, "nickname", nickname);
                    SPUtils.putString(activity, "head_img", avatar);
                    SPUtils.putString(activity, "birthday", birthday);
                    SPUtils.putString(activity, "mobile", mobile);
                    SPUtils.putString(activity, "crc_qq", crcQQ);
                    SPUtils.putString(activity, "new_user",
                            data.optString("new_user"));
                    // The mix_id cached here is the one getNum sends on its next request.
                    SPUtils.putString(activity, "mix_id",
                            data.optString("mix_id"));
                    updateView();
                }
                break;
            // Handles the counters response. Some values go straight to views and the rest are
            // cached for updateView.
            case WHAT_GET_POST_INFO_SUCCESS:
                JSONObject post_json = (JSONObject) msg.obj;
                if ("1".equals(post_json.optString("ret"))) {
                    JSONObject data = post_json.optJSONObject("data");
                    int is_admin = data.optInt("is_admin");
                    String money = data.optString("money");
                    String post_num = data.optString("post_num");
                    String reply_num = data.optString("reply_num");
                    String act_collect_num = data.optString("act_collect");
                    String no_pay_str = data.optString("no_pay");
                    String pay_str = data.optString("pay");
                    String comment_str = data.optString("comment");
                    String total_str = data.optString("total");
                    String showGift = data.optString("giftcode");
                    String cakeBook = data.optString("birthday");
                    String quan_num = data.optString("coupon_num");

                    // Money and coupon count are set on the views directly and never cached, so
                    // they keep the layout's text until a fetch succeeds.
                    tvMoney.setText(money + "元");
                    quanNum.setText(quan_num);
                    // These keys are the ones updateView reads back, except user_center_post_num,
                    // which updateView does not use.
                    SPUtils.putString(activity, "user_center_post_num", post_num);
                    SPUtils.putString(activity, "user_center_reply_num",
                            reply_num);
                    SPUtils.putString(activity, "user_center_collect_num",
                            act_collect_num);
                    SPUtils.putString(activity, "user_center_no_pay", no_pay_str);
                    SPUtils.putString(activity, "user_center_pay", pay_str);
                    SPUtils.putString(activity, "user_center_comment",
                            comment_str);
                    SPUtils.putString(activity, "user_center_total", total_str);
                    // The gift row and cake row are shown only when their flag is the string "1";
                    // any other value, including a missing key, hides them.
                    if ("1".equals(showGift)) {
                        iconGiftBtn.setVisibility(View.VISIBLE);
                    } else {
                        iconGiftBtn.setVisibility(View.GONE);
                    }
                    if ("1".equals(cakeBook)) {
                        icon15Btn.setVisibility(View.VISIBLE);
                    } else {
                        icon15Btn.setVisibility(View.GONE);
                    }
                    // For admins, the common parameters are appended to admin_url with "&" if it
                    // already has a query and with "?" if not. For example, "a.php?x=1" becomes
                    // "a.php?x=1&mobile=105&city_id=…", while "a.php" becomes
                    // "a.php?mobile=105&city_id=…".
                    if (is_admin == 1) {
                        String admin_url = data.optString("admin_url");
                        String city_id = SPUtils.getString(activity,
                                "home_city_code", "0");
                        String user_id = SPUtils.getString(activity, "user_id",
                                "0");
                        String version = AppUtils.getIntVersionName(activity);
                        // url is final so the click listener below can capture it. Each new
                        // response replaces the listener and so the URL.
                        final String url = admin_url.contains("?") ? admin_url
                                + "&mobile=105&city_id=" + city_id
                                + "&user_id=" + user_id + "&version=" + version
                                : admin_url + "?mobile=105&city_id=" + city_id
                                        + "&user_id=" + user_id + "&version="
                                        + version;
                        // The admin row and its divider line are shown together and hidden
                        // together in the else branch.
                        iconTestBtn.setVisibility(View.VISIBLE);
                        iconTestLine.setVisibility(View.VISIBLE);
                        iconTestBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity,
                                        MyBoxActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_slide_in,
                                        R.anim.right_slide_none);
                            }
                        });
                    } else {
                        iconTestBtn.setVisibility(View.GONE);
                        iconTestLine.setVisibility(View.GONE);
                    }
                    // Runs after all the counter keys are written so the badges reflect this
                    // response.
                    updateView();
                } else {
                    // When ret is not "1", the server's msg text is toasted and the views are left
                    // untouched.
                    ToastUtils.showToast(activity,
                            post_json.optString("msg"));
                }
                break;
            // Sent by getNum and getUserInfo when doSyncGet returns null.
            case WHAT_NET_ERROR:
                ToastUtils.showToast(activity, "网络异常~");
                break;
            // Marks the version row as upgradeable and only now registers icon10Btn, so the
            // download link works only when a newer build exists.
            case CHECK_VERSION:
                tvVersionText.setText("版本可升级");
                ivNewVersion.setVisibility(View.VISIBLE);
                ivNewVersionArrow.setVisibility(View.VISIBLE);
                icon10Btn.setOnClickListener(UserCenterActivity.this);
                break;
            }
        }

    };

    /**
     * Most entries go through CommonUtils.checkLogin with a target screen, an optional Bundle and
     * two ints. The back button, icon10, icon12 and the protocol link open their targets directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.right_btn:
            CommonUtils.checkLogin(activity, AppSetActivity.class, null, 0, 0);
            break;
        case R.id.user_info_btn:
            CommonUtils
                    .checkLogin(activity, UserInfoActivity.class, null, 1, 0);

            break;
        // The four order entries pass type values 1, 3, 2 and 4, which do not follow button order:
        // icon2 (pending payment) uses 3 and icon3 (to travel) uses 2. The 3 passed as the fourth
        // argument is the same number the onActivityResult branch uses to refresh counters.
        case R.id.icon1_btn:
            MobclickAgent.onEvent(activity, "userOrder", "order1");
            Bundle b1 = new Bundle();
            b1.putInt("type", 1);
            b1.putString("title", "全部行程");
            CommonUtils.checkLogin(activity, OrderListActivity.class, b1, 3, 0);
            break;
        case R.id.icon2_btn:
            MobclickAgent.onEvent(activity, "userOrder", "order2");
            Bundle b2 = new Bundle();
            b2.putInt("type", 3);
            b2.putString("title", "待支付");
            CommonUtils.checkLogin(activity, OrderListActivity.class, b2, 3, 0);
            break;
        case R.id.icon3_btn:
            MobclickAgent.onEvent(activity, "userOrder", "order3");
            Bundle b3 = new Bundle();
            b3.putInt("type", 2);
            b3.putString("title", "待出行");
            CommonUtils.checkLogin(activity, OrderListActivity.class, b3, 3, 0);

            break;
        case R.id.icon4_btn:
            MobclickAgent.onEvent(activity, "userOrder", "order4");
            Bundle b4 = new Bundle();
            b4.putInt("type", 4);
            b4.putString("title", "待评价");
            CommonUtils.checkLogin(activity, OrderListActivity.class, b4, 3, 0);

            break;
        case R.id.icon5_btn:
            // Passes 2, the same number whose onActivityResult branch clears both message counts
            // when the result is 1.
            MobclickAgent.onEvent(activity, "userMessage", "click");
            Bundle b5 = new Bundle();
            b5.putInt("open_type", 1);
            CommonUtils.checkLogin(activity, MessageCenterActivity.class, b5,
                    2, 0);

            break;
        case R.id.icon7_btn:
            MobclickAgent.onEvent(activity, "userReply", "click");
            CommonUtils.checkLogin(activity, MyReplyListActivity.class, null, 0,
                    0);
            break;
        // Passes 4, the number whose onActivityResult branch reloads only the collect count.
        case R.id.icon8_btn:
            MobclickAgent.onEvent(activity, "userCollect", "click");
            Bundle b8 = new Bundle();
            b8.putString("title", "我的收藏");
            b8.putInt("type", 4);
            CommonUtils.checkLogin(activity, ActListActivity.class, b8, 4, 0);
            break;
        // Opens the download page in an external app through ACTION_VIEW rather than the in-app
        // web screen.
        case R.id.icon10_btn:// 检查更新(打开下载页)
            Uri uri = Uri
                    .parse("http://download.service-b.example/down/weekend.php?type=2");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
        case R.id.icon11_btn:
            CommonUtils.checkLogin(activity, TravelListActivity.class, null, 0,
                    0);
            break;
        // Opens the in-app web screen with no login check. user_id and qq_id fall back to "0" when
        // they are not cached.
        case R.id.icon12_btn:
            Intent intent3 = new Intent(activity, MyBoxActivity.class);
            StringBuilder sb = new StringBuilder();
            sb.append(
                    "http://contact.service-b.example/yunqi/ios2/contact_babyweek.php?user_id=")
                    .append(SPUtils.getString(activity, "user_id", "0"));
            sb.append("&qq_id=").append(
                    SPUtils.getString(activity, "qq_id", "0"));
            sb.append("&mobile=105&version=").append(
                    AppUtils.getIntVersionName(activity));
            intent3.putExtra("url", sb.toString());
            startActivity(intent3);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
            break;

        case R.id.icon14_btn:
            MobclickAgent.onEvent(activity, "userAccount", "click");
            CommonUtils.checkLogin(activity, AccountDetailActivity.class, null,
                    2, 0);

            break;
        // The cake page URL falls back to city code "40000" when no home city is cached. The admin
        // URL above uses "0" for the same key.
        case R.id.icon15_btn:
            MobclickAgent.onEvent(activity, "userCakeBook", "2");
            Bundle b15 = new Bundle();
            StringBuilder sb1 = new StringBuilder();
            sb1.append(
                    "http://www.service-a.example/weekend/view/theme/cake.php?user_id=")
                    .append(SPUtils.getString(activity, "user_id", ""));
            sb1.append("&version=")
                    .append(AppUtils.getIntVersionName(activity));
            sb1.append("&mobile=105&city_id=").append(
                    SPUtils.getString(activity, "home_city_code", "40000"));
            b15.putString("url", sb1.toString());
            CommonUtils
                    .checkLogin(activity, MyBoxActivity.class, b15, 0, 0);
            break;
        case R.id.icon16_btn:
            MobclickAgent.onEvent(activity, "userAccount", "click");
            CommonUtils.checkLogin(activity, CouponActivity.class, null, 0, 0);

            break;
        // The Bundle carries a "type" string as well as the exchange-page URL built from the
        // cached qq_id.
        case R.id.icon_gift_btn:
            MobclickAgent.onEvent(activity, "userGift", "click");
            Bundle b16 = new Bundle();
            b16.putString("type", "youhuijuan");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("http://www.service-a.example/ios/weekend/view/exchange.php")
                    .append("?qq_id=")
                    .append(SPUtils.getString(activity, "qq_id", "0"))
                    .append("&mobile=105").append("&version=")
                    .append(AppUtils.getIntVersionName(activity));
            b16.putString("url", sb2.toString());
            CommonUtils.checkLogin(activity, MyBoxActivity.class, b16, 0, 0);
            break;

        // The protocol page opens with the same slide-in animation as the other in-app web pages.
        case R.id.tv_protocol:
            Intent weekend_protocol_intent = new Intent(activity,
                    MyBoxActivity.class);
            weekend_protocol_intent.putExtra("url",
                    "http://www.service-a.example/ios/weekend/view/protocol.php");
            startActivity(weekend_protocol_intent);
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.right_slide_none);
            break;
        }
    }

    /**
     * Fetches the profile on a new thread and is only called from onActivityResult. Unlike getNum,
     * it does not skip when no user_id is cached and sends "0" instead. The result goes to
     * WHAT_GET_USER_INFO_SUCCESS, and a failed request goes to WHAT_NET_ERROR.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("http://www.service-a.example/ios/weekend/user_info.php")
                        .append("?user_id=")
                        .append(SPUtils.getString(activity, "user_id", "0"))
                        .append("&mobile=105").append("&version=")
                        .append(AppUtils.getIntVersionName(activity));
                JSONObject json = HttpUtils.getInstance(activity).doSyncGet(
                        sb.toString());
                if (json != null) {
                    Message message = Message.obtain();
                    message.what = WHAT_GET_USER_INFO_SUCCESS;
                    message.obj = json;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(WHAT_NET_ERROR);
                }
            }
        }).start();
    }

    /**
     * Reads the message badge on every resume. Android delivers onActivityResult before onResume,
     * so a count cleared there is already hidden here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int mesNum = SPUtils.getInt(activity, "user_center_letter_msg_num", 0);
        if (mesNum > 0) {
            tv_msg_num.setText("" + mesNum);
            tv_msg_num.setVisibility(View.VISIBLE);
        } else {
            tv_msg_num.setText("0");
            tv_msg_num.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to what a child screen returns: it fetches again, repaints from the cache, clears the
     * message counts or closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 fetches the profile and counters again. Result 10 only repaints from values
        // already cached, and any other result does nothing.
        if (requestCode == 1001) {
            if (resultCode == 1) {
                getUserInfo();
                getNum();
            } else if (resultCode == 10) {
                updateView();
            }
        } else if (requestCode == 1) {
            if (resultCode == 10) {
                onBackPressed();
            } else {
                getUserInfo();
            }
        } else if (requestCode == 2) {
            // Both message counts are zeroed only when the result is 1, and onResume then hides
            // the badge.
            if (resultCode == 1) {
                SPUtils.putInt(activity, "user_center_post_msg_num", 0);
                SPUtils.putInt(activity, "user_center_letter_msg_num", 0);
            }
        } else if (requestCode == 3) {
            updateView();
            getNum();
        } else if (requestCode == 4) {
            collectNum.setText(SPUtils.getString(activity,
                    "user_center_collect_num", "0"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the screen directly with a slide-out animation. The back button and the requestCode
     * 1 / result 10 path both come here.
     */
    @Override
    public void onBackPressed() {
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none,
                R.anim.right_slide_out);
    }
}
