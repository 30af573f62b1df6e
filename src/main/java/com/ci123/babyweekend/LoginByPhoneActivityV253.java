/*
 * Logs a user in with a phone number and an SMS verification code. Typing in either field
 * recolours the login button. Tapping "get code" starts a 60-second countdown, driven by delayed
 * messages on the nested Handler, while an OkGo GET asks the server to send the code. Login first
 * makes sure a device id is available, reading it directly or after a READ_PHONE_STATE request,
 * and then POSTs phone, code, location and device data. The OkGo callbacks pass the parsed JSON to
 * the Handler, which dismisses the progress dialog, stores the returned profile in SPUtils
 * preferences, loads a cookie URL in a WebView and posts a LoginByPhoneEvent on EventBus.
 * countdown and isClickable are static, so every instance of this screen shares them and they
 * outlive any single activity.
 */
package com.ci123.babyweekend;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.AbsActivity;
import com.ci123.babyweekend.home.CommunityFragment;
import com.ci123.babyweekend.home.NewHomeFragmentV2;
import com.ci123.babyweekend.interfaces.TextWatcherImpl;
import com.ci123.babyweekend.login.event.LoginByPhoneEvent;
import com.ci123.babyweekend.overrideview.ClearEditText;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@class     LoginByPhoneActivityV253
 *@description 手机号登录
 */

public class LoginByPhoneActivityV253 extends AbsActivity implements View.OnClickListener {

    /**
     * Message codes handled by LoginByPhoneV253Handler.handleMessage. Both login outcomes dismiss
     * the progress dialog and post the login event.
     */
    private static final int MSG_LOGIN_FAILURE = 0;

    private static final int MSG_LOGIN_SUCCESS = 1;

    /**
     * One-second tick of the countdown. It is re-sent after each tick until countdown reaches 0.
     */
    private static final int MSG_GET_VERIFY_CODE = 2;

    private static final String TAG = "LoginByPhone";

    /**
     * Seconds left before another code may be requested; 0 means idle. getVerifyCode sets it to 60
     * and each tick subtracts 1. The failure paths set it to 1, so one immediate tick brings it to
     * 0 and resets the button.
     */
    private static int countdown = 0;

    /**
     * Checked by onClick before getVerifyCode runs. It is false while a countdown is running and
     * set back to true when the countdown ends or the request fails.
     */
    private static boolean isClickable = true;

    /**
     * True while the login POST is in flight, so repeated taps send only one request. Both
     * callbacks clear it.
     */
    private boolean isSending;

    private RelativeLayout top;

    private ImageView back;

    private ClearEditText edtPhoneNumber, edtCode;

    /**
     * Device id cached in preferences under "phone_device_id". While it is empty, login() reads it
     * directly or asks for READ_PHONE_STATE first.
     */
    private String phoneIMEI;

    /**
     * Read once in initViews and sent with the code request. The login POST reads "user_id" from
     * preferences again instead of using this copy.
     */
    private String uid;

    private ProgressDialog progressDialog;

    private TextView tvGetVerifyCode;

    private TextView tvLogin;

    /**
     * Holds the activity only weakly, so the views and the dialog it updates are handed to it
     * directly in initViews.
     */
    private LoginByPhoneV253Handler handler;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When the display has a notch, the top bar is pushed down by the notch height plus 20;
        // for example, a notch height of 80 gives a top margin of 100. The cast assumes the bar's
        // parent is a LinearLayout.
        ImmersiveHelper.optimize(this, property -> {
            if (!property.isNotchEnable()) {
                return;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
            NotchProperty notch = property;
            params.topMargin = notch.getNotchHeight() + 20;
            top.setLayoutParams(params);
        }, -1, (type, entered, statusBarColor) -> {
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        edtPhoneNumber = (ClearEditText) findViewById(R.id.edt_phone);
        edtCode = (ClearEditText) findViewById(R.id.edt_code);

        // The empty default is what sends login() down the device-id branch on first use.
        phoneIMEI = SPUtils.getString(this, "phone_device_id", "");
        uid = SPUtils.getString(this, "user_id", "0");
        progressDialog = new ProgressDialog(this);
        tvGetVerifyCode = (TextView) findViewById(R.id.text_get_verify_code);
        tvGetVerifyCode.setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.text_login);
        tvLogin.setOnClickListener(this);

        WebView cookieWebView = (WebView) findViewById(R.id.cookie_web_view);
        // These three fields must be set before any message is sent, because handleMessage and
        // setCookie use them without a null check (except the dialog, which is checked).
        handler = new LoginByPhoneV253Handler(this);
        handler.tvGetVerifyCode = tvGetVerifyCode;
        handler.webView = cookieWebView;
        handler.progressDialog = progressDialog;

        // After each edit, both fields are read with spaces removed. The button looks active only
        // when the phone has exactly 11 characters and the code is not empty, e.g. "138 0000 0000"
        // counts as 11. This is visual only; loginImpl repeats the checks.
        edtPhoneNumber.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                String phone = s.toString().replaceAll(" ", "");
                String code = edtCode.getText().toString().replaceAll(" ", "");
                if (phone.length() == 11 && code.length() > 0) {
                    tvLogin.setBackgroundResource(R.drawable.bg_login_by_phone_v253);
                } else {
                    tvLogin.setBackgroundResource(R.drawable.bg_login_by_phone_v253_invalid);
                }
            }
        });

        // Mirror of the phone watcher, so the button state is correct whichever field changes
        // last.
        edtCode.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                String phone = edtPhoneNumber.getText().toString().replaceAll(" ", "");
                String code = s.toString().replaceAll(" ", "");
                if (phone.length() == 11 && code.length() > 0) {
                    tvLogin.setBackgroundResource(R.drawable.bg_login_by_phone_v253);
                } else {
                    tvLogin.setBackgroundResource(R.drawable.bg_login_by_phone_v253_invalid);
                }
            }
        });
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_login_by_phone_v253;
    }

    @Override
    protected void overrideTransitionAnim() {
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == back.getId()) {
            onBackPressed();
        } else if (id == tvGetVerifyCode.getId()) {
            // isClickable blocks taps during a countdown; getVerifyCode also checks countdown
            // itself.
            if (isClickable) {
                getVerifyCode();
            }
        } else if (id == tvLogin.getId()) {
            login();
        }
    }

    private void getVerifyCode() {
        // A running countdown means a code was just requested, so the tap is ignored.
        if (countdown != 0) {
            return;
        }
        String phoneNumber = edtPhoneNumber.getText().toString().replaceAll(" ", "");
        if (phoneNumber.length() != 11) {
            MainHandlerGlobal.retrieve().toast("手机号码格式不正确！");
            return;
        }

        // The countdown starts before the request goes out, so the button shows "60秒" at once and
        // the first tick comes one second later. The callback below undoes this if sending fails.
        countdown = 60;
        isClickable = false;
        String verifyCode = countdown + "秒";
        tvGetVerifyCode.setText(verifyCode);
        tvGetVerifyCode.setBackgroundResource(R.drawable.bg_login_by_phone_v253_get_verify_code_invalid);
        handler.sendEmptyMessageDelayed(MSG_GET_VERIFY_CODE, 1000);

        StringBuilder buffer = new StringBuilder();
        // type=0 is also sent with the login POST. The phone and user id are appended to the query
        // as they are.
        buffer.append("https://www.weekendkids.example/ios/weekend/sms/authcode_v27.php")
                .append("?type=0")
                .append("&phone=" + phoneNumber)
                .append("&user_id=" + uid);

        GetRequest getRequest = OkGo.get(buffer.toString()).tag(this);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A null result from Utils.strToObject is treated as a failed send.
                JSONObject json = Utils.strToObject(s);
                int ret = 0;
                if (json == null) {
                    //出现异常时使获取验证码按钮恢复到初始状态
                    countdown = 1;
                    isClickable = true;
                    // Pending ticks are removed before one immediate tick is sent, so only one
                    // chain remains. With countdown at 1, that tick decrements it to 0, restores
                    // the label and background, and schedules nothing further.
                    handler.removeMessages(MSG_GET_VERIFY_CODE);
                    handler.sendEmptyMessage(MSG_GET_VERIFY_CODE);
                    Toast.makeText(LoginByPhoneActivityV253.this, "发送失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                ret = json.optInt("ret");
                // optInt returns 0 for a missing "ret", so that case also counts as a failure. Any
                // other value leaves the countdown running.
                if (ret == 0) {
                    //验证码发送失败时也将按钮恢复成初始状态
                    countdown = 1;
                    isClickable = true;
                    handler.removeMessages(MSG_GET_VERIFY_CODE);
                    handler.sendEmptyMessage(MSG_GET_VERIFY_CODE);
                    Toast.makeText(LoginByPhoneActivityV253.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void login() {
        if (TextUtils.isEmpty(phoneIMEI)) {
            // Without a stored device id, the permission is needed to read one. The answer arrives
            // in onRequestPermissionsResult under request code 100.
            if (ActivityCompat.checkSelfPermission(LoginByPhoneActivityV253.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 100);
            } else {
                // Element 0 of the array returned by DeviceUtils.getDeviceInfo is used as the
                // device id. Here it is only kept in the field, while updateIMEI also writes it to
                // preferences.
                phoneIMEI = DeviceUtils.getDeviceInfo(this)[0];
                loginImpl();
            }
        } else {
            loginImpl();
        }
    }

    private void loginImpl() {
        // Guards against a second POST while one is pending. Because onRequestPermissionsResult
        // also calls here, this check covers that path too.
        if (isSending) {
            return;
        }
        // A Umeng analytics event is recorded for every attempt that gets past the in-flight
        // check, even if validation then fails.
        MobclickAgent.onEvent(this, "login", "login_btn");

        final String phoneNumber = edtPhoneNumber.getText().toString().replaceAll(" ", "");
        final String verifyCode = edtCode.getText().toString().replaceAll(" ", "");
        if (phoneNumber.length() != 11) {
            MainHandlerGlobal.retrieve().toast("手机号码格式不正确！");
            return;
        }
        if (verifyCode.length() <= 0) {
            MainHandlerGlobal.retrieve().toast("验证码为空！");
            return;
        }

        // Set before the dialog is shown and the request is sent; only the two callbacks clear it.
        isSending = true;
        progressDialog.setMessage("手机登录中...");
        progressDialog.show();

        String phoneModel = DeviceUtils.getDeviceModel();

        // Common app parameters go in the query string and the rest are form fields. Location and
        // city come from preferences, with "0" and a default city name when nothing is stored.
        PostRequest postRequest = OkGo.post("https://www.weekendkids.example/ios/weekend/sms/code_login.php?" + AppUtils.getCommonParams(this))
                .tag(this)
                .params("user_id", SPUtils.getString(this, "user_id", "0"))
                .params("phone", phoneNumber)
                .params("code", verifyCode)
                .params("lon", SPUtils.getString(this, "cur_lng", "0"))   //当前的经纬度
                .params("lat", SPUtils.getString(this, "cur_lat", "0"))
                .params("c_name", SPUtils.getString(this, "home_city_name", "北京"))
                .params("mobile", 105)
                .params("type", 0)
                .params("mobile_udid", phoneIMEI)
                .params("mobile_type", phoneModel);

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The flag is cleared first, so the user can retry whatever the response holds.
                isSending = false;
                JSONObject jsonObject = Utils.strToObject(s);
                if (jsonObject == null) {
                    handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                }
                // The parsed object travels in msg.obj. The handler's success branch checks it for
                // null and checks the server's "ret" value, so an HTTP success can still end as a
                // failed login.
                Message message = Message.obtain();
                message.what = MSG_LOGIN_SUCCESS;
                message.obj = jsonObject;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                isSending = false;
                // A null response means no HTTP reply was received, so the failure is reported
                // without a server message.
                if (response == null) {
                    handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                    return;
                }
                try {
                    // The error body is parsed as JSON so the handler can show the server's "msg".
                    // An IO or JSON error falls back to a failure with no message.
                    String error = response.body().string();
                    JSONObject jsonObject = new JSONObject(error);
                    Message message = handler.obtainMessage(MSG_LOGIN_FAILURE, jsonObject);
                    message.sendToTarget();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                } catch (JSONException e1) {
                    LogUtils.e(TAG, "JSON failure.");
                    e1.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // the result arrays are empty when the request is cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant reads and stores the device id.
                    updateIMEI();
                }
                // Login goes ahead even when the permission is denied; phoneIMEI is then still
                // empty and is sent as "mobile_udid".
                loginImpl();
                break;
        }
    }

    /**
     *@description 更新设备的IMEI码
     */
    private void updateIMEI() {
        phoneIMEI = DeviceUtils.getDeviceInfo(this)[0];
        LogUtils.d("updateIMEI", phoneIMEI);
        // Persisting the id lets later logins skip the permission step.
        SPUtils.putString(this, "phone_device_id", phoneIMEI);
    }

    /**
     * Built in initViews with the no-argument constructor, so messages run on the looper of the
     * thread that created it. Being a static class with a WeakReference, it does not keep a
     * finished activity alive through queued messages.
     */
    private static class LoginByPhoneV253Handler extends Handler {
        private WeakReference<AbsActivity> absActivityWeakReference;

        /**
         * A single event instance is reused; its successful flag is set before most posts.
         */
        private LoginByPhoneEvent event = new LoginByPhoneEvent(false);

        private WebView webView;

        private TextView tvGetVerifyCode;

        private ProgressDialog progressDialog;

        LoginByPhoneV253Handler(AbsActivity activity) {
            this.absActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // May be null once the activity has been collected. The countdown branch does not use
            // it, and the login branches check it before touching the activity.
            AbsActivity activity = absActivityWeakReference.get();
            switch (what) {
                case MSG_GET_VERIFY_CODE:
                    // Trace: 60 becomes 59 and shows "59秒", and the next tick is scheduled. This
                    // continues until 1 becomes 0, which restores "获取验证码" and the normal
                    // background and stops the chain.
                    countdown -= 1;
                    String verifyCode = countdown + "秒";
                    if (countdown == 0) {
                        isClickable = true;
                        tvGetVerifyCode.setText("获取验证码");
                        tvGetVerifyCode.setBackgroundResource(R.drawable.bg_login_by_phone_v253_get_verify_code);
                    } else {
                        isClickable = false;
                        tvGetVerifyCode.setText(verifyCode);
                        sendEmptyMessageDelayed(MSG_GET_VERIFY_CODE, 1000);
                    }
                    event.setSuccessful(false);
                    break;
                case MSG_LOGIN_SUCCESS:
                    // The dialog is dismissed only when the activity is still alive and the dialog
                    // is showing.
                    if (activity != null && progressDialog != null && progressDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject == null) {
                        MainHandlerGlobal.retrieve().toast("登录失败，请重试！");
                        event.setSuccessful(false);
                        EventBus.getDefault().post(event);
                        return;
                    }
                    String ret = jsonObject.optString("ret");
                    String message = jsonObject.optString("msg");
                    LogUtils.e(TAG, "登录返回信息:" + ret + " " + message);
                    // optString turns a numeric 1 into "1", so a string or a number from the
                    // server both match.
                    if ("1".equals(ret)) {
                        JSONObject o = jsonObject.optJSONObject("data");
                        String userId = o.optString("id");
                        String qqId = o.optString("qq_id");
                        String crcQQ = o.optString("crc_qq");
                        // The profile is written through the application context, so it persists
                        // after this activity closes.
                        SPUtils.putString(MyApplication.context, "mobile_state", "1");
                        SPUtils.putString(MyApplication.context, "user_id", userId);
                        SPUtils.putString(MyApplication.context, "qq_id", qqId);
                        SPUtils.putString(MyApplication.context, "crc_qq", crcQQ);
                        LogUtils.e("userchange", "phone login " + LoginActivity.class.getCanonicalName() + jsonObject.optInt("is_change"));
                        SPUtils.putInt(MyApplication.context, "user_change", o.optInt("is_change"));
                        SPUtils.putString(MyApplication.context, "bind_type", o.optString("bind_type"));
                        // birth_info is optional; without it, "baby_str" and "baby_year" keep
                        // their earlier values.
                        if (o.optJSONObject("birth_info") != null) {
                            SPUtils.putString(MyApplication.context, "baby_str", o.optJSONObject("birth_info").optString("str"));
                            SPUtils.putInt(MyApplication.context, "baby_year", o.optJSONObject("birth_info").optInt("year"));
                        }
                        SPUtils.putString(MyApplication.context, "nickname", o.optString("nickname"));
                        SPUtils.putString(MyApplication.context, "head_img", o.optString("avatar"));
                        SPUtils.putString(MyApplication.context, "home_city_code", o.optString("city_id"));
                        SPUtils.putString(MyApplication.context, "home_city_name", o.optString("c_name"));
                        SPUtils.putString(MyApplication.context, "birthday", o.optString("birthday"));
                        SPUtils.putString(MyApplication.context, "baby_sex", o.optString("sex"));
                        SPUtils.putString(MyApplication.context, "mix_id", o.optString("mix_id"));
                        SPUtils.putInt(MyApplication.context, "user_level", o.optInt("user_level"));
                        MyUtils.saveIsFun(o.optInt("is_fun"));
                        // Must come after the preference writes, because setCookie reads "qq_id",
                        // "crc_qq" and "user_id" back from preferences.
                        setCookie();
                        MainHandlerGlobal.retrieve().toast("手机登录成功！");
                        LogUtils.d("LoginActivity", "成功3");
                        event.setSuccessful(true);
                        // These static flags and the result code are set even if the activity has
                        // gone, so the other parts of the app still see the login.
                        NewHomeFragmentV2.had_login = true;
                        CommunityFragment.had_login = true;
                        MyApplication.loginActivityResultCode = 1;
                        EventBus.getDefault().post(event);
                        // The event has already been posted, so a collected activity only skips
                        // closing the screen.
                        if (activity == null) {
                            return;
                        }
                        // Result 200 is set before onBackPressed closes the screen, so the caller
                        // receives it.
                        activity.setResult(200);
                        activity.onBackPressed();
                    } else {
                        // The server's "msg" is shown for any "ret" other than "1".
                        MainHandlerGlobal.retrieve().toast(message);
                        EventBus.getDefault().post(event);
                    }
                    break;
                case MSG_LOGIN_FAILURE:
                    // Same dismissal guard as the success branch.
                    if (activity != null && progressDialog != null && progressDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    JSONObject failureObj = (JSONObject) msg.obj;
                    // Only a JSON error body carries a message. An empty failure just posts the
                    // unsuccessful event.
                    if (failureObj != null) {
                        String errorMsg = failureObj.optString("msg");
                        MainHandlerGlobal.retrieve().toast(errorMsg);
                    }
                    event.setSuccessful(false);
                    EventBus.getDefault().post(event);
                    break;
            }
        }

        /**
         * Builds a URL from the stored login values and loads it in the WebView, so that the
         * server's response can set cookies for the WebView. It does nothing once the activity has
         * been collected, and missing values fall back to "0" or an empty string.
         */
        void setCookie() {
            AbsActivity activity = absActivityWeakReference.get();
            if (activity == null) {
                return;
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append("https://www.weekendkids.example/ios/weekend/setcookie.php")
                    .append("?mobile=").append(105)
                    .append("&version=").append(AppUtils.getIntVersionName(activity))
                    .append("&qq_id=").append(SPUtils.getString(activity, "qq_id", "0"))
                    .append("&crc_qq=").append(SPUtils.getString(activity, "crc_qq", ""))
                    .append("&user_id=").append(SPUtils.getString(activity, "user_id", ""));
            webView.loadUrl(buffer.toString());
            LogUtils.d("LoginByPhoneActivityV253", "setCookie user_id=" + SPUtils.getString(activity, "user_id", ""));
        }
    }
}
