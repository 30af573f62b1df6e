/*
 * Overlay screen whose layout comes from getContentId and whose views are bound in initViews. The
 * back area and the close button both finish it with a fade-out, and the red button is shown only
 * when the "has_red" extra equals 1.
 */
package com.ci123.babyweekend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.newbase.NBaseActivity;

public class OrderShareActivity extends NBaseActivity implements View.OnClickListener {

    private View backBtn;
    private TextView shareBtn;
    private ImageView closeBtn;
    private ImageView redBtn;

    @Override
    protected void initViews() {
        backBtn = findViewById(R.id.back_bg);
        shareBtn = (TextView)findViewById(R.id.share_btn);
        closeBtn = (ImageView)findViewById(R.id.close_btn);
        redBtn = (ImageView)findViewById(R.id.red_btn);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        redBtn.setOnClickListener(this);
        // A missing extra defaults to 0, which leaves redBtn at its layout visibility.
        int hasRed = getIntent().getIntExtra("has_red", 0);
        if(hasRed == 1){
            redBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // back_bg falls through to close_btn, so both dismiss the screen.
            case R.id.back_bg:
            case R.id.close_btn:
                onBack();
                break;
        }
    }

    private void onBack(){
        finish();
        overridePendingTransition(R.anim.alpha_null,R.anim.alpha_out);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_order_share;
    }
}
