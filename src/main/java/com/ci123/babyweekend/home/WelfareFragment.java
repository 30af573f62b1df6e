/*
 * Shows a sign-in and red-packet web page inside a BrowserFrame. It lets the page call native code
 * through a JavaScript bridge, and it binds a WeChat account to the stored user. onCreateView
 * inflates the layout only once, and initView and initData then wire up the browser, the refresh
 * header, the loading overlay and the bridge. The page loads from initData when homeClick is set,
 * from onResume the first time the login flag is seen, or from refreshSign. Binding runs from
 * bindWechat to WxLogin, then the Umeng authorization, then an OkGo post, then a Handler message,
 * which stores the returned profile in preferences, sets cookies and reloads. Scrolling the page
 * fades in the floating title bar.
 */
package com.ci123.babyweekend.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserInfoActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.web.BabyWeekendJavaScriptInterface;
import com.ci123.babyweekend.web.BrowserFrame;
import com.ci123.babyweekend.web.TBSFrame;
import com.ci123.babyweekend.web.TBSWebView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the browser's callback for URL interception and back handling, as its scroll listener
 * for the title fade, and as a HomeFragmentMgr for reloads and access to the title bars.
 */
public class WelfareFragment extends BaseFragment implements BrowserFrame.BFCallback, TBSWebView.OnScrollChangedListener, HomeFragmentMgr {

    private Activity activity;

    private BrowserFrame browser;
    private RelativeLayout top;
    private RelativeLayout floatingTop;
    private TextView textTitle;
    private View rootView;
    /**
     * Set by onResume after its first load once logged in, so that later resumes do not load the
     * page again.
     */
    private boolean firstLoad;
    /**
     * Static flag read only in initData. When it is false, the first load waits for onResume or
     * refreshSign.
     */
    public static boolean homeClick;

    private FrameLayout llLoadingLayout;
    private ImageView loadingImg;

    private static final String TAG = "WelfareFragment";

    private static final int WHAT_THIRD_LOGIN_SUCCESS = 1;
    private static final int WHAT_THIRD_LOGIN_FAILURE = 101;
    private ProgressDialog progressDialog;
    /**
     * A single map reused across calls. refreshDefaultHeader overwrites the same four keys each
     * time and returns this instance.
     */
    private final Map<String, String> defaultHeader = new HashMap<>();


    /**
     * Created without an explicit Looper, so it runs on the thread that built the fragment. The
     * network callbacks post results here so that dialogs, toasts and browser calls happen on that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_THIRD_LOGIN_SUCCESS:
                    // Dismisses the dialog only while the activity is still alive, because a
                    // finishing activity's window is being torn down.
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                        progressDialog.dismiss();

                    JSONObject object = (JSONObject) msg.obj;
                    Log.i("cwt", "数据=" + object);
                    // A null parsed body is reported as a failed bind, the same as a ret other
                    // than "1".
                    if (object == null) {
                        ToastUtils.showToast(activity, "绑定失败！");
                    } else {
                        String ret = object.optString("ret");
                        String mobile_state = object.optString("mobile_state");
                        JSONObject data = object.optJSONObject("data");
                        // Only the exact string "1" counts as success. A missing ret gives "" from
                        // optString and falls to the failure branch.
                        if ("1".equals(ret)) {
                            String userId = data.optString("id");
                            String qqId = data.optString("qq_id");
                            // Missing keys come back as "" from optString and 0 from optInt, so an
                            // absent field overwrites the stored value rather than leaving it
                            // untouched.
                            SPUtils.putString(activity, "mobile_state", mobile_state);
                            SPUtils.putString(activity, "user_id", userId);
                            SPUtils.putString(activity, "qq_id", qqId);
                            SPUtils.putString(activity,"crc_qq", data.optString("crc_qq"));
                            SPUtils.putInt(activity, "user_change", data.optInt("is_change"));
                            SPUtils.putString(activity, "bind_type", data.optString("bind_type"));
                            // birth_info is optional. When it is absent, baby_str and baby_year
                            // keep their earlier values.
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
                            MyUtils.saveIsFun(data.optInt("is_fun"));
                            MyUtils.saveIsVip(data.optInt("is_vip"));
                            // Must follow the preference writes above, because setCookie reads
                            // qq_id, crc_qq and user_id back from preferences to build its URL.
                            setCookie();
                            ToastUtils.showToast(activity, "绑定成功！");
                            browser.reload();
                            // A positive fishball count in the response plays the reward animation
                            // with that number. Zero or a missing value shows nothing.
                            if (object.optInt("fishball") > 0) {
                                Utils.showBallAnima(activity, object.optInt("fishball"));
                            }
                        } else {
                            ToastUtils.showToast(activity, "绑定失败！");
                        }
                    }
                    break;
                case WHAT_THIRD_LOGIN_FAILURE:{
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                        progressDialog.dismiss();
                    ToastUtils.showToast(activity, "绑定失败！");
                    break;
                }
                default: break;
            }
        }
    };



    public static WelfareFragment newInstance() {
        return new WelfareFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity. Any other context fails this cast.
        activity = (Activity)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's lifetime, so initView and initData run
        // once per instance. On later calls the cached view is removed from its old parent's
        // children so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_welfare, container, false);
            initView();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        top = rootView.findViewById(R.id.top);
        // The fixed bar stays hidden. The floating bar starts fully transparent and
        // onScrollChanged drives its alpha.
        top.setVisibility(View.GONE);
        floatingTop = rootView.findViewById(R.id.top_float);
        textTitle = rootView.findViewById(R.id.text_title_float);
        floatingTop.setAlpha(0f);

        SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.refresh);

        CustomRefreshHeader smartRefreshHeader = new CustomRefreshHeader(activity);
        smartRefreshHeader.setHeaderBackgroundColor(Color.TRANSPARENT);
        refreshLayout.setRefreshHeader(smartRefreshHeader);


        browser = rootView.findViewById(R.id.browser);
        // Hands the pull-to-refresh layout to the browser and disables the built-in progress bar.
        // The GIF overlay below stands in for it.
        browser.setup(refreshLayout);
        browser.enableProgressBar(false);
        browser.setHost(getClass().getSimpleName());
        browser.setCallback(this);
        browser.setOnScrollChangedListener(this);

        llLoadingLayout = rootView.findViewById(R.id.ll_loading_layout);
        loadingImg = rootView.findViewById(R.id.loading);
        // The overlay stays visible until the browser reports onLoaded.
        llLoadingLayout.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().load(R.drawable.app_list_refresh_290).into(loadingImg);

        if(browser != null){
            browser.setWebPageLoadingCallback(new TBSFrame.OnWebPageLoadingCallback() {
                @Override
                public void onDoOnce() {
                    LogUtils.d(TAG,"onDoOnce-->");
                }

                @Override
                public void onPreload() {
                    LogUtils.d(TAG,"onPreload-->");
                }

                @Override
                public void onLoading(int progress) {
                    LogUtils.d(TAG,"progress-->" + progress);
                }

                @Override
                public void onLoaded() {
                    // Hiding the overlay is the only action taken. The other loading callbacks
                    // just log.
                    LogUtils.d(TAG,"onLoaded-->");
                    llLoadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Package-private field reassigned by initData and refreshSign. onResume declares a local with
     * the same name, which shadows it.
     */
    String url;

    private void initData() {
        // Registers the bridge under the name posts, which is how the page reaches the methods of
        // the inner class below.
        browser.addJavaScriptInterface(new JavaScriptInterface(activity, browser), "posts");
        url = "http://www.parentapp.example/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&" + AppUtils.getCommonParams(activity);
        textTitle.setText("领红包");
        LogUtils.e(TAG, "url: " + url);
        // With homeClick false nothing loads here, and only the title text and bridge are set up.
        if (homeClick) {
            browser.loadUrl(url);
            LogUtils.d("领红包初始化加载", "initData");
        }

    }

    /**
     * Bridge methods that touch the WebView or start activities switch to the UI thread through
     * runOnUiThread. changeSignPushState only writes a preference and runs directly.
     */
    private class JavaScriptInterface extends BabyWeekendJavaScriptInterface {

        JavaScriptInterface(Activity activity, BrowserFrame webView) {
            super(activity, webView);
        }

        @JavascriptInterface
        public void getSignPushState() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maps the stored check_in flag to 1 or 0 and hands it back to the page's
                    // setSignPushState function as a quoted string.
                    int getSignStatue = SPUtils.getBoolean(activity, "check_in", false) ? 1 : 0;
                    webView.loadUrl("javascript:setSignPushState('" + getSignStatue + "')");
                }
            });
        }

        @JavascriptInterface
        public void changeSignPushState(int operation){
            // Only 1 turns the flag on. Any other value, including 0 or negative numbers, turns it
            // off.
            if(operation == 1){
                SPUtils.putBoolean(activity,"check_in",true);
            }else{
                SPUtils.putBoolean(activity,"check_in",false);

            }
        }

        @JavascriptInterface
        public void bindWechat() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WxLogin();
                }
            });
        }

        @JavascriptInterface
        public void openComment() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity,OrderActivity.class);
                    intent.putExtra("key_page",3);
                    WelfareFragment.this.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }

        @JavascriptInterface
        public void openUserInfo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("show_logout", 0);
                    intent.putExtra("from", "baby_birth");
                    // Started for a result with request code 1, and with extras that hide logout
                    // and mark the caller as baby_birth.
                    WelfareFragment.this.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }
    }

    /**
     * Reports layout sizes to the page in dp. The status bar height in pixels is divided by screen
     * density and truncated, so 72 px at density 3.0 gives "24". The navigation, tab bar and
     * bottom values are fixed at 44, 55 and 0.
     */
    public Map<String, String> refreshDefaultHeader() {
        float density = getContext().getResources().getDisplayMetrics().density;
        String statusHeight = String.valueOf((int)(DeviceUtils.getStatusHeight(getContext()) / density));
        defaultHeader.put("BW-STATUS", statusHeight);
        defaultHeader.put("BW-NAVI", String.valueOf(44));
        defaultHeader.put("BW-TABBAR", String.valueOf(55));
        defaultHeader.put("BW-BOTTOM", String.valueOf(0));
        return defaultHeader;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads at most once in this path. After firstLoad is set, later resumes skip loading even
        // while the login flag stays true.
        if (NewHomeFragmentV2.had_login && !firstLoad) {
            String signUrl = "http://www.parentapp.example/weekend/view/fuli/index.php?" + AppUtils.getCommonParams(activity);
            String url = "http://www.parentapp.example/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&" + AppUtils.getCommonParams(activity);
            LogUtils.d("领红包初始化加载", "onResume");
            LogUtils.e(TAG, "登录后的url: " + url);
            browser.loadUrl(url);
            firstLoad = true;
        }
    }

    /**
     * Rebuilds the URL each call, so AppUtils.getCommonParams is read afresh before loading.
     */
    public void refreshSign(){
        url = "http://www.parentapp.example/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&" + AppUtils.getCommonParams(activity);
        browser.loadUrl(url);
        LogUtils.d("领红包初始化加载", "tabber刷新");

    }

    /**
     * Reloads the current page without rebuilding the URL, so changed common parameters are not
     * picked up here.
     */
    public void refresh() {
        browser.reload();
    }

    public RelativeLayout getTop() {
        return top;
    }

    public RelativeLayout getFloatingTop() {
        return floatingTop;
    }

    @Override
    public void onPreOverrideUrlLoading(String url) {
        Intent intent = new Intent(MyApplication.context, MyBoxActivity.class);
        intent.putExtra("url", url);
        if (!isAdded()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
        } else {
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The fade distance is half the screen width. On a 1080-pixel-wide screen the threshold is
        // 540, so a scroll of 270 gives alpha 0.5 and anything past 540 gives 1.
        final int height = DeviceUtils.getScreenWidth(activity) / 2;
        if (t > height) {
            floatingTop.setAlpha(1f);
        } else {
            // Multiplying by 1f forces float division. Integer division would give 0 for every t
            // below the threshold.
            floatingTop.setAlpha(t / (height * 1f));
        }
    }

    @Override
    public void goBack() {
        // Delegates back handling to the host. The host must be a HomeActivity or this cast
        // throws.
        if(null == activity){
           return;
        }
        ((HomeActivity)activity).normalOnBackPressed();
    }

    private void WxLogin() {
        // The dialog is created on the first bind and reused after that. Only its message changes
        // between the authorization and binding stages.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage("微信授权中...");
        progressDialog.show();


        // Asks Umeng for WeChat authorization and profile data. Both error and cancel post the
        // failure message, so the dialog is dismissed and a failure toast is shown in every
        // outcome.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
                progressDialog.setMessage("微信绑定中...");
                Log.e("cwt", "微信=" + action);
                // Sends the WeChat openid, unionid and profile to the server together with the
                // stored user_id, which defaults to "0". A gender of "1" is sent as male and any
                // other value as female.
                OkGo.<String>post("http://www.parentapp.example/ios/weekend/weixin_login_v17.php?mobile=105&version=" + AppUtils.getIntVersionName(activity))
                        .tag(this)
                        .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                        .params("openid", data.get("openid"))
                        .params("unionid", data.get("unionid"))
                        .params("mobile", "61")
                        .params("nickname", data.get("name"))
                        .params("headimgurl", data.get("iconurl"))
                        .params("province", data.get("province"))
                        .params("city", SPUtils.getString(activity, "home_city_name", "全国"))
                        .params("mobile_udid", SPUtils.getString(activity, "phone_device_id", ""))
                        .params("sex", data.get("gender").equals("1") ? "男" : "女")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                JSONObject object = Utils.strToObject(s);
                                Message message = Message.obtain();
                                message.what = WHAT_THIRD_LOGIN_SUCCESS;
                                message.obj = object;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
                            }
                        });

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                handler.sendEmptyMessage(WHAT_THIRD_LOGIN_FAILURE);
            }
        });

    }

    /**
     * Loads a URL that carries the freshly stored qq_id, crc_qq and user_id in the browser itself,
     * with empty or "0" defaults when a value is missing.
     */
    private void setCookie(){
        String url = "https://www.parentapp.example/ios/weekend/setcookie.php?mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&qq_id=" + SPUtils.getString(activity, "qq_id", "0") + "&crc_qq=" + SPUtils.getString(activity, "crc_qq", "") + "&user_id=" + SPUtils.getString(activity, "user_id", "");
        browser.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
