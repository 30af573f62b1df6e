/*
 * Runs the login screen: phone-and-SMS-code login posted with OkGo, and WeChat or QQ login through
 * the Umeng share API followed by a post of the profile to the app's server. Every login answer
 * reaches LoginResultHandler as a Message. The handler clears the busy state, toasts failures and
 * passes the rest on to LoginHandler's own handling. A LoginBackPressedEvent arriving on the
 * EventBus then finishes the screen with the event's result code. A 60-second countdown, driven by
 * countdownHandler and countdownRunnable, blocks repeated SMS requests, and onDestroy clears
 * pending ticks, messages, the dialog and the bus subscription.
 */
package com.ci123.babyweekend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ci123.babyweekend.base.AbsActivity;
import com.ci123.babyweekend.interfaces.TextWatcherImpl;
import com.ci123.babyweekend.login.event.LoginBackPressedEvent;
import com.ci123.babyweekend.login.handler.LoginHandler;
import com.ci123.babyweekend.login.handler.LoginMessage;
import com.ci123.babyweekend.login.um.UMAuthImpl;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen every "please log in first" path opens (usually with startActivityForResult and
 * request code 1001). The user logs in with a phone number and an SMS code, or, when the caller
 * asks for it ("third_show" = 1), with WeChat or QQ.
 * <p>
 * Extras: "need_phone" (int) 1 means the caller needs a bound phone, so a WeChat / QQ account
 * without one is sent to the phone-binding screen first; "third_show" (int) 1 shows the WeChat /
 * QQ buttons.
 * <p>
 * The answers of the login requests go through the login module's {@link LoginHandler}, which
 * stores the user and posts {@link LoginBackPressedEvent}; this screen then finishes with result
 * code 1 ({@link #RESULT_LOGGED_IN}), the code every caller checks. Backing out gives
 * RESULT_CANCELED.
 */
public class LoginActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Log tag for the LogUtils calls on this screen.
     */
    private static final String TAG = "LoginActivity";

    /**
     * Extra keys read in initArgs; when a key is absent, need_phone falls back to 0 and third_show
     * to 1.
     */
    public static final String EXTRA_NEED_PHONE = "need_phone";
    public static final String EXTRA_THIRD_SHOW = "third_show";

    /** The result code the callers read as "logged in". */
    public static final int RESULT_LOGGED_IN = 1;

    /** LoginHandler opens the phone-binding screen (RegisterActivity) with this request code. */
    private static final int REQUEST_BIND_PHONE = 1;

    /**
     * Seconds the code button stays locked after a send; countdownRunnable takes one off per
     * second.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * getVerifyCode appends its own query starting with "?", so this base has none.
     */
    private static final String URL_AUTH_CODE = "https://www.weekendkids.example/ios/weekend/sms/authcode_v27.php";
    /**
     * Ends in "?" so the common parameters from AppUtils can follow directly.
     */
    private static final String URL_CODE_LOGIN = "https://www.weekendkids.example/ios/weekend/sms/code_login.php?";
    /**
     * Both third-party bases end in "version=", and postThirdPartyLogin appends the app's int
     * version name.
     */
    private static final String URL_WEIXIN_LOGIN = "http://www.app.example/ios/weekend/weixin_login_v17.php?mobile=105&version=";
    private static final String URL_QQ_LOGIN = "http://www.app.example/ios/weekend/qq_login_v17.php?mobile=105&version=";

    /**
     * Handed to loginHandler in initViews; the screen itself reads it nowhere else.
     */
    private int needPhone;
    /**
     * Only the value 1 shows the WeChat / QQ row; any other value hides it.
     */
    private int thirdShow;

    private EditText edtPhone;
    private EditText edtCode;
    private TextView tvGetVerifyCode;
    private TextView tvLogin;
    /**
     * Shown for phone and third-party logins, and dismissed by onLoginAnswered or onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Created in initViews, so every click handler that sends it messages runs after it exists.
     */
    private LoginResultHandler loginHandler;
    /**
     * Bound to the main looper so each tick of countdownRunnable updates the button on the UI
     * thread.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the code button; 0 means a new code may be requested, and getVerifyCode
     * ignores taps while it is above 0.
     */
    private int countdown;
    /**
     * True from a phone-login post until LoginResultHandler calls onLoginAnswered, so a double tap
     * sends one request.
     */
    private boolean isSending;
    /**
     * Lets finishWithResult run once, even if both the bus event and onActivityResult ask to
     * finish.
     */
    private boolean finishing;

    /**
     * One tick per second: from 60 the first tick shows "59秒". On the tick that brings the count
     * to 0, it restores the button instead of reposting itself, so the chain ends there.
     */
    private final Runnable countdownRunnable = new Runnable() {
        // Reposts itself only while time is left; resetVerifyCodeButton removes a pending tick
        // when a send fails.
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                resetVerifyCodeButton();
            } else {
                tvGetVerifyCode.setText(countdown + "秒");
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The bundle holds the extras. A null bundle and a bundle without the keys give the same
     * defaults, and the method always returns true.
     */
    @Override
    protected boolean initArgs(Bundle arguments) {
        if (arguments != null) {
            needPhone = arguments.getInt(EXTRA_NEED_PHONE, 0);
            thirdShow = arguments.getInt(EXTRA_THIRD_SHOW, 1);
        } else {
            needPhone = 0;
            thirdShow = 1;
        }
        return true;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_login;
    }

    /**
     * Reads thirdShow and needPhone, so it relies on initArgs having set them first.
     */
    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back).setOnClickListener(this);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtCode = (EditText) findViewById(R.id.edt_code);
        tvGetVerifyCode = (TextView) findViewById(R.id.text_get_verify_code);
        tvGetVerifyCode.setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.text_login);
        tvLogin.setOnClickListener(this);

        View thirdLogin = findViewById(R.id.ll_third_login);
        thirdLogin.setVisibility(thirdShow == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_wx).setOnClickListener(this);
        findViewById(R.id.img_qq).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);

        // Wires the login module's handler to this screen: the source activity, the needPhone
        // flag, and the layout's cookie_web_view.
        loginHandler = new LoginResultHandler(this);
        loginHandler.setSource(this);
        loginHandler.setNeedPhone(needPhone);
        loginHandler.setCookieWebView((WebView) findViewById(R.id.cookie_web_view));

        // One watcher serves both fields, so the button background follows whichever field
        // changes; the call after the listeners are added sets it for the empty start state.
        TextWatcherImpl watcher = new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateLoginButton();
            }
        };
        edtPhone.addTextChangedListener(watcher);
        edtCode.addTextChangedListener(watcher);
        updateLoginButton();
    }

    /**
     * The isRegistered check matters because EventBus throws when the same subscriber registers
     * twice.
     */
    @Override
    protected void initData() {
        super.initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.text_get_verify_code) {
            getVerifyCode();
        } else if (id == R.id.text_login) {
            loginByPhone();
        } else if (id == R.id.img_wx) {
            loginByWeChat();
        } else if (id == R.id.img_qq) {
            loginByQQ();
        }
    }

    /**
     * Strips spaces, so "138 0000 0001" counts as 11 characters.
     */
    private String phoneNumber() {
        return edtPhone.getText().toString().replaceAll(" ", "");
    }

    private String verifyCode() {
        return edtCode.getText().toString().replaceAll(" ", "");
    }

    /**
     * Only the background changes; the button stays clickable, so loginByPhone checks the same
     * rules again. For example, an 11-character phone with the code "1" is valid.
     */
    private void updateLoginButton() {
        boolean valid = phoneNumber().length() == 11 && verifyCode().length() > 0;
        tvLogin.setBackgroundResource(valid ? R.drawable.bg_login_by_phone_v253
                : R.drawable.bg_login_by_phone_v253_invalid);
    }

    /** Asks the server to send an SMS code to the phone, then counts 60 s down on the button. */
    private void getVerifyCode() {
        // Taps during the countdown do nothing.
        if (countdown > 0) {
            return;
        }
        String phone = phoneNumber();
        // Checks the length only, not that every character is a digit.
        if (phone.length() != 11) {
            MainHandlerGlobal.retrieve().toast("手机号码格式不正确！");
            return;
        }
        // The button is locked before the request goes out, so a fast second tap is already
        // ignored.
        countdown = COUNTDOWN_SECONDS;
        tvGetVerifyCode.setText(countdown + "秒");
        tvGetVerifyCode.setBackgroundResource(R.drawable.bg_login_by_phone_v253_get_verify_code_invalid);
        countdownHandler.postDelayed(countdownRunnable, 1000);

        // user_id falls back to "0" when no user is stored.
        String url = URL_AUTH_CODE + "?type=0&phone=" + phone
                + "&user_id=" + SPUtils.getString(this, "user_id", "0");
        // The request is tagged with this activity.
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A body that is not JSON, or ret 0, unlocks the button at once. Because optInt
                // gives 0 for a missing key, a JSON body without "ret" unlocks it too. Any other
                // ret leaves the countdown running, as a sent code.
                JSONObject json = Utils.strToObject(s);
                if (json == null) {
                    resetVerifyCodeButton();
                    MainHandlerGlobal.retrieve().toast("发送失败");
                } else if (json.optInt("ret") == 0) {
                    resetVerifyCodeButton();
                    MainHandlerGlobal.retrieve().toast(json.optString("msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network or HTTP error unlocks the button so the user can retry immediately.
                super.onError(call, response, e);
                resetVerifyCodeButton();
                MainHandlerGlobal.retrieve().toast("发送失败");
            }
        });
    }

    /**
     * Setting countdown to 0 lets getVerifyCode accept the next tap. Removing the pending tick
     * stops the runnable from writing seconds over the restored text.
     */
    private void resetVerifyCodeButton() {
        countdown = 0;
        countdownHandler.removeCallbacks(countdownRunnable);
        if (tvGetVerifyCode != null) {
            tvGetVerifyCode.setText("获取验证码");
            tvGetVerifyCode.setBackgroundResource(R.drawable.bg_login_by_phone_v253_get_verify_code);
        }
    }

    /** Logs in with the phone number and SMS code (the server registers a new number). */
    private void loginByPhone() {
        // Ignores taps while a phone login is still waiting for its answer.
        if (isSending) {
            return;
        }
        String phone = phoneNumber();
        String code = verifyCode();
        if (phone.length() != 11) {
            MainHandlerGlobal.retrieve().toast("手机号码格式不正确！");
            return;
        }
        // The length check here runs after the spaces have been stripped.
        if (code.length() <= 0) {
            MainHandlerGlobal.retrieve().toast("验证码为空！");
            return;
        }
        MobclickAgent.onEvent(this, "login", "login_btn");
        // Set before the post, and cleared only when LoginResultHandler receives the answer.
        isSending = true;
        progressDialog.setMessage("手机登录中...");
        progressDialog.show();

        // The common parameters go in the URL; the login data go as form parameters, with
        // location, city and device read from stored preferences and their defaults.
        OkGo.post(URL_CODE_LOGIN + AppUtils.getCommonParams(this)).tag(this)
                .params("user_id", SPUtils.getString(this, "user_id", "0"))
                .params("phone", phone)
                .params("code", code)
                .params("lon", SPUtils.getString(this, "cur_lng", "0"))
                .params("lat", SPUtils.getString(this, "cur_lat", "0"))
                .params("c_name", SPUtils.getString(this, "home_city_name", "北京"))
                .params("mobile", 105)
                .params("type", 0)
                .params("mobile_udid", deviceId())
                .params("mobile_type", DeviceUtils.getDeviceModel())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A body that is not JSON becomes a failure with no object, which
                        // LoginResultHandler shows as its default text.
                        JSONObject answer = Utils.strToObject(s);
                        if (answer == null) {
                            loginHandler.obtainMessage(LoginMessage.MSG_QUICK_LOGIN_FAILURE).sendToTarget();
                            return;
                        }
                        // The parsed answer goes to LoginHandler as the success message's object.
                        loginHandler.obtainMessage(LoginMessage.MSG_QUICK_LOGIN_SUCCESSFULLY, answer).sendToTarget();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Tries to read the error body as JSON so failureText can show the
                        // server's "msg". A missing body, an unreadable body or non-JSON leaves it
                        // null and gives the default text.
                        JSONObject error = null;
                        try {
                            if (response != null && response.body() != null) {
                                error = new JSONObject(response.body().string());
                            }
                        } catch (IOException | JSONException | IllegalStateException ignored) {
                            LogUtils.e(TAG, "login error without a JSON body");
                        }
                        loginHandler.obtainMessage(LoginMessage.MSG_QUICK_LOGIN_FAILURE, error).sendToTarget();
                    }
                });
    }

    /** The device id sent with the login (stored once it is known). */
    private String deviceId() {
        // The id is cached in preferences. It is stored only when non-empty, so an empty result is
        // looked up again next time.
        String id = SPUtils.getString(this, "phone_device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = DeviceUtils.getDeviceInfo(this)[0];
            if (!TextUtils.isEmpty(id)) {
                SPUtils.putString(this, "phone_device_id", id);
            }
        }
        return id;
    }

    private void loginByWeChat() {
        LogUtils.d(TAG, "loginByWeChat");
        // message is the Message held by the UMAuthImpl base for loginHandler; each outcome sets
        // its what and obj before sending it.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthImpl(loginHandler) {
            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> map) {
                super.onComplete(shareMedia, action, map);
                Map<String, String> params = thirdPartyParams(map);
                // WeChat's unionid is sent as given. A gender of "1" maps to 男, and anything else,
                // null included, maps to 女.
                params.put("unionid", map.get("unionid"));
                params.put("sex", "1".equals(map.get("gender")) ? "男" : "女");
                postThirdPartyLogin(URL_WEIXIN_LOGIN, params, message);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                super.onError(shareMedia, action, throwable);
                sendThirdPartyFailure(message, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                super.onCancel(shareMedia, action);
                sendThirdPartyFailure(message, null);
            }
        });
    }

    private void loginByQQ() {
        LogUtils.d(TAG, "loginByQQ");
        // Same flow as loginByWeChat, but posting to the QQ login URL.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthImpl(loginHandler) {
            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> map) {
                super.onComplete(shareMedia, action, map);
                Map<String, String> params = thirdPartyParams(map);
                // For QQ, the "unionid" parameter carries the access token, and the sex is sent as
                // the map gives it.
                params.put("unionid", map.get("accessToken"));
                params.put("sex", map.get("gender"));
                postThirdPartyLogin(URL_QQ_LOGIN, params, message);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                super.onError(shareMedia, action, throwable);
                sendThirdPartyFailure(message, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                super.onCancel(shareMedia, action);
                sendThirdPartyFailure(message, null);
            }
        });
    }

    /**
     * Fields shared by both providers: the profile entries from the sign-in map, the stored home
     * city (default 北京) and the device id.
     */
    private Map<String, String> thirdPartyParams(Map<String, String> map) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", map.get("openid"));
        params.put("mobile", "61");
        params.put("nickname", map.get("name"));
        params.put("headimgurl", map.get("iconurl"));
        params.put("province", map.get("province"));
        params.put("city", SPUtils.getString(this, "home_city_name", "北京"));
        params.put("mobile_udid", deviceId());
        return params;
    }

    /** Sends the third-party profile to the app's server; its answer goes to the login handler. */
    private void postThirdPartyLogin(String baseUrl, Map<String, String> params, final Message message) {
        // When the activity is finishing, nothing is sent, and the message never reaches the
        // handler.
        if (isFinishing()) {
            return;
        }
        progressDialog.setMessage("登录中...");
        progressDialog.show();
        String url = baseUrl + AppUtils.getIntVersionName(this);
        // Each callback reuses the one message from the sign-in step, overwriting its what and obj
        // before sending.
        HttpUtils.getInstance(this).doAsyncPost(url, params, new ArrayList<String>(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                message.what = LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_SUCCESSFULLY;
                message.obj = response;
                message.sendToTarget();
            }

            // The two failure overloads cover a text body and a JSON body; failureText accepts
            // either kind of object.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                message.what = LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_FAILURE;
                message.obj = responseString;
                message.sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                message.what = LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_FAILURE;
                message.obj = errorResponse;
                message.sendToTarget();
            }
        });
    }

    /**
     * A cancel leaves obj null, so the default text is shown. An error wraps the throwable's text
     * as {"msg": ...}. If that text is null, put with a null value removes the key, optString
     * gives "", and the default text is shown again.
     */
    private static void sendThirdPartyFailure(Message message, Throwable throwable) {
        message.what = LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_FAILURE;
        message.obj = null;
        if (throwable != null) {
            try {
                message.obj = new JSONObject().put("msg", throwable.getMessage());
            } catch (JSONException ignored) {
                // the failure is still reported, with the default text
            }
        }
        message.sendToTarget();
    }

    /** A login answer arrived: the screen is usable again. */
    private void onLoginAnswered() {
        // Runs for every answer, success included. The isDestroyed check keeps the dialog from
        // being dismissed on a window that is already gone.
        isSending = false;
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /** LoginHandler posts this once the user is logged in and stored. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFinished(LoginBackPressedEvent event) {
        // The result code comes from the event, so the code passed back to the caller is whatever
        // the sender put in it.
        finishWithResult(event.getResultCode());
    }

    /**
     * setResult comes before finish so the caller receives the code.
     */
    private void finishWithResult(int resultCode) {
        if (finishing) {
            return;
        }
        finishing = true;
        setResult(resultCode);
        finish();
        overrideTransitionAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the Umeng API so the WeChat / QQ sign-in callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The phone was bound after a WeChat / QQ login: the login is complete.
        if (requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_LOGGED_IN) {
            // Request code 1 and result code 1 mean the binding screen finished the login; any
            // other pair leaves this screen open.
            finishWithResult(RESULT_LOGGED_IN);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes queued ticks and login messages so none of them touches views after destruction;
        // loginHandler is null if initViews never ran.
        countdownHandler.removeCallbacks(countdownRunnable);
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The login module's handler, with the failures answered here: LoginHandler reports them
     * through the one-click login page, which this screen does not use.
     */
    private static final class LoginResultHandler extends LoginHandler {

        /**
         * A weak reference, because network callbacks can still post to the handler after the
         * screen is gone; in that case the message is still processed, just without the busy-state
         * reset.
         */
        private final WeakReference<LoginActivity> activityRef;

        LoginResultHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The busy state is cleared before the switch, whatever the message is.
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.onLoginAnswered();
            }
            switch (msg.what) {
                // Failures return here, so LoginHandler never receives them.
                case LoginMessage.MSG_QUICK_LOGIN_FAILURE:
                case LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_FAILURE:
                    MainHandlerGlobal.retrieve().toast(failureText(msg.obj, "登录失败，请重试！"));
                    return;
                case LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_SUCCESSFULLY: {
                    // The object is turned into a string and parsed again, so it can be a
                    // JSONObject or a JSON string. optString turns a numeric ret 1 into "1", so
                    // {"ret":1} passes, while {"ret":0,"msg":"x"} shows "x".
                    JSONObject answer = msg.obj == null ? null : Utils.strToObject(msg.obj.toString());
                    if (answer == null || !"1".equals(answer.optString("ret"))) {
                        MainHandlerGlobal.retrieve().toast(failureText(answer, "登录失败！"));
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            // Phone-login success, accepted third-party answers and any other message go on to
            // LoginHandler.
            super.handleMessage(msg);
        }

        /**
         * A JSONObject is used as it is, and anything else is parsed from its text. For example,
         * the string {"msg":"bad"} gives "bad". A null object, an unparsed body or an empty "msg"
         * gives the fallback.
         */
        private static String failureText(Object obj, String fallback) {
            if (obj == null) {
                return fallback;
            }
            JSONObject json = obj instanceof JSONObject ? (JSONObject) obj : Utils.strToObject(obj.toString());
            String text = json == null ? null : json.optString("msg");
            return TextUtils.isEmpty(text) ? fallback : text;
        }
    }
}
