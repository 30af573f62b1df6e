package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.overrideview.CustomWebView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.video.VideoPlayer;
import com.ci123.babyweekend.view.MediaView;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for an activity. It shows the embedded web content plus the comment and ask areas,
 * and the click targets that open players, image viewers and the full comment list.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by every comment row. Each row's layout listener overwrites it with that row's
     * measured height.
     */
    private  int textViewHeight;
    private TextView tvCommentTitle, tvCommentNum, topTitle3, tvAskNum;
    private Activity activity;
    private LinearLayout llCommentContent, llNoComment, llNoAsk, llComment, llCommentList, llAskBox, llAskList, llCommentTop, llNoAskAndComment;
    private View llNoAskAndCommentView;
    private String act_id = "";
    private String store_id = "";
    /**
     * Set only in refreshComments. Together with hasAsk it picks one of the four layouts at the
     * end of that method.
     */
    private boolean hasComment;
    private View contViewDiver, llCommentDiver, llAskDivider;
    int commentType;
    private ImageView tvCommentNumIcon, commentIconBg;
    String orderId;
    String actPic;
    String actTitle;
    String actPrice;
    String actTicket;
    private DisplayImageOptions options;
    private RequestOptions requestOptions;
    private Transformation<Bitmap> roundedCorners;
    private WebpDrawableTransformation webpDrawableTransformation;
    private CustomWebView contView;

    /**
     * Read in refreshComments to choose the layout, so it must hold its final value before that
     * method runs.
     */
    private boolean hasAsk;

    // Fills the comment list from the server reply and sets the visibility of the comment and ask areas.
    private void refreshComments(JSONObject jsonObject) {
        // The web view is reloaded with the current act_id each time comments are refreshed, not
        // only on the first call.
        contViewDiver.setVisibility(View.VISIBLE);
        contView.initWeb("http://www.weekend-app.example/ios/weekend/act_view_v27.php?act_id=" + act_id + "&" + AppUtils.getCommonParams(activity));
        LogUtils.d("DetailActivity", "http://www.weekend-app.example/ios/weekend/act_view_v27.php?act_id=" + act_id + "&" + AppUtils.getCommonParams(activity));
        LogUtils.d("refreshComments", jsonObject.toString());
        JSONArray jsonArray = jsonObject.optJSONArray("reply_content");
        // reply_num must be a decimal integer string. optString yields "" when the key is missing,
        // and parseInt then throws before any view is touched.
        final int commentNum = Integer.parseInt(jsonObject.optString("reply_num"));
        // Both conditions must hold. A non-empty reply_content with reply_num of 0 still takes the
        // no-comment branch.
        if (jsonArray != null && jsonArray.length() > 0 && jsonObject.optInt("reply_num") > 0) {
                hasComment = true;
                llCommentDiver.setVisibility(View.VISIBLE);
                TextView tvMore = new TextView(this);
                int paddingTop = DensityUtils.dp2px(activity, 5);
                int paddingLeft = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 23));
                tvMore.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                tvMore.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tvMore.setTextSize(14);
                tvMore.setTextColor(Color.parseColor("#2c2d2e"));
                tvMore.setLayoutParams(params);
                // 修改评论标题
                tvCommentTitle.setText("评价");
                tvCommentNum.setVisibility(View.VISIBLE);
                tvCommentNumIcon.setVisibility(View.VISIBLE);
                String reply_num = "(" + jsonObject.optString("reply_num") + ")";
                // Index 2 is the right-hand drawable. Setting it back alone clears any left, top
                // or bottom drawables and keeps the right one with its current bounds.
                Drawable rightImg = tvCommentNum.getCompoundDrawables()[2];
                tvCommentNum.setCompoundDrawables(null, null, rightImg, null);
                tvCommentNum.setText(reply_num);
                topTitle3.setText("评价");
                // Clears rows from any earlier call so repeated refreshes do not stack duplicates.
                llCommentList.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Inflated without attaching, so the parent's layout params apply but the loop
                    // below decides whether the row is added.
                    View view = LayoutInflater.from(activity).inflate(R.layout.appraise_list_item, llCommentList, false);
                    RelativeLayout head = (RelativeLayout) view.findViewById(R.id.head);
                    ImageView iv_comment_head = (ImageView) view.findViewById(R.id.iv_comment_head);
                    ImageView good_img = (ImageView) view.findViewById(R.id.good_img);
                    ImageView img_user_head = (ImageView) view.findViewById(R.id.img_user_head);
                    TextView comment_grade = (TextView) view.findViewById(R.id.comment_grade);
                    TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
                    TextView tv_comment_age = (TextView) view.findViewById(R.id.tv_comment_age);
                    TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
                    TextView tv_comment_cont = (TextView) view.findViewById(R.id.tv_comment_cont);
                    final TextView tv_comment_red = (TextView) view.findViewById(R.id.tv_comment_red);
                    final ImageView img_comment_red = (ImageView) view.findViewById(R.id.img_comment_red);
                    final LinearLayout quan_ll = (LinearLayout) view.findViewById(R.id.quan_ll);
                    TextView tv_comment_answer = (TextView) view.findViewById(R.id.tv_comment_answer);
                    FlexibleRatingView user_star = (FlexibleRatingView) view.findViewById(R.id.user_star);
                    LinearLayout ll_photos = (LinearLayout) view.findViewById(R.id.ll_photos);
                    final LinearLayout photos_1 = (LinearLayout) view.findViewById(R.id.photos_1);
                    final LinearLayout photos_2 = (LinearLayout) view.findViewById(R.id.photos_2);
                    ImageView video_show = (ImageView) view.findViewById(R.id.video_show);
                    ImageView video_play = (ImageView) view.findViewById(R.id.video_play);
                    FrameLayout video_box = (FrameLayout) view.findViewById(R.id.video_box);
                    TextView video_size = (TextView) view.findViewById(R.id.video_size);
                    final View bottom_line = view.findViewById(R.id.bottom_line);
                    final TextView showAll = (TextView) view.findViewById(R.id.showAll);
                    final JSONObject commentData = jsonArray.optJSONObject(i);
                    RelativeLayout info_area = (RelativeLayout) view.findViewById(R.id.info_area);
                    TextView text_view_num = (TextView) view.findViewById(R.id.text_view_num);
                    final ImageView like = (ImageView) view.findViewById(R.id.like);
                    TextView text_love_num = (TextView) view.findViewById(R.id.text_love_num);
                    // Copy of the loop index for the anonymous listeners, which can only capture
                    // final or effectively final locals.
                    final int j = i;
                    LinearLayout like_layout = (LinearLayout) view.findViewById(R.id.like_box);
                    head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击头像进入个人信息页
                            goToUserInfo(jsonArray, j);
                        }
                    });
                    showAll.setVisibility(View.GONE);
                    final TextView finalShowAll = showAll;
                    // This listener is never removed, so it runs on every layout pass. It only
                    // ever makes the button visible, never hides it again.
                    tv_comment_cont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Paint paint = tv_comment_cont.getPaint();
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            // Height of one line from the font metrics. With maxLines 6 and a 40px
                            // line, anything taller than 240px shows the button.
                            int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                            textViewHeight = tv_comment_cont.getHeight();
                            // 显示"展开全文"按钮
                            String dated = jsonArray.optJSONObject(j).optString("dated");
                            int contLen = dated.length();
                            int len = dated.replace("\n\n", "").length();
                            if (textViewHeight > tv_comment_cont.getMaxLines() * textHeight) {
                                finalShowAll.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    final TextView finalShowAll1 = showAll;
                    showAll.setVisibility(View.GONE);
                    // Lifted to 100 first so the posted check below sees the full unclamped line
                    // count.
                    tv_comment_cont.setMaxLines(100);
                    // Posted so it runs after layout, when getLineCount is valid. After the clamp
                    // to 6, the global layout listener compares against 6 lines instead of 100.
                    tv_comment_cont.post(new Runnable() {
                        @Override
                        public void run() {
                            // 显示"展开全文"按钮
                            if (tv_comment_cont.getLineCount() > 6) {
                                tv_comment_cont.setMaxLines(6);
                                finalShowAll1.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Same object as commentData. The show-all button and the whole row both open
                    // its url in the same page.
                    final JSONObject replyItem = jsonArray.optJSONObject(i);

                    showAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", replyItem.optString("url"));
                            intent.putExtra("from", "appraise");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });

                    //整个评论区域点击
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", replyItem.optString("url"));
                            intent.putExtra("from", "appraise");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                    ImageLoader.getInstance().displayImage(commentData.optString("avatar"), iv_comment_head, options);
                    tv_comment_name.setText(commentData.optString("nickname"));
                    String view_num = commentData.optString("view_num");
                    String love_num = commentData.optString("love_num");
                    // The counts area stays hidden in both branches. The like icon is shown only
                    // when love_num is present.
                    if (view_num.length() > 0 || love_num.length() > 0) {
                        info_area.setVisibility(View.GONE);
                        if (love_num.length() != 0) {
                            like.setVisibility(View.VISIBLE);
                        }

                        // A missing count is shown as "0" rather than left blank.
                        if (TextUtils.isEmpty(view_num)) {
                            view_num = "0";
                        }
                        text_view_num.setText(view_num);

                        if (TextUtils.isEmpty(love_num)) {
                            love_num = "0";
                        }
                        text_love_num.setText(love_num);
                    } else {
                        like.setVisibility(View.GONE);
                        info_area.setVisibility(View.GONE);
                    }

                    // 请求点赞数据
                    CommentAreaUtil.requestLike(activity, like_layout, like, text_love_num, commentData);

                    tv_comment_age.setVisibility(View.VISIBLE);
                    String baby_age = commentData.optString("baby_age");
                    // The two leading spaces separate the age from the boy/girl label. A missing
                    // age leaves just the label.
                    if (baby_age.length() > 0) {
                        baby_age = "  " + baby_age;
                    } else {
                        baby_age = "";
                    }
                    // Only sex 1 reads as boy. Any other value, including a missing key (optInt
                    // gives 0), reads as girl.
                    if (commentData.optInt("sex") == 1) {
                        tv_comment_age.setText(StringHelper.format("男孩%s", baby_age));
                    } else {
                        tv_comment_age.setText(StringHelper.format("女孩%s", baby_age));
                    }
                    tv_comment_time.setText(commentData.optString("dated"));
                    tv_comment_cont.setText(commentData.optString("content"));
                    tv_comment_cont.setEllipsize(TextUtils.TruncateAt.END);
                    LogUtils.d("commentData", "superior-->" + commentData.optString("superior"));
                    // superior 1 shows only the badge. Values above 1 also show the coupon line
                    // with the value itself as the amount, e.g. superior 5 gives "已奖5元无敌券".
                    if (commentData.optInt("superior") >= 1) {
                        good_img.setVisibility(View.VISIBLE);
                    } else {
                        good_img.setVisibility(View.GONE);
                    }
                    if (commentData.optInt("superior") > 1) {
                        tv_comment_red.setVisibility(View.VISIBLE);
                        img_comment_red.setVisibility(View.VISIBLE);
                        quan_ll.setVisibility(View.VISIBLE);
                        tv_comment_red.setText(StringHelper.format("已奖%d元无敌券", commentData.optInt("superior")));
                    } else {
                        tv_comment_red.setVisibility(View.GONE);
                        img_comment_red.setVisibility(View.GONE);
                        quan_ll.setVisibility(View.GONE);
                    }

                    // Only type 2 carries a score. Float.parseFloat throws if score is missing or
                    // not numeric.
                    if (commentData.optInt("type") == 2) {
                        user_star.setVisibility(View.GONE);
                        user_star.setScores(Float.parseFloat(commentData.optString("score")));

                        float grade = Float.parseFloat(commentData.optString("score"));
                        LogUtils.d("commentData", "grade-->" + commentData.optString("score"));
                        // Scores are floored, so 3.7 shows as "3星 不错". Values of 0, above 5 or
                        // negative fall to the default label and keep their current padding.
                        int res = (int) Math.floor(grade);
                        switch (res) {
                            case 1:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_bujia_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("1星 不佳");
                                break;
                            case 2:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_yiban_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("2星 一般");
                                break;
                            case 3:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_bucuo_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("3星 不错");
                                break;
                            case 4:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_manyi_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 5), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("4星 满意");
                                break;
                            case 5:
                                // Only the 5-star case shows the image, with 14dp left padding to
                                // make room for it.
                                img_user_head.setVisibility(View.VISIBLE);
                                img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                                comment_grade.setPadding(DensityUtils.dp2px(activity, 14), 0, DensityUtils.dp2px(activity, 5), 0);
                                comment_grade.setText("5星 超棒");
                                break;
                            default:
                                img_user_head.setVisibility(View.GONE);
                                img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                                comment_grade.setText("5星 超棒");
                                break;
                        }
                    } else {
                        user_star.setVisibility(View.GONE);
                    }
                    // The reply text is filled when present, but the line below always hides it.
                    String answer = commentData.optString("answer");
                    if (answer.length() > 0) {
                        tv_comment_answer.setText(StringHelper.format("【客服回复】：%s", answer));
                        tv_comment_answer.setLines(2);
                    } else {
                        tv_comment_answer.setVisibility(View.GONE);
                    }
                    // 默认隐藏回复
                    tv_comment_answer.setVisibility(View.GONE);

                    final JSONArray jsonArray1 = commentData.optJSONArray("pic");
                    final JSONObject video = commentData.optJSONObject("video");
                    int pic = 0;
                    video_box.setVisibility(View.GONE);
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        pic = jsonArray1.length();
                    }
                    ll_photos.setVisibility(View.VISIBLE);
                    boolean hasVideo = false;
                    // The video takes the first slot in photos_1. autoLayoutV2 gets index -1 and
                    // the picture count so the pictures can be sized around it.
                    if (video != null && video.length() > 0) {
                        hasVideo = true;
                        final MediaView mediaView = new MediaView(activity);
                        RCImageView rcImageView = mediaView.getRCImageView();
                        final ImageView imageView = mediaView.getAnimatedImageView();
                        CommentAreaUtil.autoLayoutV2(getApplicationContext(), mediaView, -1, pic, true, false);
                        photos_1.addView(mediaView);
                        rcImageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                        String imgUrl = video.optString("pic");
                        // Animated WebP needs its own transformation so the rounded corners reach
                        // every frame. optionalTransform skips a transform that does not fit the
                        // loaded type instead of failing.
                        if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("webp")) {
                            Glide.with(MyApplication.context)
                                    .load(imgUrl)
                                    .apply(requestOptions)
                                    .optionalTransform(roundedCorners)
                                    .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                                    .into(imageView);
                        }else {
                            Glide.with(MyApplication.context)
                                    .load(imgUrl)
                                    .apply(requestOptions)
                                    .optionalTransform(roundedCorners)
                                    .into(imageView);
                        }
                        // Read once here so the click listener holds fixed values and does not go
                        // back to the JSON.
                        final String videoUrl = video.optString("url");
                        final int videoWidth = video.optInt("width");
                        final int videoHeight = video.optInt("height");
                        mediaView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, VideoPlayer.class);
                                intent.putExtra("key_video_source", videoUrl);
                                intent.putExtra("key_video_width", videoWidth);
                                intent.putExtra("key_video_height", videoHeight);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        });
                    }
                    ll_photos.setVisibility(View.VISIBLE);

                    // Collected in the same order as pic, so finalK below indexes this list
                    // directly, with the video not counted.
                    final ArrayList<String> bigUrls = new ArrayList<>();
                    if (pic > 0) {
                        for (int j1 = 0; j1 < jsonArray1.length(); j1++) {
                            bigUrls.add(jsonArray1.optJSONObject(j1).optString("big_url"));
                        }
                    }


                    // With no pictures, photos_1 stays visible only to hold the video.
                    if (pic <= 0) {
                        photos_2.setVisibility(View.GONE);
                        if (!hasVideo) {
                            photos_1.setVisibility(View.GONE);
                        } else {
                            photos_1.setVisibility(View.VISIBLE);
                        }
                    }

                    // Hides the whole photo block when neither row has anything to show.
                    if (photos_1.getVisibility() == View.GONE && photos_2.getVisibility() == View.GONE) {
                        ll_photos.setVisibility(View.GONE);
                    }

                    if (pic > 0) {
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            final MediaView mediaView = new MediaView(activity);
                            RCImageView rcImageView = mediaView.getRCImageView();
                            final ImageView imageView = mediaView.getAnimatedImageView();
                            // The picture index plus the video flag lets the layout helper size
                            // each tile for its slot.
                            CommentAreaUtil.autoLayoutV2(getApplicationContext(), mediaView, k, jsonArray1.length(), hasVideo, false);
                            rcImageView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                            String imgUrl = jsonArray1.optJSONObject(k).optString("url");
                            if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("webp")) {
                                Glide.with(MyApplication.context)
                                        .load(imgUrl)
                                        .apply(requestOptions)
                                        .optionalTransform(roundedCorners)
                                        .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                                        .into(imageView);
                            }else {
                                Glide.with(MyApplication.context)
                                        .load(imgUrl)
                                        .apply(requestOptions)
                                        .optionalTransform(roundedCorners)
                                        .into(imageView);
                            }

                            // Slot position counts the video as slot 0. Only pictures up to the
                            // end index of the first row are attached. Later ones are built with
                            // listeners but never added. INVISIBLE keeps photos_2's space in the
                            // layout.
                            if (k + (hasVideo ? 1 : 0) <= CommentAreaUtil.getEndIndexByRow(3, 1)) {
                                photos_1.addView(mediaView);
                                photos_2.setVisibility(View.INVISIBLE);
                            }
                            final int finalK = k;
                            mediaView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, ImageShowActivity.class);
                                    intent.putExtra("position", finalK);
                                    intent.putStringArrayListExtra("pathList", bigUrls);
                                    intent.putExtra("type", 4);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            });
                        }
                    }
                    // The bottom divider is dropped on the first and the last row.
                    if ((i == commentNum - 1) || i == 0) {
                        bottom_line.setVisibility(View.GONE);
                    }
                    // The break comes before addView, so only the row at index 0 is ever added to
                    // the list.
                    if (i >= 1) break;
                    llCommentList.addView(view);
                }
                // The "all comments" button is filled and wired, but it is hidden and not added to
                // any parent here.
                tvMore.setText(StringHelper.format("全部%d条", commentNum));
                tvMore.setVisibility(View.GONE);
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle yourBundle = new Bundle();
                        yourBundle.putInt("comment_type", commentType);
                        yourBundle.putString("act_id", act_id);
                        yourBundle.putString("store_id", store_id);
                        yourBundle.putString("order_id", orderId);
                        yourBundle.putString("act_pic", actPic);
                        yourBundle.putString("act_title", actTitle);
                        yourBundle.putString("act_price", actPrice);
                        yourBundle.putString("act_ticket", actTicket);
                        CommonUtils.checkLogin(activity, AppraiseListActivity.class, yourBundle, 1, 0);
                    }
                });
        } else {
            llCommentContent.setVisibility(View.GONE);
            hasComment = false;
            llCommentDiver.setVisibility(View.GONE);
            // The no-comment title and controls are changed only when commentType is 1. Other
            // types keep whatever the layout already shows.
            if (commentType == 1) {
                LogUtils.d("评价状态", "暂无评论");
                tvCommentTitle.setText("暂无评论");
                llCommentTop.setVisibility(View.GONE);
                llNoComment.setVisibility(View.GONE);
                llAskDivider.setVisibility(View.GONE);
                llAskBox.setBackgroundResource(R.drawable.bg_detail_ticket_bg);
                tvCommentNum.setText("去评价");
                tvCommentNum.setVisibility(View.GONE);
                tvCommentNumIcon.setVisibility(View.GONE);
                tvCommentNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        LogUtils.e("DetailActivity", "hasAsk: "+hasAsk+", hasComment: "+hasComment);
        // Neither comments nor asks: show only the empty placeholder. The early return skips the
        // three-way layout below.
        if (!hasAsk && !hasComment) {
            //无评论&无问答
            llComment.setVisibility(View.GONE);
            llCommentContent.setVisibility(View.GONE);
            llAskBox.setVisibility(View.GONE);
            llNoAsk.setVisibility(View.GONE);
            tvCommentTitle.setTextSize(17);
            llNoAskAndComment.setVisibility(View.VISIBLE);
            llNoAskAndCommentView.setVisibility(View.VISIBLE);
            return;
        } else {
            llComment.setVisibility(View.VISIBLE);
            llNoAskAndComment.setVisibility(View.GONE);
            llNoAskAndCommentView.setVisibility(View.GONE);
            llAskBox.setVisibility(View.VISIBLE);
            // Set visible here for every non-empty case, including ask-only, undoing the hide in
            // the no-comment branch above.
            llCommentDiver.setVisibility(View.VISIBLE);
        }

        if (!hasAsk && hasComment) {
            // 无问答 有评论
            tvCommentTitle.setText("评价");
            tvCommentTitle.setTextSize(17);
            tvCommentNum.setVisibility(View.VISIBLE);
            tvCommentNumIcon.setVisibility(View.VISIBLE);
            llCommentContent.setVisibility(View.VISIBLE);
            tvAskNum.setVisibility(View.GONE);
            llAskList.setVisibility(View.GONE);
            llNoAsk.setVisibility(View.VISIBLE);
        } else if (hasAsk && !hasComment) {
            // 有问答 无评论
            tvAskNum.setVisibility(View.VISIBLE);
            llAskList.setVisibility(View.VISIBLE);
            llCommentContent.setVisibility(View.GONE);
            tvCommentTitle.setText("暂无评价");
            tvCommentTitle.setTextSize(16);
            // INVISIBLE rather than GONE keeps the space of the count and icon, so the header row
            // does not collapse.
            tvCommentNum.setVisibility(View.INVISIBLE);
            tvCommentNumIcon.setVisibility(View.INVISIBLE);
            llNoAsk.setVisibility(View.GONE);
            llNoComment.setBackgroundResource(R.drawable.bg_detail_top_radius_white);
            // Fresh params replace the old ones, so the parent must be a LinearLayout. Every
            // margin except the 10dp bottom one is reset to 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,0,DensityUtils.dp2px(activity,10));
            tvCommentTitle.setLayoutParams(layoutParams);

            // The parent must be a RelativeLayout. Replacing the params drops any alignment rules
            // the icon had before.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(DensityUtils.dp2px(activity,12),DensityUtils.dp2px(activity,16),0,DensityUtils.dp2px(activity,5));
            commentIconBg.setLayoutParams(layoutParams1);
        } else {
            // 有问答 有评论
            tvAskNum.setVisibility(View.VISIBLE);
            llAskList.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
            tvCommentTitle.setText("评价");
            tvCommentTitle.setTextSize(17);
            llCommentContent.setVisibility(View.VISIBLE);
            llAskBox.setVisibility(View.VISIBLE);
            llNoAsk.setVisibility(View.GONE);
        }
    }
}
