/*
 * Binds one entry of a work's media list to a page showing an image, with a play icon over video
 * entries. "type" picks the URL key: 1 reads "pic", and any other value reads "video" and shows
 * the icon. Glide then loads that URL into the image view with a placeholder. A tap opens the
 * video player for type 2. Otherwise it opens the image viewer with the URLs of every entry in the
 * shared list, starting at this page's position.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.video.VideoPlayer;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorkBannerViewHolder implements ViewHolder<JSONObject> {
    private Transformation<Bitmap> bitmapTransformation = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(MyApplication.context, 0));
    private Activity activity;
    /**
     * The same list reference the creator holds; it is read at tap time, not at bind time.
     */
    private List<JSONObject> bannerList;
    private RelativeLayout.LayoutParams musicBtnParams,curTimeParams;
    private TextView tvCurTime;
    private ImageView musicBtn;

    WorkBannerViewHolder(Activity activity, List<JSONObject> bannerList) {
        this.activity = activity;
        this.bannerList = bannerList;
    }

    @Override
    public void onBind(View v, JSONObject object, final int position, int pageSize) {
        ImageView imageView = v.findViewById(R.id.img_banner_item);
        ImageView playIcon = v.findViewById(R.id.play_icon);
        LinearLayout linearLayout = v.findViewById(R.id.ll);



        final int type = object.optInt("type");//1为图片，2为视频
        String path1 = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.ali).toString();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        String url ;
        // Any type other than 1, including a missing type read as 0, is treated as video for the
        // URL and the icon.
        if (type == 1) {
            url = object.optString("pic");
            playIcon.setVisibility(View.GONE);
        }else {
            url = object.optString("video");
            playIcon.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener((view) -> {
            // Only a type of exactly 2 opens the player; width and height are passed as strings.
            if (type == 2) {//如果是视频 则进入视频播放页 打开视频
                Intent intent = new Intent(activity, VideoPlayer.class);
                intent.putExtra("key_video_source", object.optString("video"));
                intent.putExtra("key_video_width", object.optString("width"));
                intent.putExtra("key_video_height", object.optString("height"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }else {

                // The key for every entry follows this entry's type. A type-1 page therefore
                // collects "pic" from all entries, and a type-3 page would collect "video" values
                // for the image viewer.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < bannerList.size(); i++) {
                    if (type == 1) {
                        list.add(bannerList.get(i).optString("pic"));
                    }else {
                        list.add(bannerList.get(i).optString("video"));
                    }
                }
                Intent in = new Intent(activity, ImageShowActivity.class);
                // position is the page index the banner library passed to onBind.
                in.putExtra("position", position);
                in.putStringArrayListExtra("pathList", list);
                in.putExtra("type", 4);
                activity.startActivity(in);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        // The URL is the "pic" or "video" value chosen above, with head_default shown until the
        // load finishes.
        RequestBuilder<Drawable> rb = Glide.with(activity).load(url)
                .placeholder(R.drawable.head_default);
        rb.into(imageView);
    }





    @Override
    public int getLayoutId() {
        return R.layout.item_work_banner;
    }
}
