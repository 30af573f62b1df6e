/*
 * Turns login results delivered as Android messages into stored session state and screen changes.
 * handleMessage branches on msg.what using the LoginMessage codes. Failures show the server's
 * message and hide the auth helper's loading view. Responses with ret "1" copy user fields into
 * SPUtils, load a cookie URL in a WebView, raise the had_login flags and close the auth page. The
 * setters wire in shared collaborators and must run before messages arrive, because failure
 * handling calls authHelper directly and the bind-phone path starts an activity from the source
 * activity.
 */
package com.ci123.babyweekend.login.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RegisterActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.CommunityFragment;
import com.ci123.babyweekend.home.NewHomeFragmentV2;
import com.ci123.babyweekend.login.event.LoginBackPressedEvent;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends Handler {

    private static final String TAG = "LoginHandler";

    /**
     * Set through setAuthHelper. The failure branches and the rejected-response branches call it
     * directly, so it must be set before those messages are handled; quitAuthPage does tolerate
     * null.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Optional; when null, setCookie does nothing and login still completes.
     */
    private WebView cookieWebView;

    /**
     * Used to start the bind-phone screen. It is read only when a third-party login succeeds
     * without a bound phone and needPhone is 1.
     */
    private Activity fromActivity;
    /**
     * Stays 0 unless setNeedPhone is called. Only the value 1 sends users without a bound phone to
     * the bind-phone screen.
     */
    private int needPhone;

    public void setSource(Activity fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setNeedPhone(int needPhone) {
        this.needPhone = needPhone;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int msgCode = msg.what;

        switch (msgCode) {
            // Both failure codes share one path. msg.obj is rendered with toString and parsed as
            // JSON, so the sender may post a JSONObject or a JSON string.
            case LoginMessage.MSG_QUICK_LOGIN_FAILURE:
            case LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_FAILURE:
                JSONObject failureData = null;
                try {
                    if (msg.obj != null) {
                        failureData = new JSONObject(msg.obj.toString());
                    }

                    // A null obj shows nothing, and a parse failure is only printed. In either
                    // case the loading view is still hidden after the try block.
                    if (failureData != null) {
                        String msgString = failureData.optString("msg");
                        MainHandlerGlobal.retrieve().toast(msgString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                authHelper.hideLoginLoading();
                break;

            case LoginMessage.MSG_QUICK_LOGIN_SUCCESSFULLY: {
                // Quick login delivers the parsed server response directly
                JSONObject mbJson = (JSONObject) msg.obj;
                // Unlike the third-party path, msg.obj is cast rather than parsed, so the sender
                // must post a JSONObject. A null result returns early without hiding the loading
                // view.
                if (mbJson == null) {
                    MainHandlerGlobal.retrieve().toast("登录失败，请重试！");
                    return;
                }

                String ret = mbJson.optString("ret");
                String msg1 = mbJson.optString("msg");
                Log.e(TAG, "登录返回信息:" + ret);
                // optString turns a numeric 1 into "1", so ret may arrive as a number or a string.
                // Any other value, or a missing ret, takes the failure branch.
                if ("1".equals(ret)) {
                    JSONObject data = mbJson.optJSONObject("data");
                    String user_id = data.optString("id");
                    String qq_id = data.optString("qq_id");
                    String crc_qq = data.optString("crc_qq");
                    // On this path mobile_state is written as "1" unconditionally instead of being
                    // copied from the response.
                    SPUtils.putString(MyApplication.context, "mobile_state", "1");
                    SPUtils.putString(MyApplication.context, "user_id", user_id);
                    SPUtils.putString(MyApplication.context, "qq_id", qq_id);
                    SPUtils.putString(MyApplication.context, "crc_qq", crc_qq);

                    Log.e("userchange", "phone login " + LoginActivity.class.getCanonicalName() + mbJson.optInt("is_change"));
                    SPUtils.putInt(MyApplication.context, "user_change", data.optInt("is_change"));
                    SPUtils.putString(MyApplication.context, "bind_type", data.optString("bind_type"));
                    // birth_info is optional; when it is absent, the previously stored baby_str
                    // and baby_year are left as they were.
                    if (data.optJSONObject("birth_info") != null) {
                        SPUtils.putString(MyApplication.context, "baby_str", data.optJSONObject("birth_info").optString("str"));
                        SPUtils.putInt(MyApplication.context, "baby_year", data.optJSONObject("birth_info").optInt("year"));
                    }
                    SPUtils.putString(MyApplication.context, "nickname", data.optString("nickname"));
                    SPUtils.putString(MyApplication.context, "head_img", data.optString("avatar"));
                    SPUtils.putString(MyApplication.context, "home_city_code", data.optString("city_id"));
                    SPUtils.putString(MyApplication.context, "home_city_name", data.optString("c_name"));
                    SPUtils.putString(MyApplication.context, "birthday", data.optString("birthday"));
                    SPUtils.putString(MyApplication.context, "baby_sex", data.optString("sex"));
                    SPUtils.putString(MyApplication.context, "mix_id", data.optString("mix_id"));
                    SPUtils.putInt(MyApplication.context, "user_level", data.optInt("user_level"));
                    MyUtils.saveIsFun(data.optInt("is_fun"));
                    MyUtils.saveIsVip(data.optInt("is_vip"));
                    // Must follow the SPUtils writes above, because setCookie builds its URL from
                    // the stored user_id, qq_id and crc_qq.
                    setCookie();
                    LogUtils.d("cityandcode", SPUtils.getString(MyApplication.context, "home_city_name", "全国"));
                    MainHandlerGlobal.retrieve().toast("手机登录成功！");
                    LogUtils.d("LoginActivity", "成功4");
                    NewHomeFragmentV2.had_login = true;
                    CommunityFragment.had_login = true;
                    MyApplication.loginActivityResultCode = 1;

                    // Runs last, after all state is stored and the flags are raised.
                    quitAuthPage();

                } else {
                    // Shows the server's own msg text and leaves the auth page open so the user
                    // can retry.
                    MainHandlerGlobal.retrieve().toast(msg1);
                    authHelper.hideLoginLoading();
                }
                break;
            }

            case LoginMessage.MSG_LOGIN_BY_THIRD_PARTY_SUCCESSFULLY:
                JSONObject message = null;
                try {
                    // Requires a non-null msg.obj. A JSONException leaves message null, and the
                    // next check handles that case.
                    message = new JSONObject(msg.obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An unparsable response resets the result code to 0 and returns without hiding
                // the loading view.
                if (message == null) {
                    MyApplication.loginActivityResultCode = 0;
                    MainHandlerGlobal.retrieve().toast("登录失败！");
                    return;
                }

                String ret = message.optString("ret");
                LogUtils.d(TAG, ret);
                // Read from the top level of the response, not from data, and stored as it is. It
                // is an empty string when the server omits it.
                String mobileState = message.optString("mobile_state");
                JSONObject data = message.optJSONObject("data");
                if ("1".equals(ret)) {
                    String user_id = data.optString("id");
                    String qq_id = data.optString("qq_id");
                    SPUtils.putString(MyApplication.context, "mobile_state", mobileState);
                    SPUtils.putString(MyApplication.context, "user_id", user_id);
                    SPUtils.putString(MyApplication.context, "qq_id", qq_id);
                    SPUtils.putString(MyApplication.context, "crc_qq", data.optString("crc_qq"));

                    Log.e(TAG, "third login LoginHandler " + data.optInt("is_change"));
                    SPUtils.putInt(MyApplication.context, "user_change", data.optInt("is_change"));
                    SPUtils.putString(MyApplication.context, "bind_type", data.optString("bind_type"));
                    if (data.optJSONObject("birth_info") != null) {
                        SPUtils.putString(MyApplication.context, "baby_str", data.optJSONObject("birth_info").optString("str"));
                        SPUtils.putInt(MyApplication.context, "baby_year", data.optJSONObject("birth_info").optInt("year"));
                    }
                    SPUtils.putString(MyApplication.context, "nickname", data.optString("nickname"));
                    SPUtils.putString(MyApplication.context, "head_img", data.optString("avatar"));
                    SPUtils.putString(MyApplication.context, "home_city_code", data.optString("city_id"));
                    SPUtils.putString(MyApplication.context, "home_city_name", data.optString("c_name"));
                    SPUtils.putString(MyApplication.context, "birthday", data.optString("birthday"));
                    SPUtils.putString(MyApplication.context, "baby_sex", data.optString("sex"));
                    SPUtils.putString(MyApplication.context, "mix_id", data.optString("mix_id"));
                    SPUtils.putInt(MyApplication.context, "user_level", data.optInt("user_level"));
                    MyUtils.saveIsFun(data.optInt("is_fun"));
                    MyUtils.saveIsVip(data.optInt("is_vip"));

                    setCookie();

                    // There are three outcomes. "1" finishes login; otherwise needPhone 1 opens
                    // the bind-phone screen; otherwise login finishes anyway. For example,
                    // mobile_state "0" with needPhone 1 leads to RegisterActivity, while the same
                    // response with needPhone 0 closes the auth page.
                    if ("1".equals(mobileState)) {
                        MainHandlerGlobal.retrieve().toast("登录成功！");
                        LogUtils.d("LoginActivity", "成功10");
                        MyApplication.loginActivityResultCode = 1;

                        quitAuthPage();

                    } else if (needPhone == 1) {
                        // Set to false only on this path. quitAuthPage is not called here, so the
                        // auth page stays open behind the bind-phone screen.
                        MyApplication.finishLoginActivity = false;
                        Intent intent = new Intent(fromActivity, RegisterActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("need_phone", 1);
                        intent.putExtra("title", "绑定手机");
                        // Uses request code 1, so the result comes back through fromActivity's
                        // activity-result callback. The extras set type and need_phone to 1 along
                        // with the screen title.
                        fromActivity.startActivityForResult(intent, 1);
                        fromActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        MainHandlerGlobal.retrieve().toast("登录成功！");
                        LogUtils.d("LoginActivity", "成功5");
                        MyApplication.loginActivityResultCode = 1;

                        quitAuthPage();

                    }

                    // These lines run on every ret "1" outcome, including the bind-phone path, so
                    // the result code ends as 1 even before a phone is bound.
                    NewHomeFragmentV2.had_login = true;
                    CommunityFragment.had_login = true;
                    MyApplication.loginActivityResultCode = 1;
                } else {
                    MainHandlerGlobal.retrieve().toast("登录失败！");
                    authHelper.hideLoginLoading();
                }
                break;
        }
    }

    public void setAuthHelper(PhoneNumberAuthHelper authHelper) {
        this.authHelper = authHelper;
    }

    /**
     * Posts LoginBackPressedEvent before the null check, so subscribers receive it even when no
     * auth helper was set.
     */
    private void quitAuthPage() {
        EventBus.getDefault().post(new LoginBackPressedEvent(1));

        if (authHelper == null) {
            return;
        }

        authHelper.hideLoginLoading();
        authHelper.quitLoginPage();
    }

    public void setCookieWebView(WebView cookieWebView) {
        this.cookieWebView = cookieWebView;
    }

    /**
     * Skipped entirely when no WebView was set. Missing stored values fall back to qq_id "0" and
     * empty user_id and crc_qq, and the version comes from AppUtils.
     */
    private void setCookie() {
        if (cookieWebView == null) {
            return;
        }

        String setcookie_url = "https://www.family-outing.example/ios/weekend/setcookie.php?" +
                "mobile=105&version=" + AppUtils.getIntVersionName(MyApplication.context) +
                "&qq_id=" + SPUtils.getString(MyApplication.context, "qq_id", "0") +
                "&crc_qq=" + SPUtils.getString(MyApplication.context, "crc_qq", "") +
                "&user_id=" + SPUtils.getString(MyApplication.context, "user_id", "");
        cookieWebView.loadUrl(setcookie_url);
    }
}
