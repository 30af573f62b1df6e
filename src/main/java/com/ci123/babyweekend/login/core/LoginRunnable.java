/*
 * Drives a one-click phone-number login built on PhoneNumberAuthHelper, with WeChat and QQ sign-in
 * offered as alternatives. run() checks the phone-state permission, builds the auth page UI and
 * then asks the helper for a login token within maxWaitTime. The token comes back through the
 * ITokenResult callbacks. A success stores the token and, if the login button was already pressed,
 * posts it to the server. A failure with no stored token falls back to the normal login page.
 * Every server or SDK outcome reaches LoginHandler as a Message, and setSourceActivity must be
 * called before run() because every step uses fromActivity.
 */
package com.ci123.babyweekend.login.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ci123.babyweekend.GeneralActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.LoginByPhoneActivityV253;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.login.handler.LoginHandler;
import com.ci123.babyweekend.login.interfaces.ITokenResult;
import com.ci123.babyweekend.login.interfaces.OnGetTokenCallback;
import com.ci123.babyweekend.login.um.UMAuthImpl;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the token listener and the auth-page click listener at the same time, so the button
 * press and the token can arrive in either order and login() still runs once both are present.
 */
final class LoginRunnable
        implements Runnable, ITokenResult, AuthUIControlClickListener {
    /**
     * Makes onGettingToken fire once per instance; it is set either by run() or by whichever token
     * callback arrives first.
     */
    boolean hasCallbackInitialized;

    private PhoneNumberAuthHelper mAuthHelper;
    private UMShareAPI umShareAPI;

    private LoginHandler handler;

    /**
     * Optional listener; every use is null-checked. Callbacks are posted to the main thread,
     * except the onGettingToken call in run(), which executes on the caller's thread.
     */
    OnGetTokenCallback onGetTokenCallback;

    /**
     * Holds the last token from onTokenSuccess; login() does nothing while it is empty, and
     * onTokenFailed redirects only while it is empty.
     */
    private String token;
    private Activity fromActivity;
    /**
     * Remembers that the one-click button was pressed, so a token arriving after the press still
     * triggers login().
     */
    private boolean loginClicked;
    /**
     * Mirrors the isChecked flag from the latest auth-page click event. It starts false, so the
     * WeChat and QQ icons only show a toast until some click event reports the box as checked.
     */
    private boolean WxQqloginClicked = false;
    /**
     * Passed to getLoginToken as its wait limit.
     */
    private int maxWaitTime;
    /**
     * Set when the phone-state permission was missing in preConfig(), which makes login() re-read
     * the device id before posting.
     */
    private boolean rescheduled;
    /**
     * First element of DeviceUtils.getDeviceInfo, sent to the server as mobile_udid.
     */
    private String phoneIMEI;

    /**
     * init() runs here, so the handler exists before setNeedPhone() or any token callback can
     * reach it.
     */
    LoginRunnable(PhoneNumberAuthHelper helper, int maxWaitTime) {
        this.mAuthHelper = helper;
        this.maxWaitTime = maxWaitTime;

        init();
    }

    /**
     * The handler receives the same auth helper this object drives, so both operate on one auth
     * page.
     */
    private void init() {
        umShareAPI = UMShareAPI.get(MyApplication.context);
        handler = new LoginHandler();
        handler.setAuthHelper(mAuthHelper);
    }

    void setSourceActivity(Activity activity) {
        this.fromActivity = activity;
    }

    /**
     * The callback is initialized first so onGettingToken is posted ahead of onGotToken; both go
     * to the same main handler, which keeps their order. If the user pressed the button before the
     * token arrived, login() proceeds immediately.
     */
    @Override
    public void onTokenSuccess(String token) {
        LogUtils.e("LoginRouterSinceV253", "onTokenSuccess");
        this.initializeCallbackIfNeeded();
        if (this.onGetTokenCallback != null) {
            MainHandlerGlobal.retrieve().post(new Runnable() {
                @Override
                public void run() {
                    LoginRunnable.this.onGetTokenCallback.onGotToken(token);
                }
            });
        }
        this.token = token;
        MyApplication.finishLoginActivity = false;
        if (this.loginClicked) {
            this.login();
        }
    }

    /**
     * Falls back to the normal login page only when no token is stored. A failure that follows an
     * earlier success therefore leaves the user where they are.
     */
    @Override
    public void onTokenFailed(final String code) {
        LogUtils.e("LoginRouterSinceV253", "onTokenFailed -> " + code);
        this.initializeCallbackIfNeeded();
        if (this.onGetTokenCallback != null) {
            MainHandlerGlobal.retrieve().post(new Runnable() {
                @Override
                public void run() {
                    LoginRunnable.this.onGetTokenCallback.onTokenFailed(code);
                }
            });
        }
        if (TextUtils.isEmpty(this.token)) {
            LoginHelper.goToNormalLoginPage(this.fromActivity, -1);
        }
    }

    /**
     * Posts onGettingToken to the main thread and marks it delivered, so later token callbacks
     * skip it.
     */
    private void initializeCallbackIfNeeded() {
        if (!this.hasCallbackInitialized
                && this.onGetTokenCallback != null) {
            MainHandlerGlobal.retrieve().post(new Runnable() {
                @Override
                public void run() {
                    LoginRunnable.this.onGetTokenCallback.onGettingToken();
                }
            });
            this.hasCallbackInitialized = true;
        }
    }

    /**
     * When the permission is granted, the device id is read now. Otherwise the read is deferred to
     * login() and permission is requested with code 0, but only while the activity is alive. The
     * request's result is not awaited here.
     */
    private void preConfig() {
        this.handler.setSource(this.fromActivity);
        if (ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            this.rescheduled = false;
            this.phoneIMEI = DeviceUtils.getDeviceInfo(MyApplication.context)[0];
        } else {
            this.rescheduled = true;
            if (this.fromActivity != null && !this.fromActivity.isDestroyed()) {
                ActivityCompat.requestPermissions(this.fromActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
    }

    /**
     * The UI is configured before getLoginToken so the auth page opens with the custom views and
     * styling already applied.
     */
    @Override
    public void run() {
        this.preConfig();
        this.configUI();
        if (!this.hasCallbackInitialized && this.onGetTokenCallback != null) {
            this.onGetTokenCallback.onGettingToken();
            this.hasCallbackInitialized = true;
        }
        this.mAuthHelper.getLoginToken(this.fromActivity, this.maxWaitTime);
    }

    /**
     * Earlier registered views are removed first, so calling run() again does not stack duplicate
     * bottom views on the auth page.
     */
    private void configUI() {
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        RelativeLayout relativeLayout = new RelativeLayout(fromActivity);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The relative layout is passed only to resolve layout params and is not attached, so the
        // view stays free for the auth SDK to host.
        View view = LayoutInflater.from(this.fromActivity).inflate(R.layout.layout_other_login_option, relativeLayout, false);

        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(relativeParams);

        TextView textLoginByOtherPhone = view.findViewById(R.id.text_login_by_other_phone);
        // This cast assumes the link's parent in the inflated layout is a ConstraintLayout;
        // otherwise it throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textLoginByOtherPhone.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(fromActivity, 220);
        textLoginByOtherPhone.setLayoutParams(layoutParams);
        // Opens the manual phone-number login screen from the clicked view's context.
        textLoginByOtherPhone.setOnClickListener(clickedView -> {
            Intent loginByPhone = new Intent(clickedView.getContext(), LoginByPhoneActivityV253.class);
            clickedView.getContext().startActivity(loginByPhone);
        });

        // WeChat login starts only after a click event has reported the privacy checkbox as
        // checked; otherwise a toast asks the user to agree to the terms.
        view.findViewById(R.id.img_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WxQqloginClicked) {
                    loginByWeChat();
                } else {
                    ToastUtils.showToast(fromActivity, "请同意服务条款");
                }

            }
        });
        view.findViewById(R.id.img_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WxQqloginClicked) {
                    loginByQQ();
                } else {
                    ToastUtils.showToast(fromActivity, "请同意服务条款");
                }
            }
        });
        // Opens the settings screen with the same slide-in animation that the auth page uses.
        view.findViewById(R.id.settting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fromActivity, GeneralActivity.class);
                fromActivity.startActivity(intent);
                fromActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        // The cookie web view inside the injected layout is handed to the handler for its own use
        // after login.
        WebView cookieWebView = (WebView) view.findViewById(R.id.cookie_web_view);
        handler.setCookieWebView(cookieWebView);

        AuthRegisterViewConfig bottomNavConfig = new AuthRegisterViewConfig.Builder()
                .setView(view)
                .setRootViewId(0)
                .build();
        // The injected view is registered under the key "bottom", which
        // removeAuthRegisterViewConfig clears on the next configUI() call.
        mAuthHelper.addAuthRegistViewConfig("bottom", bottomNavConfig);

        int nav_title_color = fromActivity.getResources().getColor(R.color.app_primary);
        int app_privacy_color = fromActivity.getResources().getColor(R.color.app_secondary);

        LogUtils.d("LoginRunnable", "唤起一键登录");
        // The offsets place the slogan, number, button and privacy line in a top-to-bottom stack.
        // The checkbox stays visible because its state feeds WxQqloginClicked through onClick.
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setStatusBarColor(Color.WHITE)
                .setLightColor(true)
                .setNavReturnImgPath("login_back")
                .setNavText("登录")
                .setNavTextColor(nav_title_color)
                .setNavColor(Color.WHITE)
                .setLogoHidden(true)
                .setSloganOffsetY(50)
                .setNumFieldOffsetY(80)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnBackgroundPath("bg_text_login_v253")
                .setLogBtnOffsetY(140)
                .setSwitchAccHidden(true)
                .setCheckboxHidden(false)
                .setAppPrivacyOne("《亲子周末用户协议》", "http://www.app.example/ios/weekend/view/protocol.php")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyColor(app_privacy_color, nav_title_color)
                .setAuthPageActIn("right_slide_in", "right_slide_none")
                .setAuthPageActOut("right_slide_in", "right_slide_none")
                .setPrivacyOffsetY(270)
                .setWebNavColor(Color.WHITE)
                .setWebViewStatusBarColor(Color.WHITE)
                .setWebNavReturnImgPath("app_back")
                .setWebNavTextColor(nav_title_color)
                .create();

        // Registering this object routes every auth-page control event to onClick below.
        mAuthHelper.setUIClickListener(this);
        this.mAuthHelper.setAuthUIConfig(config);
    }

    /**
     * Any event carrying JSON refreshes WxQqloginClicked, and a missing isChecked key reads as
     * false. If the button is pressed before the token exists, login() returns early and
     * onTokenSuccess retries it because loginClicked stays true.
     */
    @Override
    public void onClick(String code, Context context, String jsonObj) {
        LogUtils.d("LoginRunnable", "code-->" + code);
        LogUtils.d("LoginRunnable", "LOGIN_CLICKED-->700002");
        if (jsonObj != null) {
            try {
                JSONObject jsStr = new JSONObject(jsonObj);
                LogUtils.d("LoginRunnable", "s1-->" + jsStr.optString("isChecked"));
                WxQqloginClicked = jsStr.optBoolean("isChecked");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // "700002": the one-click login button was pressed
        if (code.equals("700002")) {
            loginClicked = true;
            this.login();
        }
    }

    /**
     * Records the analytics event first. If the permission was missing earlier, it reads the
     * device id again; an empty id shows a toast and aborts, while a non-empty one is saved as
     * phone_device_id. The QQ and WeChat requests later send that saved value. Without a token it
     * also returns, and the token callback re-enters later.
     */
    private void login() {
        MobclickAgent.onEvent(MyApplication.context, "login", "login_btn");
        String mob_type = DeviceUtils.getDeviceModel();
        if (this.rescheduled) {
            this.phoneIMEI = DeviceUtils.getDeviceInfo(fromActivity)[0];
            if (TextUtils.isEmpty(phoneIMEI)) {
                MainHandlerGlobal.retrieve().toast("需获取设备号的权限才能使用一键登录");
                return;
            } else {
                SPUtils.putString(MyApplication.context, "phone_device_id", phoneIMEI);
            }
        }

        // An empty token means onTokenSuccess has not run yet, and it will call login() itself
        // because loginClicked is already set.
        if (TextUtils.isEmpty(this.token)) {
            return;
        }
        // Unknown coordinates are sent as "0", and a missing city falls back to the stored default
        // label. The request is tagged with this object, so OkGo can cancel it by that tag.
        PostRequest post = OkGo.post("https://www.app.example/ios/weekend/sms/code_login_v45.php?" + AppUtils.getCommonParams(MyApplication.context)).tag(this)
                .params("access_token", this.token)
                .params("lon", SPUtils.getString(MyApplication.context, "cur_lng", "0"))
                .params("lat", SPUtils.getString(MyApplication.context, "cur_lat", "0"))
                .params("c_name", SPUtils.getString(MyApplication.context, "home_city_name", "全国"))
                .params("mobile", 105)
                .params("type", 0)
                .params("mobile_type", mob_type)
                .params("mobile_udid", this.phoneIMEI);

        // A parsable body goes to the handler as what 1 with the JSON object. An unparsable one
        // also sends an empty what 0 first.
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject strToObject = Utils.strToObject(s);
                if (strToObject == null) {
                    handler.sendEmptyMessage(0);
                }
                LogUtils.d("loginlogin", "response-->" + response.toString());
                Message message = Message.obtain();
                message.what = 1;
                message.obj = strToObject;
                handler.sendMessage(message);
            }

            // The error body is parsed and sent as what 0. A body that is unreadable or not JSON,
            // or a null response, sends what 0 with a null object instead.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                try {
                    String string = response.body().string();
                    JSONObject resultJO = new JSONObject(string);
                    LoginRunnable.this.handler.obtainMessage(0, resultJO).sendToTarget();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler.obtainMessage( 0, null).sendToTarget();
                } catch (JSONException e1) {
                    LogUtils.e(LoginActivity.class.getSimpleName(), "JSON failure.");
                    e1.printStackTrace();
                    handler.obtainMessage( 0, null).sendToTarget();
                } catch (NullPointerException e1) {
                    handler.obtainMessage( 0, null).sendToTarget();
                }
            }
        });
    }

    /**
     * Fetches the QQ profile through the share SDK, then posts it to the server. Outcomes travel
     * on the message inherited from UMAuthImpl: 200 with the JSON on success, and 100 on failure,
     * error or cancel.
     */
    private void loginByQQ() {
        LogUtils.d("LoginRunnable", "loginByQQ");

        umShareAPI.getPlatformInfo(fromActivity, SHARE_MEDIA.QQ, new UMAuthImpl(handler) {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                super.onComplete(share_media, i, map);
                String url = "http://www.app.example/ios/weekend/qq_login_v17.php?mobile=105&version=" + AppUtils.getIntVersionName(fromActivity);
                LogUtils.d("LoginRunnable", url);
                Map<String, String> params = new HashMap<>();
                params.put("openid", map.get("openid"));
                // For QQ, the unionid field is filled from the profile's accessToken entry, unlike
                // the WeChat flow, which reads unionid.
                params.put("unionid", map.get("accessToken"));
                params.put("mobile", "61");
                params.put("nickname", map.get("name"));
                params.put("headimgurl", map.get("iconurl"));
                params.put("province", map.get("province"));
                params.put("city", SPUtils.getString(fromActivity, "home_city_name", "北京"));
                // Uses the id that login() saved, or an empty string if it never stored one.
                params.put("mobile_udid", SPUtils.getString(fromActivity, "phone_device_id", ""));
                params.put("sex", map.get("gender"));

                HttpUtils.getInstance(fromActivity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        message.what = 200;
                        message.obj = response;
                        message.sendToTarget();
                        LogUtils.d("LoginRunnable", "fyxqq" + response.toString());
                        LogUtils.d("LoginRunnable", response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        message.what = 100;
                        message.obj = throwable;
                        message.sendToTarget();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                super.onError(share_media, i, throwable);
                message.what = 100;
                message.sendToTarget();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                super.onCancel(share_media, i);
                message.what = 100;
                message.sendToTarget();
            }

        });
    }

    /**
     * Mirrors loginByQQ for WeChat. The gender value "1" maps to the first label and any other
     * value to the second.
     */
    private void loginByWeChat() {

        LogUtils.d("LoginRunnable", "loginByWeChat");
        umShareAPI.getPlatformInfo(fromActivity, SHARE_MEDIA.WEIXIN, new UMAuthImpl(handler) {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                super.onComplete(share_media, i, map);
                String url = "http://www.app.example/ios/weekend/weixin_login_v17.php?mobile=105&version=" + AppUtils.getIntVersionName(fromActivity);
                LogUtils.d("LoginRunnable", "fyxvx" + url.toString());
                Map<String, String> params = new HashMap<>();
                params.put("openid", map.get("openid"));
                params.put("unionid", map.get("unionid"));
                params.put("mobile", "61");
                params.put("nickname", map.get("name"));
                params.put("headimgurl", map.get("iconurl"));
                params.put("province", map.get("province"));
                params.put("city", SPUtils.getString(fromActivity, "home_city_name", "北京"));
                params.put("mobile_udid", SPUtils.getString(fromActivity, "phone_device_id", ""));

                // The map must contain a gender entry here; a missing one makes equals throw
                // before the request is sent.
                String gender = map.get("gender");
                params.put("sex", gender.equals("1") ? "男" : "女");

                HttpUtils.getInstance(fromActivity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        message.what = 200;
                        message.obj = response;
                        message.sendToTarget();
                        LogUtils.d("LoginRunnable", "fyxvx" + response.toString());

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        super.onFailure(statusCode, headers, throwable, error);
                        message.what = 100;
                        message.obj = throwable;
                        message.sendToTarget();
                    }
                });
            }

            // Sends what 100 straight to the handler, the same code the other failure paths put on
            // the inherited message.
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                super.onError(share_media, i, throwable);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                super.onCancel(share_media, i);
                message.what = 100;
                message.sendToTarget();
            }
        });
    }

    /**
     * Forwards the phone requirement to the handler. The null check is defensive, since init()
     * creates the handler in the constructor.
     */
    void setNeedPhone(int type) {
        if (this.handler == null) {
            return;
        }
        this.handler.setNeedPhone(type);
    }
}
