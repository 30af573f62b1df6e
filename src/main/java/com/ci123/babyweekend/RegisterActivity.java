/*
 * Drives a phone-number registration screen that doubles as a password-reset screen when the
 * "type" extra is not 1. The user enters an 11-digit phone number, requests an SMS code, and ticks
 * the agreement box; each text change re-evaluates whether the submit button looks enabled.
 * Requesting a code starts a one-second countdown on countDownHandler and runs a blocking GET on a
 * worker thread. Submitting posts the phone and code through OkGo. Both network paths report back
 * only through the main-thread handler, which stores the returned user profile in SPUtils, loads a
 * cookie URL and finishes with resCode as the activity result.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.home.NewHomeFragmentV2;
import com.ci123.babyweekend.overrideview.ClearEditText;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * @note 注册
 */
public class RegisterActivity extends SwipeBaseActivity implements View.OnClickListener {

    private RelativeLayout top;
    private TextView titleTxt;
    private ImageView backBtn;
    private TextView getCodeBtn;
    private LinearLayout checkBtn;
    private ImageView checkImg;
    private TextView checkInfo;
    private TextView registerBtn;
    private TextView registerCodeLine;
    private LinearLayout registerCodeLayout;
    private ClearEditText phoneEdit;
    private EditText codeEdit;
    private ClearEditText passwordEdit;
    private ProgressDialog progressDialog;
    /**
     * Screen title taken from the "title" extra; it may be null if the caller omits it.
     */
    private String title;
    private WebView webView;
    /**
     * Agreement state; it starts false but changeUi clicks the box once, so the screen opens with
     * the agreement ticked.
     */
    private boolean isChecked = false;
    /**
     * Guards sendRegisterInfos against a second request while one is in flight; both OkGo
     * callbacks clear it.
     */
    private boolean isSending = false;
    /**
     * Seconds left before the code button can be pressed again; counts 60 down to 0 and is
     * restored to 60 by resetCodeBtn.
     */
    private int countNum = 60;
    /**
     * 1 means registration; any other value switches labels to password reset and is also sent as
     * the "type" query value when requesting a code.
     */
    private int type = 1;
    /**
     * When this equals 2 the code-length check in sendRegisterInfos is skipped; nothing shown here
     * changes it from 0.
     */
    private int noMsgCode = 0;
    /**
     * Result handed to the caller in onBackPressed; 0 unless registration or the launched login
     * reported success, then 1.
     */
    private int resCode = 0;
    /**
     * Mirrors which background the submit button currently shows, so the drawable is only swapped
     * when the state flips.
     */
    private boolean registerBtnEnable = false;
    /**
     * Set to 1 or 0 from the "ret" field of the code response (1 or 2 respectively).
     */
    private int needPhone = 0;
    private Activity activity;

    /**
     * Once the window exists, applies the immersive status bar colour and, on notched screens,
     * pushes the top bar down.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // The new margin is notch height plus 20, e.g. an 80-pixel notch gives a 100-pixel
                // top margin; the cast requires the top bar's parent to be a LinearLayout.
                if (notchProperty.isNotchEnable()){
                    android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int defaultStatusBarColor, boolean hideStatusBar, int notchHeight) {

            }
        });
    }

    /**
     * Reads the launch extras, binds every view, wires click and text listeners, and only then
     * calls changeUi, because changeUi triggers a click that needs the listener already attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        // Defaults to registration mode when the caller passes no "type".
        type = getIntent().getIntExtra("type", 1);
        needPhone = getIntent().getIntExtra("need_phone", 0);
        title = getIntent().getStringExtra("title");
        progressDialog = new ProgressDialog(this);
        top = (RelativeLayout) findViewById(R.id.top);
        titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(title);
        backBtn = (ImageView) findViewById(R.id.back);
        getCodeBtn = (TextView) findViewById(R.id.get_code_btn);
        registerCodeLine = (TextView) findViewById(R.id.register_code_line);
        registerCodeLayout = (LinearLayout) findViewById(R.id.register_code_ll);
        checkBtn = (LinearLayout) findViewById(R.id.register_check_btn);
        checkImg = (ImageView) findViewById(R.id.register_check_img);
        checkInfo = (TextView) findViewById(R.id.register_check_info);
        registerBtn = (TextView) findViewById(R.id.register_btn);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        passwordEdit = (ClearEditText) findViewById(R.id.password_edit);
        webView = (WebView) findViewById(R.id.wv_webview);

        backBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        checkInfo.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        // One watcher is shared by all three inputs so that any edit re-runs the enable check;
        // only its afterTextChanged does work.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRegisterBtnClickable();
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        changeUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same canonical class name so the analytics
        // session pairs up across onResume and onPause.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * Adjusts labels for reset mode; in registration mode it pre-fills a passed phone number,
     * records that the register screen was visited, and optionally shows the login shortcut.
     */
    private void changeUi() {
        if (type != 1) {// 忘记密码时
            ((TextView) findViewById(R.id.password_name)).setText("新密码");
            registerBtn.setText("修改");
        } else {
            String phoneNum = getIntent().getStringExtra("phone_num");
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneEdit.setText(phoneNum);
                // Places the cursor after the pre-filled number rather than at its start.
                phoneEdit.setSelection(phoneNum.length());
            }
            SPUtils.putBoolean(activity, "has_in_register", true);
            if (getIntent().getBooleanExtra("show_login", false)) {
                findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            }
        }
        // Toggles the agreement from false to true through the normal click path, which also
        // updates the checkbox image and button state.
        checkBtn.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_login:
                // The login screen opens only while the stored mobile state is "0" or empty, i.e.
                // before a successful registration stores "1"; request code 1001 is matched in
                // onActivityResult.
                String mobileState1 = SPUtils.getString(activity, "mobile_state", "0");
                if ("0".equals(mobileState1) || "".equals(mobileState1)) {
                    Intent loginActivity = new Intent(activity, LoginActivity.class);
                    loginActivity.putExtra("need_phone", 0); // 设为0，不需要验证手机
                    loginActivity.putExtra("third_show", 1);
                    startActivityForResult(loginActivity, 1001);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;
            case R.id.get_code_btn:
                // The button is disabled and the countdown scheduled before validating the number;
                // an invalid number leads to WHAT_PHONE_FORMAT_ERROR, whose handling resets the
                // button.
                getCodeBtn.setClickable(false);
                getCodeBtn.setTextColor(Color.parseColor("#a0a0a0"));
                getCodeBtn.setText("重新发送" + countNum);
                countDownHandler.postDelayed(countDownRunnable, 1000);
                getRegisterCode(phoneEdit.getText().toString());
                break;
            case R.id.register_btn:
                sendRegisterInfos();
                break;
            case R.id.register_check_btn:
                // Flips the agreement state and its image, then re-checks the submit button since
                // the agreement is one of its conditions.
                if (isChecked) {
                    isChecked = false;
                    checkImg.setImageResource(R.drawable.register_check_off);
                } else {
                    isChecked = true;
                    checkImg.setImageResource(R.drawable.register_check_on);
                }
                checkRegisterBtnClickable();
                break;
            case R.id.register_check_info:
                LogUtils.i("cwt", "查看协议");
                Intent boxIntent = new Intent(activity, MyBoxActivity.class);
                boxIntent.putExtra("url", "http://www.family-trips.example/ios/weekend/view/protocol.php");
                startActivity(boxIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    /**
     * Computes whether the submit button looks enabled: spaces are stripped, then the phone must
     * be exactly 11 characters, the code at least 4, and the agreement ticked. For example "138
     * 0000 0000" becomes 11 characters and passes the phone check. The button stays clickable
     * either way; sendRegisterInfos validates again.
     */
    private void checkRegisterBtnClickable() {
        String phoneNum = phoneEdit.getText().toString().replaceAll(" ", "");
        String codeNum = codeEdit.getText().toString().replaceAll(" ", "");
        if (phoneNum.length() == 11 && codeNum.length() >= 4 && isChecked) {
            // Changing the background only on a transition avoids resetting the drawable on every
            // keystroke.
            if (!registerBtnEnable) {
                registerBtn.setBackgroundResource(R.drawable.login_btn_bg);
            }
            registerBtnEnable = true;
        } else {
            if (registerBtnEnable) {
                registerBtn.setBackgroundResource(R.drawable.login_btn_unuseable_bg);
            }
            registerBtnEnable = false;
        }
    }

    /**
     * Restores the code button to its idle state and cancels any pending countdown tick, so a
     * reset mid-count stops the timer immediately.
     */
    private void resetCodeBtn() {
        countNum = 60;
        countDownHandler.removeCallbacks(countDownRunnable);
        getCodeBtn.setClickable(true);
        getCodeBtn.setTextColor(Color.parseColor("#131313"));
        getCodeBtn.setText("获取验证码");
    }

    /**
     * Validates the same inputs as the enable check, showing a toast for the first failing rule,
     * then posts the phone and code. The response is parsed on the callback and forwarded to the
     * handler as WHAT_REGISTER_SUCCESS with a JSON object, or WHAT_NET_ERROR when parsing yields
     * null or the request fails.
     */
    private void sendRegisterInfos() {
        if (isSending) {
            return;
        }
        String phoneNum = phoneEdit.getText().toString().replaceAll(" ", "");
        String codeNum = codeEdit.getText().toString().replaceAll(" ", "");
        if (phoneNum.length() != 11) {
            ToastUtils.showToast(activity, "手机号码格式不正确！");
            return;
        }
        // The code-length rule is waived only when noMsgCode is 2.
        if (noMsgCode != 2 && codeNum.length() < 4) {
            ToastUtils.showToast(activity, "验证码格式不正确！");
            return;
        }
        if (!isChecked) {
            ToastUtils.showToast(activity, "请阅读协议！");
            return;
        }

        // Set before the request starts so a rapid second tap returns at the guard above instead
        // of posting twice.
        isSending = true;
        progressDialog.setMessage("手机注册中...");
        progressDialog.show();
        String deviceModel = DeviceUtils.getDeviceModel();
        //注册使用验证码登录接口
        String url = "https://www.family-trips.example/ios/weekend/sms/code_login.php?" + AppUtils.getCommonParams(activity);
        Log.e("cwt","用户id="+SPUtils.getString(activity, "user_id", "0"));
        // Location, city and device identifiers come from values stored earlier, with "0", "北京" or
        // empty string as defaults; "mobile" and "type" are fixed at 105 and 1.
        OkGo.post(url)
                .tag(this)
                .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                .params("phone", phoneNum)
                .params("code", codeNum)
                .params("lon", SPUtils.getString(activity, "cur_lng", "0"))
                .params("lat", SPUtils.getString(activity, "cur_lat", "0"))
                .params("c_name", SPUtils.getString(activity, "home_city_name", "北京"))
                .params("mobile", 105)
                .params("type", 1)
                .params("mobile_udid", SPUtils.getString(activity, "phone_device_id",""))
                .params("mobile_type", deviceModel)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        isSending = false;
                        // A body that does not parse to JSON is treated the same as a network
                        // failure, so the progress dialog is still dismissed.
                        JSONObject jsonObject = Utils.strToObject(s);
                        if (jsonObject != null) {
                            Message msg = Message.obtain();
                            msg.what = WHAT_REGISTER_SUCCESS;
                            msg.obj = jsonObject;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(WHAT_NET_ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isSending = false;
                        handler.sendEmptyMessage(WHAT_NET_ERROR);
                    }
                });
    }

    private void getRegisterCode(String phoneNum) {// 获取验证码
        // Strips spaces and checks for 11 characters; a valid number is sent by a blocking GET on
        // a new thread so the UI thread is not held, and the result, possibly null, is posted to
        // the handler.
        final String newNum = phoneNum.replaceAll(" ", "");
        if (newNum.length() != 11) {
            handler.sendEmptyMessage(WHAT_PHONE_FORMAT_ERROR);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "https://www.family-trips.example/ios/weekend/sms/authcode_v27.php?phone=" + newNum + "&type=" + type + "&user_id=" + SPUtils.getString(activity, "user_id", "0");
                    LogUtils.i("cwt", "url=" + url);
                    JSONObject jsonObject = HttpUtils.getInstance(activity).doSyncGet(url);
                    LogUtils.i("cwt", "jsonObject=" + jsonObject);
                    Message msg = Message.obtain();
                    msg.what = WHAT_GET_CODE_SUCCESS;
                    msg.obj = jsonObject;
                    // The worker thread never touches views; the handler, created with the
                    // activity on the main thread, applies the result there.
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * A login started from this screen that returns result 1 counts as success here too, so this
     * screen closes and passes 1 on to its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 1) {
                resCode = 1;
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always ends the activity with resCode as its result and the slide-out animation, whether
        // reached by the back key, the back button or a successful login.
        setResult(resCode);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Each tick lowers countNum and re-posts itself one second later, showing the remaining
     * seconds; at 0 it resets the button instead of re-posting. Starting from 60, the first tick
     * shows 59 and the sixtieth tick resets.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countNum--;
            if (countNum <= 0) {
                resetCodeBtn();
            } else {
                getCodeBtn.setText("重新发送" + countNum);
                countDownHandler.postDelayed(this, 1000);
            }
        }
    };

    private Handler countDownHandler = new Handler();
    private static final int WHAT_GET_CODE_SUCCESS = 1; // 获取验证码
    private static final int WHAT_REGISTER_SUCCESS = 2; // 手机号注册
    private static final int WHAT_NET_ERROR = 3; // 网络异常
    private static final int WHAT_PHONE_FORMAT_ERROR = 101; // 手机号码格式异常
    private static final int WHAT_PHONE_HAS_REGISTER = 102; // 手机号码已注册

    /**
     * Receives results from both the code request and the registration request and updates the UI
     * on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_CODE_SUCCESS:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        int retMsg = jsonObject.optInt("ret");
                        String text = jsonObject.optString("msg");
                        // Codes 1 and 2 mean the SMS was sent and the countdown keeps running; any
                        // other code shows the server's message and re-enables the button.
                        switch (retMsg) {
                            case 1:
                                needPhone = 1;
                                break;
                            case 2:
                                needPhone = 0;
                                break;
                            default:
                                ToastUtils.showToast(activity, text);
                                resetCodeBtn();
                                break;
                        }
                    } else {
                        ToastUtils.showToast(activity, "获取验证码失败");
                        resetCodeBtn();
                    }
                    break;
                // The object here is never null because onSuccess sends this message only after a
                // successful parse; "ret" is compared as the string "1".
                case WHAT_REGISTER_SUCCESS:
                    progressDialog.dismiss();
                    JSONObject obj = (JSONObject) msg.obj;
                    Log.i("cwt","新数据="+obj);
                    String ret = obj.optString("ret");
                    String message = obj.optString("msg");
                    if ("1".equals(ret)) {
                        resCode = 1;
                        JSONObject jsonData = obj.optJSONObject("data");
                        String userId = jsonData.optString("id");
                        String qqId = jsonData.optString("qq_id");
                        String crcQq = jsonData.optString("crc_qq");
                        // Writing "1" to mobile_state marks the user as logged in, which also
                        // stops the login shortcut from opening LoginActivity.
                        SPUtils.putString(activity, "mobile_state", "1");
                        SPUtils.putString(activity, "user_id", userId);
                        SPUtils.putString(activity, "qq_id", qqId);
                        SPUtils.putString(activity, "crc_qq", crcQq);
                        SPUtils.putString(activity, "mobile", jsonData.optString("mobile"));
                        SPUtils.putString(activity, "bind_type", jsonData.optString("bind_type"));
                        SPUtils.putString(activity, "nickname", jsonData.optString("nickname"));
                        SPUtils.putString(activity, "head_img", jsonData.optString("avatar"));
                        SPUtils.putString(activity, "home_city_code", jsonData.optString("city_id"));
                        SPUtils.putString(activity, "home_city_name", jsonData.optString("c_name"));
                        SPUtils.putString(activity, "birthday", jsonData.optString("birthday"));
                        SPUtils.putString(activity, "baby_sex", jsonData.optString("sex"));
                        SPUtils.putString(activity, "mix_id", jsonData.optString("mix_id"));
                        // The cookie URL is assembled from the values just stored, so it carries
                        // the new user's qq_id, crc_qq and user_id.
                        String url = "https://www.family-trips.example/ios/weekend/setcookie.php?mobile=105&version=" + AppUtils.getIntVersionName(activity) +
                                "&qq_id=" + SPUtils.getString(activity, "qq_id", "0") +
                                "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") +
                                "&user_id=" + SPUtils.getString(activity, "user_id", "");
                        webView.loadUrl(url);
                        // Sets a static flag on the home fragment that the user is logged in,
                        // before the screen closes with result 1.
                        NewHomeFragmentV2.had_login = true;
                        onBackPressed();
                    } else {
                        ToastUtils.showToast(activity, message);
                    }
                    break;
                case WHAT_NET_ERROR:
                    // Reached only from the registration path, so the progress dialog shown there
                    // is dismissed before the toast.
                    progressDialog.dismiss();
                    ToastUtils.showToast(activity, "网络异常~");
                    break;
                case WHAT_PHONE_FORMAT_ERROR:
                    resetCodeBtn();
                    ToastUtils.showToast(activity, "手机号码格式不正确！");
                    break;
                case WHAT_PHONE_HAS_REGISTER:
                    resetCodeBtn();
                    ToastUtils.showToast(activity, "该号码已注册！");
                    break;
            }
        }
    };
}
