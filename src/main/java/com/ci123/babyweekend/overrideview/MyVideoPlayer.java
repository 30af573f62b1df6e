/*
 * A video player view built on JZVideoPlayerStandard that adds a mute toggle, a label showing the
 * remaining time, and an animated loading image on the start button. init swaps in its own battery
 * receiver by reflection and installs a media interface whose volume, position and duration calls
 * absorb failures from a released player. The mute choice lives in isMuteClicked: clicks on the
 * music button flip it, and every video size change applies it again. The visibility callbacks
 * keep the bottom progress bar hidden and move the time label up or down with the bottom bar.
 * updateView and setTextureHeight let the host page shift the controls and fix the video height.
 */
package com.ci123.babyweekend.overrideview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.ReflectHelper;

import java.lang.reflect.Field;

public class MyVideoPlayer extends JZVideoPlayerStandard {

    private static final String TAG = "MyVideoPlayer";

    public TextView replayText;
    public ImageView startBtn;

    public ImageView musicBtn;
    public LinearLayout startLayout;
    public LinearLayout bottomLayout;
    public ProgressBar bottomProgress;
    public ProgressBar loading;
    public Context context;
    /**
     * Used only by onPrepared as a one-shot flag. Once it is true, later prepares no longer force
     * full volume.
     */
    public boolean mute = false;
    /**
     * True means muted. It starts true, so onVideoSizeChanged sets volume 0 until the music button
     * is clicked.
     */
    private boolean isMuteClicked = true;
    public AnimationDrawable loadingDrawable;

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept in a field so a repeated init reuses the same MyMediaInterface instead of creating
     * another.
     */
    private JZMediaInterface jzMediaInterface;
    private TextView tvCurTime;

    @Override
    public void init(Context context) {
        super.init(context);
        // The field is looked up on the immediate superclass of the runtime class. If it isn't
        // found, the parent's own receiver stays in place.
        Field batteryReceiverField = ReflectHelper.getField(this.getClass().getSuperclass(), "battertReceiver");
        if (batteryReceiverField != null) {
            // Created once, so repeated init calls install the same receiver instance.
            if (batteryReceiver == null) {
                batteryReceiver = newBatteryReceiver();
            }
            try {
                batteryReceiverField.set(this, batteryReceiver);
            } catch (IllegalAccessException e) {
                // On failure the parent's receiver is left as it was; only a log entry records it.
                LogUtils.e(TAG, "IllegalAccessException e -> " + e.getMessage() + " Override field failed.");
                e.printStackTrace();
            }
        }

        if (jzMediaInterface == null) {
            jzMediaInterface = new MyMediaInterface();
        }
        setMediaInterface(jzMediaInterface);
        this.context = context;
        replayText = (TextView) findViewById(R.id.replay_text);
        startBtn = (ImageView) findViewById(R.id.start);

        musicBtn = (ImageView) findViewById(R.id.music);
        musicBtn.setImageResource(R.drawable.volume_on);
        ViewGroup.LayoutParams param = musicBtn.getLayoutParams();
        // Forces the mute button to a 32dp square, e.g. 96 px at density 3, whatever size the
        // layout gives it.
        int dis = DensityUtils.dp2px(context, 32);
        param.width = param.height = dis;
        musicBtn.setLayoutParams(param);

        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        bottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);
        loading = (ProgressBar) findViewById(R.id.loading);
        tvCurTime = (TextView) findViewById(R.id.text_cur_time_constant);
        musicBtn.setOnClickListener(this);
    }

    /**
     * Lifts the controls by height pixels so they sit above an overlay of that size. The start and
     * loading views also get a 10dp right margin and 10dp extra bottom margin, e.g. height 100 at
     * density 2 gives a bottom margin of 120 px. Each view must have RelativeLayout params, or the
     * cast throws.
     */
    public void updateView(int height) {

        RelativeLayout.LayoutParams sLayoutParam = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
        sLayoutParam.setMargins(0, 0, DensityUtils.dp2px(context, 10), height + DensityUtils.dp2px(context, 10));
        startLayout.setLayoutParams(sLayoutParam);

        RelativeLayout.LayoutParams bLayoutParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bLayoutParam.setMargins(0, 0, 0, height);
        bottomLayout.setLayoutParams(bLayoutParam);

        RelativeLayout.LayoutParams prgLayoutParam = (RelativeLayout.LayoutParams) bottomProgress.getLayoutParams();
        prgLayoutParam.setMargins(0, 0, 0, height);
        bottomProgress.setLayoutParams(prgLayoutParam);

        RelativeLayout.LayoutParams lLayoutParam = (RelativeLayout.LayoutParams) loading.getLayoutParams();
        lLayoutParam.setMargins(0, 0, DensityUtils.dp2px(context, 10), height + DensityUtils.dp2px(context, 10));
        loading.setLayoutParams(lLayoutParam);

    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music) {
            // Uses the manager's current interface rather than the jzMediaInterface field. If it
            // is null the click does nothing, and neither the icon nor the state changes.
            JZMediaInterface mediaInterface = JZMediaManager.instance().jzMediaInterface;
            if (mediaInterface != null) {
                if (isMuteClicked) {
                    musicBtn.setImageResource(R.drawable.volume_on);
                    // Even when the check fails and only a toast appears, the icon and
                    // isMuteClicked still flip below.
                    if (checkNonNull(mediaInterface)) {
                        mediaInterface.setVolume(1, 1);
                    } else {
                        MainHandlerGlobal.retrieve().toast("播放器故障，暂时无法打开声音，请关闭当前页面再试。");
                    }
                    isMuteClicked = false;
                } else {
                    musicBtn.setImageResource(R.drawable.volume_off);
                    if (checkNonNull(mediaInterface)) {
                        mediaInterface.setVolume(0, 0);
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

    /**
     * Returns false when the interface is null, or when it is a JZMediaSystem whose mediaPlayer
     * field can't be found, can't be read or is null. Any other non-null interface returns true.
     * MyMediaInterface extends JZMediaSystem, so it goes through the reflective check.
     */
    private boolean checkNonNull(JZMediaInterface jzMediaInterface) {
        boolean result = true;
        if (jzMediaInterface != null) {
            if (jzMediaInterface instanceof JZMediaSystem) {
                Field mediaPlayerField = ReflectHelper.getField("cn.jzvd.JZMediaSystem", "mediaPlayer");
                if (mediaPlayerField != null) {
                    try {
                        Object mediaPlayer = mediaPlayerField.get(jzMediaInterface);
                        if (null == mediaPlayer) {
                            result = false;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "IllegalAccessException. " + e.getMessage() + " Result: jzMediaInterface is null.");
                        return false;
                    }
                    LogUtils.e(TAG, "Result: " + (!result ? "jzMediaInterface is null." : "jzMediaInterface is not null."));
                } else {
                    result = false;
                    LogUtils.e(TAG, "Extract field of " + "mediaPlayer" + "failure. Result: " + result + '.');
                }
            } else {
                LogUtils.e(TAG, "Null jzMediaInterface. Result: jzMediaInterface is not null.");
            }
        } else {
            result = false;
            LogUtils.e(TAG, "Null jzMediaInterface. Result: " + (!result ? "jzMediaInterface is null." : "jzMediaInterface is not null."));
        }
        return result;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Forces full volume on the first prepare only. onVideoSizeChanged can override this with
        // the mute state.
        if (!mute) {
            mute = true;
            JZMediaManager.instance().jzMediaInterface.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
       LogUtils.e("cwt","1");
        // The drawable resource must be an animation-list, or the AnimationDrawable cast throws.
        startBtn.setImageResource(R.drawable.video_play_loading);
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        // start is deferred to the view's message queue, so the animation begins after the current
        // state change returns.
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
        LogUtils.e("cwt","2");
        // Requires that onStateNormal or onStateAutoComplete has already set loadingDrawable.
        loadingDrawable.stop();
    }
    /**
     * 0 (the default) leaves the video size to the library; a positive value set by the host fixes
     * the height.
     */
    private int textureHeight;

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        // Width becomes the screen width and height the host-given value, e.g. 1080 x 600.
        if (JZMediaManager.textureView != null && textureHeight > 0) {
            JZMediaManager.textureView.setVideoSize(DeviceUtils.getScreenWidth(context), textureHeight);
        }
        JZMediaInterface mediaInterface = JZMediaManager.instance().jzMediaInterface;
        // Reapplied on each size change, so the mute choice carries over to a newly loaded video.
        if (isMuteClicked) {
            mediaInterface.setVolume(0, 0);
        } else {
            mediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
        LogUtils.e("cwt","3");
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        LogUtils.e("cwt","4");
        loadingDrawable.stop();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        LogUtils.e("cwt","5");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.e("cwt","6");
        // Puts the start button back into its loading animation and shows the full duration in the
        // time label.
        replayText.setVisibility(INVISIBLE);
        startBtn.setImageResource(R.drawable.video_play_loading);
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
        tvCurTime.setText(JZUtils.stringForTime(JZMediaManager.getDuration()));
    }
    /**
     * The parent's handling is not run here; only a log entry is written.
     */
    @Override
    public void onStatePrepared() {
        Log.e("cwt","7");
    }
    @Override
    public void onStateError() {
        super.onStateError();
       Log.e("cwt","8");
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
        bottomProgress.setVisibility(View.GONE);
        // The label counts down, e.g. duration 60000 ms and position 15000 ms give 45000 ms, which
        // stringForTime formats as a clock string.
        tvCurTime.setText(JZUtils.stringForTime(duration - position));
    }

    /**
     * 始终隐藏底部进度条；底部控制栏显示时隐藏剩余时间，控制栏隐藏时显示剩余时间。
     *
     * @param top
     * @param bottom
     * @param start
     * @param loadingProgress
     * @param thumb
     * @param bottomProgress
     * @param retry
     */
    @Override
    public void setAllControlsVisiblity(int top, int bottom, int start, int loadingProgress, int thumb, int bottomProgress, int retry) {
        super.setAllControlsVisiblity(top, bottom, start, loadingProgress, thumb, bottomProgress, retry);
        this.bottomProgress.setVisibility(View.GONE);
        // When bottom is GONE, neither branch runs and the label keeps its current visibility and
        // margin.
        if (bottom == View.VISIBLE) {
            updateMuteAndCurTime(true);
            tvCurTime.setVisibility(View.INVISIBLE);
        } else if (bottom == INVISIBLE) {
            tvCurTime.setVisibility(View.VISIBLE);
            updateMuteAndCurTime(false);
        }
    }

    @Override
    public void startProgressTimer() {
        super.startProgressTimer();
        // Hidden again right after the parent's call, so the bar doesn't show while the timer
        // runs.
        bottomProgress.setVisibility(GONE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Posted, so the changes run on the UI thread after the parent call returns.
        this.post(() -> {
            bottomProgress.setVisibility(GONE);
            updateMuteAndCurTime(false);
            tvCurTime.setVisibility(VISIBLE);
        });
    }

    /**
     * 更新currentTime的位置。
     *
     * @param uShowBar 底部控制栏是否显示。
     */
    public void updateMuteAndCurTime(boolean uShowBar) {
        Context ctx = getContext();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
        // For example, at density 3 the margin is 105 px with the bar shown and 30 px without it.
        params.bottomMargin = DensityUtils.dp2px(ctx, uShowBar ? 35 : 10);
        tvCurTime.setLayoutParams(params);
    }

    /**
     * Stored into the parent's receiver field by init through reflection.
     */
    private BroadcastReceiver batteryReceiver;

    private BroadcastReceiver newBatteryReceiver() {
        return new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100. Integer division gives the
                // percentage, e.g. level 37 of scale 50 gives 74.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                LAST_GET_BATTERYLEVEL_PERCENT = level * 100 / scale;
                setBatteryLevel();
                try {
                    // Unregisters after the first battery update, so each registration yields one
                    // reading. An IllegalArgumentException (for example when the receiver isn't
                    // registered with this context) is logged.
                    getContext().unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    LogUtils.e(TAG, "IllegalArgumentException e -> " + e.getMessage() + " unregisterReceiver failed.");
                    e.printStackTrace();
                }
            }
        }
        };
    }

    /**
     * Wraps JZMediaSystem calls that fail once its player has been released. setVolume logs and
     * absorbs IllegalStateException (with a toast asking the user to change the volume after
     * playback starts) and NullPointerException. The position and duration getters return 0 on
     * NullPointerException, so callers see 0 instead of a crash.
     */
    private class MyMediaInterface extends JZMediaSystem {

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            try {
                Log.e(TAG, "调节音量中... L: " + leftVolume + ". R: " + rightVolume + '.');
                super.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException e -> " + e.getMessage());
                MainHandlerGlobal.retrieve().toast("请在开始播放后控制音量。");
            } catch (NullPointerException e1) {
                Log.e(TAG, "NullPointerException e -> " + e1.getMessage());
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
            }
        }

        @Override
        public long getCurrentPosition() {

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
