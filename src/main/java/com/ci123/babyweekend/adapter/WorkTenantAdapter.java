/*
 * Shows a list of JSON work entries as RecyclerView rows, each with an image, author, year, a role
 * label and an optional play icon. The constructor keeps the activity and the caller's list, and
 * each bind reads one JSONObject by position and fills that row. When Glide has the picture, its
 * listener resizes the image view from the picture's own aspect ratio against a 128x85dp box. A
 * click on the row starts MyBoxActivity with the entry's "url" and a slide-in animation.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class WorkTenantAdapter extends RecyclerView.Adapter<WorkTenantAdapter.MyViewHolder>{

    private Activity activity;
    /**
     * The caller's list is kept as given, not copied: getItemCount and onBindViewHolder index
     * straight into it.
     */
    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    private View view;
    private String storeId;
    private String source;
    private String origin;
    private String storeOrigin;
    /**
     * The data list must be non-null, since it is logged with toString() right away and a null
     * list throws NullPointerException here.
     */
    public WorkTenantAdapter(Activity activity, List<JSONObject> data, String storeId, String source, String origin, String storeOrigin){
        this.activity = activity;
        this.dataList = data;
        this.storeId = storeId;
        this.source = source;
        this.origin = origin;
        this.storeOrigin = storeOrigin;
        inflater= LayoutInflater.from(activity);
        LogUtils.d("WorkAdapter","data-->"+data.toString());
        LogUtils.d("WorkAdapter","dataList-->"+dataList.toString());
    }

    @NonNull
    @Override
    public WorkTenantAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params but leaves
        // adding it to RecyclerView; the view field is overwritten by every call.
        view = LayoutInflater.from(activity).inflate(R.layout.cell_work_item,parent,false);
        return new WorkTenantAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // optString and optInt below return "" or 0 for missing keys, so a sparse entry still
        // binds without throwing.
        final JSONObject itmeObject = dataList.get(position);

            // The placeholder shows until the load finishes; a missing "pic" key loads an empty
            // string.
            Glide.with(activity).load(itmeObject.optString("pic"))
                    .placeholder(R.drawable.head_default)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's normal path.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // These are the picture's own pixel sizes, compared below with the box
                            // converted from dp to px.
                            int Iwidth = resource.getIntrinsicWidth();
                            int Iheight = resource.getIntrinsicHeight();
                            int width = DensityUtils.dp2px(activity,128);
                            int height = DensityUtils.dp2px(activity,85);
                            // The cast needs item_img to sit inside a FrameLayout, or it throws
                            // ClassCastException.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.itemImg.getLayoutParams();

                            // Fit the image inside the 128x85dp box, keeping its aspect ratio
                            if((float) width / height >= (float) Iwidth / Iheight){
                                // The image is narrower than the box, so the width is pinned and
                                // the height follows. With a density of 2 the box is 256x170px; a
                                // 100x200 picture gives h = 200*256/100 = 512. The product and
                                // division are int math, so the result is truncated before the
                                // cast.
                                double h = Iheight * width / Iwidth;
                                LogUtils.d("WorkAdapter-->1");

                                layoutParams.height = (int) h;
                                layoutParams.width = width;

                            }else {
                                // The image is wider than the box, so the height is pinned. For a
                                // 400x200 picture in the 256x170px box, the width is 400*170/200 =
                                // 340, again with int division.
                                LogUtils.d("WorkAdapter-->2");
                                layoutParams.width = (int) (double) (Iwidth * height / Iheight);
                                layoutParams.height = height;
                            }

                            // Returning false lets Glide still put the drawable into the view
                            // after the params have changed.
                            return  false;
                        }
                    })
                    .into(holder.itemImg);

        holder.itemName.setText(itmeObject.optString("author"));
        holder.itemInfo.setText(itmeObject.optString("year"));
        // An author_type of 1 gives the 学生 (student) label. Any other value, including a missing
        // key read as 0, gives 老师 (teacher).
        if(itmeObject.optInt("author_type") == 1){
            holder.itemLabel.setText("学生");
            holder.itemLabel.setBackgroundResource(R.drawable.bg_work_stu);
        }else {
            holder.itemLabel.setText("老师");
            holder.itemLabel.setBackgroundResource(R.drawable.bg_work_tea);
        }
        // A pic_type of 1 hides the play icon; every other value, including a missing key, shows
        // it.
        if(itmeObject.optInt("pic_type") == 1){
            holder.playIcon.setVisibility(View.GONE);
        }else {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled holder opens the URL of the row
        // it now shows, not of an earlier one.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url",itmeObject.optString("url"));
                activity.startActivity(intent);
                // This must run right after startActivity for the slide animation to take effect.
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's views once per holder so that binding only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public FrameLayout item;
        public ImageView itemImg;
        public ImageView playIcon;
        public TextView itemName;
        public TextView itemLabel;
        public TextView itemInfo;
        public LinearLayout seeMoreLL;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            itemImg = itemView.findViewById(R.id.item_img);
            itemName = itemView.findViewById(R.id.item_name);
            itemLabel = itemView.findViewById(R.id.item_label);
            itemInfo = itemView.findViewById(R.id.item_info);
            playIcon = itemView.findViewById(R.id.play_icon);

        }
    }
}
