/*
 * Shows a horizontal ranking list of store offers, each row bound from one JSON object in the
 * list. A second JSON object, shared by every row, supplies the swipe hint text and the "see more"
 * link. Each cover image is loaded through a Glide bitmap target so the image view can be resized
 * to the picture's aspect ratio before it is shown. Taps open either the detail screen for an item
 * or a box screen for the whole ranking.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * @description：门店列表榜单
 */

public class StoreListRankAdapter extends RecyclerView.Adapter<StoreListRankAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<JSONObject> dataList;
    private Activity activity;
    /**
     * Holds the most recently inflated row view; it is overwritten on every onCreateViewHolder
     * call.
     */
    private View view;
    /**
     * Ranking-level data rather than per-item data: its "remark" and "url" are the same for every
     * row.
     */
    private JSONObject allData;

    /**
     * The list is kept by reference, so changes the caller makes to it are seen here once the
     * adapter is notified.
     */
    public StoreListRankAdapter(Activity mContext, List<JSONObject> data, JSONObject all) {
        activity = mContext;
        dataList = data;
        inflater = LayoutInflater.from(mContext);
        allData = all;
        LogUtils.d("StoreListRankAdapter", dataList.toString());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public LinearLayout seeMoreLL;
        public ImageView itemImg, rankIcon;
        public TextView title, price, deal, slideInfo;
        public FrameLayout item;
        /**
         * Remembers the Glide target of the last load so a rebind can cancel it before starting a
         * new one.
         */
        public SimpleTarget<Bitmap> imgTarget;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            seeMoreLL = view.findViewById(R.id.swipe_to_see_more);
            itemImg = view.findViewById(R.id.item_img);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            deal = view.findViewById(R.id.deal);
            rankIcon = view.findViewById(R.id.rank_icon);
            slideInfo = view.findViewById(R.id.slide_info);
            item = view.findViewById(R.id.item);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_store_v2_rank_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Only the final row shows the "see more" strip; with an empty list no row is bound, so
        // the strip never appears.
        if (position == dataList.size() - 1) {
            // 最后一个展示查看更多
            holder.seeMoreLL.setVisibility(View.VISIBLE);
        } else {
            holder.seeMoreLL.setVisibility(View.GONE);
        }

        // Holders are recycled, so the previous request is cleared first; otherwise a slow earlier
        // load could put another item's picture into this row.
        Glide.with(activity).clear(holder.imgTarget);
        holder.imgTarget = Glide.with(activity)
                .asBitmap()
                .load(dataList.get(position).optString("pic"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The width follows the bitmap's aspect ratio at a fixed 135dp height,
                        // multiplying before dividing to keep integer precision; for example, a
                        // 400x300 bitmap with a 270px target height gets 270 * 400 / 300 = 360px.
                        int intrinsicWidth = resource.getWidth();
                        int intrinsicHeight = resource.getHeight();
                        int targetHeight = DensityUtils.dp2px(activity, 135);
                        int targetWidth = targetHeight * intrinsicWidth / intrinsicHeight;
                        // These layout params are set inside the callback because the bitmap size
                        // is known only once the load has finished.
                        holder.itemImg.getLayoutParams().height = DensityUtils.dp2px(activity, 135);
                        holder.itemImg.getLayoutParams().width = targetWidth;

                        holder.itemImg.setImageBitmap(resource);
                    }
                });
        // The rank badge uses the application context and shows the rank_item_1 drawable until the
        // icon loads.
        Glide.with(MyApplication.context).load(dataList.get(position).optString("icon")).apply(new RequestOptions().placeholder(R.drawable.rank_item_1)).into(holder.rankIcon);
        holder.title.setText(dataList.get(position).optString("name"));
        // The price is prefixed with a full-width yen sign, and the raw string is shown
        // unformatted.
        holder.price.setText("￥" + dataList.get(position).optString("real_price"));
        holder.deal.setText(dataList.get(position).optString("use_num"));
        holder.name.setText(dataList.get(position).optString("store"));
        holder.slideInfo.setText(allData.optString("remark"));

        holder.seeMoreLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "See more" ignores the row and opens MyBoxActivity with the ranking-level URL.
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", allData.optString("url"));
                activity.startActivity(intent);
            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailActivity.class);
                // The position was captured when the row was bound, so the id is read from the
                // list entry at that index when the tap happens.
                intent.putExtra("act_id", dataList.get(position).optString("id"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
    }


    /**
     * One row per list entry; there are no header or footer rows.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

}
