/*
 * Shows an upgrade prompt as a card sized to the screen width minus 29dp on each side, with HTML
 * text from the "tip" extra. Tapping the background or the close button, or pressing back, closes
 * it with a fade. OK opens the download page in a browser. When the navigation bar is showing, the
 * background's bottom margin is raised once by the bar height, which is captured when the window
 * attaches. Resume and pause report page start and end to analytics.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 通知升级彈窗
 */
public class AutoUpdateActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout blackBg;
    /**
     * The same layout params object blackBg uses, so changing bottomMargin later alters that
     * view's own params.
     */
    private FrameLayout.LayoutParams params;
    private FrameLayout topLayout;
    private TextView content;
    private ImageView closeBtn;
    private TextView okBtn;
    /**
     * Stays 0 until the immersive helper's callback reports the height.
     */
    private int navBarHeight; //底部导航栏的高

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_update);
        topLayout = (FrameLayout) findViewById(R.id.top_layout);
        blackBg = (FrameLayout) findViewById(R.id.black_bg);
        params = (FrameLayout.LayoutParams) blackBg.getLayoutParams();
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        content = (TextView) findViewById(R.id.content);
        okBtn = (TextView) findViewById(R.id.ok_btn);

        // Example at density 3 on a 1080px-wide screen: 29dp is 87px, num is 174, and the card
        // becomes 906px wide.
        int width = DeviceUtils.getScreenWidth(this);
        //需要减去的值单位都为dp
        int num = DensityUtils.dp2px(this, 29) * 2;
        ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
        lp.width = width - num;
        topLayout.requestLayout();

        blackBg.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        String temp = getIntent().getStringExtra("tip");
        // API 24 and above need the flags argument; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(temp, Html.FROM_HTML_MODE_COMPACT));
        } else {
            content.setText(Html.fromHtml(temp));
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after finish so the closing prompt fades out.
        finish();
        overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.black_bg || i == R.id.close_btn) {
            onBackPressed();
        } else if (i == R.id.ok_btn) {
            // 跳转到下载页升级
            Uri web = Uri.parse("https://www.family-app.example/weekend/cashier/down/babyweekend.php");
            // ACTION_VIEW with an https URI hands the page to a browser, then the prompt closes
            // itself.
            startActivity(new Intent(Intent.ACTION_VIEW, web));
            onBackPressed();
        }
    }

    /**
     * Guards the margin change so it is added only once, even though focus changes can fire many
     * times.
     */
    private boolean lock;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //状态栏与导航栏
        ImmersiveHelper.optimize(this, null, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusHeight, boolean isTransparentStatus, int navHeight) {
                // 获取底高
                navBarHeight = navHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Uses navBarHeight captured in onAttachedToWindow, which runs before the window gains
        // focus.
        if (NavigationBarHelper.isNavBarShow(this) && !lock) {
            params.bottomMargin += navBarHeight;
            lock = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
