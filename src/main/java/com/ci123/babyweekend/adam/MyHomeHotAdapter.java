/*
 * Fills a row of activity cards from a JSONArray, each showing an image, a distance, a name, a
 * price and an optional coupon. The last card also shows a "more" block that opens MyBoxActivity
 * at moreUrl. Tapping any card opens DetailActivity for its act_id with origin 103. Both launches
 * use the same right-slide transition. moreUrl and moreRemark are fixed at construction and are
 * the same for every bind.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeHotAdapter extends RecyclerView.Adapter<MyHomeHotAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray dataList;
    private View view;
    /**
     * Set once in the constructor; only the last card's "more" block uses moreUrl.
     */
    private String moreUrl;
    private String moreRemark;

    public MyHomeHotAdapter(Activity activity, JSONArray dataList, String moreUrl, String moreRemark) {
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
        this.moreUrl = moreUrl;
        this.moreRemark = moreRemark;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_home_hot_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each element must be a JSON object; a null result here would make the optString calls
        // below throw.
        final JSONObject hotObj = dataList.optJSONObject(position);
        LogUtils.d("MyHomeHotAdapter", "hotObj-->" + hotObj);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.item.getLayoutParams();
        // The first card gets a 12dp left margin and every other card gets 4dp. Because both
        // branches assign a margin, a recycled holder never keeps a stale value.
        if (position != 0) {
            lp2.setMargins(DensityUtils.dp2px(activity, 4), 0, 0, 0);
        } else {
            lp2.setMargins(DensityUtils.dp2px(activity, 12), 0, 0, 0);
        }
        // With 5 items, only position 4 shows the "more" block; every other position hides it with
        // GONE.
        if (position == dataList.length() - 1) {
            holder.morell.setVisibility(View.VISIBLE);
        } else {
            holder.morell.setVisibility(View.GONE);
        }

        // Glide.with(activity) is called only when MyUtils.isDestroy(activity) returns false.
        // Otherwise the image view keeps whatever it already showed.
        if (!MyUtils.isDestroy(activity)) {
            Glide.with(activity).load(hotObj.optString("pic")).placeholder(R.drawable.head_default).into(holder.img);
        }

        holder.dis.setText(hotObj.optString("juli"));
        holder.title.setText(hotObj.optString("name"));
        // optDouble returns NaN for a missing or non-numeric price, and NaN == 0 is false. So "0"
        // and "0.00" both show the free text, while a missing price falls into the else branch and
        // shows an empty string.
        if (hotObj.optDouble("real_price") == 0) {
            holder.label.setVisibility(View.GONE);
            holder.price.setText("免费");
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.price.setText(hotObj.optString("real_price"));
        }

        // optString yields an empty string when use_coupon is absent, so a missing or empty coupon
        // hides the whole coupon box.
        if (hotObj.optString("use_coupon").equals("")) {
            holder.couponBox.setVisibility(View.GONE);
        } else {
            holder.couponBox.setVisibility(View.VISIBLE);
            holder.coupon.setText(hotObj.optString("use_coupon"));
        }

        // Set from the constructor value on every bind, whatever the position.
        holder.slideInfo.setText(moreRemark);

        holder.morell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", moreUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // Sends act_id as a string extra and origin 103 as an int extra, so the receiver must read
        // origin as an int.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", hotObj.optString("act_id"));
                intent.putExtra("origin", 103);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardView;
        ImageView img;
        TextView title;
        TextView label;
        TextView price;
        LinearLayout couponBox;
        TextView coupon;
        LinearLayout item;
        LinearLayout morell;
        TextView dis;
        TextView slideInfo;

        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
            label = view.findViewById(R.id.label);
            price = view.findViewById(R.id.price);
            couponBox = view.findViewById(R.id.coupon_box);
            coupon = view.findViewById(R.id.coupon);
            item = view.findViewById(R.id.item);
            morell = view.findViewById(R.id.more_ll);
            dis = view.findViewById(R.id.dis);
            slideInfo = view.findViewById(R.id.slide_info);

        }
    }
}
