/*
 * Lets a signed-in user change the phone number on their account in two steps: request an SMS code
 * for a new number, then submit the number and code to the server. Clicks go through onClick, and
 * the code request starts a 60-second countdown on countDownHandler that locks the send button.
 * Both network callbacks pass their parsed JSON to handler, which makes every UI change. A
 * successful change saves the new mobile under the "mobile" key with SPUtils, sets resCode to 1,
 * and onBackPressed returns it as the activity result.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.NetUtils;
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

public class ModifyPhoneActivity extends SwipeBaseActivity implements View.OnClickListener{

    /**
     * Message codes read by handler: the code request sends 1 and 3, the submit path sends 2 and
     * 4, and the local number check in getRegisterCode sends 101.
     */
    private static final int WHAT_GET_CODE_SUCCESS = 1;
    private static final int WHAT_REGISTER_SUCCESS = 2;
    private static final int WHAT_NET_ERROR = 3;
    private static final int WHAT_NET_ERROR2 = 4;
    private static final int WHAT_PHONE_FORMAT_ERROR = 101;
    private static final int WHAT_PHONE_HAS_REGISTER = 102;

    /**
     * True from the moment a submit starts until either callback returns, so repeated taps on the
     * submit button send only one request.
     */
    private boolean isSending = false;
    /**
     * Seconds left in the resend countdown; resetCodeBtn puts it back to 60.
     */
    private int countNum = 60;
    /**
     * Passed to setResult when leaving; stays 0 unless the server confirms the change.
     */
    private int resCode = 0;
    private int stepNum = 1;
    private String uid = "0";

    private RelativeLayout top;
    private ImageView backBtn;
    private TextView title , step1 , step2 , getCodeBtn , registerBtn;
    private EditText phoneEdit , codeEdit;

    private Handler countDownHandler = new Handler();
    /**
     * Runs once a second: with countNum at 60 the label goes 59, 58 … 1, and the tick that reaches
     * 0 calls resetCodeBtn instead of posting itself again.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countNum--;
            if(countNum <= 0){
                resetCodeBtn();
            }else{
                getCodeBtn.setText("重新发送" + countNum);
                countDownHandler.postDelayed(this , 1000);
            }
        }
    };

    private ProgressDialog progressDialog;
    private Activity activity;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_CODE_SUCCESS:
                    JSONObject o = (JSONObject)msg.obj;
                    String ret = o.optString("ret");
                    String m = o.optString("msg");
                    // Only a failed code request unlocks the button and shows the server's msg; on
                    // ret "1" the countdown keeps running so the user cannot ask again right away.
                    if(!"1".equals(ret)){
                        ToastUtils.showToast(activity , m);
                        resetCodeBtn();
                    }
                    break;
                case WHAT_REGISTER_SUCCESS:
                    // The dialog is dismissed and the button reset whatever the server answered,
                    // so the screen is usable again after each attempt.
                    progressDialog.dismiss();
                    resetCodeBtn();
                    JSONObject registerObj = (JSONObject)msg.obj;
                    String retCode = registerObj.optString("ret");
                    String msg2 = registerObj.optString("msg");
                    if("1".equals(retCode)){
                        // On ret "1" the server's data.mobile is saved, not the text typed in the
                        // field.
                        JSONObject data = registerObj.optJSONObject("data");
                        String mobile = data.optString("mobile");
                        SPUtils.putString(activity , "mobile" , mobile);
                        resCode = 1;
                        // Finishes with result code 1 so the caller can tell the number changed.
                        onBackPressed();
                    }else{
                        ToastUtils.showToast(activity , msg2);
                    }
                    break;
                case WHAT_PHONE_FORMAT_ERROR:
                    resetCodeBtn();
                    ToastUtils.showToast(activity , "手机号码格式不正确！");
                    break;
                // Code-request failures only show a toast; the submit path uses WHAT_NET_ERROR2,
                // which also dismisses the dialog and unlocks the code button.
                case WHAT_NET_ERROR:
                    ToastUtils.showToast(activity , "网络异常~");
                    break;
                case WHAT_NET_ERROR2:
                    progressDialog.dismiss();
                    resetCodeBtn();
                    ToastUtils.showToast(activity , "网络异常~");
                    break;
                case WHAT_PHONE_HAS_REGISTER:
                    resetCodeBtn();
                    ToastUtils.showToast(activity , "该号码已注册！");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On screens with a notch the top bar is pushed down by the notch height plus 20; the cast
        // needs top's parent to be a LinearLayout.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                Boolean is = notchProperty.isNotchEnable();
                if(is) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams )top.getLayoutParams();
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int notchHeight, boolean navigationBarShow, int statusBarColor) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_phone);

        // Kept so anonymous callbacks and handler can use the activity as a Context.
        activity = this;
        top = (RelativeLayout)findViewById(R.id.top);


        progressDialog = new ProgressDialog(this);

        uid = SPUtils.getString(activity , "user_id" , "0");

        backBtn = (ImageView)findViewById(R.id.back);
        title = (TextView)findViewById(R.id.title);
        step1 = (TextView)findViewById(R.id.step1);
        step2 = (TextView)findViewById(R.id.step2);
        getCodeBtn = (TextView)findViewById(R.id.get_code_btn);
        registerBtn = (TextView)findViewById(R.id.register_btn);

        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        codeEdit = (EditText)findViewById(R.id.code_edit);

        backBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // The shared submit button is relabelled for the modify flow.
        stepNum = 2;
        registerBtn.setText("修改");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.get_code_btn:
                Log.i("cwt" , "点击事件");
                //开始获取验证码
                if(!NetUtils.isConnected(ModifyPhoneActivity.this)){
                    handler.sendEmptyMessage(WHAT_NET_ERROR);
                    break;
                }
                // The button shows the full 60 right away; the first decrement comes one second
                // later.
                getCodeBtn.setClickable(false);
                getCodeBtn.setTextColor(Color.parseColor("#a0a0a0"));
                getCodeBtn.setText("重新发送" + countNum);
                countDownHandler.postDelayed(countDownRunnable , 1000);

                String phoneStr = phoneEdit.getText().toString();
                // A number that is not 11 digits after removing spaces makes getRegisterCode post
                // WHAT_PHONE_FORMAT_ERROR, which stops the countdown just started.
                getRegisterCode(phoneStr);
                break;
            case R.id.register_btn:
                sendRegisterInfos();
                break;
            default:
                break;
        }
    }

    /**
     * The one place that stops the countdown: removing the pending runnable stops later ticks from
     * changing the label after the reset.
     */
    private void resetCodeBtn(){
        countNum = 60;
        countDownHandler.removeCallbacks(countDownRunnable);
        getCodeBtn.setClickable(true);
        getCodeBtn.setTextColor(Color.parseColor("#131313"));
        getCodeBtn.setText("获取验证码");
    }

    // 提交新手机号和验证码
    private void sendRegisterInfos(){
        // The offline message also dismisses the dialog and resets the code button, even though
        // the dialog is not shown yet at this point.
        if(!NetUtils.isConnected(ModifyPhoneActivity.this)){
            handler.sendEmptyMessage(WHAT_NET_ERROR2);
            return;
        }
        if(isSending){
            return;
        }
        // Spaces are removed before checking, so "138 0000 0000" passes as 11 characters; codes
        // shorter than 4 characters are refused without a request.
        String phone = phoneEdit.getText().toString().replaceAll(" ","");
        String code = codeEdit.getText().toString().replaceAll(" " , "");
        if(phone.length() != 11){
            ToastUtils.showToast(activity , "手机号码格式不正确！");
            return;
        }
        if(code.length() < 4){
            ToastUtils.showToast(activity , "验证码格式不正确！");
            return;
        }
        // Set only after every local check passes, so a refused input never leaves the screen
        // blocked.
        isSending = true;

        progressDialog.setMessage("验证中...");

        progressDialog.show();
        String user_id = SPUtils.getString(activity , "user_id" , "0");
        // The app version comes from AppUtils; phone, code and user_id go in the POST body, and
        // tag(this) marks the request with this activity.
        String method_url = "https://www.app-server.example/ios/weekend" + "/sms/modif_mobile.php?mobile=105&version="+ AppUtils.getIntVersionName(activity);
        OkGo.<String>post(method_url)
                .tag(this)
                .params("phone" , phone)
                .params("code" , code)
                .params("user_id" , user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Cleared first, so a later submit can go ahead whether or not the body
                        // parses.
                        isSending = false;
                        // A body that Utils.strToObject cannot parse into JSON is reported the
                        // same way as a failed request.
                        JSONObject object = Utils.strToObject(s);
                        if(object != null){
                            Message msg = Message.obtain();
                            msg.what = WHAT_REGISTER_SUCCESS;
                            msg.obj = object;
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(WHAT_NET_ERROR2);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isSending = false;
                        handler.sendEmptyMessage(WHAT_NET_ERROR2);
                    }
                });

    }

    private void getRegisterCode(String phoneStr) {
        String phone = phoneStr.replaceAll(" ","");
        if(phone.length() != 11){
            handler.sendEmptyMessage(WHAT_PHONE_FORMAT_ERROR);
            return;
        }

        // The phone is URL-encoded into the query string, and user_id is read again from SPUtils
        // with "0" as the default.
        String req = "/sms/authcode_v27.php?type=2&phone=" + Uri.encode(phone) + "&user_id=" + SPUtils.getString(activity , "user_id" , "0");
        String method_url = "https://www.app-server.example/ios/weekend" + req;
        OkGo.<String>get(method_url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A parsed reply goes to handler, which checks ret; a body that fails to parse
                // shows only the network toast.
                JSONObject object = Utils.strToObject(s);
                if(object != null){
                    Message msg = Message.obtain();
                    msg.what = WHAT_GET_CODE_SUCCESS;
                    msg.obj = object;
                    handler.sendMessage(msg);
                }else{
                    handler.sendEmptyMessage(WHAT_NET_ERROR);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult must come before finish for the caller to receive resCode; the back button and
        // a successful change both end here with the slide-out animation.
        setResult(resCode);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none , R.anim.right_slide_out);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getCanonicalName());//统计页面
        MobclickAgent.onResume(this);//统计时长
    }



    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
