/*
 * Lets the signed-in user link a QQ or WeChat account to their app account, and shows which of the
 * two are already linked. Tapping a row asks the Umeng share SDK for that platform's profile. The
 * profile and the stored user id are then posted to the server, and the JSON reply returns through
 * a main-thread Handler that updates the row and the stored "bind_type". Link state is read from
 * shared preferences once, in onCreate, to grey out rows. When launched with open_type 2, the page
 * starts the WeChat flow at once and closes after a successful WeChat link.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定账号页
 */
public class AccountBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so that the anonymous SDK, HTTP and Handler callbacks can pass it as the
     * Context for preferences, toasts and SDK calls.
     */
    private Activity activity;
    private ImageView backBtn;
    private LinearLayout llQqBtn, llWxBtn;
    private UMShareAPI shareAPI;
    private ProgressDialog progressDialog;
    private String bindType, uid;
    private TextView tvQqType, tvWxType;
    private RelativeLayout top;
    /**
     * Read from the "open_type" intent extra, defaulting to 0. Only the value 2 changes behaviour:
     * onCreate auto-clicks the WeChat row, and a successful WeChat link then leaves the page.
     */
    private int openType = 0;//2.打开后直接微信绑定

    /**
     * Created while the activity is constructed on the main thread, so messages posted from SDK
     * and HTTP callbacks are handled on the UI thread, where views may be touched. The code 1 is a
     * QQ server reply, 2 is a WeChat server reply, and 10 is any failure. Every case dismisses the
     * dialog shown by QqBind or WxBind.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://qq绑定
                    progressDialog.dismiss();
                    JSONObject objReg = (JSONObject) msg.obj;
                    if (objReg == null) {
                        ToastUtils.showToast(activity, "绑定失败！");
                    } else {
                        // ret "1" means the link succeeded. The server's msg is toasted whatever
                        // ret is, so the server's own failure text also reaches the user.
                        String ret = objReg.optString("ret");
                        String error = objReg.optString("msg");
                        ToastUtils.showToast(activity, error);
                        JSONObject data;
                        if ("1".equals(ret)) {
                            // Only on success is the QQ row greyed, and the stored bind_type
                            // replaced with the server's value. onCreate reads that value on the
                            // next visit, for example "3" to grey both rows.
                            updateViews(1);
                            data = objReg.optJSONObject("data");
                            SPUtils.putString(activity, "bind_type", data.optString("bind_type"));
                        }
                    }
                    break;
                case 2://微信绑定
                    progressDialog.dismiss();
                    objReg = (JSONObject) msg.obj;
                    if (objReg == null) {
                        ToastUtils.showToast(activity, "绑定失败！");
                    } else {
                        String ret = objReg.optString("ret");
                        String error = objReg.optString("msg");
                        ToastUtils.showToast(activity, error);
                        JSONObject data;
                        if ("1".equals(ret)) {
                            updateViews(2);
                            data = objReg.optJSONObject("data");
                            SPUtils.putString(activity, "bind_type", data.optString("bind_type"));
                            // Only a page opened for WeChat binding closes itself after success.
                            // QQ success never closes the page.
                            if (openType == 2) {
                                onBackPressed();
                            }
                        }
                    }
                    break;
                // Failure messages carry no payload, so every failure path shows the same generic
                // toast.
                case 10:
                    progressDialog.dismiss();
                    ToastUtils.showToast(activity, "绑定失败！");
                    break;
            }
        }
    };

    /**
     * Runs the immersive status-bar and notch helper once the activity's window is attached,
     * passing the app's toolbar colour.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 为当前Activity注册“刘海屏”支持
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // 有刘海时把顶部栏下移
                if (notchProperty.isNotchEnable()) {
                    // Assumes the top bar's parent is a LinearLayout, or this cast fails.
                    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Moves the top bar below the notch with 20 extra. For example, a notch height
                    // of 80 gives a top margin of 100.
                    localLayoutParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(localLayoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int navigationBarHeight, boolean hasNav, int densityNav) {
                // 状态栏优化结束后的返回值
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        activity = this;
        // Must be set before the auto-click at the end of onCreate, because WxBind uses it right
        // away.
        shareAPI = UMShareAPI.get(this);
        top = (RelativeLayout) findViewById(R.id.top);
        // Read once. It is "0" when no user id is stored, and that value is sent to the server as
        // user_id.
        uid = SPUtils.getString(activity, "user_id", "0");
        progressDialog = new ProgressDialog(this);
        backBtn = (ImageView) findViewById(R.id.back);
        llQqBtn = (LinearLayout) findViewById(R.id.ll_qq_btn);
        llWxBtn = (LinearLayout) findViewById(R.id.ll_wx_btn);
        tvQqType = (TextView) findViewById(R.id.tv_qq_type);
        tvWxType = (TextView) findViewById(R.id.tv_wx_type);

        // setOnClickListener marks a view clickable, so the setClickable(false) calls below must
        // come after these lines, or they would be undone.
        backBtn.setOnClickListener(this);
        llQqBtn.setOnClickListener(this);
        llWxBtn.setOnClickListener(this);

        // Codes are "1" for QQ, "2" for WeChat and "3" for both. Any other value, including the
        // default "0", leaves both rows tappable.
        bindType = SPUtils.getString(activity, "bind_type", "0");
        if ("3".equals(bindType)) {//都绑定了
            tvQqType.setText("已绑定");
            tvQqType.setTextColor(Color.parseColor("#909090"));
            llQqBtn.setClickable(false);

            tvWxType.setText("已绑定");
            tvWxType.setTextColor(Color.parseColor("#909090"));
            llWxBtn.setClickable(false);
        } else if ("1".equals(bindType)) {//绑定了qq
            tvQqType.setText("已绑定");
            tvQqType.setTextColor(Color.parseColor("#909090"));
            llQqBtn.setClickable(false);
        } else if ("2".equals(bindType)) {//绑定了微信
            tvWxType.setText("已绑定");
            tvWxType.setTextColor(Color.parseColor("#909090"));
            llWxBtn.setClickable(false);
        }
        // Runs after the listeners and the stored link state are applied, so the auto-started
        // WeChat flow sees the page fully set up.
        openType = getIntent().getIntExtra("open_type", 0);
        if (openType == 2) {
            llWxBtn.performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics. It is paired with onPageEnd in onPause.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_qq_btn://qq绑定
                QqBind();
                break;
            case R.id.ll_wx_btn://微信绑定
                WxBind();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * 更新界面
     *
     * @param type 1，qq，2微信
     */
    private void updateViews(int type) {
        if (type == 1) {//qq
            tvQqType.setText("已绑定");
            tvQqType.setTextColor(Color.parseColor("#909090"));
            llQqBtn.setClickable(false);
        } else if (type == 2) {//微信
            tvWxType.setText("已绑定");
            tvWxType.setTextColor(Color.parseColor("#909090"));
            llWxBtn.setClickable(false);
        }
    }

    /**
     * qq绑定
     */
    private void QqBind() {
        // The dialog stays up through authorization and the server call. It is dismissed only by
        // Handler cases 1 or 10.
        progressDialog.setMessage("QQ授权中...");
        progressDialog.show();
        // The SDK authorizes with QQ and fetches the user profile, then reports through exactly
        // one of onComplete, onError or onCancel.
        shareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.e("AccountBind", "qq授权=" + action);
                // The same dialog is reused with a new message for the server step.
                progressDialog.setMessage("QQ账号绑定中...");
                String mobile_type = DeviceUtils.getDeviceModel();//设备型号
                String mobile_udid = SPUtils.getString(activity, "phone_device_id", "");
                // Device model, device id and integer app version go in the query string, and the
                // profile goes in the POST body.
                String url = "https://www.parenting-weekend.example/ios/weekend/qq_login_v17.php?mobile=105&version=" +
                        AppUtils.getIntVersionName(activity) + "&mobile_udid=" + mobile_udid + "&mobile_type=" + mobile_type;
                Log.d("QqBind", url);
                Map<String, String> map = new HashMap<>();
                map.put("user_id", uid);
                map.put("openid", data.get("openid"));
                map.put("unionid", data.get("accessToken"));
                // The body carries a fixed mobile value of 61, while the query string carries
                // mobile=105.
                map.put("mobile", "61");
                map.put("nickname", data.get("name"));
                map.put("headimgurl", data.get("iconurl"));
                map.put("province", data.get("province"));
                // The user's chosen home city, falling back to "全国" when none is stored.
                map.put("city", SPUtils.getString(activity, "home_city_name", "全国"));
                map.put("mobile_udid", SPUtils.getString(activity, "phone_device_id", ""));
                map.put("sex", data.get("gender"));//性别
                HttpUtils.getInstance(activity).doAsyncPost(url, map, new ArrayList<>(),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // Message.obtain takes a message from the system pool instead of
                                // allocating a new one.
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = response;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                                super.onFailure(statusCode, headers, res, throwable);
                                handler.sendEmptyMessage(10);
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.e("AccountBind", "qq失败=" + action);
                // Errors and cancels are both reported as code 10, so the user sees the same
                // failure toast either way.
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.e("AccountBind", "qq取消=" + action);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * 微信绑定
     */
    private void WxBind() {
        // This flag is written to preferences before WeChat authorization starts.
        SPUtils.putInt(activity, "do_wx_bind", 1);
        progressDialog.setMessage("微信授权中...");
        progressDialog.show();
        shareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                progressDialog.setMessage("微信账号绑定中...");
                Log.e("AccountBind", "微信=" + action);
                String mobile_type = DeviceUtils.getDeviceModel();//设备型号
                String mobile_udid = SPUtils.getString(activity, "phone_device_id", "");
                String url = "https://www.parenting-weekend.example/ios/weekend/weixin_login_v17.php?mobile=105&version=" +
                        AppUtils.getIntVersionName(activity) + "&mobile_udid=" + mobile_udid + "&mobile_type=" + mobile_type;
                Map<String, String> map = new HashMap<>();
                map.put("user_id", uid);
                map.put("openid", data.get("openid"));//微信openid
                map.put("unionid", data.get("unionid"));//微信unionid
                map.put("mobile", "61");
                map.put("nickname", data.get("name"));//微信昵称
                map.put("headimgurl", data.get("iconurl"));//微信头像
                map.put("province", data.get("province"));//微信所在省
                map.put("city", SPUtils.getString(activity, "home_city_name", "全国"));//所选城市
                // Only a gender of "1" becomes 男. Any other value, for example "2", becomes 女. The
                // QQ flow sends the raw gender.
                map.put("sex", data.get("gender").equals("1") ? "男" : "女");//性别
                HttpUtils.getInstance(activity).doAsyncPost(url, map, new ArrayList<>(),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                Message message = Message.obtain();
                                message.what = 2;
                                message.obj = response;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                                super.onFailure(statusCode, headers, res, throwable);
                                handler.sendEmptyMessage(10);
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                handler.sendEmptyMessage(10);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng SDK, so that authorization screens launched for a
        // result can complete and reach the UMAuthListener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Used by the back button, the system back key and the WeChat auto-bind exit. It finishes
        // the page and plays the slide-out animation.
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
