/*
 * Binds search results where each JSON row is one store plus its activities: an optional store
 * header (image, name, distance, sales count, score, bonus icon) and one inflated child view for
 * each entry of the row's "acts" array. A row's views are found once and kept in a ViewHolder
 * stored as the view's tag. A recycled row still shows the previous row's state, so getView must
 * reset every view it touches. Tapping the header opens a web box, a tenant page or a store page
 * depending on the row's "url" and "cate"; tapping an activity opens its detail page. setCache
 * swaps the whole list and refreshes.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListAdapterV2 extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    //数据源
    private List<JSONObject> list;

    /**
     * The list is kept by reference, so getCount and getView read whatever the caller later puts
     * in it; to replace it wholesale, use setCache so the list view is told to redraw.
     */
    public SearchListAdapterV2(Activity activity, List<JSONObject> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replacing the reference alone would leave the visible rows stale; notifyDataSetChanged makes
     * the list view call getCount and getView again against the new list.
     */
    public void setCache(List<JSONObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: an item that moves to a new index
        // after setCache gets a new id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated without a parent, hence the InflateParams suppression, and its
        // view lookups run only here; later binds take the holder back from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_search_result_act, null);
            holder.itemView = convertView;
            holder.storeImg = convertView.findViewById(R.id.store_img);
            holder.storeInfoBox = convertView.findViewById(R.id.store_info_box);
            holder.storeName = convertView.findViewById(R.id.store_name);
            holder.storeDistance = convertView.findViewById(R.id.store_distance);
            holder.storeDoldNum = convertView.findViewById(R.id.sold_num);
            holder.actBox = convertView.findViewById(R.id.act_box);
            holder.iconBt = convertView.findViewById(R.id.icon_bt);
            holder.tvScore = convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            // 如果convertView不为空，则直接取出holder复用
            holder = (ViewHolder) convertView.getTag();
        }
        // getCount is list.size(), so with an empty list the list view requests no rows and this
        // branch only guards the bind itself.
        if (list != null&&list.size()>0) {
            final JSONObject result2 = list.get(position);
            int storeId = result2.optInt("store_id");
//            店铺详情的分数
            String detailScore = result2.optString("score");
            // The score is read twice, as text for display and as a number for the colour test; a
            // missing key gives "" (score hidden) and NaN, and NaN never passes the >= 4.5 test.
            double score = result2.optDouble("score");

            if (!TextUtils.isEmpty(detailScore)) {
                holder.tvScore.setVisibility(View.VISIBLE);
                holder.tvScore.setText(detailScore + "分");
                // Example: "4.8" shows as "4.8分" in the highlight colour, while "4.2" shows in the
                // default dark colour.
                if (score >= 4.5){
                    holder.tvScore.setTextColor(Color.parseColor("#FF6201"));
                }else{
                    holder.tvScore.setTextColor(Color.parseColor("#2c2d2e"));
                }
            }else {
                holder.tvScore.setVisibility(View.GONE);
            }
            // The header shows only when store_id is non-zero and show_store is exactly 1. Without
            // a header the act box gets 15 dp padding on all four sides; with a header its top
            // padding is 0 so the activities sit directly under it. Both branches set the padding
            // because the view may be recycled from the other case.
            if(storeId==0||result2.optInt("show_store")!=1){
                holder.storeInfoBox.setVisibility(View.GONE);
                holder.actBox.setPadding(DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,15));
            } else {
                holder.storeInfoBox.setVisibility(View.VISIBLE);
                holder.actBox.setPadding(DensityUtils.dp2px(activity,15),0,DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,15));
                holder.storeName.setText(result2.optString("store_nm"));
                // optString returns "" for a missing key as well, so an absent or empty "juli"
                // hides the distance instead of leaving an empty gap.
                if(result2.optString("juli").equals("")){
                    holder.storeDistance.setVisibility(View.GONE);
                }else{
                    holder.storeDistance.setVisibility(View.VISIBLE);
                    holder.storeDistance.setText(result2.optString("juli"));
                }
                holder.storeDoldNum.setText(result2.optString("sale_num"));
                // When isDestroy reports the activity gone, no load is started and the image view
                // keeps whatever it showed before.
                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity)
                            .load(result2.optString("store_pic"))
                            .placeholder(R.drawable.head_default)
                            .into(holder.storeImg);
                }
                // Both branches set the bonus icon's visibility, so a recycled row never keeps the
                // previous store's icon.
                if(result2.optInt("is_bonus")==1) {
                    holder.iconBt.setVisibility(View.VISIBLE);
                }else {
                    holder.iconBt.setVisibility(View.GONE);
                }
                // A new listener capturing this row's JSON object is set on every bind, so a
                // recycled header always opens the store it currently shows.
                holder.storeInfoBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent23 = new Intent();
                        // The order of the tests matters: a non-empty "url" wins over "cate".
                        // Otherwise cate "7" or "16" opens the tenant page with store_id as a
                        // string, and any other cate opens the store page with store_id as an int,
                        // both with origin 2. Example: url "" and cate "16" opens
                        // TenantDetailActivity.
                        if( result2.optString("url") != null && ! result2.optString("url").equals("")){
                            intent23.setClass(activity,MyBoxActivity.class);
                            intent23.putExtra("url", result2.optString("url"));
                        }
                        else if(result2.optString("cate").equals("7")||result2.optString("cate").equals("16")){
                            intent23.setClass(activity, TenantDetailActivity.class);
                            intent23.putExtra("store_id",result2.optString("store_id"));
                            intent23.putExtra("origin",2);
                        } else {
                            intent23.setClass(activity, StoreDetailActivity.class);
                            intent23.putExtra("store_id",result2.optInt("store_id"));
                            intent23.putExtra("origin",2);
                        }

                        activity.startActivity(intent23);
                        // The transition override follows startActivity so it applies to the
                        // transition just started.
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
            JSONArray acts = result2.optJSONArray("acts");
            // Clears the act views added for the row this view showed before, also when this row
            // has no acts.
            holder.actBox.removeAllViews();
            // With a null or empty "acts" array the box stays empty after the clear above, so the
            // row shows only the header, or nothing if that is hidden too.
            if (acts != null&&acts.length()>0) {
                for (int j = 0; j < acts.length(); j++) {
                    final JSONObject actObj = acts.optJSONObject(j);
                    // Each act view is inflated with actBox as parent but not attached, so
                    // actBox's layout params are generated for it. It is added at the end of the
                    // loop once filled. These child views are built anew on every bind rather than
                    // recycled.
                    View actView = LayoutInflater.from(activity).inflate(R.layout.search_act_item, holder.actBox, false);
                    ImageView actImg = actView.findViewById(R.id.img_act);
                    TextView actTitle = actView.findViewById(R.id.text_act_title);
                    TextView actSubTitle = actView.findViewById(R.id.text_act_a_title);
                    TextView priceLabel = actView.findViewById(R.id.text_price_label);
                    TextView priceText = actView.findViewById(R.id.text_price);
                    LinearLayout couponBox = actView.findViewById(R.id.coupon_box);
                    TextView couponText = actView.findViewById(R.id.coupon);
                    LinearLayout leaderBoard = actView.findViewById(R.id.leader_board);
                    ImageView leaderBoardImg = actView.findViewById(R.id.leader_board_img);
                    TextView leaderBoardName = actView.findViewById(R.id.leader_board_name);
                    TextView reservationNum = actView.findViewById(R.id.reservation_num);
                    ImageView hotIcon = actView.findViewById(R.id.search_act_hot);
                    ImageView overIcon = actView.findViewById(R.id.search_act_over);
                    View diver = actView.findViewById(R.id.diver);
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(actObj.optString("pic"))
                                .placeholder(R.drawable.head_default)
                                .into(actImg);
                    }
                    actTitle.setText(actObj.optString("name"));
                    actSubTitle.setText(actObj.optString("a_name"));
                    // A price that parses to 0 hides the price label and shows "免费" in place of
                    // the number; any other value shows the price text as sent.
                    if(actObj.optDouble("price") != 0){
                        priceLabel.setVisibility(View.VISIBLE);
                        priceText.setText(actObj.optString("price"));
                    }else {
                        priceLabel.setVisibility(View.GONE);
                        priceText.setText("免费");
                    }
                    // The coupon and booking-count rows follow one rule: shown with their text
                    // when the field is non-empty, hidden otherwise.
                    if (actObj.optString("use_coupon") != null && !actObj.optString("use_coupon").equals("")){
                        couponBox.setVisibility(View.VISIBLE);
                        couponText.setText(actObj.optString("use_coupon"));
                    } else{
                        couponBox.setVisibility(View.GONE);
                    }
                    if (actObj.optString("use_num") != null && !actObj.optString("use_num").equals("")){
                        reservationNum.setVisibility(View.VISIBLE);
                        reservationNum.setText(actObj.optString("use_num"));
                    } else{
                        reservationNum.setVisibility(View.GONE);
                    }
                    // The hot and ending-soon icons appear only when their field is exactly 1.
                    if(actObj.optInt("hot") == 1){
                        hotIcon.setVisibility(View.VISIBLE);
                    }else{
                        hotIcon.setVisibility(View.GONE);
                    }
                    if(actObj.optInt("will_over") == 1){
                        overIcon.setVisibility(View.VISIBLE);
                    }else{
                        overIcon.setVisibility(View.GONE);
                    }
                    // The divider is hidden under the last activity only; with three acts, indices
                    // 0 and 1 show it and index 2 does not.
                    if(j == acts.length() - 1){
                        diver.setVisibility(View.GONE);
                    } else {
                        diver.setVisibility(View.VISIBLE);
                    }
//                    排行榜
                    JSONObject rankObj = actObj.optJSONObject("rank_info");

                    LogUtils.d("搜索结果排行榜", String.valueOf(rankObj));

                    // The ranking strip needs a non-empty rank_info object whose is_show is 1; a
                    // missing or empty object, or any other is_show value, hides it.
                    if (rankObj != null && rankObj.length() > 0){
                        if (rankObj.optInt("is_show") == 1){
                            leaderBoard.setVisibility(View.VISIBLE);
                            Glide.with(activity)
                                    .load(rankObj.optString("icon"))
                                    .placeholder(R.drawable.icon_ranking)
                                    .into(leaderBoardImg);
//                    设置背景颜色
                            GradientDrawable background1 = (GradientDrawable) leaderBoardImg.getBackground();
                            // The icon and title backgrounds are cast to GradientDrawable, so the
                            // layout must give them shape backgrounds. icon_bg, font_color and
                            // font_bg must be colour strings that Color.parseColor accepts, or it
                            // throws IllegalArgumentException.
                            background1.setColor(Color.parseColor(rankObj.optString("icon_bg")));

                            leaderBoardName.setText(rankObj.optString("title"));
                            leaderBoardName.setTextColor(Color.parseColor(rankObj.optString("font_color")));

                            GradientDrawable backgroundFon = (GradientDrawable) leaderBoardName.getBackground();
                            backgroundFon.setColor(Color.parseColor(rankObj.optString("font_bg")));
                        }else {
                            leaderBoard.setVisibility(View.GONE);
                        }
                    }else {
                        leaderBoard.setVisibility(View.GONE);
                    }
                    // Opens the activity detail with the act's "id" as act_id, origin 2 and an
                    // order source label marking the search results as its origin.
                    actView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, DetailActivity.class);
                            intent.putExtra("act_id", actObj.optString("id"));
                            intent.putExtra("origin",2);
                            intent.putExtra("order_from", "搜索结果");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                    holder.actBox.addView(actView);
                }
            }
        }
        return convertView;
    }
    /**
     * Holds the row-level views looked up once at inflation; the views of each act are not kept
     * here because they are rebuilt on every bind.
     */
    class ViewHolder {
        View itemView;
        RCImageView storeImg;
        LinearLayout storeInfoBox, actBox;
        TextView storeName, storeDistance, storeDoldNum, tvScore;
        ImageView iconBt;
    }

}
