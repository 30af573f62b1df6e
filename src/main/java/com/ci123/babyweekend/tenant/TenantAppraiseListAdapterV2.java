/*
 * Turns a list of JSON review records into rows of a ListView for one store's review page. The
 * constructor prepares image options and a rounded-corner transform that every row shares. getView
 * inflates a row or reuses one through a ViewHolder, then fills in the author, text, counters,
 * star score, service reply, media tiles, linked activity card and award badge from the record's
 * fields. Every click handler set here starts a screen through the host Activity and then applies
 * the same slide-in transition. The adapter keeps the caller's list object itself, so edits to
 * that list appear after notifyDataSetChanged.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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

public class TenantAppraiseListAdapterV2 extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list, not a copy; getCount, getItem and getView all index into it directly.
     */
    private List<JSONObject> dataList;
    private DisplayImageOptions options;
    private ListView parent;
    private String storeId;
    /**
     * Shared by all rows and overwritten by each row's layout listener, so it holds the content
     * height of whichever row was laid out most recently.
     */
    private int textViewHeight;
    /**
     * One transform instance is reused by every Glide load: bitmaps are center-cropped and
     * rounded, and the WebP wrapper below applies the same rounding to each frame of an animated
     * WebP.
     */
    private Transformation<Bitmap> roundedCorners;
    private WebpDrawableTransformation webpDrawableTransformation;
    private RequestOptions requestOptions;

    /**
     * The Activity is used for inflation, dp conversion and starting every target screen; storeId
     * is only forwarded to the activity detail screen.
     */
    TenantAppraiseListAdapterV2(@NonNull Activity activity, @NonNull List<JSONObject> dataList, ListView parent, String storeId) {
        this.dataList = dataList;
        this.activity = activity;
        this.parent = parent;
        this.inflater = LayoutInflater.from(activity);
        options = ImageUtils.getOptions(R.drawable.head_default);
        this.storeId = storeId;

         // dp2px turns the 10dp corner radius into device pixels, for example 30px at a density of
         // 3.
         roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(this.activity,10));
         webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
         requestOptions = new RequestOptions().placeholder(R.drawable.head_default); //设置占位图
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids change whenever rows are inserted or removed
        // ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Because rows are recycled, every view whose state depends on the record is set in both
        // directions below; a branch that only shows a view would leave a recycled row showing it
        // for the next record.
        final ViewHolder holder;
        View retView;
        if (view == null) {
            holder = new ViewHolder();
            retView = inflater.inflate(R.layout.appraise_list_item, null);
            holder.itemView = retView;
            holder.head = retView.findViewById(R.id.head);
            holder.ivCommentHead = retView.findViewById(R.id.iv_comment_head);
            holder.tvCommentName = retView.findViewById(R.id.tv_comment_name);
            holder.tvCommentTime = retView.findViewById(R.id.tv_comment_time);
            holder.tvCommentCont = retView.findViewById(R.id.tv_comment_cont);
            holder.babyAge = retView.findViewById(R.id.tv_comment_age);
            holder.userScore = retView.findViewById(R.id.user_star);
            holder.tvCommentRed = retView.findViewById(R.id.tv_comment_red);
            holder.tvCommentAnswer = retView.findViewById(R.id.tv_comment_answer);
            holder.llPhotos = retView.findViewById(R.id.ll_photos);
            holder.photos1 = retView.findViewById(R.id.photos_1);
            holder.photos2 = retView.findViewById(R.id.photos_2);
            holder.actBox = retView.findViewById(R.id.act_box);
            holder.actImg = retView.findViewById(R.id.act_img);
            holder.goodImg = retView.findViewById(R.id.good_img);
            holder.actName = retView.findViewById(R.id.act_name);
            holder.actRoad = retView.findViewById(R.id.act_road);
            holder.actPrice = retView.findViewById(R.id.act_price);
            holder.videoShow = retView.findViewById(R.id.video_show);
            holder.videoBox = retView.findViewById(R.id.video_box);
            holder.videoSize = retView.findViewById(R.id.video_size);
            holder.showAll = retView.findViewById(R.id.showAll);
            holder.infoArea = retView.findViewById(R.id.info_area);
            holder.viewNum = retView.findViewById(R.id.text_view_num);
            holder.like = retView.findViewById(R.id.like);
            holder.loveNum = retView.findViewById(R.id.text_love_num);
            holder.divider = retView.findViewById(R.id.bottom_line);
            holder.likeBox = retView.findViewById(R.id.like_box);
            holder.tvUserLevel = retView.findViewById(R.id.text_level);
            holder.quan_ll=retView.findViewById(R.id.quan_ll);
            // The holder travels with the view as its tag, so a recycled row skips every
            // findViewById lookup in the else branch.
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            retView = view;
        }

        // Only the final row hides its divider. The else branch restores it, because a view
        // recycled from the old last position would otherwise stay without one.
        if (i == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // A null entry skips all binding below, and the row is returned exactly as inflated or
        // recycled.
        final JSONObject item = dataList.get(i);

        if (item != null) {
            ImageLoader.getInstance().displayImage(item.optString("avatar"), holder.ivCommentHead, options);//评论头像
            holder.tvCommentName.setText(item.optString("nickname"));//评论名字
            CommentAreaUtil.makeLevel(holder.tvUserLevel, item.optInt("level"));
            holder.tvCommentTime.setText(item.optString("dated"));//时间
            holder.tvCommentCont.setText(item.optString("content"));//文本内容
            // The reply line is shown by default and hidden later when the record has no answer
            // text.
            holder.tvCommentAnswer.setVisibility(View.VISIBLE);//客服回复
            holder.showAll.setVisibility(View.GONE);
            // optString returns an empty string for a missing key, so the length checks pick the
            // counter layout. For example, view_num "12" with love_num "" enters the first branch
            // without making the like icon visible.
            String num_v = item.optString("view_num");
            String num_l = item.optString("love_num");
            Log.e("INFOAREA", "1" + num_v + num_l);
            if ((num_v != null && num_v.length() > 0) || (num_l != null && num_l.length() > 0)) {
                holder.infoArea.setVisibility(View.GONE);
                if (num_l != null && num_l.length() != 0) {
                    holder.like.setVisibility(View.VISIBLE);
                }
                holder.viewNum.setText(num_v == null ? "0" : num_v);
                holder.loveNum.setText(num_l == null ? "0" : num_l);
            } else {
                holder.like.setVisibility(View.GONE);
                holder.infoArea.setVisibility(View.GONE);
            }

            /**
             * 发送请求
             */
            CommentAreaUtil.requestLike(activity, holder.likeBox, holder.like, holder.loveNum, item);
            ImageLoader.getInstance().displayImage(item.optString("avatar"), holder.ivCommentHead, options);//评论头像
            holder.tvCommentName.setText(item.optString("nickname"));//评论名字
            holder.tvCommentTime.setText(item.optString("dated"));//时间
            holder.tvCommentCont.setText(item.optString("content"));//文本内容
            // This listener is added on every bind and removes itself after its first layout pass. Its
            // threshold is maxLines times one line height (descent minus ascent). For example, 6
            // lines of 40px each gives 240px.
            holder.tvCommentCont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener first ensures the measurement runs once for this bind,
                    // even though later layout passes fire the same observer again.
                    holder.tvCommentCont.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    TextPaint paint = holder.tvCommentCont.getPaint();
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float top = fontMetrics.ascent;//基准线上方，距离基准线的距离
                    float buttom = fontMetrics.descent;//基准线下方测距离
                    int dest = (int)(buttom - top);
                    TextView textView = holder.tvCommentCont;
                    int level = dest;
                    textViewHeight = textView.getHeight();
                    String s = item.optString("dated");
                    String v= s.replace("\n\n","");
                    Log.e("LENGTH",String.valueOf(s.length()-v.length()));
                    Log.e("TEXTHEIGHT",String.valueOf(textViewHeight));
                    // For example, a 266px tall view with maxLines 6 and 38px lines passes the
                    // 228px threshold and shows the full-text button.
                    if (textViewHeight > (textView.getMaxLines()) * level) {
                        holder.showAll.setVisibility(View.VISIBLE);
                    }
                }
            });


            // The button is reset and the line limit raised so that a recycled row clipped to 6
            // lines earlier can report the full line count of its new text.
            holder.showAll.setVisibility(View.GONE);
            holder.tvCommentCont.setMaxLines(100);//设置最大行数

            // The check is deferred to the view's message queue so getLineCount is read after the
            // new text is laid out. For example, text that needs 9 lines is clipped to 6 and the
            // full-text button appears, while 6 lines or fewer stay unclipped.
            holder.tvCommentCont.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.tvCommentCont.getLineCount() > 6) {
                        holder.tvCommentCont.setMaxLines(6);
                        holder.showAll.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Tapping anywhere on the row opens the same detail page as the full-text button,
            // tagged with "from" = "appraise".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, MyBoxActivity.class);
                    i.putExtra("url", item.optString("url"));
                    i.putExtra("from", "appraise");
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
            holder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, MyBoxActivity.class);
                    i.putExtra("url", item.optString("url"));
                    i.putExtra("from", "appraise");
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
            // Label rule: a sex value of 1 gives the boy label, and any other value, including a
            // missing one that optInt reads as 0, gives the girl label. The age follows after two
            // spaces, so sex 1 with baby_age "3岁" shows "男孩  3岁".
            String babyAge = "";
            holder.babyAge.setVisibility(View.VISIBLE);
            String item_baby = item.optString("baby_age");


            if (item_baby.length() > 0) {
                babyAge = babyAge + "  " + item_baby;
            }
            if (1 == item.optInt("sex")) {
                holder.babyAge.setText("男孩" + babyAge);
            } else {
                holder.babyAge.setText("女孩" + babyAge);
            }


            // The user id is captured by the click listener and appended as the uid query
            // parameter of the profile page opened in MyBoxActivity.
            String uid = item.optString("user_id");
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(activity, MyBoxActivity.class);

                    i.putExtra("url", "https://www.family-outing.example/weekend/view/guide/user.php?" + "uid=" + uid);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
            // optString turns a numeric JSON value into its text, so a score of 4.5 reaches
            // parseFloat as "4.5".
            String user_star = item.optString("score");
            // score must hold a number. A missing score gives an empty string, which is shown as
            // 0.
            holder.userScore.setScores(user_star.length() > 0 ? Float.parseFloat(user_star) : 0f);


            /**
             * 问题中的资源回复方式， 图片或者是视频
             */
            final JSONArray pic_list = item.optJSONArray("pic");
            // optJSONObject gives null when the key is absent or holds a non-object value; both
            // cases are treated as no video.
            final JSONObject video = item.optJSONObject("video");
            String snew = item.optString("answer");
            // When an answer exists it is prefixed with the service-reply label; otherwise the
            // line that was made visible earlier is hidden again.
            if (snew.length() > 0) {
                holder.tvCommentAnswer.setText("【客服回复】：" + item.optString("answer"));
            } else {
                holder.tvCommentAnswer.setVisibility(View.GONE);//客服回复
            }

            // Records whether a video tile takes the first slot; it is passed to every picture
            // layout call so the pictures are arranged around the video.
            final boolean videoCheck;//有视频为true
            holder.videoBox.setVisibility(View.GONE);
            //true的话，把视频放进photos_1




            int videoNum = 0;//视频个数
            int picNum = 0;//图片个数
            if (pic_list != null && pic_list.length() > 0) { // 计算共有多少个图片
                picNum = pic_list.length();
                Log.e("PICSNUM",String.valueOf(picNum));
            }

            // Tiles are rebuilt on every bind, so clearing both rows first keeps a recycled row
            // from stacking the previous record's tiles on top of the new ones.
            holder.photos1.removeAllViews();
            holder.photos2.removeAllViews();
            holder.llPhotos.setVisibility(View.VISIBLE);
            // length() counts keys, so an empty object {} counts as no video and no tile is built.
            if (video != null && video.length() > 0) {
                videoCheck = true;
                // With a video present, every picture's slot number below is shifted by one.
                videoNum = 1;//如果有视频，视频个数会比图片多
                holder.photos1.setVisibility(View.VISIBLE);

                final MediaView mediaView = new MediaView(activity);
                final RCImageView rcImageView= mediaView.getRCImageView();
                ImageView animatedImageView = mediaView.getAnimatedImageView();
                //將布局加进去
                com.ci123.babyweekend.CommentAreaUtil.autoLayoutV2(activity, mediaView, -1, picNum, true,false);
                holder.photos1.addView(mediaView);

                Log.e("VIDEO1",mediaView.toString()+String.valueOf(rcImageView.getWidth()));
                //视频先显示默认图片
                rcImageView.setVisibility(View.GONE);
                animatedImageView.setVisibility(View.VISIBLE);
                String pic_url = video.optString("pic");
                // URLs ending in webp also get the WebpDrawable transform so that animated frames
                // are rounded; other URLs get only the bitmap transform. The optional variants
                // skip a transform that does not fit the decoded resource type instead of failing.
                if (!TextUtils.isEmpty(pic_url)&&pic_url.endsWith("webp")){
                    // Loading through the application context ties the request to the
                    // application's lifecycle rather than to this Activity.
                    Glide.with(MyApplication.context)
                            .load(pic_url)
                            .optionalTransform(roundedCorners)
                            .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                            .apply(requestOptions)
                            .into(animatedImageView);
                }else {
                    Glide.with(MyApplication.context)
                            .load(pic_url)
                            .apply(requestOptions)
                            .optionalTransform(roundedCorners)
                            .into(animatedImageView);
                }



                // optInt and optString give 0 and an empty string for missing keys, and these
                // values go to the player unchanged.
                final String videoUrl = video.optString("url");
                final int videowidth = video.optInt("width");
                final int videoheight = video.optInt("height");
                //跳转视频详情页
                mediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(activity, VideoPlayer.class);
                        mIntent.putExtra("key_video_source", videoUrl);
                        mIntent.putExtra("key_video_width", videowidth);
                        mIntent.putExtra("key_video_height", videoheight);
                        activity.startActivity(mIntent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    }
                });
            } else {
                videoCheck = false;
            }

            holder.llPhotos.setVisibility(View.VISIBLE);
            // Holds every picture's big_url in order, so tile index x points at the same image in
            // the full-screen viewer.
            final ArrayList<String> arrayList2 = new ArrayList<>();
            if (picNum > 0) {
                for (int m = 0; m < pic_list.length(); m++) {
                    arrayList2.add(pic_list.optJSONObject(m).optString("big_url"));
                }
                final int width = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 72)) / 3;
            }
            // Visibility rule: with no pictures, the second row is hidden and the first row is
            // shown only for a video. With any picture, the first row is shown.
            if (picNum <= 0) {
                holder.photos2.setVisibility(View.GONE);
                if (videoCheck == false) {
                    holder.photos1.setVisibility(View.GONE);
                } else {
                    holder.photos1.setVisibility(View.VISIBLE);
                }

            }
            if (picNum > 0) {
                holder.photos1.setVisibility(View.VISIBLE);
            }
            // Each picture gets a new tile, and its thumbnail uses the url field while the viewer
            // list uses big_url.
            for (int x = 0; x < picNum; x++) {
                MediaView mediaView = new MediaView(activity);
                Log.e("VIDEO2",mediaView.toString());
                RCImageView rcImageView = mediaView.getRCImageView();
                ImageView animatedImageView = mediaView.getAnimatedImageView();
                com.ci123.babyweekend.CommentAreaUtil.autoLayoutV2(activity, mediaView, x, pic_list.length(), videoCheck,false);

                rcImageView.setVisibility(View.GONE);
                animatedImageView.setVisibility(View.VISIBLE);
                final int indexCopy = x;
                String picUrl = pic_list.optJSONObject(indexCopy).optString("url");
                if (!TextUtils.isEmpty(picUrl)&&picUrl.endsWith("webp")){
                    Glide.with(MyApplication.context)
                            .load(picUrl)
                            .optionalTransform(roundedCorners)
                            .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                            .apply(requestOptions)
                            .into(animatedImageView);
                }else {
                    Glide.with(MyApplication.context)
                            .load(picUrl)
                            .apply(requestOptions)
                            .optionalTransform(roundedCorners)
                            .into(animatedImageView);
                }


                // The slot number counts the video tile. For example, a video plus three pictures
                // gives pictures slots 1, 2 and 3, while without a video they get 0, 1 and 2.
                int num = indexCopy + videoNum;

                // Only tiles whose slot is at most the value returned by getEndIndexByRow(3, 1)
                // are added to the first row; other tiles are built and loaded but never attached.
                if (num <= CommentAreaUtil.getEndIndexByRow(3, 1)) {
                    holder.photos1.addView(mediaView);
                    holder.photos2.setVisibility(View.GONE);
                }

                // The viewer opens at indexCopy, which leaves out the video offset, so it matches
                // the picture's position in arrayList2.
                mediaView.setOnClickListener(new View.OnClickListener() {//普通图片的点击事件
                    @Override
                    public void onClick(View v) {
                        goToImageShowActivity(indexCopy, arrayList2);
                    }
                });
            }
            // Only type 2 records can show the activity card, and they show it only when act_store
            // is non-empty. The star rating is hidden on both paths.
            if (item.optInt("type") == 2) {//添加活动布局，判断是不是活动，
                holder.userScore.setVisibility(View.GONE);
                if (item.optString("act_store").length() > 0) {
                    holder.actBox.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.optString("act_pic"), holder.actImg, options);// 活动图片
                    holder.actName.setText(item.optString("act_name"));// 活动标题
                    holder.actRoad.setText(item.optString("act_store"));// 活动路线
                    holder.actPrice.setText("￥" + item.optString("act_price"));// 活动价格
                    final String actId = item.optString("act_id"); // 活动id
                    holder.actBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The activity id comes from the record and the store id from the
                            // adapter; origin 29 and the order_from label are passed through
                            // unchanged.
                            Intent i = new Intent(activity, DetailActivity.class);
                            i.putExtra("act_id", actId);//活动ID
                            i.putExtra("store_id", storeId);//店铺ID
                            i.putExtra("origin", 29);
                            i.putExtra("order_from", "早教评价列表");
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });

                } else {
                    holder.actBox.setVisibility(View.GONE);
                }

            } else {
                holder.userScore.setVisibility(View.GONE);
                holder.actBox.setVisibility(View.GONE);
            }

            // Rule for superior: a value of 1 shows only the quality badge, and values above 1
            // also show the award strip with that number, so 5 gives "已奖5元无敌券".
            if (item.optInt("superior") >= 1) {//显示精
                holder.goodImg.setVisibility(View.VISIBLE);
            } else {//不显示精
                holder.goodImg.setVisibility(View.GONE);
            }

            if (item.optInt("superior") > 1) {//大于1显示无敌券
                holder.quan_ll.setVisibility(View.VISIBLE);
                holder.tvCommentRed.setVisibility(View.VISIBLE);//无敌券
                holder.tvCommentRed.setText("已奖" + item.optInt("superior") + "元无敌券");
                holder.tvCommentRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The award-rules page receives the app's common parameters from AppUtils
                        // as its query string.
                        String url = "http://www.family-outing.example/weekend/view/comment_rule.php?" + AppUtils.getCommonParams(activity);
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    }
                });
            } else {
                holder.tvCommentRed.setVisibility(View.GONE);
                holder.quan_ll.setVisibility(View.GONE);
            }
        }
        return retView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * One holder per inflated row, stored as the row's tag so recycled rows reuse the cached child
     * views.
     */
    class ViewHolder {
        View itemView;
        View divider;
        ImageView ivCommentHead;//头像
        TextView tvCommentName;//昵称
        TextView tvCommentTime;//时间
        TextView tvCommentCont;//内容
        TextView tvCommentRed;//无敌券
        TextView babyAge;//宝宝的性别年龄
        FlexibleRatingView userScore;//星级
        LinearLayout llPhotos;//图片区域
        LinearLayout photos1;
        LinearLayout photos2;
        TextView tvCommentAnswer;//客服回复
        RelativeLayout actBox;//活动区域
        ImageView actImg;//活动图片
        TextView actName;//活动标题
        TextView actRoad;//活动路线
        TextView actPrice;//活动价格
        ImageView goodImg;//精
        RCImageView videoShow;//视频图片
        FrameLayout videoBox;//视频区域
        TextView videoSize;//视频尺寸放大按钮,//没用
        TextView showAll;//全文按钮
        /**
         * viewNum, like, loveNum and likeBox make up the counter and like controls; the last three
         * are handed to requestLike together with the record.
         */
        TextView viewNum;
        ImageView like;
        TextView loveNum;
        TextView tvUserLevel;//等级
        RelativeLayout infoArea;
        RelativeLayout head;
        LinearLayout likeBox;
        LinearLayout quan_ll;
    }

    /**
     * position indexes pathlist, so the viewer opens on the tapped picture; the type value 4 is
     * passed through as the source type.
     */
    private void goToImageShowActivity(int position, ArrayList<String> pathlist) {

        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putExtra("position", position); //被点击项的角标
        intent.putStringArrayListExtra("pathList", pathlist); //图片地址列表
        intent.putExtra("type", 4); // 来源类型
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Returns the adapter's own list, so a caller that edits it must call notifyDataSetChanged for
     * the ListView to show the change.
     */
    public List<JSONObject> getDataList() {
        return dataList;
    }
}
