/*
 * Builds a video player on top of JZVideoPlayerStandard that adds a mute toggle, a countdown of
 * remaining time, layout offsets and crash guards around the media player. `init` binds the views,
 * installs `MyMediaInterface` as the media interface and swaps in a one-shot battery receiver by
 * reflection. The state callbacks then drive a looping animation on the start button. Volume is
 * held by `isMuteClicked` and reapplied on each size change, and the visibility overrides keep the
 * bottom progress bar hidden while moving the time label to match the bottom controls.
 */
package com.ci123.babyweekend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.ReflectHelper;

import java.lang.reflect.Field;

public class MyVideoPlayer298 extends JZVideoPlayerStandard {
    public Context context;
    public ImageView startBtn;
    public ImageView musicBtn;
    public TextView replayText;
    public ProgressBar loading;
    public LinearLayout startLayout;
    public LinearLayout bottomLayout;
    public ProgressBar bottomProgress;
    private JZMediaInterface jzMediaInterface;
    public boolean mute = false;
    /**
     * True means the next click on the music button turns sound fully on. `onClick` flips it and
     * `onVideoSizeChanged` reads it to pick volume 0 or 1.
     */
    private boolean isMuteClicked = true; // 点击声音按钮，默认为消音，初始图标为大喇叭。
    private static final String TAG = "MyVideoPlayer";
    public AnimationDrawable loadingDrawable;
    /**
     * Height in pixels given to the texture view. Zero or less leaves the library's own video
     * sizing untouched.
     */
    private int textureHeight;
    private FrameLayout surfaceContainer;
    private TextView tvCurTime;

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_298;
    }

    public MyVideoPlayer298(Context context) {
        super(context);
    }

    public MyVideoPlayer298(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // 动态替换覆写电池电量广播接收器。
        final Class<?> superClass = this.getClass().getSuperclass();
        // When the field is not found, this step is skipped and the inherited receiver stays in
        // place.
        Field battertReceiver = ReflectHelper.getField(superClass, "battertReceiver");
        if (battertReceiver != null) {
            if (batteryReceiver == null) {
                batteryReceiver = newBatteryReceiver();
            }
            try {
                battertReceiver.set(this, batteryReceiver);
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG,"IllegalAccessException e -> " +
                        e.getMessage() +
                        " Override field failed.");
                e.printStackTrace();
            }
        }

        // The interface is created once per instance, so a second `init` call reuses the same
        // object.
        if (jzMediaInterface == null) {
            jzMediaInterface = new MyVideoPlayer298.MyMediaInterface();
        }
        setMediaInterface(jzMediaInterface);
        this.context = context;
        replayText = (TextView) findViewById(R.id.replay_text);
        startBtn = (ImageView) findViewById(R.id.start);
        musicBtn = (ImageView) findViewById(R.id.music);
        musicBtn.setImageResource(R.drawable.volume_on); // 设置声音按钮。
        // 重写上述按钮的大小。
        ViewGroup.LayoutParams para;
        para = musicBtn.getLayoutParams();
        // Forces a square button of 32dp per side, for example 96 by 96 pixels at a density of 3.
        para.height = para.width = DensityUtils.dp2px(context, 32);
        musicBtn.setLayoutParams(para);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);// BOTTOM
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);// BOTTOM
        bottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);
        loading = (ProgressBar) findViewById(R.id.loading);
        tvCurTime = (TextView) findViewById(R.id.text_cur_time_constant);

        surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
        musicBtn.setOnClickListener(this);
    }

    public FrameLayout getContainer() {
        return surfaceContainer;
    }

    /**
     * Lifts the bottom controls by `margin` pixels. The start layout and loading spinner also get
     * a 10dp right inset and 10dp extra lift. For example, with margin 50 at density 2, they end
     * up with a bottom margin of 70px and a right margin of 20px. Each view's layout params must
     * be RelativeLayout params, or the cast throws.
     */
    public void updateView(int margin) {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, DensityUtils.dp2px(context, 10), margin + DensityUtils.dp2px(context, 10));
        startLayout.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        bottomLayout.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) bottomProgress.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        bottomProgress.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) loading.getLayoutParams();
        layoutParams.setMargins(0, 0, DensityUtils.dp2px(context, 10), margin + DensityUtils.dp2px(context, 10));
        loading.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music) {
            // Reads the interface currently held by the shared media manager, not this instance's
            // field. If that interface is null, the click is ignored and the icon does not change.
            JZMediaInterface jzMediaInterface = JZMediaManager.instance().jzMediaInterface;
            if (jzMediaInterface != null) {
                if (isMuteClicked) {
                    musicBtn.setImageResource(R.drawable.volume_on); // 设置声音按钮。
                    // 将声音调制为全开。
                    if (checkNonNull(jzMediaInterface)) {
                        jzMediaInterface.setVolume(1, 1);
                    } else {
                        MainHandlerGlobal.retrieve().toast("播放器故障，暂时无法打开声音，请关闭当前页面再试。");
                    }
                    // The flag flips even when the volume call was skipped, so the next click
                    // always takes the other branch.
                    isMuteClicked = false;
                } else {
                    musicBtn.setImageResource(R.drawable.volume_off); // 设置声音按钮。
                    // 将声音调制为全关。
                    if (checkNonNull(jzMediaInterface)) {
                        jzMediaInterface.setVolume(0, 0);
                    } else {
                        MainHandlerGlobal.retrieve().toast("播放器故障，暂时无法静音，请关闭当前页面再试。");
                    }
                    isMuteClicked = true;
                }
            }
        } else {
            super.onClick(v);
        }
    }

    // 判空。

    private boolean checkNonNull(JZMediaInterface jzMediaInterface) {
        if (jzMediaInterface instanceof JZMediaSystem) {
            final Field mediaPlayer = ReflectHelper.getField("cn.jzvd.JZMediaSystem", "mediaPlayer");
            if (mediaPlayer != null) {
                try {
                    boolean flag = mediaPlayer.get(jzMediaInterface) != null;
                    LogUtils.e(TAG, "Result: " + (flag ? "jzMediaInterface is not null." : "jzMediaInterface is null."));
                    return flag;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "IllegalAccessException. " + e.getMessage() + " Result: jzMediaInterface is null.");
                    return false;
                }
            } else {
                LogUtils.e(TAG, "Extract field of " + "mediaPlayer"
                        + "failure. Result: false.");
                return false;
            }
        }
        boolean result = jzMediaInterface != null;
        LogUtils.e(TAG, "Null jzMediaInterface. Result: " + (result ? "jzMediaInterface is not null." : "jzMediaInterface is null."));
        return result;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // `mute` only records that full volume was already forced once. Later prepares on the same
        // instance leave the volume to the other handlers.
        if (!mute) {
            mute = true;
            JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        LogUtils.e("cwt", "1");
        startBtn.setImageResource(R.drawable.video_play_loading);
        // The cast requires the `video_play_loading` drawable to be an AnimationDrawable.
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        // Start is deferred to a later main-thread message instead of running inside the state
        // callback.
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        LogUtils.e("cwt", "2");
        // Uses the drawable saved by `onStateNormal` or `onStateAutoComplete`.
        loadingDrawable.stop();
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        // When `textureHeight` is positive, the video is stretched to the full screen width at
        // that fixed height, overriding the size the library just computed.
        if (JZMediaManager.textureView != null && (textureHeight > 0)) {
            JZMediaManager.textureView.setVideoSize(DeviceUtils.getScreenWidth(context), textureHeight);
        }
        final JZMediaInterface jzMediaInterface = JZMediaManager.instance().jzMediaInterface;
        // 维持原始音量值。
        if (isMuteClicked) {
            jzMediaInterface.setVolume(0f, 0f);
        } else {
            jzMediaInterface.setVolume(1f, 1f);
        }
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
        LogUtils.e("cwt", "3");
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        LogUtils.e("cwt", "4");
        loadingDrawable.stop();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        LogUtils.e("cwt", "5");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.e("cwt", "6");
        // On completion, the replay text is hidden and the start button goes back to the looping
        // animation, as in the normal state.
        replayText.setVisibility(View.INVISIBLE);
        startBtn.setImageResource(R.drawable.video_play_loading);
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
        LogUtils.d("MyVideoPlayer298", "tvCurTime-->" + JZUtils.stringForTime(JZMediaManager.getDuration()));
        // Shows the full duration once playback has finished, replacing the countdown written by
        // `setProgressAndText`.
        tvCurTime.setText(JZUtils.stringForTime(JZMediaManager.getDuration()));
    }

    @Override
    public void onStatePrepared() {
        // Only logs and does not call the superclass.
        Log.e("cwt", "7");
    }

    @Override
    public void onStateError() {
        super.onStateError();
        Log.e("cwt", "8");
    }

    public ImageView getMusicBtn() {
        return musicBtn;
    }

    public TextView getCurTime() {
        return tvCurTime;
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        // The library may show the bottom progress bar on each progress tick, so it is hidden
        // again each time.
        bottomProgress.setVisibility(View.GONE);
        // Shows remaining time rather than elapsed time. For example, a duration of 90000 ms at
        // position 30000 ms displays 60000 ms.
        tvCurTime.setText(JZUtils.stringForTime(duration - position));
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomProgressBar, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomProgressBar, retryLayout);
        bottomProgress.setVisibility(View.GONE);
        // Visible bottom controls mean the label is raised to 35dp and hidden. Invisible ones mean
        // it drops to 10dp and is shown. Any other value, such as GONE, leaves the label as it
        // was.
        if (bottomCon == View.VISIBLE) {
            updateMuteAndCurTime(true);
            tvCurTime.setVisibility(View.INVISIBLE);
        } else if (bottomCon == View.INVISIBLE) { //4
            tvCurTime.setVisibility(View.VISIBLE);
            updateMuteAndCurTime(false);
        }
    }

    @Override
    public void startProgressTimer() {
        super.startProgressTimer();
        bottomProgress.setVisibility(View.GONE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Posted so it runs after the superclass's hiding work, which would otherwise restore the
        // progress bar.
        this.post(() -> {
            bottomProgress.setVisibility(View.GONE);
            updateMuteAndCurTime(false);
            tvCurTime.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Sets only the bottom margin of the time label: 35dp when `show` is true, otherwise 10dp. At
     * a density of 3, that is 105px or 30px.
     */
    public void updateMuteAndCurTime(boolean show) {
        final Context context = getContext();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
        int bottomMargin = DensityUtils.dp2px(context, show ? 35 : 10);
        layoutParams.bottomMargin = bottomMargin;
        tvCurTime.setLayoutParams(layoutParams);
    }

    // 获取电池电量当前值的广播接收器bean。
    private BroadcastReceiver batteryReceiver;

    /**
     * Builds a receiver that handles a single battery broadcast and then unregisters itself.
     */
    private BroadcastReceiver newBatteryReceiver() {
        return new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int batteryLevel = intent.getIntExtra("level", 0);//获取当前电量
                int batteryScale = intent.getIntExtra("scale", 100);//获取总电量
                // Integer percentage. For example, level 45 with scale 100 gives 45, and level 3
                // with scale 4 gives 75.
                int percent = batteryLevel * 100 / batteryScale;
                // Stores the percentage in the shared field before `setBatteryLevel` reads it for
                // the display.
                LAST_GET_BATTERYLEVEL_PERCENT = percent;
                setBatteryLevel();
                try {
                    // Unregistering from a context this receiver is not registered with throws
                    // IllegalArgumentException, which is logged and ignored.
                    getContext().unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    LogUtils.e(TAG, "IllegalArgumentException e -> " +
                            e.getMessage() +
                            " unregisterReceiver failed.");
                    e.printStackTrace();
                }
            }
        }
        };
    }

    /**
     * 捕获MediaPlayer异常调用带来的崩溃。
     */
    private class MyMediaInterface extends JZMediaSystem {


        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            try {
                Log.e(TAG, "调节音量中... L: " + leftVolume + ". R: " + rightVolume + ".");
                super.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException e -> " + e.getMessage());
                // Setting volume in an illegal player state only shows a toast. The volume stays
                // unchanged until a later call succeeds.
                MainHandlerGlobal.retrieve().toast("请在开始播放后控制音量。");
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException e -> " + e.getMessage());
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
            }
        }

        @Override
        public long getCurrentPosition() {
            // Reports 0 when the player has been released, so progress updates keep running
            // instead of crashing.
            long result = 0;
            try {
                result = super.getCurrentPosition();
            } catch (NullPointerException e) {
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getDuration() {
            // Same 0 fallback as for position. With both at 0, the remaining time shown by
            // `setProgressAndText` is 0.
            long result = 0;
            try {
                result = super.getDuration();
            } catch (NullPointerException e) {
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
                e.printStackTrace();
            }
            return result;
        }

    }

}
