/*
 * Binds a list of store entries, each a JSONObject, to list rows of two kinds. Entries whose
 * "atlas" array holds at least three images use a gallery layout; all other entries use a
 * single-picture layout. getItemViewType picks the kind, and getView reuses or inflates the
 * matching row and caches its child views in a holder kept as the row's tag. getView then fills
 * the row from the entry's fields and sets a click handler that opens the store detail screen.
 */
package com.ci123.babyweekend.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListAdapterV3 extends BaseAdapter {

    /**
     * Both holders are reassigned on every getView call and point at the row currently being
     * bound, so they are only meaningful inside that call; this is why the adapter relies on being
     * driven from the UI thread alone.
     */
    ViewHolder holder = null;
    ViewHolder2 holder2 = null;
    /**
     * Child views of the gallery layout, stored as the row's tag so a recycled row skips the
     * findViewById lookups; only the fields assigned in getView's type-0 branch are backed by
     * views.
     */
    private class ViewHolder{
        LinearLayout normalDisBox;
        LinearLayout normalCouponBox;
        TextView normalName;
        TextView normalDis;
        TextView normalTitle;
        TextView normalAName;
        TextView normalLabel;
        TextView normalPrice;
        TextView normalCoupon;
        TextView tScore;
        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;
        TextView nomalSale;
        LinearLayout nomalSaleBox;
        TextView normalBtn;
        ImageView normalImg;
        LinearLayout atlasImgBox;

    }

    /**
     * Child views of the single-picture layout, cached the same way for rows of type 1.
     */
    private class ViewHolder2{
        LinearLayout normalDisBox;
        LinearLayout nomalSaleBox;
        LinearLayout normalCouponBox;
        TextView normalName;
        TextView normalDis;
        TextView normalTitle;
        TextView normalAName;
        TextView normalLabel;
        TextView normalPrice;
        TextView normalCoupon;
        TextView normalBtn;
        ImageView normalImg;
        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;
        TextView nomalSale;
        LinearLayout atlasImgBox;

    }

    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The list is kept by reference, so changes the caller makes to it show up after the list view
     * next asks the adapter for data; StringHelper.latLngProtection is called once here with the
     * activity.
     */
    public StoreListAdapterV3(Activity activity, List<JSONObject> tmp){
        this.activity = activity;
        this.dataList = tmp;
        inflater = LayoutInflater.from(activity);
        StringHelper.latLngProtection(activity);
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
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 and 1, so the list
        // view keeps a separate recycle pool for each layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        /**图集样式*/
        JSONObject item = dataList.get(position);
        JSONArray atlas = item.optJSONArray("atlas");
        // An atlas with only one or two entries falls through to type 1, so such a store shows its
        // "pic" image instead of a partial gallery.
        if(atlas != null && atlas.length() >= 3){
            return 0;
        }
        /**非图集列表样式*/
        return 1;

    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final JSONObject data = dataList.get(position);
        // Logs each entry's full JSON on every bind, including rebinds while scrolling.
        LogUtils.d("游乐场单个数据",data.toString());

        if (getItemViewType(position) == 0) {
            // Because the view-type count is 2, a recycled view handed in here was created for the
            // same type, so the tag cast matches the layout.
            if(view != null){
                holder = (ViewHolder) view.getTag();
            }else{
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.cell_store_v3_atlas, null);
                holder.normalDisBox = ((LinearLayout)view.findViewById(R.id.atlas_dis_box));
                holder.normalCouponBox = ((LinearLayout)view.findViewById(R.id.atlas_coupon_box));
                holder.normalName = ((TextView)view.findViewById(R.id.atlas_name));
                holder.normalDis = ((TextView)view.findViewById(R.id.atlas_dis));
                holder.normalTitle = ((TextView)view.findViewById(R.id.atlas_title));
                holder.normalAName = ((TextView)view.findViewById(R.id.atlas_a_name));
                holder.normalLabel = ((TextView)view.findViewById(R.id.atlas_label));
                holder.normalPrice=((TextView)view.findViewById(R.id.atlas_price));
                holder.normalCoupon = ((TextView)view.findViewById(R.id.atlas_coupon));
                holder.leaderBoard = (LinearLayout)view.findViewById(R.id.atlas_leader_board);
                holder.leaderBoardImg = (ImageView)view.findViewById(R.id.atlas_leader_board_img);
                holder.leaderBoardName = (TextView)view.findViewById(R.id.atlas_leader_board_name);
                holder.atlasImgBox = (LinearLayout)view.findViewById(R.id.atlas_img_box);
                holder.tScore = view.findViewById(R.id.t_score);

                view.setTag(holder);
            }
        } else if (getItemViewType(position) == 1) {
            if(view != null){
                holder2 = (ViewHolder2) view.getTag();
            }else{
                holder2 = new ViewHolder2();
                view = inflater.inflate(R.layout.cell_store_v3, null);
                holder2.normalDisBox = ((LinearLayout)view.findViewById(R.id.normal_dis_box));
                holder2.nomalSaleBox = ((LinearLayout)view.findViewById(R.id.nomal_sale_box));
                holder2.normalCouponBox = ((LinearLayout)view.findViewById(R.id.normal_coupon_box));
                holder2.normalName = ((TextView)view.findViewById(R.id.normal_name));
                holder2.normalDis = ((TextView)view.findViewById(R.id.normal_dis));
                holder2.nomalSale = ((TextView)view.findViewById(R.id.nomal_sale));
                holder2.normalTitle = ((TextView)view.findViewById(R.id.normal_title));
                holder2.normalAName = ((TextView)view.findViewById(R.id.normal_a_name));
                holder2.normalLabel = ((TextView)view.findViewById(R.id.normal_label));
                holder2.normalPrice=((TextView)view.findViewById(R.id.normal_price));
                holder2.normalCoupon = ((TextView)view.findViewById(R.id.normal_coupon));
                holder2.normalBtn = ((TextView)view.findViewById(R.id.normal_btn));
                holder2.normalImg = (ImageView)view.findViewById(R.id.normal_img);
                holder2.leaderBoard = (LinearLayout)view.findViewById(R.id.normal_leader_board);
                holder2.leaderBoardImg = (ImageView)view.findViewById(R.id.normal_leader_board_img);
                holder2.leaderBoardName = (TextView)view.findViewById(R.id.normal_leader_board_name);
                view.setTag(holder2);
            }
        }
        // From here on, each optional field is both shown and hidden explicitly, because a
        // recycled row still carries the visibility and text of whatever entry it showed before.
        if (getItemViewType(position) == 0) {
            /** 游乐场 名称*/
            holder.normalName.setText(data.optString("store_nm"));
            /** 距离 */
            if(data.optString("juli")!=null && !data.optString("juli").equals("")){
                holder.normalDisBox.setVisibility(View.VISIBLE);
                holder.normalDis.setText(data.optString("juli"));
            }else{
                holder.normalDisBox.setVisibility(View.GONE);
            }
            /** 卡片 title */
            holder.normalTitle.setText(data.optString("name"));
            /** 副标题 a */
            if(data.optString("a_name") != null
                    && !data.optString("a_name").equals("")){
                holder.normalAName.setVisibility(View.VISIBLE);
                holder.normalAName.setText(data.optString("a_name"));
            }else{
                holder.normalAName.setVisibility(View.GONE);
            }
            /**排行榜*/
            JSONObject rankInfo = data.optJSONObject("rank_info");
            // The ranking badge appears only when "rank_info" is a non-empty object whose
            // "is_show" is 1; a missing or non-numeric "is_show" reads as 0 and hides it.
            if(rankInfo != null && rankInfo.length() > 0){
                if(rankInfo.optInt("is_show") == 1){
                    LogUtils.d("首页列表排行榜",rankInfo.toString());
                    holder.leaderBoard.setVisibility(View.VISIBLE);
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(rankInfo.optString("icon"))
                                .placeholder(R.drawable.icon_ranking)
                                .into(holder.leaderBoardImg);
                    }
                    // The icon and title backgrounds must be GradientDrawable shapes for these
                    // casts. "icon_bg", "font_color" and "font_bg" must be color strings
                    // Color.parseColor accepts, such as "#FF6201", or it throws.
                    GradientDrawable rankImag = (GradientDrawable) holder.leaderBoardImg.getBackground();
                    rankImag.setColor(Color.parseColor(rankInfo.optString("icon_bg")));
                    holder.leaderBoardName.setText(rankInfo.optString("title"));
                    holder.leaderBoardName.setTextColor(Color.parseColor(rankInfo.optString("font_color")));
                    GradientDrawable rankName = (GradientDrawable) holder.leaderBoardName.getBackground();
                    rankName.setColor(Color.parseColor(rankInfo.optString("font_bg")));
                }else{
                    holder.leaderBoard.setVisibility(View.GONE);
                }
            }else{
                holder.leaderBoard.setVisibility(View.GONE);
            }
            /**优惠券*/
            if(data.optString("use_coupon") != null && !data.optString("use_coupon").equals("")){
                holder.normalCouponBox.setVisibility(View.VISIBLE);
                holder.normalCoupon.setText(data.optString("use_coupon"));
            }else{
                holder.normalCouponBox.setVisibility(View.GONE);
            }

            /** 评分 */
            String score = data.optString("score");
            double scoreDouble = data.optDouble("score");
            if (!TextUtils.isEmpty(score)) {
                holder.tScore.setVisibility(View.VISIBLE);
                holder.tScore.setText(score + "分");
                // For example, "4.6" displays as "4.6分" in #FF6201, "4.5" is also orange because
                // the bound is inclusive, and "4.4" shows in #2c2d2e.
                if (scoreDouble >= 4.5) {
                    holder.tScore.setTextColor(Color.parseColor("#FF6201"));
                }else {
                    holder.tScore.setTextColor(Color.parseColor("#2c2d2e"));
                }
            }else{
                holder.tScore.setVisibility(View.GONE);
            }

            /** 原价 */
            String originalPrice = data.optString("real_price");
            // Only the exact string "0" hides the original-price label. A missing "real_price"
            // reads as an empty string, so the label still shows, with empty price text.
            if(originalPrice.equals("0")){
                holder.normalLabel.setVisibility(View.GONE);
            }else{
                holder.normalLabel.setVisibility(View.VISIBLE);
                holder.normalPrice.setText(data.optString("real_price"));
            }

            /** 图集 */
            JSONArray atlas = data.optJSONArray("atlas");
            if(atlas != null && atlas.length() >= 3){
                /**将图集数据填充到页面上*/
                holder.atlasImgBox.removeAllViews();
                // Caps the gallery at three cells. getItemViewType already guarantees at least
                // three entries, so p is always exactly 3 here.
                int p = atlas.length() > 3 ? 3 : atlas.length();
                for(int k = 0; k < p ;k++){
                    atlas.optJSONObject(k);
                    View cell = inflater.inflate(R.layout.store_cell_img_item, null);
                    /** 设置尺寸 */
                    RelativeLayout parent = (RelativeLayout)cell.findViewById(R.id.parent);
                    ImageView atlasImg = cell.findViewById(R.id.atlas_img);
                    LinearLayout saleBox = cell.findViewById(R.id.atlas_sale_box);
                    TextView atlasSale = cell.findViewById(R.id.atlas_sale);
                    RadiusCardView atlasCardView = cell.findViewById(R.id.atlas_card_view);
                    if (!MyUtils.isDestroy(activity)) {
                        // getString fails on a null entry; the error is printed and that cell gets
                        // no image request, not even the placeholder.
                        try {
                            Glide.with(activity)
                                    .load(atlas.getString(k))
                                    .placeholder(R.drawable.head_default)
                                    .into(atlasImg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // The usage badge is drawn only on the first image, at k == 0, and only when
                    // "use_num" is non-empty.
                    if(k == 0 && data.optString("use_num") != null && !data.optString("use_num").equals("")) {
                        saleBox.setVisibility(View.VISIBLE);
                        atlasSale.setText(data.optString("use_num"));
                    }else{
                        saleBox.setVisibility(View.GONE);
                    }

                    // The image container's parent in the cell layout must be a LinearLayout for
                    // this cast. The params object is edited in place, so the margin, width and
                    // height set below take effect when the cell is added.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    // Cells 1 and 2 get a 2dp left gap and cell 0 none, so the three cells are
                    // separated by two gaps totalling 4dp.
                    if(k != 0 ){
                        params.setMargins(DensityUtils.dp2px(activity, 2),0,0,0);
                    }else{
                        params.setMargins(DensityUtils.dp2px(activity, 0),0,0,0);
                    }
                    // The two outer cells get 5dp radii in opposite argument positions of
                    // setRadiu, and the middle cell gets all zeros, so only the outer corners of
                    // the strip are rounded.
                    switch (k){
                        case 0:{
                            atlasCardView.setRadiu(activity, DensityUtils.dp2px(activity, 5), 0, 0, DensityUtils.dp2px(activity, 5));
                        }break;
                        case 1:{
                            atlasCardView.setRadiu(activity, 0, 0, 0, 0);
                        }break;
                        case 2:{
                            atlasCardView.setRadiu(activity, 0, DensityUtils.dp2px(activity, 5), DensityUtils.dp2px(activity, 5), 0);
                        }break;
                    }
                    // Each cell is a square whose side is a third of the width MyUtils.getWidth
                    // returns, less 40dp and the 4dp of gaps. For example, a width of 1080px at
                    // density 3 gives (1080 - 120 - 12) / 3 = 316px per side.
                    params.width = params.height = ((MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 40) - DensityUtils.dp2px(activity, 4)) / 3);
                    holder.atlasImgBox.addView(cell);
                }
            }
           final int id = data.optInt("id");

        } else if (getItemViewType(position) == 1) {
            /** 游乐场 名称*/
            holder2.normalName.setText(data.optString("store_nm"));
            /** 距离 */
            if(data.optString("juli")!=null && !data.optString("juli").equals("")){
                holder2.normalDisBox.setVisibility(View.VISIBLE);
                holder2.normalDis.setText(data.optString("juli"));
            }else{
                holder2.normalDisBox.setVisibility(View.GONE);
            }
            /** 卡片 title */
            holder2.normalTitle.setText(data.optString("name"));
            /** 副标题 a */
            holder2.normalAName.setText(data.optString("a_name"));
            /**排行榜*/
            JSONObject rankInfo = data.optJSONObject("rank_info");
            if(rankInfo != null && rankInfo.length() > 0){
                if(rankInfo.optInt("is_show") == 1){
                    LogUtils.d("首页列表排行榜",rankInfo.toString());
                    holder2.leaderBoard.setVisibility(View.VISIBLE);
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(rankInfo.optString("icon"))
                                .placeholder(R.drawable.icon_ranking)
                                .into(holder2.leaderBoardImg);
                    }
                    GradientDrawable rankImag = (GradientDrawable) holder2.leaderBoardImg.getBackground();
                    rankImag.setColor(Color.parseColor(rankInfo.optString("icon_bg")));
                    holder2.leaderBoardName.setText(rankInfo.optString("title"));
                    holder2.leaderBoardName.setTextColor(Color.parseColor(rankInfo.optString("font_color")));
                    GradientDrawable rankName = (GradientDrawable) holder2.leaderBoardName.getBackground();
                    rankName.setColor(Color.parseColor(rankInfo.optString("font_bg")));
                }else{
                    holder2.leaderBoard.setVisibility(View.GONE);
                }
            }else{
                holder2.leaderBoard.setVisibility(View.GONE);
            }
            /**优惠券*/
            if(data.optString("use_coupon") != null && !data.optString("use_coupon").equals("")){
                holder2.normalCouponBox.setVisibility(View.VISIBLE);
                holder2.normalCoupon.setText(data.optString("use_coupon"));
            }else{
                holder2.normalCouponBox.setVisibility(View.GONE);
            }
            /** 原价 */
            String originalPrice = data.optString("real_price");
            if(originalPrice.equals("0")){
                holder2.normalLabel.setVisibility(View.GONE);
            }else{
                holder2.normalLabel.setVisibility(View.VISIBLE);
                holder2.normalPrice.setText(data.optString("real_price"));
            }
            /** 图片 */
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity)
                        .load(data.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(holder2.normalImg);
            }
            // Here the usage badge sits in the row itself rather than on a gallery image, with the
            // same non-empty rule.
            if(data.optString("use_num") != null && !data.optString("use_num").equals("")) {
                holder2.nomalSaleBox.setVisibility(View.VISIBLE);
                holder2.nomalSale.setText(data.optString("use_num"));
            }else{
                holder2.nomalSaleBox.setVisibility(View.GONE);
            }
            /** 底部 btn */
            holder2.normalBtn.setText(data.optString("btn_msg"));
        }
        // A new listener is set on every bind so the click uses this position's entry, not the one
        // a recycled row showed before. It sends "store_id", not the "id" field, together with
        // origin 17.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                intent.putExtra("store_id", data.optInt("store_id"));
                intent.putExtra("origin", 17);
                // Records an analytics event through Umeng before the screen change.
                MobclickAgent.onEvent(activity,"storeMark","1");
                activity.startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        return view;
    }
}
