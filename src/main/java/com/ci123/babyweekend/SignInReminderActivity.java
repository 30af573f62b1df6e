/*
 * Shows a sign-in reminder screen that sizes a top image and two white strips in proportion to the
 * screen width and renders HTML text passed in the "content" intent extra. Tapping the claim area
 * returns result code 803 to the caller and finishes. The close button and the back key finish
 * with no result set. The screen reports page end and pause to the analytics SDK when it pauses.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class SignInReminderActivity extends BaseActivity implements View.OnClickListener{

    TextView pendingText;
    TextView getText;
    ImageView signTopImg;
    LinearLayout signLL;
    ImageView whiteStrip1;
    ImageView whiteStrip2;
    String content = "";
    Activity activity;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        activity = this;
        initView();
    }

    private void initView() {
        signTopImg = (ImageView) findViewById(R.id.sign_top);
        signLL = (LinearLayout) findViewById(R.id.signLL);
        whiteStrip1 = (ImageView)findViewById(R.id.white_strips1);
        whiteStrip2 = (ImageView)findViewById(R.id.white_strips2);
        pendingText = findViewById(R.id.pending_text);
        getText = findViewById(R.id.getText);
        findViewById(R.id.getLL).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // The usable width is the screen width minus 124dp. For example, on a 1080px screen at
        // density 3, 124dp is 372px, so the width is 708.
        int width =  MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 124);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signTopImg.getLayoutParams();
        layoutParams.width = width;
        // Keeps a 706:158 aspect ratio. Multiplying before dividing avoids integer truncation to
        // zero: 158*708/706 = 111864/706 = 158.
        layoutParams.height = 158 *width/706;

        LinearLayout.LayoutParams strip1Param = (LinearLayout.LayoutParams) whiteStrip1.getLayoutParams();
        LinearLayout.LayoutParams strip2Param = (LinearLayout.LayoutParams) whiteStrip2.getLayoutParams();
        // The strip offsets scale with the same width, at 42/235 and 134/235. For a width of 708
        // these give 29736/235 = 126 and 94872/235 = 403.
        strip1Param.setMarginStart(width*42/235);
        strip2Param.setMarginStart(width*134/235);

        // getExtras() must be non-null or this throws. The fallback text is used only when the
        // "content" key is absent. Html.fromHtml then interprets any tags in the value.
        content = getIntent().getExtras().getString("content","数据丢失了~~");
        pendingText.setText(Html.fromHtml(content));
        getText.setText("立即领取");
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both callbacks are empty, so only the helper's own window adjustments take effect.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {

            }
        }, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int i, boolean b, int i1) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getLL:
                // 803 lets the caller tell a claim from a close. The close path calls finish
                // without setResult, so the caller receives RESULT_CANCELED.
                setResult(803);
                finish();
                break;
            case R.id.iv_close:
                onBackPressed();
                break;
        }
    }
}
