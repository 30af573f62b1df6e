/*
 * Binds user comment rows from a list of JSON objects. Each row shows the avatar, name, time,
 * text, a gender and age tag, a star score, an optional staff reply, either a photo grid or a
 * single video tile, the linked activity, and a reward note. Every tappable part opens its own
 * screen with the same slide-in animation. Because rows are recycled, each view whose visibility
 * depends on the data is set explicitly on every bind.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserTimeLineActivity;
import com.ci123.babyweekend.VideoViewActivity;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Raw list; getView casts each element to JSONObject, so any other element type throws a
     * ClassCastException when bound.
     */
    private List arraList;
    private DisplayImageOptions options;
    public FindListAdapter(Activity act,List list){
        this.activity = act;
        this.arraList = list;
        options = ImageUtils.getOptions(R.drawable.head_default);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Screen width is read on each bind and is used to size both the video tile and the photo
        // tiles.
        final int windowsWidth = DeviceUtils.getScreenWidth(activity);
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.find_list_item, null);
            holder.ivCommentHead   = (ImageView) convertView.findViewById(R.id.iv_comment_head);
            holder.tvCommentName = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.tvCommentCont = (TextView) convertView.findViewById(R.id.tv_comment_cont);
            holder.babyAge       = (TextView) convertView.findViewById(R.id.tv_comment_age);
            holder.userScore     = (MyStarView) convertView.findViewById(R.id.user_star);
            holder.tvCommentRed = (TextView) convertView.findViewById(R.id.tv_comment_red);
            holder.tvCommentAnswer = (TextView) convertView.findViewById(R.id.tv_comment_answer);

            holder.llPhotos    = (LinearLayout) convertView.findViewById(R.id.ll_photos);
            holder.photos1     = (LinearLayout) convertView.findViewById(R.id.photos_1);
            holder.photos2     = (LinearLayout) convertView.findViewById(R.id.photos_2);
            holder.actBox = (RelativeLayout)convertView.findViewById(R.id.act_box);
            holder.actImg = (ImageView)convertView.findViewById(R.id.act_img);
            holder.goodImg = (ImageView)convertView.findViewById(R.id.good_img);
            holder.actName = (TextView)convertView.findViewById(R.id.act_name);
            holder.videoShow = (ImageView)convertView.findViewById(R.id.video_show);
            holder.videoBox = (FrameLayout)convertView.findViewById(R.id.video_box);
            holder.videoSize = (TextView)convertView.findViewById(R.id.video_size);
            holder.userBox = (LinearLayout)convertView.findViewById(R.id.user_box);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Made visible again because a recycled row may have hidden it for an entry with no reply.
        holder.tvCommentAnswer.setVisibility(View.VISIBLE);
        final JSONObject itemObject = (JSONObject)arraList.get(position);
        ImageLoader.getInstance().displayImage(itemObject.optString("avatar"), holder.ivCommentHead, options);
        holder.tvCommentName.setText(itemObject.optString("nickname"));
        holder.tvCommentTime.setText(itemObject.optString("dated"));
        holder.tvCommentCont.setText(itemObject.optString("content"));
        //用户年龄
        holder.babyAge.setVisibility(View.VISIBLE);
        String userAge = itemObject.optString("baby_age");
        // The two leading spaces are added only when an age exists, so the gender text gets no
        // trailing gap when the age is missing.
        if(userAge.length() > 0 ){
            userAge = "  " + userAge;
        }
        // Only sex 1 picks the first label and background. Any other value, including a missing
        // key (optInt gives 0), picks the second.
        if(itemObject.optInt("sex") == 1){
            holder.babyAge.setText("男孩" + userAge);
            holder.babyAge.setBackgroundResource(R.drawable.comment_age_bg_1);
        }else{
            holder.babyAge.setText("女孩" + userAge);
            holder.babyAge.setBackgroundResource(R.drawable.comment_age_bg_0);
        }
        holder.userScore.setOnPosition(itemObject.optInt("score"));
        JSONArray photoArray = itemObject.optJSONArray("pic");
        JSONObject videoObj = itemObject.optJSONObject("video");

        if(itemObject.optString("answer").length() > 0){
            holder.tvCommentAnswer.setText("【客服回复】：" + itemObject.optString("answer"));
        } else {
            holder.tvCommentAnswer.setVisibility(View.GONE);
        }
        //图片
        holder.llPhotos.setVisibility(View.GONE);
        holder.videoBox.setVisibility(View.GONE);
        // Photos take priority, and the video tile appears only when "pic" is missing or empty and
        // "video" has at least one field.
        if(photoArray == null || photoArray.length() == 0){
            if(videoObj != null && videoObj.length() > 0){
                // Square tile sized from the screen width. Example: for a 1080 px screen, if dp2px
                // gives 105 for 35, then (1080 - 105) / 2 = 487 px per side.
                int width =  (windowsWidth - DensityUtils.dp2px(activity,35))/2;
                holder.videoBox.setVisibility(View.VISIBLE);
                holder.videoBox.getLayoutParams().width = width;
                holder.videoBox.getLayoutParams().height = width;
                holder.videoBox.requestLayout();
                holder.videoSize.setText(videoObj.optString("size"));
                ImageLoader.getInstance().displayImage(videoObj.optString("pic"), holder.videoShow, options);
                // The video's URL and size are captured as finals so the click handler passes this
                // entry's values, not those of a later bind.
                final String videoUrl = videoObj.optString("url");
                final int videoWidth = videoObj.optInt("width");
                final int videoHeight = videoObj.optInt("height");
                holder.videoBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, VideoViewActivity.class);
                        intent.putExtra("url", videoUrl);
                        intent.putExtra("width", videoWidth);
                        intent.putExtra("height", videoHeight);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
        }else{
            holder.llPhotos.setVisibility(View.VISIBLE);
            // Tiles from a previous bind are removed, since new ImageViews are created for each
            // photo.
            holder.photos1.removeAllViews();
            holder.photos2.removeAllViews();
            // The viewer gets the "big_url" of every photo, while the tiles themselves load the
            // smaller "url" field.
            final ArrayList<String> arrayList = new ArrayList<String>();
            for(int b= 0; b <photoArray.length(); b++){
                JSONObject bigObject = photoArray.optJSONObject(b);
                arrayList.add(bigObject.optString("big_url"));
            }
            // Three tiles per row by default. Example: 1080 px wide with dp2px(38) = 114 gives
            // (1080 - 114) / 3 = 322 px.
            int pW = (windowsWidth - DensityUtils.dp2px(activity, 38)) / 3;
            for(int c=0; c<photoArray.length(); c++){
                // With one or two photos the tiles widen to the half-width size used for video.
                // This is recomputed each pass, with the same result every time.
                if(photoArray.length() <= 2 ){
                    pW = (windowsWidth - DensityUtils.dp2px(activity, 35)) / 2;
                }
                ImageView img = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pW, pW);
                // Index 0 gets no margin, indices 1 and 2 get a left gap, index 3 starts the
                // second row with a top gap, and later indices get both gaps.
                if(c >=1 && c <= 2){
                    lp.setMargins(DensityUtils.dp2px(activity, 3), 0, 0, 0);
                }else if(c == 3){
                    lp.setMargins(0, DensityUtils.dp2px(activity, 3), 0, 0);
                }else if(c > 3) {
                    lp.setMargins(DensityUtils.dp2px(activity, 3), DensityUtils.dp2px(activity, 3), 0, 0);
                }
                img.setLayoutParams(lp);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                JSONObject photObj = photoArray.optJSONObject(c);
                ImageLoader.getInstance().displayImage(photObj.optString("url"), img, options);
                // The first three photos go into the first row and all the rest into the second;
                // there is no upper limit on how many the second row takes.
                if(c >= 3)
                    holder.photos2.addView(img);
                else
                    holder.photos1.addView(img);
                // Each tile's index is captured so the viewer opens at the tapped photo; type 4 is
                // passed along unchanged.
                final int temp = c;
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageShowActivity.class);
                        intent.putExtra("position", temp);
                        intent.putStringArrayListExtra("pathList", arrayList);
                        intent.putExtra("type", 4);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
        }

        // Set visible on every bind, whatever the entry holds.
        holder.userScore.setVisibility(android.view.View.VISIBLE);
        final String actId = itemObject.optString("act_id");
        holder.actBox.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(itemObject.optString("act_pic"), holder.actImg,options);
        holder.actName.setText(itemObject.optString("act_name"));
        holder.actBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id",actId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        // Example: superior 1 shows only the badge image, superior 5 shows the badge and the
        // reward note with 5 in it, and 0 or a missing key shows neither.
        if(itemObject.optInt("superior")  >= 1){
            holder.goodImg.setVisibility(View.VISIBLE);
        }else{
            holder.goodImg.setVisibility(View.GONE);
        }
        if(itemObject.optInt("superior")  > 1 ){
            holder.tvCommentRed.setVisibility(View.VISIBLE);
            holder.tvCommentRed.setText("已奖" + itemObject.optInt("superior") + "元无敌券");
            holder.tvCommentRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rule page address gets the shared request parameters appended before it
                    // opens in MyBoxActivity.
                    String url = "http://www.weekend-app.example/weekend/view/comment_rule.php?" + AppUtils.getCommonParams(activity);
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }else{
            holder.tvCommentRed.setVisibility(View.GONE);
        }
        // A missing user_id becomes 0 and is passed to UserTimeLineActivity as is.
        final int userId = itemObject.optInt("user_id");
        holder.userBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserTimeLineActivity.class);
                intent.putExtra("user_id", userId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        return convertView;
    }
    class ViewHolder {
        ImageView ivCommentHead;
        LinearLayout userBox;
        TextView tvCommentName;
        TextView tvCommentTime;
        TextView tvCommentCont;
        TextView babyAge;
        TextView tvCommentAnswer;
        MyStarView userScore;
        LinearLayout llPhotos;
        LinearLayout photos1;
        LinearLayout photos2;
        RelativeLayout actBox;
        ImageView actImg,goodImg;
        TextView actName;
        TextView tvCommentRed;
        ImageView videoShow;
        FrameLayout videoBox;
        TextView  videoSize;
    }
}
