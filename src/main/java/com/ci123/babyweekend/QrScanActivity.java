/*
 * Shows a camera scanner for QR codes and barcodes and hands the decoded text back to the calling
 * activity. initViews looks up the views, builds the scan-frame options, and wires the flashlight
 * toggle and both back buttons. The window callbacks then shift the top bar, back button and
 * bottom box clear of the notch, status bar and navigation bar; they share navBarHeight and the
 * cached layout params, so they rely on initViews having filled those first. A completed scan puts
 * the text in the result Intent and finishes, and resume and pause are forwarded to the scanner
 * view and analytics.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class QrScanActivity extends NBaseActivity implements OnScannerCompletionListener{

    private static final String TAG = "QrScanActivity";

    private ScannerView mScannerView;

    private ImageView backBtn;
    private RCImageView rcBack;

    private RelativeLayout top;
    private FrameLayout bottomBox;

    private LinearLayout.LayoutParams bottomParams;
    private FrameLayout.LayoutParams backParams;

    /**
     * Written by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged; it
     * stays 0 until that callback runs, so an earlier focus change applies a zero bottom margin.
     */
    private int navBarHeight;


    /**
     * Flashlight toggle button.
     */
    private TextView lightBtn;

    /**
     * Starts false, so the first tap on lightBtn turns the light on; it mirrors only the toggles
     * made here.
     */
    private boolean lightOn;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //全面屏
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Both this callback and onOptimized write backParams.topMargin, so whichever runs
                // later decides the back button's offset.
                if ( notchProperty.isNotchEnable()){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);

                    backParams.topMargin = notchProperty.getNotchHeight() + 20;
                    rcBack.setLayoutParams(backParams);

                }

            }
        }, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean isFullScreen, int navBarHeight) {
                QrScanActivity.this.navBarHeight = navBarHeight;
                backParams.topMargin = statusBarHeight + 20;
                rcBack.setLayoutParams(backParams);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The margin is only set while the bar is shown; if the bar later hides, the previously
        // applied margin is kept.
        if(NavigationBarHelper.isNavBarShow(this)){

            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }


    @Override
    protected void initViews() {
        top = findViewById(R.id.top);
        bottomBox = findViewById(R.id.bottom_box);
        // The cast requires bottom_box to sit directly in a LinearLayout, otherwise it throws
        // ClassCastException.
        bottomParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
        mScannerView = findViewById(R.id.scanner_view);
        lightBtn = findViewById(R.id.light_btn);
        backBtn = findViewById(R.id.back);
        rcBack = findViewById(R.id.back1);
        rcBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Cached so the window callbacks can change topMargin on this same object and reapply it;
        // bottom_box needs a FrameLayout parent for this cast.
        backParams = (FrameLayout.LayoutParams) rcBack.getLayoutParams();

        // 设置扫描结果回调
        mScannerView.setOnScannerCompletionListener(this);


        // The scan frame spans the screen minus 70 dp on each side; at density 3, size is 210 px
        // and a 1080 px screen gives width 660 px.
        int size = DensityUtils.dp2px(this,70);
        int  width = DeviceUtils.getScreenWidth(this) - size * 2;


        //设置扫描框参数
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        // The pixel width is converted back through px2dp before reaching setFrameSize, giving 220
        // in the density-3 example, and the frame is square.
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.scan_line).
                setFrameSize(DensityUtils.px2dp(this,width), DensityUtils.px2dp(this,width)).
                setFrameCornerLength(46).setFrameCornerWidth(4).
                setFrameCornerColor(Color.parseColor("#29bad6")).setFrameTopMargin(180);
        builder.setTipText("将二维码/条形码放入框内，即可自动扫描") // 文字提示
                .setTipTextColor(Color.parseColor("#ffffff")).setTipTextSize(16);


        mScannerView.setScannerOptions(builder.build());
        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the flag and tells the scanner view the new state in the same step,
                // keeping the two in step.
                if (lightOn) {
                    lightOn = false;
                    mScannerView.toggleLight(false);
                } else {
                    lightOn = true;
                    mScannerView.toggleLight(true);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override

    public void onScannerCompletion
            (Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // Restarts the preview with no delay before the result is returned.
        mScannerView.restartPreviewAfterDelay(0);

        Intent intent = new Intent();
        // The result code is 1, not RESULT_OK (-1), so the caller must test for 1 and read the
        // text from the "url" extra.
        intent.putExtra("url",rawResult.getText());
        setResult(1,intent);
        finish();

        // Called right after finish so the closing transition uses these animations.
        overridePendingTransition(R.anim.right_slide_none,
                R.anim.right_slide_out);

    }

    @Override
    protected int getContentId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    protected void onResume() {
        // The scanner view resumes before the base class and pauses before it too; analytics start
        // and end are keyed by the same canonical class name, so they pair up.
        mScannerView.onResume();
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
