/*
 * Lets the user ask for a refund of one payment. The screen shows the amount passed in the intent,
 * six selectable reasons and a free-text note, plus Alipay account fields when the intent asks for
 * them. initViews reads the extras and wires each clickable view to onClick. Submitting checks the
 * input, shows a progress dialog and posts the form with OkGo; the callback writes a result
 * message into the dialog, and a delayed handler message closes it and leaves the page. The window
 * callbacks adjust margins for a notch and the navigation bar, and onResume and onPause report the
 * page to MobclickAgent.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class RefundActivity extends NBaseActivity implements View.OnClickListener{

    private Activity activity;
    private ImageView backBtn;
    private TextView price;
    private TextView reason1,reason2,reason3,reason4,reason5,reason6,submit;
    private EditText edit;
    /**
     * Holds the reason views in order, so index j-1 holds the view for reason j.
     */
    private List<TextView> list=new ArrayList<>();
    /**
     * 0 means no reason has been chosen; updateReasonState sets it to a value from 1 to 6, and
     * nothing sets it back to 0.
     */
    private int curReason=0;
    private ProgressDialog pd;
    LinearLayout alipayLL;
    TextView tipsText;
    /**
     * These defaults are replaced in initViews by the intent extras, and getStringExtra returns
     * null when an extra is missing.
     */
    private String payId="0";
    private String payPrice="0";
    EditText alipayAccount,alipayName;
    /**
     * Read from the "show" extra, default 0; a nonzero value shows the Alipay block and makes its
     * fields required on submit.
     */
    private int alipayShow;
    private String alipayTip;

    // Closes the progress dialog and leaves the page once the request has finished
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 is posted with a 1000 ms delay by both request callbacks, so the result
            // text written into the dialog stays visible for about a second before it closes.
            if(msg.what==1){
                pd.dismiss();
                onBackPressed();
            }
        }
    };


    private RelativeLayout top;
    private ScrollView bottomBox;
    /**
     * Set by the onOptimized callback and stays 0 until that callback runs.
     */
    private int navBarHeight;
    private LinearLayout.LayoutParams bottomParams;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this,
                new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        if (notchProperty.isNotchEnable()) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                            // Moves the top bar below the notch with 20 extra units, so a notch
                            // height of 80 gives a margin of 100.
                            params.topMargin = notchProperty.getNotchHeight() + 20;
                            top.setLayoutParams(params);
                        }
                    }
                },
                ConstantsUtils.APP_TOOL_BAR_COLOR,
                new OnOptimizeCallback() {
                    @Override
                    public void onOptimized(int statusBarHeight, boolean hasNotch, int navBarHeight) {
                        RefundActivity.this.navBarHeight = navBarHeight;
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom area is raised by the navigation bar height only when the device has a notch
        // and the navigation bar is showing. It reuses the params object captured in initViews.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_refund;

    }

    @Override
    protected void initViews() {

        activity=this;
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        // Kept so onWindowFocusChanged can change the bottom margin later; the cast needs
        // bottom_box to sit inside a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();

        payId=getIntent().getStringExtra("pay_id");
        payPrice=getIntent().getStringExtra("pay_price");
        alipayShow = getIntent().getIntExtra("show", 0);
        alipayTip=getIntent().getStringExtra("tip");
        backBtn=(ImageView)findViewById(R.id.back);
        price=(TextView)findViewById(R.id.price);
        price.setText(payPrice);
        reason1=(TextView)findViewById(R.id.reason_1);
        reason2=(TextView)findViewById(R.id.reason_2);
        reason3=(TextView)findViewById(R.id.reason_3);
        reason4=(TextView)findViewById(R.id.reason_4);
        reason5=(TextView)findViewById(R.id.reason_5);
        reason6=(TextView)findViewById(R.id.reason_6);
        submit=(TextView)findViewById(R.id.submit);
        edit=(EditText)findViewById(R.id.edit);

        list.add(reason1);
        list.add(reason2);
        list.add(reason3);
        list.add(reason4);
        list.add(reason5);
        list.add(reason6);

        backBtn.setOnClickListener(this);
        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
        reason4.setOnClickListener(this);
        reason5.setOnClickListener(this);
        reason6.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Built once and reused by every submit; its message is replaced with the result text
        // before the handler dismisses it.
        pd=new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("退款申请提交中...");

        alipayInit();
    }

    private void alipayInit() {
        alipayLL = (LinearLayout) findViewById(R.id.alipay);
        tipsText =(TextView) findViewById(R.id.tips);
        alipayAccount = (EditText) findViewById(R.id.alipay_account);
        alipayName = (EditText) findViewById(R.id.alipay_name);
        // With the default of 0 the whole Alipay block is hidden; otherwise it is shown along with
        // the tip text from the intent.
        if (alipayShow == 0)
            alipayLL.setVisibility(View.GONE);
        else {
            alipayLL.setVisibility(View.VISIBLE);
            tipsText.setText(alipayTip);
        }
    }


    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.reason_1:
                updateReasonState(1);
                break;
            case R.id.reason_2:
                updateReasonState(2);
                break;
            case R.id.reason_3:
                updateReasonState(3);
                break;
            case R.id.reason_4:
                updateReasonState(4);
                break;
            case R.id.reason_5:
                updateReasonState(5);
                break;
            case R.id.reason_6:
                updateReasonState(6);
                break;
            case R.id.submit:

                // The checks run in this order and stop at the first one that fails, each with its
                // own toast: a reason is chosen, then, only when the Alipay block is shown, the
                // account is non-empty, looks like an email or a phone number, and the name is
                // non-empty.
                if(curReason==0){
                    Toast.makeText(activity,"请先选择原因！",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (alipayShow != 0) {
                    if (alipayAccount.getText().toString() == null || alipayAccount.getText().toString().equals("")) {
                        Toast.makeText(activity, "请填写支付宝账号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!validEmail(alipayAccount.getText().toString())
                            && !validPhone(alipayAccount.getText().toString())) {
                        Toast.makeText(activity, "支付宝账号有误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (alipayName.getText().toString() == null
                            || alipayName.getText().toString().equals("")) {
                        Toast.makeText(activity, "请填写支付宝姓名！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                pd.show();

                // Posts the stored user_id (default "0"), the reason as its number from 1 to 6,
                // and the trimmed note. The Alipay fields are always sent, as empty strings when
                // the block is hidden. The request is tagged with this activity.
                PostRequest request = OkGo.post("https://www.app-host.example/ios/weekend/refund_v24.php?"+AppUtils.getCommonParams(activity))
                        .tag(this)
                        .params("user_id", SPUtils.getString(activity,"user_id","0"))
                        .params("pay_id",payId)
                        .params("reason",curReason)
                        .params("content",edit.getText().toString().trim())
                        .params("ali_name", alipayName.getText().toString().trim())
                        .params("ali_account", alipayAccount.getText().toString().trim());
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {


                        JSONObject resultObj = Utils.strToObject(s);
                        LogUtils.d("退款信息",String.valueOf(resultObj));
                        // Success needs a parsed object whose ret equals 1; a null parse or any
                        // other ret shows the failure text, but the page is left either way.
                        if(resultObj!=null&&resultObj.optInt("ret")==1) {
                            pd.setMessage(resultObj.optString("btn_msg"));
                        }else{
                            pd.setMessage("退款失败！");
                        }
                        handler.sendEmptyMessageDelayed(1,1000);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pd.setMessage("操作失败！");
                        handler.sendEmptyMessageDelayed(1,1000);
                    }
                });
                break;
        }
    }

    private boolean validEmail(String email) {
        // Anchored with ^ and $, so find has to match the whole string, with leading and trailing
        // whitespace allowed; the value is trimmed only when it is sent.
        Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        Matcher mc = pattern.matcher(email);
        return mc.find();
    }

    private boolean  validPhone(String phone) {
        // Eleven digits: a 1, then one of 3, 5, 7 or 8, then nine more. "13812345678" passes, and
        // "16812345678" fails on its second digit.
        String checkPattern = "^1[3578]{1}\\d{9}$";
        Pattern regex = Pattern.compile(checkPattern);
        Matcher matcher = regex.matcher(phone);
        return matcher.find();
    }

    private void updateReasonState(int i) {

        // Choosing the current reason again does nothing, so a reason can be changed but never
        // cleared.
        if(i==curReason){
            return;
        }
        curReason=i;

        Drawable on= getResources().getDrawable(R.drawable.refund_on);
        Drawable off=getResources().getDrawable(R.drawable.refund_off);
        // Reason numbers start at 1 and list indexes at 0; for i = 3 only list.get(2) gets the
        // "on" drawable and the other five get "off".
        for(int j=1;j<=list.size();j++){
            TextView cur=list.get(j-1);
            if(j==i){
                cur.setCompoundDrawablesWithIntrinsicBounds(null,null,on,null);
            }else {
                cur.setCompoundDrawablesWithIntrinsicBounds(null,null,off,null);
            }
        }
        // Sets the submit button's active background once any reason is chosen; it is never reset,
        // because curReason cannot go back to 0.
        submit.setBackgroundResource(R.drawable.refund_submit_on_shape);
    }

    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause, both under the same canonical
        // class name.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);

    }
}
