/*
 * Binds recommended stores, shown when a search found nothing, into the cell_store layout and
 * hides that layout's ticket, advert, voucher and business-area parts. For each row it loads the
 * picture, name, tags, reply count and mall name. It also computes the distance between the
 * store's lon/lat and the current location saved in SPUtils under "cur_lng" and "cur_lat". Tapping
 * a row opens the tenant page for cate "7" and the store page otherwise, both with origin 26 and
 * an analytics event. Views are cached in a holder kept as the row's tag, so each bind resets
 * every visibility it changes.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultRecommendAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    private DisplayImageOptions option;
    private View.OnClickListener clickListener;
    private Point point;//定位

    /**
     * The list is stored by reference and there is no setter, so changes must be made to the
     * caller's list and followed by notifyDataSetChanged.
     */
    public SearchResultRecommendAdapter(List<JSONObject> data, final Activity activity) {
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(activity);
        option = ImageUtils.getImageLoaderOptions(R.drawable.detail_adv_default);
        clickListener =  new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int pos = Integer.parseInt(v.getTag().toString());
                if (null != SearchResultRecommendAdapter.this.data && pos >= 0
                        && pos < SearchResultRecommendAdapter.this.data.size()){
                    JSONObject act = SearchResultRecommendAdapter.this.data.get(pos);
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act_id", act.optString("act_id"));
                    intent.putExtra("origin",26);
                    intent.putExtra("order_from", "无搜索结果活动推荐");
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * One holder per inflated row caches its subviews, so findViewById runs only when a new row is
     * created.
     */
    class SearchResultRecommendHolder{
        View itemView;
        RCImageView storeImg;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;
        LinearLayout llLocation;
        TextView location;
        TextView distance;
        TagLayout tagLayout;
        LinearLayout llTicketBox;
        FlexibleRatingView starView;
        TextView storeName;
        TextView storeAdvert;
        TextView replyField;
        TextView recentVoucherInfo;
        LineView divider1;
        TextView businessAreaName;
        TagLayout tagLayoutBusinessArea;
        LineView divider2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchResultRecommendAdapter.SearchResultRecommendHolder holder = null;
        if (view == null) {
            holder = new SearchResultRecommendAdapter.SearchResultRecommendHolder();
            // Inflating against the parent without attaching lets cell_store's root layout params
            // be resolved for the list.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_store, parent, false);
            holder.storeImg = view.findViewById(R.id.img_mall);
            holder.clNameArea = view.findViewById(R.id.cl_name_area);
            holder.clNameGuideline = view.findViewById(R.id.cl_name_guideline);
            holder.llLocation = view.findViewById(R.id.ll_location);
            holder.location = view.findViewById(R.id.text_location);
            holder.distance = view.findViewById(R.id.text_distance);
            holder.tagLayout = view.findViewById(R.id.tags);
            holder.llTicketBox = view.findViewById(R.id.ll_ticket_box);
            holder.starView = view.findViewById(R.id.star);
            holder.storeName = view.findViewById(R.id.text_mall_name);
            holder.storeAdvert = view.findViewById(R.id.store_advert);
            holder.replyField = view.findViewById(R.id.text_reply_num);
            holder.recentVoucherInfo = view.findViewById(R.id.text_recent_voucher_info);
            holder.divider1 = view.findViewById(R.id.divider1);
            holder.businessAreaName = view.findViewById(R.id.text_business_area);
            holder.tagLayoutBusinessArea = view.findViewById(R.id.tag_vicinity);
            holder.divider2 = view.findViewById(R.id.divider2);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            holder = (SearchResultRecommendAdapter.SearchResultRecommendHolder) view.getTag();
        }

        if (data.size() > 0) {
            final JSONObject store = data.get(position);
            LogUtils.d("猜你喜欢", store.toString());
            holder.divider1.setLineWidth(1);
            Glide.with(holder.storeImg)
                    .load(store.optString("pic"))
                    .apply(new RequestOptions().placeholder(R.drawable.mendian))
                    .into(holder.storeImg);
            String storName = store.optString("title");
            storName = StringHelper.ToDBC(storName);
            holder.storeName.setText(storName);

            // The business-area parts are hidden on every bind. Setting the name guideline to 1.0
            // puts it at the right edge, so the name area spans the full row width.
            holder.businessAreaName.setVisibility(View.GONE);
            holder.tagLayoutBusinessArea.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
            holder.clNameGuideline.setGuidelinePercent(1.0f);
            point = new Point();

            //地址显示信息(注意隐私保护)
            StringHelper.latLngProtection(activity);
            // Missing saved coordinates default to "0", giving (0, 0). x holds the longitude and y
            // the latitude, matching the argument order passed to Utils.GetDistance below.
            point.x = Double.valueOf(SPUtils.getString(activity,"cur_lng","0"));
            point.y = Double.valueOf(SPUtils.getString(activity,"cur_lat","0"));

            //定位
            String shopLon = store.optString("lon");
            String shopLat = store.optString("lat");
            double lon = Double.parseDouble(shopLon);
            double lat = Double.parseDouble(shopLat);

            // A store with either coordinate equal to 0 counts as having no location, and its
            // location row is hidden.
            if (lon != 0 && lat != 0) {
                holder.llLocation.setVisibility(View.VISIBLE);

                // The GetDistance result is divided by 1000 and labelled km, so it is taken as
                // metres. Examples: 123456 gives 123.456, which is at least 100 and rounds to
                // "123km"; 2360 gives 2.36, which "#.#" formats as "2.4km"; 850 is below 1 km, so
                // the raw metres are formatted as "850m".
                double distance = Utils.GetDistance(point.x, point.y, lon, lat)/1000;
                String distanceLabel = "";
                if (distance >= 100) {
                    int d = (int) Math.round(distance);
                    distanceLabel = d + "";
                    distanceLabel += "km";
                } else {
                    if (distance < 1) {
                        distanceLabel = new DecimalFormat("#.#").format(Utils.GetDistance(point.x, point.y, lon, lat));
                        distanceLabel += "m";
                    } else {
                        distanceLabel = new DecimalFormat("#.#").format(distance);
                        distanceLabel += "km";
                    }
                }
                holder.distance.setText(distanceLabel);
            } else {
                holder.llLocation.setVisibility(View.GONE);
            }
            String mallName = store.optString("mall");
            holder.location.setText(mallName);
            // The distance keeps a 15 dp left margin only when a mall name precedes it; with no
            // mall name the margin is 0, so the distance starts at the row's left edge. The params
            // object is edited in place.
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.distance.getLayoutParams();
            if (!TextUtils.isEmpty(mallName)) {
                holder.location.setVisibility(View.VISIBLE);
                pa.leftMargin = DensityUtils.dp2px(activity, 15);
            } else {
                holder.location.setVisibility(View.GONE);
                pa.leftMargin = 0;
            }

            //标签
            JSONArray array = store.optJSONArray("tag");
            final List<String> list = new ArrayList<String>();
            // A missing "tag" array leaves the list empty, which hides the tag layout below.
            if (array != null) {
                for (int i = 0 ;i < array.length() ; i ++){
                    list.add(array.optString(i));
                }
            }

            // Tag styling is reapplied on every bind: a white background, a grey border, 2 dp
            // vertical padding and 10 sp text.
            holder.tagLayout.setBgColor(0xffffffff);
            holder.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
            int t = DensityUtils.dp2px(activity, 2);
            holder.tagLayout.setTagVerticalPadding(t);
            holder.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
            holder.tagLayout.setPadding(0, 0, 0, 0);

            if (list.size() > 0) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.tagLayout.setTags(list);
            } else {
                // The tags are cleared before the layout is hidden, so a recycled row does not
                // keep the previous store's tags.
                holder.tagLayout.setTags(new ArrayList<String>());
                holder.tagLayout.setVisibility(View.GONE);
            }
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.replyField.getLayoutParams();
            String reply_num = store.optString("reply_num");
            holder.starView.setVisibility(View.VISIBLE);
            holder.tagLayout.setVisibility(View.VISIBLE);
            // The reply count shows unless it is "0" or empty. Its text and its 15 dp left margin
            // are set in both cases.
            if (!reply_num.equals("0") && !TextUtils.isEmpty(reply_num)) {
                holder.replyField.setVisibility(View.VISIBLE);
            } else {
                holder.replyField.setVisibility(View.GONE);
            }
            lp.leftMargin = DensityUtils.dp2px(activity, 15);
            holder.replyField.setLayoutParams(lp);
            holder.replyField.setText(reply_num);
            holder.recentVoucherInfo.setVisibility(View.GONE);
            holder.llTicketBox.setVisibility(View.GONE);
            holder.storeAdvert.setVisibility(View.GONE);
            // The last row's divider is INVISIBLE rather than GONE, so it still takes its space
            // and that row keeps the same height as the others.
            if (position == getCount() - 1) {
                holder.divider1.setVisibility(View.INVISIBLE);
            } else {
                holder.divider1.setVisibility(View.VISIBLE);
            }
            // id and cate are copied into finals captured by the listener below; a new listener is
            // set on every bind, so a recycled row opens the store it currently shows.
            final String id = store.optString("id");
            final String cate = store.optString("cate");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only cate "7" leads to the tenant page, with store_id as a string, an
                    // appointment source label and event value "2". Every other cate leads to the
                    // store page with store_id parsed to an int and event value "1", so id must be
                    // numeric there or parseInt throws NumberFormatException.
                    if(cate.equals("7")){
                        Intent intent = new Intent(activity,
                                TenantDetailActivity.class);
                        LogUtils.d("wherewhere","SearchResultRecommendAdapter");
                        intent.putExtra("store_id", id);
                        intent.putExtra("origin",26);//无搜索结果
                        intent.putExtra("appointment_source", "无搜索结果门店推荐");
                        MobclickAgent.onEvent(activity, "storeMark", "2");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    }else{
                        Intent intent = new Intent(activity,
                                StoreDetailActivity.class);
                        intent.putExtra("store_id", Integer.parseInt(id));
                        intent.putExtra("origin",26);//无搜索结果
                        MobclickAgent.onEvent(activity, "storeMark", "1");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }

                }
            });
        }

        return view;
    }
}
