/*
 * Shows the account screen, whose one action opens the account-deletion web page in MyBoxActivity.
 * onCreate inflates the layout, and initView wires the back and account rows and keeps the bottom
 * box's layout params. The window callbacks then move the top bar below a notch and lift the
 * bottom box above the navigation bar, using the height that ImmersiveHelper reports through
 * OnOptimizeCallback.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class AccountActivity extends SwipeBaseActivity implements View.OnClickListener {
    private RelativeLayout top;
    private int navBarHeight;
    private LinearLayout bottomBox;
    private LinearLayout.LayoutParams navBarParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // The top margin is set outright to the notch height plus 20, so a repeated
                    // call gives the same result; for example, a notch height of 80 gives a margin
                    // of 100.
                    p.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(p);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean isFullScreen, int navH) {
                // Stored for onWindowFocusChanged; it is 0 until this callback runs.
                navBarHeight = navH;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom box is raised by navBarHeight only when the navigation bar is visible on a
        // notched device.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            navBarParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(navBarParams);
        }
    }

    private void initView() {
        top = (RelativeLayout) findViewById(R.id.top);
        findViewById(R.id.back).setOnClickListener(this);
        bottomBox = (LinearLayout) findViewById(R.id.bottom_box);
        findViewById(R.id.account).setOnClickListener(this);
        navBarParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes the screen, then overrides the exit transition with the right slide-in and
        // slide-out pair.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.account:
                // The deletion url carries the shared common query parameters and the stored
                // mix_id, which falls back to "0" when none is saved.
                String url = "http://www.host.example/ios/weekend/view/account_delete.php?" +
                        AppUtils.getCommonParams(AccountActivity.this) + "&mix_id="
                        + SPUtils.getString(this, "mix_id", "0");
                LogUtils.d("注销账户的url", url);
                Intent intent = new Intent(this, MyBoxActivity.class);
                // The caller's simple class name is passed as the from extra, alongside the url.
                intent.putExtra("from", AccountActivity.class.getSimpleName());
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }
}
