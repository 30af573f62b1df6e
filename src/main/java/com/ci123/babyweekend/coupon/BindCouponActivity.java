/*
 * Lets the user type a coupon code and redeem it on the server for the user id stored in shared
 * preferences. The bind button rejects an empty field, then bindCoupon shows the progress dialog
 * and sends an asynchronous GET with the code URL-encoded. Every response callback dismisses the
 * dialog before showing a toast. When the JSON "ret" is 1, the screen clears the field, sets
 * result code 1 and closes, and the calling screen uses that result to refresh its list. Closing
 * always goes through onBackPressed so the slide-out animation runs.
 */
package com.ci123.babyweekend.coupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class BindCouponActivity extends SwipeBaseActivity {

    /**
     * Created once in onCreate and reused for every redeem request, so each callback only
     * dismisses it and never recreates it.
     */
    private ProgressDialog dialog;
    private EditText etNum;
    private Activity activity;
    private RelativeLayout top;

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();
        // When the device has a notch, the header is pushed below it with a top margin of the
        // notch height plus 20, so a notch of 80 gives a margin of 100; the cast requires that top
        // sits inside a LinearLayout.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady (NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR,new OnOptimizeCallback() {
            // Left empty here, so nothing on this screen depends on the status or navigation bar
            // heights.
            @Override
            public void onOptimized(int statusBarHeight, boolean navBarShow, int navBarHeight) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_coupon);
        // Kept as a field so the anonymous click listeners and the HTTP handler can pass this
        // screen as their Context.
        activity=this;
        top = (RelativeLayout) findViewById(R.id.top);
        etNum=(EditText) findViewById(R.id.et_num);
        Button btnSure=(Button) findViewById(R.id.bt_bind);
        ImageView back=(ImageView) findViewById(R.id.back);
        dialog=new ProgressDialog(activity);
        dialog.setMessage("兑换中，请稍后");

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponNum=etNum.getText().toString();
                // Only an empty string is rejected; a code of spaces is still sent to the server.
                if(!TextUtils.isEmpty(couponNum)){
                    bindCoupon(couponNum);
                } else {
                    ToastUtils.showToast(activity,"请输入优惠券号码");
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Page start and end are keyed by the same canonical class name, so the analytics calls
        // here and in onPause must stay paired.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause () {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void bindCoupon(String couponNum){
        dialog.show();
        // Uri.encode keeps characters such as spaces or ampersands in the typed code from breaking
        // the query string; a missing stored user id is sent as an empty value.
        String url = "http://www.family-outings.example/ios/weekend/add_coupon.php?user_id="
                + SPUtils.getString(activity, "user_id", "") + "&code=" + Uri.encode(couponNum);

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The null and isShowing check avoids dismissing a dialog that is already closed.
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                ToastUtils.showToast(activity, "连接网络失败!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                ToastUtils.showToast(activity, "连接网络失败!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }

                if(response!=null) {
                    // optInt gives 0 when "ret" is missing, so such a response counts as not
                    // redeemed and only its message is shown.
                    if(response.optInt("ret")==1){
                        LogUtils.i("xys","刷新了11111111111111");
                        etNum.setText("");
                        // Result code 1, together with request code 100, is what CouponActivity
                        // checks before it refreshes the unused list.
                        setResult(1);
                        onBackPressed();
                    }
                    // The server message is shown whether or not the redeem succeeded, including
                    // after the screen has begun closing; optString gives an empty string when
                    // "msg" is absent.
                    ToastUtils.showToast(activity, response.optString("msg"));
                } else {
                    ToastUtils.showToast(activity, "连接网络失败!");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The transition override must come right after finish so the exit uses the slide-out
        // animation instead of the default.
        finish();
        this.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

}
