/*
 * Shows the number of balls gained as "+N" in the font from cw_number.ttf and plays a frame
 * animation, then closes itself after 2040 ms with a fade-out transition.
 */
package com.ci123.babyweekend.sign;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.newbase.NBaseActivity;

/**
 * 获得球数的动画界面
 */
public class BallAddActivity extends NBaseActivity {
    /*帧循环动画*/
    private ImageView ballAnima;
    private AnimationDrawable ballDrawable;
    private TextView ballNum;

    @Override
    protected int getContentId() {
        return R.layout.activity_ball_add;
    }

    @Override
    protected void initViews() {
        // A missing extra shows "+0".
        int ball_num = getIntent().getIntExtra("ball_num", 0);
        ballNum = (TextView) findViewById(R.id.ball_num);
        ballNum.setText("+" + ball_num);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "cw_number.ttf");
        ballNum.setTypeface(typeFace);

        /*初始化动画*/
        ballAnima = (ImageView) findViewById(R.id.ball_anima);
        // The cast needs the layout's ImageView drawable to be an animation-list.
        ballDrawable = (AnimationDrawable) ballAnima.getDrawable();
        // Posting to the view delays start() until the view is attached, since starting a frame
        // animation earlier may not run it.
        ballAnima.post(new Runnable() {
            @Override
            public void run() {
                ballDrawable.start();
            }
        });

        // 约两秒后自动关闭
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // This goes through onBackPressed so the automatic close uses the same fade-out as
                // a manual back press.
                onBackPressed();
            }
        }, 2040);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super.onBackPressed() so it replaces the default exit animation for
        // the finish it starts.
        overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
    }
}
