/*
 * Extends the JZVideoPlayerStandard player with its own layout, a mute toggle, a remaining-time
 * label, an animated start button and a media wrapper that logs failures instead of throwing. init
 * injects a battery receiver into a superclass field by reflection, installs MyMediaInterface and
 * binds the views. The mute choice is kept in isMuteClicked, which starts true (muted). onClick
 * flips it and sets the volume at once, and onVideoSizeChanged applies it again on each size
 * report. The state callbacks start or stop loadingDrawable and keep bottomProgress hidden, and
 * the control-visibility overrides move the time label between two bottom margins.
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

public class MyVideoPlayer311 extends JZVideoPlayerStandard {
    private final static String TAG = "MyVideoPlayer";

    private TextView tvCurTime;
    public TextView replayText;
    public ImageView musicBtn;//静音
    public Context context;
    public LinearLayout startLayout;
    private FrameLayout surfaceContainer;
    public LinearLayout bottomLayout;
    public ProgressBar loading;
    public ProgressBar bottomProgress;
    public ImageView startBtn;
    /**
     * Starts false; onPrepared sets it true the first time it runs, so full volume is forced only
     * once per player instance.
     */
    public boolean mute=false;
    public AnimationDrawable loadingDrawable;
    /**
     * Zero means no override: onVideoSizeChanged only resizes the texture when this is positive.
     */
    private int textureHeight;

    /**
     * True means muted. onClick flips it, and onVideoSizeChanged reads it to pick volume 0 or 1.
     */
    private boolean isMuteClicked = true;

    /**
     * Kept in a field so a repeated init call installs the same wrapper instead of creating a new
     * one.
     */
    private JZMediaInterface jzMediaInterface;

    public MyVideoPlayer311(Context context) {
        super(context);
    }

    public MyVideoPlayer311(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_311;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The superclass field is looked up under the name "battertReceiver". If getField returns
        // null, the base class keeps its own receiver and nothing is replaced.
        Field field = ReflectHelper.getField(getClass().getSuperclass(), "battertReceiver");
        if (field != null) {
            if (batteryReceiver == null) {
                // Created once and reused, so every injection puts the same receiver instance into
                // the field.
                batteryReceiver = newBatteryReceiver();
            }
            try {
                field.set(this, batteryReceiver);
            } catch (IllegalAccessException e) {
                LogUtils.e("MyVideoPlayer", "IllegalAccessException e -> " + e.getMessage() + " Override field failed.");
                e.printStackTrace();
            }
        }

        if (jzMediaInterface == null) {
            jzMediaInterface = new MyMediaInterface();
        }
        // Volume, position and duration calls then go through MyMediaInterface, whose overrides
        // catch the exceptions listed there.
        setMediaInterface(jzMediaInterface);

        this.context=context;
        replayText = (TextView) findViewById(R.id.replay_text);
        startBtn = (ImageView) findViewById(R.id.start);
        musicBtn = (ImageView) findViewById(R.id.music);
        musicBtn.setImageResource(R.drawable.volume_on);
        ViewGroup.LayoutParams layoutParams = musicBtn.getLayoutParams();
        // Forces the mute button to a 32dp square, whatever size the layout declares.
        layoutParams.width=layoutParams.height=DensityUtils.dp2px(context,32);
        musicBtn.setLayoutParams(layoutParams);
        startLayout=findViewById(R.id.start_layout);
        bottomLayout=findViewById(R.id.layout_bottom);
        bottomProgress=findViewById(R.id.bottom_progress);
        loading=findViewById(R.id.loading);
        tvCurTime=findViewById(R.id.text_cur_time_constant);
        surfaceContainer=findViewById(R.id.surface_container);
        musicBtn.setOnClickListener(this);
    }

    public FrameLayout getContainer(){
        return surfaceContainer;
    }

    /**
     * Lifts the overlays by marginBottom pixels. The start layout and loading spinner also get a
     * 10dp right margin and 10dp extra at the bottom. Example at density 2 with marginBottom 20:
     * start and loading get right 20px and bottom 40px, while the bottom bar and bottom progress
     * get bottom 20px.
     */
    public void updateView(int marginBottom){
        RelativeLayout.LayoutParams startLayoutParams = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
        startLayoutParams.setMargins(0,0, DensityUtils.dp2px(context,10),marginBottom+DensityUtils.dp2px(context,10));
        startLayout.setLayoutParams(startLayoutParams);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.setMargins(0,0,0,marginBottom);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        RelativeLayout.LayoutParams bottomProgressParams = (RelativeLayout.LayoutParams) bottomProgress.getLayoutParams();
        bottomProgressParams.setMargins(0,0,0,marginBottom);
        bottomProgress.setLayoutParams(bottomProgressParams);

        RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loading.getLayoutParams();
        loadingParams.setMargins(0,0, DensityUtils.dp2px(context,10),DensityUtils.dp2px(context,10)+marginBottom);
        loading.setLayoutParams(loadingParams);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.music) {
            // Reads the manager's current interface rather than the field, and the local shadows
            // the field of the same name.
            final JZMediaInterface jzMediaInterface = JZMediaManager.instance().jzMediaInterface;
            if (jzMediaInterface != null) {
                // When the flag is true (muted), this branch turns the sound on and clears the
                // flag; the else branch mutes and sets it.
                if (isMuteClicked) {
                    musicBtn.setImageResource(R.drawable.volume_on);
                    if (checkNonNull(jzMediaInterface)) {
                        jzMediaInterface.setVolume(1,1);
                    } else {
                        MainHandlerGlobal.retrieve().toast("播放器故障，暂时无法打开声音，请关闭当前页面再试。");
                    }
                    isMuteClicked = false;
                } else {
                    musicBtn.setImageResource(R.drawable.volume_off);
                    if (checkNonNull(jzMediaInterface)) {
                        jzMediaInterface.setVolume(0,0);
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
     * For a JZMediaSystem, reads its private mediaPlayer field by reflection and returns true only
     * if that player is non-null. A lookup or access failure returns false. For any other
     * interface it returns whether jmi itself is non-null.
     */
    private boolean checkNonNull(JZMediaInterface jmi) {
        boolean result;
        // Holds true when jmi is non-null, whatever its name suggests.
        boolean isJzMediaInterfaceNull = (jmi != null);
        if (jmi instanceof JZMediaSystem) {
            Field field = ReflectHelper.getField("cn.jzvd.JZMediaSystem", "mediaPlayer");
            if (field == null) {
                LogUtils.e(TAG, "Extract field of " + "mediaPlayer" + "failure. Result: false.");
                return false;
            }
            try {
                Object mediaPlayer = field.get(jmi);
                result = mediaPlayer != null;
                LogUtils.e(TAG, "Result: " + (result ? "jzMediaInterface is not null." : "jzMediaInterface is null."));
                return result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "IllegalAccessException. " + e.getMessage() + " Result: jzMediaInterface is null.");
            }
            return false;
        } else {
            LogUtils.e(TAG, "Null " + "jzMediaInterface. " + "Result: " + (isJzMediaInterfaceNull ? ("jzMediaInterface is not null.") : ("jzMediaInterface is null.")));
            return isJzMediaInterfaceNull;
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // First prepare only: later prepares skip this because mute stays true.
        if (!mute){
            mute=true;
            JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        LogUtils.e("cwt","1");
        // Swaps in the animated loading drawable. Its start is posted, so it runs on a later pass
        // of the UI thread's message queue rather than inside this state callback.
        startBtn.setImageResource(R.drawable.video_play_loading);
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
    }

    @Override
    public void onStatePreparing() {//准备播放
        super.onStatePreparing();
        LogUtils.e("cwt","2");

        // Requires loadingDrawable to have been assigned by onStateNormal or onStateAutoComplete
        // before this state is reached.
        loadingDrawable.stop();
    }

    public void setTextureHeight(int height) {
        textureHeight = height;
    }

    @Override
    public void onVideoSizeChanged() {/////////////////////////////////重写了视频宽高的部分
        super.onVideoSizeChanged();
        // Width comes from the screen width, height from setTextureHeight. Both the texture view
        // and a positive height are required.
        if(JZMediaManager.textureView != null && textureHeight>0){//动态设置控件大小
                JZMediaManager.textureView.setVideoSize(DeviceUtils.getScreenWidth(context), textureHeight);
        }
        // Reapplies the mute flag on every size change, overriding whatever volume was set before
        // it.
        final JZMediaInterface jzMediaInterface = JZMediaManager.instance().jzMediaInterface;
        if (isMuteClicked) {
            jzMediaInterface.setVolume(0, 0);
        } else {
            jzMediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void onStatePreparingChangingUrl(int cacheType, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(cacheType, seekToInAdvance);
        LogUtils.e("cwt","3");
    }

    @Override
    public void onStatePlaying() {//播放
        super.onStatePlaying();
        LogUtils.e("cwt","4");
        loadingDrawable.stop();
    }

    @Override
    public void onStatePause() {//暂停播放
        super.onStatePause();
        LogUtils.e("cwt","5");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();///自动播完
        LogUtils.e("cwt","6");
        // After playback ends, hides the replay text, puts back the animated start button and
        // shows the full duration in the time label.
        replayText.setVisibility(View.INVISIBLE);
        startBtn.setImageResource(R.drawable.video_play_loading);
        loadingDrawable = (AnimationDrawable) startBtn.getDrawable();
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.start();
            }
        });
        LogUtils.d(TAG+"298","tvCurTime-->"+JZUtils.stringForTime(JZMediaManager.getDuration()));
        tvCurTime.setText(JZUtils.stringForTime(JZMediaManager.getDuration()));
    }

    @Override
    public void onStatePrepared() {
        // super is not called here, so the base handling for this state is replaced by a log line
        // alone.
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

    public TextView getCurTime(){
        return tvCurTime;
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        // Hidden on every progress tick, in case the base update shows it again.
        bottomProgress.setVisibility(GONE);
        // Shows time left, not time played. Example: duration 90000 ms and position 30000 ms give
        // 60000 ms, formatted by stringForTime.
        tvCurTime.setText(JZUtils.stringForTime(duration-position));
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingProgress, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingProgress, thumbImg, bottomPro, retryLayout);
        bottomProgress.setVisibility(GONE);
        // With the bottom bar shown, the label is hidden and given a 35dp margin. With the bar
        // INVISIBLE, the label shows with a 10dp margin. Any other value, such as GONE, leaves the
        // label as it was.
        if (bottomCon==VISIBLE){
            updateMuteAndCurTime(true);
            tvCurTime.setVisibility(INVISIBLE);
        }else if (bottomCon==INVISIBLE){
            tvCurTime.setVisibility(VISIBLE);
            updateMuteAndCurTime(false);
        }
    }

    @Override
    public void startProgressTimer() {
        super.startProgressTimer();
        bottomProgress.setVisibility(GONE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Posted so that it runs after the base dismissal has returned, leaving the label visible
        // at the 10dp margin.
        post(() -> {
            bottomProgress.setVisibility(GONE);
            updateMuteAndCurTime(false);
            tvCurTime.setVisibility(VISIBLE);
        });
    }

    /**
     * The argument selects the margin only: true gives a 35dp bottom margin, false gives 10dp. The
     * label's visibility is left to the callers.
     */
    public void updateMuteAndCurTime(boolean visibility) {
        Context context = getContext();
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
        textLayoutParams.bottomMargin = DensityUtils.dp2px(context, visibility ? 35F : 10F);
        tvCurTime.setLayoutParams(textLayoutParams);
    }

    //-----------------------------重写----------------------------
    private BroadcastReceiver batteryReceiver;

    /**
     * The receiver computes the battery percent as level*100/scale (level 45, scale 50 give 90)
     * and calls setBatteryLevel. It then unregisters itself, so it handles one battery broadcast
     * per registration. An IllegalArgumentException from unregistering is logged and swallowed.
     */
    private BroadcastReceiver newBatteryReceiver() {
        return new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                LAST_GET_BATTERYLEVEL_PERCENT = level * 100 / scale;
                setBatteryLevel();
                try {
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
     * Wraps JZMediaSystem so player-state failures are logged instead of propagating. setVolume
     * called before playback (IllegalStateException) shows a toast asking to adjust the volume
     * after playback starts. A released player (NullPointerException) is only logged. Position and
     * duration fall back to 0 in that case.
     */
    private class MyMediaInterface extends JZMediaSystem {

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            try {
                Log.e(TAG, "调节音量中... L: " + leftVolume + ". R: " + rightVolume + ".");
                super.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException e -> " + e.getMessage());
                MainHandlerGlobal.retrieve().toast("请在开始播放后控制音量。");
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException e -> " + e.getMessage());
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
            }
        }

        @Override
        public long getCurrentPosition() {
            long position = 0;
            try {
                position = super.getCurrentPosition();
            } catch (NullPointerException e) {
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getDuration() {
            long duration = 0;
            try {
                duration = super.getDuration();
            } catch (NullPointerException e) {
                Log.e(TAG, "mediaPlayer in JZMediaSystem has been recycled.");
                e.printStackTrace();
            }
            return duration;
        }
    }

}
