/*
 * Shows a screenshot file named by the file_path extra and immediately opens PostShareActivity to
 * share it, then closes itself when that activity returns. The image is loaded through Universal
 * Image Loader, with one delayed retry when the file cannot yet be decoded. Tapping the root view
 * also closes the screen with a fade animation.
 */
package com.ci123.babyweekend.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ci123.babyweekend.BaseActivityV2;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Desc: 截屏
 */
public class ScreenShotActivity extends BaseActivityV2 {

    private String filePath = "";
    private ImageView ivScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);

        filePath = getIntent().getStringExtra("file_path");
        ivScreen = (ImageView) findViewById(R.id.iv_screen);
        // 截屏图片是否为空，为空时延迟加载
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(filePath));
        if (bitmap == null) {
            LogUtils.i("xys","获取的截图为空-----");
            // A null result gets one retry after 1000 ms, by which time a file still being written
            // may be readable; there is no further retry.
            ivScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), ivScreen);
                }
            }, 1000);
        } else {
            LogUtils.i("xys","获取的截图不为空-----");
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), ivScreen);
        }

        findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is skipped when no path arrived, so the automatic click below does
                // nothing in that case.
                if (!TextUtils.isEmpty(filePath)) {
                    Intent intentShare = new Intent(ScreenShotActivity.this, PostShareActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("share_image", true);
                    b.putString("file_path", filePath);
                    b.putString("types", "1,2,3");
                    b.putInt("bg_show", 0);
                    intentShare.putExtras(b);
                    // Request code 1 leads to onActivityResult, which closes this screen whatever
                    // the code or result.
                    startActivityForResult(intentShare, 1);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                }
            }
        });
        findViewById(R.id.rl_rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Fires the share listener at once, so the user normally lands straight in
        // PostShareActivity.
        findViewById(R.id.ll_click).performClick();  // 自动点击分享按钮

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a new screenshot: only the image is refreshed, and no new share
        // screen is opened.
        filePath = intent.getStringExtra("file_path");
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), ivScreen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
    }

}
