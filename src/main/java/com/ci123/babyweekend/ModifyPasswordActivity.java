/*
 * Lets the user change their password: the old and new passwords are checked locally, then posted
 * together with the stored user_id, and the outcome is reported back to the caller. onClick
 * validates the input, shows a progress dialog and sets isSending so that repeated taps are
 * ignored while a request is in flight. Every response handler dismisses the dialog and clears
 * isSending. Only a JSON object whose "ret" is "1" counts as success; that sets resultCode to 1
 * and finishes through onBackPressed, which passes resultCode to setResult.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyPasswordActivity extends SwipeBaseActivity implements View.OnClickListener {

    private Activity activity;
    private ImageView back;
    private EditText et_old_pwd, et_new_pwd;
    private TextView tv_phone;
    private TextView register_btn;
    private RelativeLayout top;
    /**
     * Set just before posting and cleared in every handler; while it is true, taps on the submit
     * button return at once.
     */
    private boolean isSending = false; //是否正在发送中
    private ProgressDialog dialog;
    /**
     * Stays 0 unless the server confirms the change, so leaving by the back arrow or the system
     * back always reports 0.
     */
    private int resultCode = 0;

    private String url = "https://www.outings-app.example/ios/weekend/sms/modif_pwd.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(ModifyPasswordActivity.this, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        if (notchProperty.isNotchEnable()) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                            params.topMargin = notchProperty.getNotchHeight() + 20;
                            top.setLayoutParams(params);
                        }
                    }
                }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
                    // The navigation-bar height is ignored here, because this screen has no
                    // bottom-anchored view to adjust.
                    @Override
                    public void onOptimized(int statusBarHeight, boolean hasNotch, int navigationBarHeight) {

                    }
                }
        );
    }

    private void initView() {
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        register_btn = (TextView) findViewById(R.id.register_btn);

        dialog = new ProgressDialog(activity);

        tv_phone.setText(SPUtils.getString(activity, "mobile", ""));
        back.setOnClickListener(this);
        register_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.register_btn:
                if (isSending) {
                    return;
                }
                String oldPwd = et_old_pwd.getText().toString();
                String newPwd = et_new_pwd.getText().toString();
                // Both passwords must be 6 to 12 characters: "abc12" (5) and a 13-character entry
                // are rejected, while 6 and 12 pass.
                if (oldPwd.length() < 6 || oldPwd.length() > 12) {
                    ToastUtils.showToast(activity, "旧密码6-12位");
                    return;
                }
                if (newPwd.length() < 6 || newPwd.length() > 12) {
                    ToastUtils.showToast(activity, "新密码6-12位");
                    return;
                }

                // The flag and dialog are set before the async call, so a second tap during the
                // request is dropped.
                isSending = true;
                dialog.setMessage("修改中……");
                dialog.show();

                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", SPUtils.getString(activity, "user_id", ""));
                param.put("old_pwd", oldPwd);
                param.put("password", newPwd);

                // The user id and both passwords go in the form body, while mobile and version go
                // in the query; the empty list passes no files.
                HttpUtils.getInstance(activity).doAsyncPost(url + "?mobile=105&version=" + AppUtils.getIntVersionName(activity), param, new ArrayList<>(), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        isSending = false;
                        ToastUtils.showToast(activity, "连接网络失败");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onRequestError();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        onRequestError();
                    }

                    // A plain-string or JSON-array reply counts as a failure, because only a JSON
                    // object can carry the ret and msg fields read below.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        onRequestError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        onRequestError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        isSending = false;
                        if (statusCode == 200 && response != null) {
                            LogUtils.i("xys", "修改返回：" + response.toString());
                            // optString renders a numeric 1 as "1", so a ret sent as a number or
                            // as a string both count as success.
                            String result = response.optString("ret");// ret为1才为正常
                            if ("1".equals(result)) {
                                resultCode = 1;
                                // Success goes through onBackPressed so that setResult carries
                                // resultCode 1 before finish.
                                onBackPressed();
                            } else {
                                resultCode = 0;
                                ToastUtils.showToast(activity, "修改密码失败：" + response.optString("msg"));
                            }
                        } else {
                            ToastUtils.showToast(activity, "连接网络失败");
                        }
                    }
                });
                break;
        }

    }

    /**
     * The shared cleanup for the non-object responses: it hides the dialog, re-enables submit and
     * shows the network error toast.
     */
    private void onRequestError() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        isSending = false;
        ToastUtils.showToast(activity, "连接网络失败");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reported under the full class name, and the same name is used in onPause so
        // the start and end pair up.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Reports 1 only after a confirmed change, otherwise 0.
        setResult(resultCode);
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
