/*
 * Binds a JSON banner entry that may carry a picture, a "video" object, or both, to a page holding
 * an image view and a custom video player. Each bind first moves the player's music button and
 * current-time label into the bottom-start corner. It then loads the picture as a bitmap and sizes
 * the image view to fit a square the width of the screen. When a video is present, it hides the
 * image and shows the player. It fills the thumbnail from a decoded frame, sizes it by the given
 * video dimensions and starts playback on Wi-Fi. The view fields keep the views from the most
 * recent bind.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.MyVideoPlayer298;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.NetUtils;
import com.zhpan.bannerview.holder.ViewHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class BannerViewHolder290 implements ViewHolder<JSONObject> {
    /**
     * Corner radius is 0 dp, so the transform rounds nothing.
     */
    private Transformation<Bitmap> bitmapTransformation = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(MyApplication.context, 0));
    private Activity activity;
    /**
     * Layout params of views owned by the player; they are fetched and rewritten on every bind.
     */
    private RelativeLayout.LayoutParams musicBtnParams,curTimeParams;

    MyVideoPlayer298 videoPlayer;
    private TextView tvCurTime;
    private ImageView musicBtn;

    public BannerViewHolder290(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBind(View v, JSONObject object, int position, int pageSize) {
        ImageView imageView = v.findViewById(R.id.img_banner_item);
        LinearLayout linearLayout = v.findViewById(R.id.ll);
        videoPlayer = v.findViewById(R.id.videoplayer);
        musicBtn = videoPlayer.getMusicBtn();
        tvCurTime = videoPlayer.getCurTime();
        // The music button sits at the start edge, 13 dp in and 4 dp up.
        musicBtnParams = (RelativeLayout.LayoutParams) musicBtn.getLayoutParams();
        musicBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        musicBtnParams.leftMargin = DensityUtils.dp2px(activity, 13);
        musicBtnParams.bottomMargin = DensityUtils.dp2px(activity, 4);;

        // The time label is pinned to the bottom-start corner, 13 dp in and 35 dp up.
        curTimeParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
        curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        curTimeParams.leftMargin = DensityUtils.dp2px(activity, 13);;
        curTimeParams.bottomMargin = DensityUtils.dp2px(activity, 35);

        // Stacks the music button directly above the time label by referring to the label's id.
        musicBtnParams.addRule(RelativeLayout.ABOVE,tvCurTime.getId());
        String url = object.optString("pic");
        JSONObject video = object.optJSONObject("video");
        // optString returns an empty string for a missing key, and the empty case then loads the
        // bundled drawable.
        if (url != null) {
            videoPlayer.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            String path1 = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.ali).toString();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            Glide.with(activity).asBitmap().load(TextUtils.isEmpty(url) ? path1 : url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Both values are the screen width, so the target area is a square and w1/h1
                    // is 1.
                    int w1 = MyUtils.getWidth(activity);
                    int h1 = MyUtils.getWidth(activity);
                    int w2 = bitmap.getWidth();
                    int h2 = bitmap.getHeight();
                    // On a 1080 px screen, an 800x400 bitmap has a ratio of 2, which is at least
                    // 1. It gets width 1080 and height 1080*400/800 = 540, centered vertically. A
                    // 400x800 bitmap instead gets height 1080 and width 540, centered
                    // horizontally. The multiplication comes before the integer division.
                    if ((float) w2 / h2 >= (float) w1 / h1) {
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.width = MyUtils.getWidth(activity);
                        lp.height = lp.width * h2 / w2;
                    }else {
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        lp.height = MyUtils.getWidth(activity);
                        lp.width = lp.height * w2 / h2;
                    }
                    imageView.setLayoutParams(lp);

                    imageView.setImageBitmap(bitmap);
                }
            });
        }
        // This block runs after the picture block, so when both keys exist the player stays
        // visible and the image view stays hidden.
        if (video != null) {
            videoPlayer.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            String url1 = video.optString("url");
            videoPlayer.setUp(url1,0,"");
            // optInt gives 0 for missing sizes, which the size checks below handle.
            int videoW = video.optInt("v_width");
            int videoH = video.optInt("v_height");

            // frameOf takes microseconds, so this asks for the frame at 1 ms. OPTION_CLOSEST picks
            // the frame nearest that time rather than the nearest sync frame.
            RequestOptions requestOptions = RequestOptions
                    .frameOf(1000)
                    .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
                    .placeholder(R.drawable.head_default)
                    .transform(new BitmapTransformation() {
                        @Override
                        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                            try {
                                // The cache key mixes the package name with fixed text, so cached
                                // results of this transform are kept apart from those of other
                                // transforms. Any exception is only printed.
                                messageDigest.update((MyApplication.context.getPackageName()+"RotateTransform") .getBytes(StandardCharsets.UTF_8));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                            // The frame is returned as decoded, without resizing.
                            return toTransform;
                        }
                    });
            Glide.with(MyApplication.context).load(url1).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable bitmap, @Nullable Transition<? super Drawable> transition) {
                    videoPlayer.thumbImageView.setImageDrawable(bitmap);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayer.thumbImageView.getLayoutParams();
                    LinearLayout.LayoutParams llMoreLp = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                    // The player itself is always a square the width of the screen.
                    llMoreLp.width = llMoreLp.height = MyUtils.getWidth(activity);
                    if (videoW <= 0 || videoH <= 0) {
                        // Without both sizes the thumbnail follows the square player.
                        lp.width = lp.height = MyUtils.getWidth(activity);
                    } else if (videoW > videoH) {
                        // Landscape example: a 1920x1080 video on a 1080 px screen gives width
                        // 1080 and height 1080/1920*1080 = 607.5, truncated to 607.
                        lp.width = MyUtils.getWidth(activity);
                        lp.height = (int) ((float) videoH/videoW* MyUtils.getWidth(activity));
                    }else {
                        // A portrait or square video is fitted by height. For example, 1080x1920
                        // gives height 1080 and width 607.
                        lp.height = MyUtils.getWidth(activity);
                        // Both sizes are known here, so the ratio is well defined.
                        lp.width = (int) ((float) videoW/videoH* MyUtils.getWidth(activity));
                        LogUtils.d("BannerViewHolder290","thumbImageViewlp-->height"+lp.height);
                        LogUtils.d("BannerViewHolder290","thumbImageViewlp-->width"+lp.width);
                    }
                    // The player's container takes the thumbnail's size, so the video area matches
                    // the fitted frame.
                    RelativeLayout.LayoutParams vplp = (RelativeLayout.LayoutParams) videoPlayer.getContainer().getLayoutParams();
                    vplp.height = lp.height;
                    vplp.width = lp.width;
                    videoPlayer.thumbImageView.setLayoutParams(lp);
                    // Playback starts automatically only on a Wi-Fi connection; otherwise only the
                    // thumbnail shows.
                    if (NetUtils.isWifi(activity)){
                        videoPlayer.startVideo();
                        videoPlayer.onStateNormal();
                    }
                }
            });


        }



    }

    @Override
    public int getLayoutId() {
        // This layout must contain img_banner_item, ll and videoplayer, which onBind looks up.
        return R.layout.item_home_banner_290;
    }

}
