/*
 * Shows the result screen for a payment. onCreate reads the activity name, ticket text, pay id,
 * order id and an is_pay flag from the launching Intent, fills the result layout and switches it
 * to a failure state when is_pay is false. Window callbacks fit the layout around a notch and
 * navigation bar: onAttachedToWindow records the navigation bar height, and onWindowFocusChanged
 * later applies it as a bottom margin. The click handler either opens a share screen built from
 * the redbag JSON or posts a single coupon code for verification and updates the views from the
 * reply. Back returns resCode to the caller, and a matching child result finishes the screen with
 * result 1.
 */
package com.ci123.babyweekend.zfbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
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

public class ZfbPayEntryActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private ImageView ivQRCode;
    private View tvUseQuan;
    private TextView tvQRCommend;
    private TextView tvTitle;
    private TextView tvRes;
    private TextView tvName;
    private TextView tvTicket;
    private ImageView ivRes;
    private ImageView redBtn;
    private FrameLayout bottomBox;
    private TextView tvUseName;
    private TextView tvUserPhone;
    private TextView tvUserAddress;
    private TextView tvTips;
    private TextView tvHadUseTip;
    private View tipsDivider;
    /**
     * Result code handed to the caller by onBackPressed; the shown code never changes it from 0.
     */
    private int resCode = 0;
    /**
     * This instance, used as the Context for toasts, HTTP calls, Intents and finish().
     */
    private Activity activity;
    private String orderId;
    private String resultInfo;
    private String payId;
    private boolean ispay;
    private RelativeLayout rlShowAddress;
    private LinearLayout llRes;
    private LinearLayout llList;
    private RelativeLayout top;
    /**
     * Filled by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged; it
     * stays 0 until that callback runs.
     */
    private int navBarHeight;
    /**
     * The bottom box's own params object, captured in onCreate so onWindowFocusChanged can change
     * bottomMargin on it and reapply it.
     */
    private LinearLayout.LayoutParams bottomParams;



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes a notch callback, the toolbar colour and a callback that reports navigation bar
        // details, in that order.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {

            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    // The cast requires the top bar's parent to be a LinearLayout; any other
                    // parent type would throw here.
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Pushes the top bar below the notch with 20 extra, so a notch height of 80
                    // gives a top margin of 100.
                    params2.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(params2);
                }

            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int notchHeight, boolean navBarShow, int navBarHeight) {
                // The qualified name is needed because the parameter shadows the field of the same
                // name.
                ZfbPayEntryActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The margin is set only when both a navigation bar is shown and the screen has a notch;
        // otherwise the layout's own margin stays. It runs on every focus change, so the same
        // value is reapplied each time.
        if (NavigationBarHelper.isNavBarShow(this) &&ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    private int checkNum = 0;
    /**
     * Share data whose url, title, content, pic and redbag_id fields the red button forwards to
     * the share screen.
     */
    private JSONObject redbag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        activity = ZfbPayEntryActivity.this;
        top = findViewById(R.id.wx_pay_top);
        bottomBox = findViewById(R.id.bottom_box);
        // Taken before any changes, so later margin edits act on the params the view already
        // holds.
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        tvTitle = findViewById(R.id.tv_title);
        tvRes = findViewById(R.id.tv_res);
        tvName = findViewById(R.id.tv_act_name);
        tvTicket = findViewById(R.id.tv_ticket_name);
        ivRes = findViewById(R.id.iv_res);
        llRes = findViewById(R.id.ll_res);
        llList = findViewById(R.id.ll_quan_list);
        ivBack = findViewById(R.id.back);
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvQRCommend = findViewById(R.id.tv_qr_commend);
        redBtn = findViewById(R.id.red_btn);
        rlShowAddress = findViewById(R.id.rl_show_address);
        tvUseName = findViewById(R.id.tv_use_name);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        tvUserAddress = findViewById(R.id.tv_user_address);
        tvTips = findViewById(R.id.tv_tips);
        tvHadUseTip = findViewById(R.id.tv_had_use_tip);
        tipsDivider = findViewById(R.id.tips_divider);
        tvUseQuan = findViewById(R.id.tv_use_quan);
        // The back arrow goes through onBackPressed so it sets the same result and exit animation
        // as the system back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        redBtn.setOnClickListener(this);

        tvTitle.setText("支付宝支付");
        tvRes.setText("进入支付宝支付...");

        String proName=getIntent().getStringExtra("act_name");
        String sum=getIntent().getStringExtra("act_ticket");
        getIntent().getStringExtra("pay_str");
        payId = getIntent().getStringExtra("pay_id");
        orderId = getIntent().getStringExtra("order_id");
        // A missing is_pay extra defaults to false and is treated as a failed payment.
        ispay = getIntent().getBooleanExtra("is_pay",false);
        tvName.setText(proName);
        tvTicket.setText(sum);
        // The layout starts in the in-progress state; only a false flag switches the text and
        // image to failure.
        if(!ispay){
            tvRes.setText("支付失败");
            ivRes.setImageResource(R.drawable.wx_pay_failure);
        }


    }


    @Override
    public void onBackPressed() {
        // 处理返回事件
        setResult(resCode);
        // The transition override comes right after finish() so the slide-out animation replaces
        // the default exit one.
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }



    protected void onResume(){
        super.onResume();
        // Page start and end are paired by canonical class name in onResume and onPause so
        // analytics can time this screen.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(ZfbPayEntryActivity.this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(ZfbPayEntryActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.red_btn:  //分享界面
                Intent intent = new Intent(activity,PostShareActivity.class);
                Bundle bundle = new Bundle();
                // optString does not throw on a missing key, so absent redbag fields still yield a
                // string extra.
                bundle.putString("url",redbag.optString("url"));
                bundle.putString("title",redbag.optString("title"));
                bundle.putString("msg",redbag.optString("content"));
                bundle.putString("head",redbag.optString("pic"));
                // The pid is prefixed with its key name, so an id of 42 is passed as "redbag=42".
                bundle.putString("pid","redbag="+redbag.optString("redbag_id"));
                bundle.putString("image",redbag.optString("pic"));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
                break;
            case R.id.tv_use_quan:
                // The clicked view's tag must hold a JSONObject with a "data" array of codes; a
                // null tag does nothing.
                final JSONObject detail = (JSONObject) v.getTag();
                if(detail!=null){

                    JSONArray list = detail.optJSONArray("data");
                    // Verification runs only when exactly one code is listed; an empty or longer
                    // list does nothing.
                    if(list!=null&&list.length()==1){

                        //进行验券
                        tvUseQuan.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(activity,"正在验券……");
                        Map<String,String> params = new HashMap<>();
                        params.put("code",list.optJSONObject(0).optString("code"));
                        // The user id comes from shared preferences and falls back to "0" when
                        // none is stored.
                        params.put("user_id", SPUtils.getString(activity,"user_id","0"));
                        // The empty list passed here sits between the parameter map and the
                        // response handler.
                        HttpUtils.getInstance(activity).doAsyncPost("https://www.weekend-app.example/ios/weekend/use_code_offline.php",params,new ArrayList<>(),
                            new JsonHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    LogUtils.i("xys","点击用券返回："+response);
                                    // Success requires ret equal to 1. The button is then removed
                                    // with GONE and the reply's time is shown in the tip.
                                    if(response!=null&&response.optInt("ret")==1){
                                        ToastUtils.showToast(activity,response.optString("msg"));
                                        tvUseQuan.setVisibility(View.GONE);
                                        tvHadUseTip.setVisibility(View.VISIBLE);
                                        tvHadUseTip.setText("验券时间："+response.optString("time"));
                                    }else {
                                        // Any other ret, or a null body, counts as a failed check
                                        // and re-enables the button.
                                        ToastUtils.showToast(activity,"验券失败！");
                                        tvUseQuan.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    ToastUtils.showToast(activity,"连接网络失败！");
                                    tvUseQuan.setVisibility(View.VISIBLE);
                                }
                            });
                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 789 with result 100 is handled. The screen then returns 1 and finishes
        // without onBackPressed's animation.
        if (requestCode == 789 && resultCode == 100){
            Log.e("Alipay", "from MyBox");
            setResult(1);
            finish();
        }
    }
}
