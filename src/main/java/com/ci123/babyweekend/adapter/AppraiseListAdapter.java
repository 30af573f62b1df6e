/*
 * Binds a list of review records, each a JSONObject, to rows of a list view, building or recycling
 * each row through a ViewHolder in getView. For each row, getView reads the record's fields and
 * sets texts, visibilities, the avatar and linked-activity images (Universal Image Loader) and
 * media thumbnails (Glide). It also sets click handlers that start other activities. A video
 * thumbnail, when present, takes the first slot of the first photo row, and picture thumbnails
 * follow it. The Glide transforms are built once in the constructor and shared by every row, and
 * setDesiredNum changes which row hides its bottom divider.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.CommentAreaUtil;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.video.VideoPlayer;
import com.ci123.babyweekend.view.MediaView;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseListAdapter extends BaseAdapter {

    /**
     * Universal Image Loader options with the default head drawable, used for both the avatar and
     * the linked activity picture.
     */
    private DisplayImageOptions options;
    /**
     * Raw list held by reference, not copied; getView casts each element to JSONObject, so any
     * other element type throws ClassCastException when its row is bound.
     */
    private List arraList;
    private Activity activity;
    /**
     * Defaults to 0, so the divider check against desiredNum - 1 compares with -1 and matches no
     * row until setDesiredNum is called.
     */
    private int desiredNum;
    /**
     * Only passed on as the store_id extra when the linked activity box is tapped.
     */
    private String storeId;
    /**
     * Shared by all rows and overwritten by whichever row's layout listener ran last; it is read
     * only inside that same listener.
     */
    private int textViewHeight;
    /**
     * Center-crops and rounds corners by 10dp, converted to pixels once, for static bitmaps loaded
     * by Glide.
     */
    private Transformation<Bitmap> roundedCorners;
    private RequestOptions requestOptions;
    /**
     * Wraps the same rounded-corner transform so that animated WebP frames get the same corners as
     * static images.
     */
    private WebpDrawableTransformation webpDrawableTransformation;

    /**
     * Stores the caller's list and builds the shared image options and transforms once, so getView
     * does not recreate them for every row.
     */
    public AppraiseListAdapter(Activity activity, List arraList, String storeId) {
        this.activity = activity;
        this.arraList = arraList;
        this.storeId = storeId;
        options = ImageUtils.getOptions(R.drawable.head_default);
        roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(activity, 10));
        webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.head_default);
    }

    @Override
    public int getCount() {
        return arraList.size();
    }

    @Override
    public Object getItem(int position) {
        return arraList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id follows the slot and not the record when the list
        // changes.
        return position;
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    class ViewHolder {
        private View itemView;
        private RelativeLayout head;
        private ImageView ivCommentHead;
        private TextView tvCommentName, tvCommentTime, tvCommentCont;
        private FlexibleRatingView userScore;//用户打分

        private TextView tvCommentRed; // 用户点评 -- 已奖
        private ImageView img_comment_red;
        private LinearLayout quan_ll;

        private TextView tvCommentAnswer;// 服务回复
        private TextView babyAge;//宝宝年龄
        private LinearLayout llPhotos;
        private LinearLayout photos1, photos2;
        private RelativeLayout actBox;
        private ImageView actImg;
        private ImageView goodImg;
        private TextView actName, actRoad, actPrice;
        private RCImageView videoShow; //视频评论的封面图
        private FrameLayout videoBox;
        private TextView videoSize; // 视频评论右下角显示的评论点评
        private TextView showAll;
        private TextView viewNum;
        private TextView loveNum;
        private RelativeLayout infoArea;
        private ImageView like;
        private View divider; //分割线
        private LinearLayout likeBox;
        private TextView tvUserLevel;
        private ImageView img_user_head;
        private TextView comment_grade;
        /**
         * Kept so that the listener added on the previous bind can be removed before this row is
         * bound to another record.
         */
        private ViewTreeObserver.OnGlobalLayoutListener contLayoutListener;
    }

    /**
     * Every visibility, text and listener is set again on each call, because a recycled
     * convertView still carries the state of the record it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout's own layout_* attributes are not
            // applied against the list.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.appraise_list_item, null);
            holder.itemView = convertView;
            holder.head = convertView.findViewById(R.id.head);
            holder.ivCommentHead = convertView
                    .findViewById(R.id.iv_comment_head);
            holder.tvCommentName = convertView
                    .findViewById(R.id.tv_comment_name);
            holder.tvCommentTime = convertView
                    .findViewById(R.id.tv_comment_time);
            holder.tvCommentCont = convertView
                    .findViewById(R.id.tv_comment_cont);
            holder.babyAge = convertView.findViewById(R.id.tv_comment_age);
            holder.userScore = convertView.findViewById(R.id.user_star);
            holder.tvCommentRed = convertView.findViewById(R.id.tv_comment_red);
            holder.img_comment_red = convertView.findViewById(R.id.img_comment_red);
            holder.quan_ll = convertView.findViewById(R.id.quan_ll);

            holder.tvCommentAnswer = convertView
                    .findViewById(R.id.tv_comment_answer);
            holder.llPhotos = convertView.findViewById(R.id.ll_photos);
            holder.photos1 = convertView.findViewById(R.id.photos_1);
            holder.photos2 = convertView.findViewById(R.id.photos_2);
            holder.actBox = convertView.findViewById(R.id.act_box);
            holder.actImg = convertView.findViewById(R.id.act_img);
            holder.goodImg = convertView.findViewById(R.id.good_img);
            holder.actName = convertView.findViewById(R.id.act_name);
            holder.actRoad = convertView.findViewById(R.id.act_road);
            holder.actPrice = convertView.findViewById(R.id.act_price);
            holder.videoShow = convertView.findViewById(R.id.video_show);
            holder.videoBox = convertView.findViewById(R.id.video_box);
            holder.videoSize = convertView.findViewById(R.id.video_size);
            holder.showAll = convertView.findViewById(R.id.showAll);
            holder.infoArea = convertView.findViewById(R.id.info_area);
            holder.viewNum = convertView.findViewById(R.id.text_view_num);
            holder.like = convertView.findViewById(R.id.like);
            holder.loveNum = convertView.findViewById(R.id.text_love_num);
            holder.divider = convertView.findViewById(R.id.bottom_line);
            holder.likeBox = convertView.findViewById(R.id.like_box);
            holder.tvUserLevel = convertView.findViewById(R.id.text_level);
            holder.img_user_head = convertView.findViewById(R.id.img_user_head);
            holder.comment_grade = convertView.findViewById(R.id.comment_grade);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Resets the reply and show-all views that earlier binds of this recycled row may have
        // changed.
        holder.tvCommentAnswer.setVisibility(View.VISIBLE);
        holder.showAll.setVisibility(View.GONE);


        final JSONObject json = (JSONObject) arraList.get(position);

        // optString gives an empty string for a missing key, so the length checks below decide
        // whether the counts are present.
        final String viewNumStr = json.optString("view_num");

        final String loveNumStr = json.optString("love_num");

        Log.e("INFOAREA", "1" + viewNumStr + loveNumStr);

        // In both branches the info area ends up hidden; the branch only decides whether the like
        // icon is shown and which count texts are set.
        if ((viewNumStr != null && viewNumStr.length() > 0) || (loveNumStr != null && loveNumStr.length() > 0)) {
            holder.infoArea.setVisibility(View.GONE);
            if (loveNumStr != null && loveNumStr.length() != 0) {
                holder.like.setVisibility(View.VISIBLE);
            }
            holder.viewNum.setText(viewNumStr == null ? "0" : viewNumStr);
            holder.loveNum.setText(loveNumStr == null ? "0" : loveNumStr);

        } else {
            holder.like.setVisibility(View.GONE);
            holder.infoArea.setVisibility(View.GONE);
        }


        CommentAreaUtil.requestLike(activity, holder.likeBox, holder.like, holder.loveNum, json);


        ImageLoader.getInstance().displayImage(json.optString("avatar"),
                holder.ivCommentHead, options);
        holder.tvCommentName.setText(json.optString("nickname"));
        holder.tvUserLevel.setVisibility(View.GONE);
        holder.tvCommentTime.setText(json.optString("dated"));
        holder.tvCommentCont.setText(json.optString("content"));

        // Without this removal, each rebind of a recycled row would stack another listener that
        // still holds an older record.
        if (holder.contLayoutListener != null) {
            holder.tvCommentCont.getViewTreeObserver().removeOnGlobalLayoutListener(holder.contLayoutListener);
        }
        // Compares the measured height of the content text with maxLines times the font height.
        // For example, with ascent -20 and descent 5 the font height is 25, and with 6 max lines
        // the threshold is 150, so a height of 175 shows the show-all link. The listener stays
        // registered and runs on every later layout pass until the row is rebound.
        holder.contLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextView textView = holder.tvCommentCont;
                Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
                int fontHeight = (int) (fm.descent - fm.ascent);

                textViewHeight = textView.getHeight();

                String dated = json.optString("dated");

                // The length difference is two per "\n\n" pair. For example, "a\n\nb" has length 4
                // and 2 without the pair, giving 2. The value is only logged.
                int without = dated.replace("\n\n", "").length();

                int length = dated.length();

                Log.e("LENGTH", String.valueOf(length - without));

                Log.e("TEXTHEIGHT", String.valueOf(textViewHeight));


                // Reads whatever limit is set when layout happens: 100 from the reset below, or 6
                // once the posted runnable has clamped the text.
                int lineCount = textView.getMaxLines();


                if (textViewHeight > lineCount * fontHeight) {
                    holder.showAll.setVisibility(View.VISIBLE);
                }
            }
        };
        holder.tvCommentCont.getViewTreeObserver().addOnGlobalLayoutListener(holder.contLayoutListener);


        holder.showAll.setVisibility(View.GONE);
        // Resets the limit to 100, so that a recycled row previously clamped to 6 lines can report
        // its full line count for the new text.
        holder.tvCommentCont.setMaxLines(100);

        // Queued to run after this bind returns. If the new text spans more than 6 lines, it is
        // cut to 6 and the show-all link appears.
        holder.tvCommentCont.post(new Runnable() {
            @Override
            public void run() {
                if (holder.tvCommentCont.getLineCount() > 6) {
                    holder.tvCommentCont.setMaxLines(6);
                    holder.showAll.setVisibility(View.VISIBLE);
                }
            }
        });

        // This check runs now, before the posted runnable and the layout listener have run.
        if (TextUtils.isEmpty(json.optString("url"))) {
            holder.showAll.setVisibility(View.GONE);
        }


        // A tap anywhere on the row opens the record's url in MyBoxActivity, tagged with
        // from=appraise; the show-all link below starts the same screen.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyBoxActivity.class); //webview
                i.putExtra("url", json.optString("url"));
                i.putExtra("from", "appraise");
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });

        holder.showAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyBoxActivity.class);
                i.putExtra("url", json.optString("url"));
                i.putExtra("from", "appraise");
                activity.startActivity(i);

                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });


        holder.babyAge.setVisibility(View.VISIBLE);
        // When baby_age is present it is prefixed by two spaces, so it sits apart from the gender
        // word; otherwise only the gender word is shown.
        String baby_age = json.optString("baby_age");
        String age;
        if (baby_age.length() > 0) {
            age = "  " + baby_age;
        } else {
            age = "";
        }

        // Only sex == 1 selects the first style. Any other value, including a missing key (which
        // optInt reads as 0), gets the second style.
        if (json.optInt("sex") == 1) {// 男
            holder.babyAge.setTextColor(Color.parseColor("#00b5fa"));
            holder.babyAge.setText(StringHelper.format("男孩%s", age));
            holder.babyAge.setBackgroundResource(R.drawable.comment_age_bg_1);
        } else {
            holder.babyAge.setTextColor(Color.parseColor("#ff6357"));
            holder.babyAge.setText(StringHelper.format("女孩%s", age));
            holder.babyAge.setBackgroundResource(R.drawable.comment_age_bg_0);
        }


        // Captured as a final local so the head click listener can build the profile page URL from
        // it.
        final String uid = json.optString("user_id");
        holder.head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyBoxActivity.class);
                String url = "https://www.app.example/weekend/view/guide/user.php?uid=" + uid;
                i.putExtra("url", url);

                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });
        // score must be numeric. A missing score gives an empty string, which is shown as 0.
        holder.userScore.setScores(json.optString("score").length() > 0 ? Float.parseFloat(json.optString("score")) : 0f);
        // optJSONArray and optJSONObject return null when the key is missing or has another type,
        // so both values are null-checked below.
        final JSONArray pic = json.optJSONArray("pic");
        final JSONObject video = json.optJSONObject("video");

        if (json.optString("answer").length() > 0) {// 有回复
            holder.tvCommentAnswer.setText("【客服回复】：" + json.optString("answer"));
        } else {
            holder.tvCommentAnswer.setVisibility(View.GONE);
        }
        // The video box stays hidden; a video is drawn as a MediaView inside photos1 instead.
        holder.videoBox.setVisibility(View.GONE);

        final int picCount;

        if (pic != null && pic.length() > 0) {
            picCount = pic.length();
            Log.e("PICSNUM", String.valueOf(picCount));


        } else {
            picCount = 0;
        }

        // Recycled rows still hold the MediaViews of their previous record; they are dropped here,
        // and new ones are created on each bind.
        holder.photos1.removeAllViews();
        holder.photos2.removeAllViews();
        holder.llPhotos.setVisibility(View.VISIBLE);

        int isVideo;

        // A video object with at least one key counts as a video. isVideo is then 1, which moves
        // every picture one slot along in photos1.
        if (video != null && video.length() > 0) {
            isVideo = 1;
            holder.photos1.setVisibility(View.VISIBLE);
            final MediaView mv = new MediaView(activity);

            RCImageView rcImageView = mv.getRCImageView();
            ImageView animatedImageView = mv.getAnimatedImageView();

            // The video passes index -1, while pictures pass indexes 0 to n-1, together with the
            // picture count and the video flag.
            CommentAreaUtil.autoLayoutV2(activity, mv, -1, picCount, true, false);

            holder.photos1.addView(mv);
            Log.e("VIDEO1", mv.toString() + String.valueOf(rcImageView.getWidth()));


            rcImageView.setVisibility(View.GONE);
            animatedImageView.setVisibility(View.VISIBLE);

            String pic_url = video.optString("pic");

            // URLs ending in "webp" also get the WebpDrawable transform, so animated frames are
            // rounded too. optionalTransform is skipped for resource types it does not apply to.
            // Loading with the application context keeps the request apart from the activity's
            // lifecycle.
            if (!TextUtils.isEmpty(pic_url) && pic_url.endsWith("webp")) {
                Glide.with(MyApplication.context)
                        .load(pic_url).apply(requestOptions)
                        .optionalTransform(roundedCorners)
                        .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                        .into(animatedImageView);
            } else {
                Glide.with(MyApplication.context)
                        .load(pic_url).apply(requestOptions)
                        .optionalTransform(roundedCorners)
                        .into(animatedImageView);
            }


            // Copied into finals for the click listener. A missing width or height is read by
            // optInt as 0 and passed on as 0.
            final String videoUrl = video.optString("url");
            final int videoWidth = video.optInt("width");
            final int videoHeight = video.optInt("height");
            mv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, VideoPlayer.class);
                    i.putExtra("key_video_source", videoUrl);
                    i.putExtra("key_video_width", videoWidth);
                    i.putExtra("key_video_height", videoHeight);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            holder.photos1.setVisibility(View.GONE);
            isVideo = 0;
        }
        holder.llPhotos.setVisibility(View.VISIBLE);


        // 像图片预览传递的图片数据
        final ArrayList<String> arrayList = new ArrayList<String>();


        // Holds the big_url values in the same order as pic, so the index passed for a tapped
        // thumbnail points at the same picture in ImageShowActivity.
        if (picCount > 0) {
            for (int i = 0; i < pic.length(); i++) {
                arrayList.add(pic.optJSONObject(i).optString("big_url"));
            }
        }


        int width = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 72)) / 3;

        // With no pictures, the second row is hidden and the first row is shown only when it holds
        // the video.
        if (picCount <= 0) {
            holder.photos2.setVisibility(View.GONE);
            if (isVideo == 0) {
                holder.photos1.setVisibility(View.GONE);
            } else {
                holder.photos1.setVisibility(View.VISIBLE);
            }
        }

        if (picCount > 0) {
            holder.photos1.setVisibility(View.VISIBLE);
        }


        // Each picture gets a new MediaView, and its image load starts whether or not the view
        // ends up attached to a row.
        for (int i = 0; i < picCount; i++) {
            final MediaView mv = new MediaView(activity);
            Log.e("VIDEO2", mv.toString());
            RCImageView rcImageView = mv.getRCImageView();
            ImageView animatedImageView = mv.getAnimatedImageView();

            // Receives the picture's index, the total count and whether a video holds the first
            // slot, so each thumbnail is laid out for its place.
            CommentAreaUtil.autoLayoutV2(activity, mv, i, pic.length(), isVideo != 0, false);

            rcImageView.setVisibility(View.GONE);
            animatedImageView.setVisibility(View.VISIBLE);

            String picUrl = pic.optJSONObject(i).optString("url");

            if (!TextUtils.isEmpty(picUrl) && picUrl.endsWith("webp")) {
                Glide.with(MyApplication.context)
                        .load(picUrl).apply(requestOptions)
                        .optionalTransform(roundedCorners)
                        .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                        .into(animatedImageView);
            } else {
                Glide.with(MyApplication.context)
                        .load(picUrl).apply(requestOptions)
                        .optionalTransform(roundedCorners)
                        .into(animatedImageView);
            }

            // Only pictures whose slot, i + isVideo, is at or below
            // CommentAreaUtil.getEndIndexByRow(3, 1) are added to photos1; for example, with a
            // video, picture 0 takes slot 1. The others are built but never attached, and photos2
            // gets no views here.
            if (i + isVideo <= CommentAreaUtil.getEndIndexByRow(3, 1)) {
                holder.photos1.addView(mv);
                holder.photos2.setVisibility(View.GONE);
            }

            // Copies the loop index into a final local for the anonymous click listener.
            final int temp = i;
            mv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToImageShowActivity(temp, arrayList);
                }
            });
        }


        // The rating bar is hidden in both branches. For type 2, the grade text and image come
        // from the floored score. For example, "4.5" floors to 4 and shows the 4-star text. A
        // missing score gives 0, and 0 or any value outside 1-5 falls to the default, which uses
        // the 5-star text. Only exactly 5 makes the grade image visible.
        if (json.optInt("type") == 2) {
            holder.userScore.setVisibility(View.GONE);
            int mScore = json.optString("score").length() > 0 ? (int) Math.floor(Float.parseFloat(json.optString("score"))) : 0;
            switch (mScore) {
                case 1:
                    holder.img_user_head.setVisibility(View.GONE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_bujia_266);
                    holder.comment_grade.setText("1星 不佳");
                    break;
                case 2:
                    holder.img_user_head.setVisibility(View.GONE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_yiban_266);
                    holder.comment_grade.setText("2星 一般");
                    break;
                case 3:
                    holder.img_user_head.setVisibility(View.GONE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_bucuo_266);
                    holder.comment_grade.setText("3星 不错");
                    break;
                case 4:
                    holder.img_user_head.setVisibility(View.GONE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_manyi_266);
                    holder.comment_grade.setText("4星 满意");
                    break;
                case 5:
                    holder.img_user_head.setVisibility(View.VISIBLE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                    holder.comment_grade.setText("5星 超棒");
                    break;
                default:
                    holder.img_user_head.setVisibility(View.GONE);
                    holder.img_user_head.setImageResource(R.drawable.comment_grade_chaobang_266);
                    holder.comment_grade.setText("5星 超棒");
                    break;
            }

            // A non-empty act_store turns on the linked activity box. A tap passes act_id, the
            // constructor's storeId and fixed origin and order_from values to DetailActivity.
            if (json.optString("act_store").length() > 0) {// 显示关联活动
                final String actId = json.optString("act_id");
                holder.actBox.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        json.optString("act_pic"),
                        holder.actImg, options);
                holder.actName.setText(json.optString("act_name"));
                holder.actRoad.setText(json.optString("act_store"));
                holder.actPrice.setText("￥" + json.optString("act_price"));

                holder.actBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, DetailActivity.class);
                        i.putExtra("act_id", actId);
                        i.putExtra("store_id", storeId);
                        i.putExtra("origin", 29);
                        i.putExtra("order_from", "普通门店和活动的评价列表");
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
            } else {
                holder.actBox.setVisibility(View.GONE);
            }

        } else {
            holder.userScore.setVisibility(View.GONE);
            holder.actBox.setVisibility(View.GONE);
        }


        // A superior value of 1 or more shows the badge; the voucher line below needs more than 1.
        if (json.optInt("superior") >= 1) {
            holder.goodImg.setVisibility(View.VISIBLE);
        } else {
            holder.goodImg.setVisibility(View.GONE);
        }

        // The voucher text shows the superior value itself, so superior 20 gives "已奖20元无敌券". The
        // 6dp top margin is written straight into the existing layout params object.
        if (json.optInt("superior") > 1) {// 已奖无敌券
            holder.tvCommentRed.setVisibility(View.VISIBLE);
            holder.img_comment_red.setVisibility(View.VISIBLE);
            holder.quan_ll.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lps= (LinearLayout.LayoutParams) holder.quan_ll.getLayoutParams();
            lps.topMargin= DensityUtils.dp2px(activity,6);

            holder.tvCommentRed.setText("已奖" + json.optInt("superior")
                    + "元无敌券");
            holder.tvCommentRed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rule page with AppUtils.getCommonParams appended to the query.
                    String url = "http://www.app.example/weekend/view/comment_rule.php?"
                            + AppUtils.getCommonParams(activity);
                    Intent it = new Intent(activity,
                            MyBoxActivity.class);
                    it.putExtra("url", url);
                    activity.startActivity(it);
                    activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                }
            });

        } else {
            holder.tvCommentRed.setVisibility(View.GONE);
            holder.img_comment_red.setVisibility(View.GONE);
            holder.quan_ll.setVisibility(View.GONE);
        }


        // The divider is hidden on the last row, and also on row desiredNum - 1 once a positive
        // desiredNum is set.
        if (position == arraList.size() - 1 || position == desiredNum - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Logs the nickname with the photo area's visibility as one of three labels.
        Log.e("VISIBILITY", json.optString("nickname") + " " +
                (holder.llPhotos.getVisibility() == View.GONE ? "消失" : (holder.llPhotos.getVisibility() == View.INVISIBLE ? "不显示" : "显示"))
        );

        return convertView;
    }

    /**
     * Passes the tapped index together with the full list of big image URLs, so the viewer can
     * open at that picture and page through the rest.
     */
    private void goToImageShowActivity(int position, ArrayList<String> arrayList) {
        Intent i = new Intent(activity, ImageShowActivity.class);
        i.putExtra("position", position);
        i.putStringArrayListExtra("pathList", arrayList);
        i.putExtra("type", 4);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
    }

    /**
     * Calling notifyDataSetChanged rebinds the visible rows, so the divider rule in getView picks
     * up the new value at once.
     */
    public void setDesiredNum(int desiredNum) {
        this.desiredNum = desiredNum;
        notifyDataSetChanged();
    }
}
