/*
 * Shows the red-bag layout with its image moved down from the top, and a cancel control that
 * closes the screen. onCreate sets the margin and registers the click listeners, then
 * onAttachedToWindow applies ImmersiveHelper styling with a fixed color string.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ci123.babyweekend.util.MyUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class RedBagActivity extends BaseActivity implements View.OnClickListener {

    Activity activity;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_red_bag);

        imageView = findViewById(R.id.red_bag_hb);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The top margin is MyUtils.getHeight(this) divided by 5 with integer division, so a value
        // of 1920 gives 384.
        params.topMargin = MyUtils.getHeight(this)/5;
        findViewById(R.id.red_bag_hb).setOnClickListener(this);
        findViewById(R.id.red_bag_cancel).setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both callbacks are empty, so the notch data and bar heights they receive are ignored.
        ImmersiveHelper.optimize(this,
                new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                    }
                },
                Color.parseColor("#B32c2d2e"),
                new OnOptimizeCallback() {
                    @Override
                    public void onOptimized(int statusBarHeight, boolean hasNotch, int navBarHeight) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel id has a case, and it finishes the activity.
        switch (v.getId()) {
            case R.id.red_bag_cancel:
                activity.finish();
                break;
        }
    }
}
