/*
 * Settings screen with a back button and four rows. The travel, address and account-binding rows
 * each open another activity with a slide-in animation, and the first two also pass "from" set to
 * "app_set". The promote row asks the market app to show this package's page and shows a toast
 * when no app can handle that request. Back finishes with a slide-out animation.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AppSetActivity extends SwipeBaseActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView backBtn;
    private LinearLayout llTravelBtn, llAddressBtn, llBindBtn, llPromoteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_set);
        // Keeps the activity itself for building intents and for finishing in onBackPressed.
        activity = this;
        // 布局初始化
        backBtn = findViewById(R.id.back);
        llTravelBtn = findViewById(R.id.ll_travel_btn);
        llAddressBtn = findViewById(R.id.ll_address_btn);
        llBindBtn = findViewById(R.id.ll_bind_btn);
        llPromoteBtn = findViewById(R.id.ll_promote_btn);

        backBtn.setOnClickListener(this);
        llTravelBtn.setOnClickListener(this);
        llAddressBtn.setOnClickListener(this);
        llBindBtn.setOnClickListener(this);
        llPromoteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_travel_btn:
                intent = new Intent(activity, TravelListActivity.class);
                intent.putExtra("from","app_set");
                startActivity(intent);
                // The new screen slides in from the right while this one stays still.
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_address_btn:
                intent = new Intent(activity, UserAddressListActivity.class);
                intent.putExtra("from","app_set");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_bind_btn:
                intent = new Intent(activity, AccountBindActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.ll_promote_btn:
                //去应用市场评论
                Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "市场无法打开!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back button and the system back key both end here, so they share the same exit
        // animation.
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
