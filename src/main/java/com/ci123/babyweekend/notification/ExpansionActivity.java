/*
 * Shows a coupon expansion pop-up built from a JSON string in the "expandData" intent extra, and
 * finishes at once if that extra is missing or is not valid JSON. onCreate uses the "type" field
 * to pick one of two layouts, fills the text views of both layouts from the same JSON keys, and
 * wires the action button to open MyBoxActivity with "btn_url" and then close this screen. The
 * close image is handled by onClick, while onResume and onPause report page start and end to the
 * analytics agent under the same page name.
 */
package com.ci123.babyweekend.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpansionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed payload, set once in onCreate before the button listener is attached, so the listener
     * always reads a non-null object.
     */
    JSONObject expansionData;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expansion);
        // Kept so the anonymous button listener can start the next screen and finish this one.
        activity = this;

        RelativeLayout expansionBg =  findViewById(R.id.expansion_bg);
        LinearLayout leftInfo = findViewById(R.id.left_info);
        LinearLayout rightInfo = findViewById(R.id.right_info);
        findViewById(R.id.img_close).setOnClickListener(this);
        TextView initPrice = findViewById(R.id.init_price);
        TextView initInfo = findViewById(R.id.init_info);
        TextView afterPrice = findViewById(R.id.after_price);
        TextView afterInfo = findViewById(R.id.after_info);
        TextView tip = findViewById(R.id.tip);
        TextView btn = findViewById(R.id.btn);
        TextView leftCoupon = findViewById(R.id.left_coupon);
        TextView rightCoupon = findViewById(R.id.right_coupon);
        RelativeLayout expansionNew = findViewById(R.id.expansion_new);
        TextView newPrice = findViewById(R.id.new_price);
        TextView newDes = findViewById(R.id.new_des);
        TextView newCouponName = findViewById(R.id.new_coupon_name);

        String  data;
        try {
            data = getIntent().getStringExtra("expandData");
            // getStringExtra returns null when the extra is absent; finishing and returning keeps
            // every later JSON read from running on a null object.
            if (data == null) {
                finish();
                return;
            }
            // Malformed text throws JSONException here, which is caught below and also finishes
            // the screen.
            expansionData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // optInt yields 0 for a missing or non-numeric "type", so such data takes the else branch.
        // For example, type 2 shows expansion_new, while type 3 or no type shows expansion_bg.
        if(expansionData.optInt("type") == 1 || expansionData.optInt("type") == 2) {
            expansionNew.setVisibility(View.VISIBLE);
            expansionBg.setVisibility(View.GONE);

            newPrice.setText(expansionData.optString("money"));
            newDes.setText(expansionData.optString("limit_money"));
            newCouponName.setText(expansionData.optString("name"));
        }else {
            expansionNew.setVisibility(View.GONE);
            expansionBg.setVisibility(View.VISIBLE);
        }
        LogUtils.d("ExpansionActivity", "expansionData-->" + expansionData);
        // These views are filled whichever layout is visible; a missing key leaves the matching
        // view with empty text rather than failing.
        initPrice.setText(expansionData.optString("money"));
        initInfo.setText(expansionData.optString("limit_money"));
        afterPrice.setText(expansionData.optString("target_money"));
        afterInfo.setText(expansionData.optString("limit_money"));
        tip.setText(expansionData.optString("tip"));
        btn.setText(expansionData.optString("btn_msg"));
        leftCoupon.setText(expansionData.optString("name"));
        rightCoupon.setText(expansionData.optString("name"));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", expansionData.optString("btn_url"));
                activity.startActivity(intent);
                // Called right after startActivity so the slide-in animation applies to this
                // transition.
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                // Finishing here removes the pop-up, so Back from MyBoxActivity does not return to
                // it.
                activity.finish();
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the helper's immersive styling once the window exists, passing a notch check and
        // a color; the callback ignores the heights it receives.
        ImmersiveHelper.optimize(this, property -> property.isNotchEnable(), Color.parseColor("#B3000000"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNotch, int notchHeight) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The canonical class name is used for both onPageStart and onPageEnd, so each start is
        // paired with an end of the same name.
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the close image registers this activity as its listener; the action button has its
        // own listener.
        switch(v.getId()) {
            case R.id.img_close:
                this.finish();
                break;
        }
    }
}
