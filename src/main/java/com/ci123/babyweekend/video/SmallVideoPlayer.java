/*
 * Full-screen player for a set of shop videos stacked in a vertical pager, with a shared seek bar
 * and a counter such as "2/5". onCreate reads the intent extras: a thumbnail, a source URL, video
 * info text, a shop_video JSON array and an act_info JSON object. It then calls initPlayer, which
 * builds one page per array entry. viewPagest and startView are indexed by page position, and
 * current holds the selected index. A page change pauses the old player, starts the new one and
 * rebinds the seek bar through handlerOperate, while a Handler loop polls the current player every
 * 500 ms.
 */
package com.ci123.babyweekend.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adam.DepthPageTransformer;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.adam.VideoAdapter;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoPlayer extends BaseActivity {
    /**
     * The what code of the seek-bar refresh message; it is the only code handleMessage acts on.
     */
    final int UpdataseekBar = 1;
    private String videoPic;
    private String video;
    private NewVideoView currentVideoPlayer;
    private ImageView videoImg;
    private TextView name;
    private TextView remark;
    private TextView videoNum;
    private TextView videoBtn;
    private LinearLayout videoBtnBox;
    private LinearLayout videoInfoBox;
    private OrientationUtils orientationUtils;
    private VerticalViewPager videoItemPager;
    private String videoInfoDataStr = "";
    private JSONObject actInfoData = new JSONObject();
    private JSONArray shopVideoData = new JSONArray();
    private List<View> viewList = new ArrayList<>();
    private VideoAdapter videoAdapter;
    private int videoWidth;
    private int videoHeight;
    private ImageView back_btn311;
    /**
     * Number of pages, used as the counter's denominator.
     */
    private int IntVideoNum;
    SeekBar seekBar;
    private Activity activity;
    /**
     * Players and their play-button overlays in page order, so index current addresses the same
     * page in both lists.
     */
    private List<NewVideoView> viewPagest = new ArrayList<>();
    private List<ImageView> startView = new ArrayList<>();
    private int current = 0;
    // 每500ms按当前播放器刷新一次进度条
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(@NonNull Message message) {
            // Each tick re-posts itself 500 ms later, so one sendEmptyMessage starts a loop that
            // runs until removeMessages cancels it. The max is set on every tick because the
            // duration is only known once the current player has prepared.
            if (message.what == UpdataseekBar) {
                seekBar.setMax(currentVideoPlayer.getDuration());
                seekBar.setProgress(currentVideoPlayer.getCurrentPosition());
                handler.sendEmptyMessageDelayed(UpdataseekBar, 500);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_small);
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#ff000000"));
        }
        activity= this;
        Intent intent = getIntent();
        videoPic = intent.getStringExtra("key_video_thumb");
        video = intent.getStringExtra("key_video_source");
        videoInfoDataStr = intent.getStringExtra("video_info");
        // Each extra is parsed on its own. A missing or malformed one keeps its empty default.
        try {
            String shopVideo = intent.getStringExtra("shop_video");
            if (shopVideo != null) {
                shopVideoData = new JSONArray(shopVideo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String actInfo = intent.getStringExtra("act_info");
            if (actInfo != null) {
                actInfoData = new JSONObject(actInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing source shows a toast and leaves after two seconds, but setup still runs in the
        // meantime.
        if (TextUtils.isEmpty(video)) {
            Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
            MainHandlerGlobal.retrieve().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 2000);
        }
        initPlayer();

    }

    private void initPlayer() {
        videoImg = findViewById(R.id.video_img);
        name = findViewById(R.id.name);
        remark = findViewById(R.id.remark);
        videoBtn = findViewById(R.id.video_btn);
        videoBtnBox = findViewById(R.id.video_btn_box);
        videoInfoBox = findViewById(R.id.video_info);
        videoItemPager = findViewById(R.id.video_item_pager);
        seekBar = findViewById(R.id.seekbar);
        videoNum = findViewById(R.id.video_num);
        back_btn311 = findViewById(R.id.back_btn311);
        back_btn311.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d("SmallVideoPlayer", "视频退出");
                onBackPressed();
            }
        });
        // Pages are built only when video_info is non-empty; otherwise viewPagest stays empty,
        // which the onResume and onPause guards rely on.
        if (!videoInfoDataStr.equals("")) {
            videoInfoBox.setVisibility(View.VISIBLE);
            try {
                JSONObject videoInfoData = new JSONObject(videoInfoDataStr);
                LogUtils.d("videoInfoData", "videoInfoData-->" + videoInfoData);
                Glide.with(getApplicationContext()).load(videoInfoData.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(videoImg);
                name.setText(videoInfoData.optString("title"));
                if (videoInfoData.optString("remark") != null && !videoInfoData.optString("remark").equals("")) {
                    remark.setVisibility(View.VISIBLE);
                    remark.setText(videoInfoData.optString("remark"));
                } else {
                    remark.setVisibility(View.GONE);
                }

                // optString returns "" for a missing key, so an absent btn_msg hides the button
                // box.
                if (actInfoData.optString("btn_msg").equals("")) {
                    videoBtnBox.setVisibility(View.GONE);
                } else {
                    videoBtn.setText(actInfoData.optString("btn_msg"));
                    videoBtnBox.setVisibility(View.VISIBLE);
                }
                final String btn_click = actInfoData.optString("btn_click");
                // Only the string "1" enables the button; a tap returns result code 309 to the
                // caller and closes the player.
                if ("1".equals(btn_click)) {
                    videoBtnBox.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v294);
                    videoBtn.setEnabled(true);
                    videoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(309);
                            finish();
                        }
                    });
                } else {
                    videoBtnBox.setBackgroundResource(R.drawable.detail_purchase_btn_no);
                    videoBtn.setEnabled(false);
                }


                // The counter starts on the first page, e.g. "1/3" for three videos.
                IntVideoNum = shopVideoData.length();
                videoNum.setText("1/" + IntVideoNum);
                for (int i = 0; i < shopVideoData.length(); i++) {
                    View itemView = getLayoutInflater().inflate(R.layout.item_video, null);
                    NewVideoView videoPlayer = itemView.findViewById(R.id.video_player);
                    ImageView startBtn = itemView.findViewById(R.id.start_btn);
                    LinearLayout linearLayout = itemView.findViewById(R.id.parent);

                    JSONObject videoObj = shopVideoData.getJSONObject(i);
                    LogUtils.d("initPlayer", "videoObj-->" + videoObj);
                    // The first page becomes the current player, and the refresh loop starts at
                    // once, before any video has prepared.
                    if (i == 0) {
                        currentVideoPlayer = videoPlayer;
                        handlerOperate(currentVideoPlayer);
                    }
                    videoPlayer.setVideoURI(Uri.parse(videoObj.optString("url")));
                    LogUtils.d("initPlayer", "url-->" + videoObj.optString("url"));
                    viewList.add(itemView);
                    startView.add(startBtn);
                    // Captured as final so the prepared listener can resize this page's player
                    // once the video size is known.
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                    // Each page's container gets the height MyUtils.getHeight reports for this
                    // activity.
                    layoutParams.height = MyUtils.getHeight(activity);
                    videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            lp.width = MyUtils.getWidth(activity);
                            // Keeps the video's aspect ratio at full width; multiplying before
                            // dividing avoids integer truncation. For example, a width of 1080 and
                            // a 720×1280 video give 1080 × 1280 / 720 = 1920.
                            lp.height=lp.width*mediaPlayer.getVideoHeight()/mediaPlayer.getVideoWidth();
                            videoPlayer.setLayoutParams(lp);
                            // A page that finishes preparing while not selected stays paused until
                            // the pager selects it.
                            if (videoPlayer == currentVideoPlayer) {
                                videoPlayer.start();
                            }
                        }
                    });

                    viewPagest.add(videoPlayer);
                }
                videoAdapter = new VideoAdapter(viewList, this);
                videoItemPager.setAdapter(videoAdapter);
                videoItemPager.setPageTransformer(true, new DepthPageTransformer());
                videoItemPager.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        // Order matters: the old page, still at index current, gets its play
                        // button shown and is paused before current moves to position. The new
                        // page then hides its button, starts and takes over the seek bar.
                        currentVideoPlayer = viewPagest.get(position);
                        startView.get(current).setVisibility(View.VISIBLE);
                        viewPagest.get(current).pause();
                        current = position;
                        startView.get(current).setVisibility(View.GONE);
                        currentVideoPlayer.start();
                        handlerOperate(currentVideoPlayer);
                        // position is zero-based and + runs left to right, so 1 is added as an int
                        // before the text joins. Position 2 with five videos shows "3/5".
                        videoNum.setText(position + 1 + "/" + IntVideoNum);
                        // The tap listener is attached when a page is selected; a tap toggles play
                        // and pause, using the play button's visibility as the paused state.
                        viewPagest.get(current).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogUtils.d("视屏点击","getVisibility"+startView.get(current).getVisibility());
                                if (startView.get(current).getVisibility()==View.VISIBLE){
                                    startView.get(current).setVisibility(View.GONE);
                                    viewPagest.get(current).start();
                                }else {
                                    startView.get(current).setVisibility(View.VISIBLE);
                                    viewPagest.get(current).pause();
                                }
                            }
                        });
                    }
                });
                // Listener for the initial page, because the page-change listener attaches one
                // only on later selections.
                viewPagest.get(current).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.d("视屏点击","getVisibility"+ startView.get(current).getVisibility());
                        if (startView.get(current).getVisibility()==View.VISIBLE){
                            startView.get(current).setVisibility(View.GONE);
                            viewPagest.get(current).start();
                        }else {
                            startView.get(current).setVisibility(View.VISIBLE);
                            viewPagest.get(current).pause();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            videoInfoBox.setVisibility(View.GONE);
        }
    }
    /**
     * Binds the seek bar and progress loop to one player: completion stops the loop, and the seek
     * bar's listener is replaced with one that drives this player.
     */
    public void handlerOperate(final NewVideoView videoPlayer) {
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handler.removeMessages(UpdataseekBar);
            }
        });
        handler.sendEmptyMessage(UpdataseekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                videoPlayer.isPlaying();
                // b is true only for user drags, so the refresh loop's own setProgress calls never
                // trigger a seek.
                if (b) {
                    videoPlayer.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//停止更新进度
                handler.removeMessages(UpdataseekBar);
                // Pausing during the drag keeps the position still while the user picks a new one.
                videoPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//更新进度
                videoPlayer.start();
                // Playback restarts after the drag, so the selected page's play overlay is hidden.
                startView.get(current).setVisibility(View.GONE);
                handler.sendEmptyMessage(UpdataseekBar);
            }
        });
    }

    /**
     * Display width in pixels from the default display's metrics.
     */
    private int resolveVideoThumbnailParam() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    @Override
    protected void onResume() {
        // Resumes the selected page and hides its play button. Nothing is done when viewPagest has
        // no pages.
        if (!viewPagest.isEmpty()) {
            startView.get(current).setVisibility(View.GONE);
            viewPagest.get(current).resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!viewPagest.isEmpty()) {
            viewPagest.get(current).pause();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending refresh messages are dropped so the loop stops touching the seek bar after
        // destruction; every page's player is then stopped.
        handler.removeCallbacksAndMessages(null);
        GSYVideoManager.releaseAllVideos();
        //播放销毁
        for (int i = 0; i < viewPagest.size(); i++) {
            viewPagest.get(i).stopPlayback();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        // Every page's player is stopped before leaving, and the slide-out animation replaces the
        // default exit transition.
        super.onBackPressed();
        for (int i =0 ; i < viewPagest.size(); i++) {
            viewPagest.get(i).stopPlayback();
        }
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


}
