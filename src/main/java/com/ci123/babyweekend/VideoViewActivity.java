/*
 * Plays a video URL passed in the launching intent full screen inside a swipe-to-dismiss
 * container, and each close action finishes the activity with a fade transition. getContentId
 * builds the SwipeExitLayout and sets immersive UI flags. initViews reads the url, width and
 * height extras, sizes the VideoView to the screen width at the clip's aspect ratio, pushes the JZ
 * player below any notch, and starts both the JZ player and the VideoView on the same URL. A swipe
 * listener pauses the JZ player when a gesture starts and resumes it on restore; analytics page
 * tracking is paired across onResume and onPause, and the JZ player is released in onDestroy.
 */
package com.ci123.babyweekend;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.jerryjin.kit.ViewHelper;
import com.jerryjin.lib.ui.SwipeExitLayout;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.lang.reflect.Method;

public class VideoViewActivity extends NBaseActivity {
    private VideoView videoView;
    private SwipeExitLayout layout;
    private JZVideoPlayerStandard jz;
    private ProgressBar progressBar;

    @Override
    protected int getContentId() {
        // The container is inflated and attached here, and initViews later registers its exit
        // listener through the layout field, so this method has to run before initViews.
        layout = (SwipeExitLayout) LayoutInflater.from(this).inflate(R.layout.swipe_exit_container, null, false);
        layout.attachTo(this);
        ViewHelper.setUiOptions(this, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_IMMERSIVE);
        return R.layout.activity_video_view;
    }

    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);

        videoView = findViewById(R.id.video_view);
        jz = findViewById(R.id.jz);
        NotchFit.fit(this, NotchScreenType.TRANSLUCENT, new OnNotchCallBack() {

            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Adds the notch height to the player's current top margin rather than replacing
                // it, so the player is pushed down by the cutout height.
                if (notchProperty.isNotchEnable()) {
                    ((FrameLayout.LayoutParams) jz.getLayoutParams()).topMargin += notchProperty.getNotchHeight();
                }
            }
        });
        // Both extras default to 0, so resizing only happens when both dimensions arrive;
        // otherwise the layout's own size stays. Height keeps the clip's ratio at full screen
        // width using integer math: a 1280x720 clip on a 1080 px wide screen gives 1080*720/1280 =
        // 607 px.
        if (width > 0 && height > 0) {
            int screenWidth = DeviceUtils.getScreenWidth(this);
            int screenHeight = screenWidth * height / width;
            videoView.getLayoutParams().width = screenWidth;
            videoView.getLayoutParams().height = screenHeight;
            videoView.requestLayout();
        }
        layout.setOnExitListener(new SwipeExitLayout.OnExitListenerImpl() {
            @Override
            public void onStart() {
                super.onStart();
                // playing
                if (jz.currentState == 3) {
                    // In the playing state this shows the pause UI, keeps the bottom bar's
                    // progress as buffer progress, then sends a start-button click to the player
                    // so playback toggles while the gesture runs.
                    jz.changeUiToPauseShow();
                    jz.setBufferProgress(jz.bottomProgressBar.getProgress());
                    jz.onClick(jz.startButton);
                }
            }

            @Override
            public void onRestore() {
                super.onRestore();
                // paused
                if (jz.currentState == 5) {
                    // Mirror of onStart for the paused state: restores the normal UI, carries the
                    // progress value over and clicks the start button so playback continues once
                    // the view snaps back.
                    jz.changeUiToNormal();
                    jz.setBufferProgress(jz.bottomProgressBar.getProgress());
                    jz.startButton.performClick();
                }
            }
        });
        // Tapping the video surface closes the screen through onBackPressed, so it gets the same
        // fade transition.
        jz.textureViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        jz.thumbImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail only closes the screen in this one player state; in any other
                // state the tap does nothing here.
                if (jz.currentState == 6) {
                    onBackPressed();
                }
            }
        });
        ((FrameLayout.LayoutParams) jz.getLayoutParams()).gravity = 16;
        // The JZ player gets the URL with an empty title and a thumbnail built from the URL and
        // size extras, and it is started at once by a programmatic start-button click.
        jz.setUp(url, 0, "");
        Glide.with(getApplicationContext()).load(CommonUtils.createVideoThumbnail(url, width, height)).into(jz.thumbImageView);
        jz.startButton.performClick();
        // The VideoView plays the same URL on its own; the progress bar stays visible until this
        // player reports prepared.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        progressBar = findViewById(R.id.progress_bar);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the canonical class name, and onPause ends the same page name, so the
        // two calls must stay paired.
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
    protected void onDestroy() {
        super.onDestroy();
        jz.release();
    }

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition right after finish replaces the default exit animation
        // with the fade pair.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // hack8.0  无法在Translucent or in Freeform  or 悬浮窗.设置横竖屏.
        if (Build.VERSION.SDK_INT == 26) {
            // Only API 26 is checked; on every other level, and on API 26 when the window is
            // neither translucent nor floating, the request goes to super.
            boolean translucentOrFloating = isTranslucentOrFloating();
            if (translucentOrFloating)
                return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array by reflection, resolves it against this
            // activity's theme, then invokes ActivityInfo's hidden static isTranslucentOrFloating
            // on it. Any failure along the way is printed and leaves the result false, so the
            // orientation request goes ahead.
            final TypedArray ta = obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null));
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
}
