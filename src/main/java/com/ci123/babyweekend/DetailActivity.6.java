package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZMediaManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.adam.NewVideoView;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.overrideview.MyVideoPlayer;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private MyScrollView slv_scroll;

    private RelativeLayout top;
    private int topH;
    private ImageView back2;

    private LinearLayout ll_float_view;
    private LinearLayout hundred_yuan_subsidy;
    private LinearLayout payArea;

    private int page;
    private int llHeadOtherHeight = 0;
    private int llTicketSortHeight = 0;
    private int appH = 0;

    private int touchState = 2;
    private int scrollState = 0;
    private int scrollTop = 0;
    private int scrollSmooth = 0;
    private int borderTop = 0;
    private int borderBottom = 0;
    private int titleHeight = 0;
    private int tipHeight = 0;
    private int borderHeight = 0;
    private int videoH = 0;
    private boolean handleControl = false;
    private int actCate = 0;
    private boolean isBottomShow = false;
    private boolean isBtnClick = true;

    private RCImageView back_btn;
    private ImageView borderImg;
    private LinearLayout borderBox;
    private MyVideoPlayer videoPlayer;
    private Activity activity;

    int topPicVideoHight = 0;   //视频的高度
    boolean isHundredShow = false;   //是否显示内部的百元补贴

    // 媒体播放器
    FrameLayout smallVideBox;
    NewVideoView smallVideo;
    boolean canShowVideoBox = false;
    boolean isVideoClose = false;

    LinearLayout recommendAct;  //推荐课程

    LinearLayout actBox1;
    RCImageView actImg1;
    FrameLayout actParentImg1;
    TextView actTitle1;
    TextView actPrice1;
    ImageView actSubsidy1;

    LinearLayout actBox2;
    RCImageView actImg2;
    FrameLayout actParentImg2;
    TextView actTitle2;
    TextView actPrice2;
    ImageView actSubsidy2;

    LinearLayout actBox3;
    RCImageView actImg3;
    FrameLayout actParentImg3;
    TextView actTitle3;
    TextView actPrice3;
    ImageView actSubsidy3;

    LinearLayout vip_price_ll_1;
    LinearLayout vip_price_ll_2;
    LinearLayout vip_price_ll_3;

    TextView tv_vip_price_1;
    TextView tv_vip_price_2;
    TextView tv_vip_price_3;

    TextView tv_vip_info_1;
    TextView tv_vip_info_2;
    TextView tv_vip_info_3;


    private int vpDetailMainHeight; // 顶部主区域高度


    //设置热销课程
    @SuppressLint("InflateParams")
    private void setGoodViews(JSONArray actArray){
        // Fills up to three recommended-course cards from actArray, then installs the scroll
        // listener. The listener is installed even when the recommendation section is hidden.
        recommendAct = (LinearLayout) findViewById(R.id.recommend_act);
        actBox1 = (LinearLayout) findViewById(R.id.act_box_1);
        actBox2 = (LinearLayout) findViewById(R.id.act_box_2);
        actBox3 = (LinearLayout) findViewById(R.id.act_box_3);

        actImg1 = (RCImageView) findViewById(R.id.act_img_1);
        actImg2 = (RCImageView) findViewById(R.id.act_img_2);
        actImg3 = (RCImageView) findViewById(R.id.act_img_3);

        actParentImg1 = (FrameLayout) findViewById(R.id.act_parent_img_1);
        actParentImg2 = (FrameLayout) findViewById(R.id.act_parent_img_2);
        actParentImg3 = (FrameLayout) findViewById(R.id.act_parent_img_3);

        vip_price_ll_1 = (LinearLayout) findViewById(R.id.vip_price_ll_1);
        vip_price_ll_2 = (LinearLayout) findViewById(R.id.vip_price_ll_2);
        vip_price_ll_3 = (LinearLayout) findViewById(R.id.vip_price_ll_3);

        tv_vip_price_1 = (TextView) findViewById(R.id.tv_vip_price_1);
        tv_vip_price_2 = (TextView) findViewById(R.id.tv_vip_price_2);
        tv_vip_price_3 = (TextView) findViewById(R.id.tv_vip_price_3);

        tv_vip_info_1 = (TextView) findViewById(R.id.tv_vip_info_1);
        tv_vip_info_2 = (TextView) findViewById(R.id.tv_vip_info_2);
        tv_vip_info_3 = (TextView) findViewById(R.id.tv_vip_info_3);

        actTitle1 = (TextView) findViewById(R.id.act_title_1);
        actTitle2 = (TextView) findViewById(R.id.act_title_2);
        actTitle3 = (TextView) findViewById(R.id.act_title_3);

        actPrice1 = (TextView) findViewById(R.id.act_price_1);
        actPrice2 = (TextView) findViewById(R.id.act_price_2);
        actPrice3 = (TextView) findViewById(R.id.act_price_3);

        actSubsidy1 = (ImageView) findViewById(R.id.act_subsidy_1);
        actSubsidy2 = (ImageView) findViewById(R.id.act_subsidy_2);
        actSubsidy3 = (ImageView) findViewById(R.id.act_subsidy_3);

        // A null or empty array hides the whole section. Indexes past the array's end give null
        // from optJSONObject, so a two-item array leaves card 3 invisible.
        if (actArray != null && actArray.length() > 0) {
            recommendAct.setVisibility(View.VISIBLE);

            final JSONObject actInfo1 = actArray.optJSONObject(0);
            final JSONObject actInfo2 = actArray.optJSONObject(1);
            final JSONObject actInfo3 = actArray.optJSONObject(2);

            // One span is shared by all three price labels. It draws only the leading "¥" at 75%
            // size, e.g. "¥99" keeps "99" at full size.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75f);

            // A card is shown only when act_id is non-empty. optString returns "" for a missing
            // key, so a missing id hides the card.
            if (actInfo1 != null && actInfo1.optString("act_id").length() > 0) {
                actBox1.setVisibility(View.VISIBLE);

                // Glide refuses to start a load for a destroyed activity, so the cover load is
                // skipped then. The title, price and click handler below are still set.
                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo1.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The slot's measured size is read when the image arrives, not
                                    // when the load starts.
                                    int cusWidth = actImg1.getMeasuredWidth();
                                    int cusHeight = actImg1.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    // The frame is pinned to the slot size so the inner image can
                                    // grow past it on one axis.
                                    actParentImg1.getLayoutParams().height = cusHeight;
                                    actParentImg1.getLayoutParams().width = cusWidth;

                                    // Scale to fill the slot while keeping the image's aspect
                                    // ratio. Slot 300x200 (ratio 1.5) and image 400x200 (ratio
                                    // 2.0): height becomes 200 and width 200 * 2.0 = 400, which is
                                    // 100 wider than the slot.
                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg1.getLayoutParams().height = cusHeight;
                                        actImg1.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    // This is the exact complement of the test above, so exactly
                                    // one branch runs. Slot 300x200 and image 300x300 (ratio 1.0):
                                    // width becomes 300 and height 300 * 1.0 = 300.
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg1.getLayoutParams().width = cusWidth;
                                        actImg1.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    // Returning false lets Glide still put the drawable into
                                    // actImg1 after the resize.
                                    return false;
                                }
                            })
                            .into(actImg1);
                }


                actTitle1.setText(actInfo1.optString("name"));   //课程名称
                String price1Str = actInfo1.optString("real_price"); //课程价格
                // A non-empty real_price must parse as a number. Empty, zero or negative values
                // show "免费" instead of a price.
                if (!TextUtils.isEmpty(price1Str) && Float.parseFloat(price1Str) > 0) {
                    price1Str = "¥" + price1Str;
                    SpannableString sStr = new SpannableString(price1Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice1.setText(sStr);
                } else {
                    actPrice1.setText("免费");
                }

                //  vip价格
                if (actInfo1.optDouble("vip_price") > 0){
                    vip_price_ll_1.setVisibility(View.GONE);
                    tv_vip_price_1.setText("¥" + actInfo1.optString("vip_price"));

                }else {
                    vip_price_ll_1.setVisibility(View.GONE);
                    tv_vip_info_1.setVisibility(View.INVISIBLE);
                }



                // Opens another DetailActivity for the tapped course with origin 8, sliding in
                // from the right.
                actBox1.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo1.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo1.optInt("is_bonus") == 1) {
                    actSubsidy1.setVisibility(View.VISIBLE);
                    // The badge load uses the application context, so it is not skipped by the
                    // destroyed-activity check used for the cover.
                    Glide.with(getApplicationContext()).load(actInfo1.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy1);
                } else {
                    actSubsidy1.setVisibility(View.GONE);
                }

            } else {
                // INVISIBLE rather than GONE keeps the empty card's space in the layout.
                actBox1.setVisibility(View.INVISIBLE);
            }

            // Same rules as the first card, applied to array index 1.
            if (actInfo2 != null && actInfo2.optString("act_id").length() > 0) {
                actBox2.setVisibility(View.VISIBLE);


                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo2.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    int cusWidth = actImg2.getMeasuredWidth();
                                    int cusHeight = actImg2.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    actParentImg2.getLayoutParams().height = cusHeight;
                                    actParentImg2.getLayoutParams().width = cusWidth;

                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg2.getLayoutParams().height = cusHeight;
                                        actImg2.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg2.getLayoutParams().width = cusWidth;
                                        actImg2.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    return false;
                                }
                            })
                            .into(actImg2);


                }


                actTitle2.setText(actInfo2.optString("name"));   //课程名称
                String price2Str = actInfo2.optString("real_price"); //课程价格
                if (!TextUtils.isEmpty(price2Str) && Float.parseFloat(price2Str) > 0) {
                    price2Str = "¥" + price2Str;
                    SpannableString sStr = new SpannableString(price2Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice2.setText(sStr);
                } else {
                    actPrice2.setText("免费");
                }

                //  vip价格
                if (actInfo2.optDouble("vip_price") > 0){
                    vip_price_ll_2.setVisibility(View.GONE);
                    tv_vip_price_2.setText("¥" + actInfo2.optString("vip_price"));

                }else {
                    vip_price_ll_2.setVisibility(View.GONE);
                    tv_vip_info_2.setVisibility(View.INVISIBLE);
                }


                actBox2.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo2.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo2.optInt("is_bonus") == 1) {
                    actSubsidy2.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(actInfo2.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy2);
                } else {
                    actSubsidy2.setVisibility(View.GONE);
                }
            } else {
                actBox2.setVisibility(View.INVISIBLE);
            }

            // Same rules as the first card, applied to array index 2.
            if (actInfo3 != null && actInfo3.optString("act_id").length() > 0) {
                actBox3.setVisibility(View.VISIBLE);


                if (!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(actInfo3.optString("pic"))
                            .placeholder(R.drawable.head_default)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    int cusWidth = actImg3.getMeasuredWidth();
                                    int cusHeight = actImg3.getMeasuredHeight();

                                    int bitWidth = resource.getIntrinsicWidth();
                                    int bitHeight = resource.getIntrinsicHeight();

                                    actParentImg3.getLayoutParams().height = cusHeight;
                                    actParentImg3.getLayoutParams().width = cusWidth;

                                    if (((double)cusWidth / (double)cusHeight) < ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit height
                                        actImg3.getLayoutParams().height = cusHeight;
                                        actImg3.getLayoutParams().width = (int) (cusHeight * ((double)bitWidth / (double)bitHeight));
                                    }
                                    if (((double)cusWidth / (double)cusHeight) >= ((double)bitWidth / (double)bitHeight)) {
                                        // image, fit width
                                        int newWidth = bitWidth * cusHeight / bitHeight;
                                        actImg3.getLayoutParams().width = cusWidth;
                                        actImg3.getLayoutParams().height = (int) (cusWidth * ((double)bitHeight / (double)bitWidth));
                                    }

                                    return false;
                                }
                            })
                            .into(actImg3);


                }



                actTitle3.setText(actInfo3.optString("name"));   //课程名称
                String price3Str = actInfo3.optString("real_price"); //课程价格
                if (!TextUtils.isEmpty(price3Str) && Float.parseFloat(price3Str) > 0) {
                    price3Str = "¥" + price3Str;
                    SpannableString sStr = new SpannableString(price3Str);
                    sStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actPrice3.setText(sStr);
                } else {
                    actPrice3.setText("免费");
                }

                //  vip价格
                if (actInfo3.optDouble("vip_price") > 0){
                    vip_price_ll_3.setVisibility(View.GONE);
                    tv_vip_price_3.setText("¥" + actInfo3.optString("vip_price"));

                }else {
                    vip_price_ll_3.setVisibility(View.GONE);
                    tv_vip_info_3.setVisibility(View.INVISIBLE);
                }


                actBox3.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setClass(activity, DetailActivity.class);
                    intent.putExtra("act_id", actInfo3.optString("act_id"));
                    intent.putExtra("origin", 8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

                // 内部的百元补贴
                if (actInfo3.optInt("is_bonus") == 1) {
                    actSubsidy3.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(actInfo3.optString("bonus_pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.icon_hundred_subsidy)).into(actSubsidy3);
                } else {
                    actSubsidy3.setVisibility(View.GONE);
                }
            } else {
                actBox3.setVisibility(View.INVISIBLE);
            }

        } else {
            recommendAct.setVisibility(View.GONE);
        }

        slv_scroll.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // Border metrics are read on the first scroll event, once layout has given borderBox
            // its position. They are recomputed only while borderTop is still 0.
            if (borderTop == 0) {
                tipHeight = DensityUtils.dp2px(activity, 76);
                titleHeight = topH;
                borderHeight = DensityUtils.dp2px(activity, 70);
                borderTop = borderBox.getTop() + tipHeight;
                borderBottom = borderBox.getBottom() - titleHeight;
                // The header video area is taken as half the screen width, e.g. 1080 px wide gives
                // videoH = 540.
                videoH = DeviceUtils.getScreenWidth(activity) / 2;
            }
            scrollTop = y;   // 滑动的垂直距离
            // page switches to 2 only after scrolling more than one full screen height.
            if (scrollTop > DeviceUtils.getScreenHeight(activity)) {
                page = 2;
            } else {
                page = 1;
            }
            if (page == 1 && actCate != 1) {
                back_btn.setVisibility(View.VISIBLE);
            }

            LogUtils.e("TAG_SCROLL", "scroll distance = " + scrollTop);
            LogUtils.e("TAG_SCROLL", "head other height = " + llHeadOtherHeight);
            LogUtils.e("TAG_SCROLL", "ticket sort height = " + llTicketSortHeight);
            LogUtils.e("TAG_SCROLL", "topPicVideoHight = " + topPicVideoHight);

            // 媒体播放器滑动播放的控制
            if (scrollTop > topPicVideoHight && canShowVideoBox && !isVideoClose) {
                smallVideBox.setVisibility(View.VISIBLE);
                smallVideo.start();
            } else {
                smallVideBox.setVisibility(View.GONE);
                smallVideo.pause();
            }

            //滑动超过顶部主区域高度时标题栏完全显示
            if (scrollTop + StatusBarHelper.getStatusBarHeight(activity) >= vpDetailMainHeight ) {
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
                top.setVisibility(View.VISIBLE);
                top.setAlpha(1);
                if (actCate != 1) {
                    back_btn.setVisibility(View.INVISIBLE);
                }
                back2.setVisibility(View.VISIBLE);
            } else {
                StatusBarHelper.toggleStatusBarTextColor(activity, false);
                top.setVisibility(View.VISIBLE);
                // Alpha is linear in the scroll distance, e.g. scrollTop 300 of a 600 px main area
                // gives 0.5. The float cast avoids integer division, which would give 0.
                top.setAlpha((float) scrollTop * 1f / vpDetailMainHeight);
                if (actCate != 1) {
                    back_btn.setVisibility(View.VISIBLE);
                }
                back2.setVisibility(View.INVISIBLE);
            }

            // The threshold is the stacked height of the head, main area and ticket-sort block
            // plus a 10 dp margin.
            if (scrollTop >= llHeadOtherHeight + vpDetailMainHeight + llTicketSortHeight + DensityUtils.dp2px(activity, 10)) {
                if (!handleControl) {
                    ll_float_view.setVisibility(View.VISIBLE);
                    if (isHundredShow) {   // 百元显示的话
                        hundred_yuan_subsidy.setVisibility(View.VISIBLE);
                    }

                        payArea.setVisibility(View.VISIBLE);

                }
            } else {
                // Above the threshold the pay bar is forced visible only when none of the three
                // flags blocks it. The inner subsidy strip is always hidden on this side.
                if (!handleControl && !isBottomShow && isBtnClick) {
                    payArea.setVisibility(View.VISIBLE);
                    ll_float_view.setVisibility(View.VISIBLE);
                    hundred_yuan_subsidy.setVisibility(View.GONE);

                }
            }

            // 滑过视频区域时暂停正在播放的视频
            if (y > videoH && videoPlayer.currentState == 3) {
                videoPlayer.onEvent(3);
                JZMediaManager.pause();
                videoPlayer.onStatePause();
            }

            // Snapping happens only in touch state 2 and when no smooth scroll is pending. State 0
            // pulls the view to borderTop - appH once it is reached; state 1 pulls it to
            // borderBottom.
            if (touchState == 2 && scrollSmooth == 0) {
                if (scrollState == 0) {
                    if (scrollTop + appH >= borderTop) {
                        slv_scroll.scrollTo(0, borderTop - appH);
                    }
                }
                if (scrollState == 1) {
                    if (scrollTop <= borderBottom) {
                        slv_scroll.scrollTo(0, borderBottom);
                    }
                }
            }

            // Across a band of borderHeight px starting at borderTop - appH, the arrow turns from
            // 0 to 180 degrees and the padding grows by the same offset. The math is integer
            // before the float store: with borderHeight 210, an offset of 100 gives 18000 / 210 =
            // 85, not 85.7.
            if (scrollState == 0) {
                if (y > borderTop - appH && y < borderTop - appH + borderHeight) {
                    float rotation = (y - borderTop + appH) * 180 / borderHeight;
                    borderImg.setRotation(rotation);
                    borderBox.setPadding(0, y - borderTop + appH, 0, 0);
                } else {
                    // Outside the band the arrow and padding are clamped to their end values, so a
                    // fast fling that skips the band still ends in a consistent state.
                    if (y <= borderTop - appH) {
                        borderImg.setRotation(0);
                        borderBox.setPadding(0, 0, 0, 0);
                    } else {
                        borderImg.setRotation(180);
                        borderBox.setPadding(0, borderHeight, 0, 0);
                    }
                }
            }

            // This mirrors state 0. The band ends at borderBottom - tipHeight, where rotation
            // reaches 180, and starts borderHeight px earlier at rotation 0.
            if (scrollState == 1) {
                if (y > (borderBottom - tipHeight - borderHeight) && y < borderBottom - tipHeight) {
                    float rotation = (borderHeight - borderBottom + tipHeight + y) * 180 / borderHeight;
                    borderImg.setRotation(rotation);
                    borderBox.setPadding(0, borderHeight - borderBottom + tipHeight + y, 0, 0);
                } else {
                    if (y >= (borderBottom - tipHeight)) {
                        borderImg.setRotation(180);
                        borderBox.setPadding(0, borderHeight, 0, 0);
                    } else {
                        borderImg.setRotation(0);
                        borderBox.setPadding(0, 0, 0, 0);
                    }
                }
            }

            // The pending smooth-scroll flag clears only when y lands exactly on one of the two
            // snap positions. Any other value leaves scrollSmooth unchanged.
            if (appH + y == borderTop || y == borderBottom) {
                scrollSmooth = 0;
            }
        });
    }

}
