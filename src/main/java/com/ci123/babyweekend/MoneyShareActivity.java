/*
 * Shows a share prompt built from intent extras and sends its content to WeChat. onCreate copies
 * the extras into shareMap, and the share button picks a path from share_type: "1" goes to
 * UmengUtils.shareToWxMin and any other value to shareToWxAll. onResume counts visits, so the
 * screen closes itself when the user comes back from sharing. The close button calls
 * MoneyShare.getInstance().onExit() before finishing.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ci123.babyweekend.util.MoneyShare;
import com.ci123.babyweekend.util.UmengUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.HashMap;
import java.util.Map;

public class MoneyShareActivity extends BaseActivity implements View.OnClickListener {

    private String url;
    private String pic;
    private String title;
    private String content;
    private String id;
    private String shareType;
    private String click_url;
    private String logo_url;
    private String head_url;
    /**
     * Counts onResume calls; the first is the normal opening, so any later one means the user has
     * returned.
     */
    private int visitNum = 0;
    /**
     * Filled once in onCreate and passed unchanged to both share helpers.
     */
    private Map<String , String>shareMap = new HashMap<>();

    Activity activity;

    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_share_2);
        activity = this;
        url = getIntent().getStringExtra("url");
        pic = getIntent().getStringExtra("pic");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        id = getIntent().getStringExtra("id");
        shareType = getIntent().getStringExtra("share_type");
        click_url = getIntent().getStringExtra("click_url");
        logo_url = getIntent().getStringExtra("logo_url");
        head_url = getIntent().getStringExtra("head_url");
        // The title entry comes from mini_title rather than title, and click_url is stored twice,
        // as click_url and as mini_page; a missing extra becomes a null value in the map.
        shareMap.put("msg" , content);
        shareMap.put("title" , getIntent().getStringExtra("mini_title"));
        shareMap.put("click_url" , click_url);
        shareMap.put("logo_url" , logo_url);
        shareMap.put("head_url" , head_url);
        shareMap.put("mini_page" , click_url);
        shareMap.put("mini_id" , getIntent().getStringExtra("mini_id"));
        shareMap.put("mini_type" , getIntent().getStringExtra("mini_type"));
        ImageView shareWeChat = (ImageView) findViewById(R.id.share_to_wechat);
        shareWeChat.setOnClickListener(this);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only this button calls onExit and plays the fade-out; the back key just
                // finishes.
                MoneyShare.getInstance().onExit();
                MoneyShareActivity.this.finish();
                MoneyShareActivity.this.overridePendingTransition(R.anim.alpha_null,R.anim.alpha_out);
            }
        });


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Passes false and empty callbacks, so no layout is moved for a notch on this screen.
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
            }
        }, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int notchHeight, boolean navigationBarShow, int statusBarColor) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    @Override
    protected void onResume() {
        // For example, opening the screen makes visitNum 1 and nothing happens; switching to
        // WeChat and coming back makes it 2, so the screen finishes with the fade-out, and
        // super.onResume still runs afterwards.
        visitNum++;
        // 分享返回后再次可见时直接关闭
        if(visitNum > 1 ){
            finish();
            overridePendingTransition(R.anim.alpha_null,R.anim.alpha_out);
        }
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getCanonicalName());//统计页面
        MobclickAgent.onResume(this);//统计时长
    }



    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_to_wechat:
                // The share_type extra must be present, since equals is called on it directly.
                if(shareType.equals("1")){
                    shareToWeChat();
                }else{
                    shareToWeChatCircle();

                }
                break;

        }
    }

    private void shareToWeChatCircle() {
        UmengUtils.shareToWxAll(this,shareMap);
    }

    private void shareToWeChat() {
        UmengUtils.shareToWxMin(activity,shareMap);
    }

}
