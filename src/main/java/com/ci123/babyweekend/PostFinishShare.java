/*
 * Share chooser built from values saved in preferences: initViews reads the image, title, logo and
 * url, shows the logo and title on the left card and the image on the right card, and fills
 * shareMap from them. Tapping a card sets type (0 for left, 1 for right) and swaps the select
 * icons. The two share buttons then send either the image bitmap or shareMap through UmengUtils,
 * depending on type, and close the screen.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.UmengUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class PostFinishShare extends NBaseActivity implements View.OnClickListener {

    private Activity activity;
    private TextView cancleBtn;
    private TextView wxBtn;
    private TextView wxLineBtn;
    private TextView leftTitle;
    private ImageView leftSelect;
    private ImageView rightSelect;
    private ImageView leftImg;
    private ImageView rightImg;
    private FrameLayout leftOut;
    /**
     * 1 means the image card is selected and 0 the title card, so the image card is the default
     * choice.
     */
    private int type = 1;
    private LinearLayout leftBox;
    private LinearLayout rightBox;

    private String shareImg;
    private String shareTitle;
    private String shareUrl;
    private String shareLogo;

    private Map<String,String> shareMap = new HashMap<>();

    @Override
    protected void initViews() {
        activity = this;
        cancleBtn = (TextView)findViewById(R.id.cancle_btn);
        wxBtn = (TextView)findViewById(R.id.wx_btn);
        wxLineBtn = (TextView)findViewById(R.id.wxline_btn);
        leftTitle = (TextView)findViewById(R.id.left_title);
        leftSelect = (ImageView)findViewById(R.id.left_select);
        rightSelect = (ImageView)findViewById(R.id.right_select);
        leftImg = (ImageView)findViewById(R.id.left_img);
        rightImg = (ImageView)findViewById(R.id.right_img);
        leftOut = (FrameLayout)findViewById(R.id.left_out);
        leftBox = (LinearLayout)findViewById(R.id.left_box);
        rightBox = (LinearLayout)findViewById(R.id.right_box);
        cancleBtn.setOnClickListener(this);
        wxBtn.setOnClickListener(this);
        wxLineBtn.setOnClickListener(this);
        leftBox.setOnClickListener(this);
        rightBox.setOnClickListener(this);
        // Each card gets half the screen width after 54 dp is removed; for example, a 1080 px
        // screen at density 3 gives (1080 - 162) / 2 = 459 px.
        int imgW = (DeviceUtils.getScreenWidth(activity)
                - DensityUtils.dp2px(activity,54))/2;
        shareImg = SPUtils.getString(activity,"share_img","");
        shareTitle = SPUtils.getString(activity,"share_title","");
        shareLogo = SPUtils.getString(activity,"share_logo","");
        shareUrl = SPUtils.getString(activity,"share_url","");

        // The image is loaded as a Bitmap so that its size can set the card heights before it is
        // shown.
        Glide.with(activity).asBitmap().load(shareImg)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int w = resource.getWidth();
                        int h = resource.getHeight();
                        int finalW = imgW;
                        // Keeps the bitmap's aspect ratio at width imgW; for example, a 600x900
                        // bitmap with imgW 459 gives 459 * 900 / 600 = 688 in integer maths. Both
                        // rightImg and leftOut get this height so the two cards line up.
                        int finalH = finalW * h / w;
                        rightImg.getLayoutParams().height = finalH;
                        leftOut.getLayoutParams().height = finalH;
                        rightImg.setImageBitmap(resource);
                    }
                });
        Glide.with(activity).load(shareLogo).into(leftImg);
        leftTitle.setText(shareTitle);

        initShareMaps();
    }

    private void initShareMaps(){
        // The title fills both "msg" and "title", the logo fills both "logo_url" and "head_url",
        // and pid is fixed at "0".
        shareMap.put("msg", shareTitle);
        shareMap.put("title", shareTitle);
        shareMap.put("click_url", shareUrl);
        shareMap.put("logo_url", shareLogo);
        shareMap.put("head_url", shareLogo);
        shareMap.put("pid", "0");
        LogUtils.e("cwt","map="+shareMap.toString());
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_post_finish_share;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle_btn:
                goBack();
                break;
            case R.id.left_box:
                // Tapping the card that is already selected returns early, so the icons are not
                // reset.
                if(type == 0){
                    return;
                }
                type = 0;
                leftSelect.setImageResource(R.drawable.publish_share_select);
                rightSelect.setImageResource(R.drawable.publish_share_unselect);
                break;
            case R.id.right_box:
                if(type == 1){
                    return;
                }
                type = 1;
                rightSelect.setImageResource(R.drawable.publish_share_select);
                leftSelect.setImageResource(R.drawable.publish_share_unselect);
                break;
            case R.id.wx_btn:
                if(type == 1){
                    // For type 1, shareImg is wrapped as a file URI and decoded synchronously by
                    // ImageLoader, and the bitmap is shared; for type 0, shareMap is shared
                    // instead.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(shareImg));
                    UmengUtils.shareToWxOneImage(activity,bitmap,0);
                }else{
                    UmengUtils.shareToWxOne(activity, shareMap);
                }
                // The screen closes right after the share call in both branches.
                goBack();
                break;
            case R.id.wxline_btn:
                if(type == 1){
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(shareImg));
                    // Same choice as wx_btn, but through the shareToWxAll methods.
                    UmengUtils.shareToWxAllImage(activity,bitmap,0);
                }else{
                    UmengUtils.shareToWxAll(activity, shareMap);
                }
                goBack();
                break;
        }
    }

    private void goBack(){
        activity.finish();
        overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
    }
}
