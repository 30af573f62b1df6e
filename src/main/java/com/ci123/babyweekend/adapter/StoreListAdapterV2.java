/*
 * Binds store records, each a JSONObject, to recycled cell_store rows and opens the store detail
 * screen on tap. Each row shows the image, a cleaned name, an optional badge beside the name,
 * location and distance, tags, a promotion label, a rating or reply count, a list of tickets built
 * in code, recent voucher text and dividers. The constructor reads the saved longitude and
 * latitude into point. getView reuses a ViewHolder from the view tag and resets each part on every
 * bind. Badge placement finishes after layout: a global-layout listener reads the laid-out name
 * width and calls adjustAdvert, which moves the guideline using the width fields shared by all
 * rows. Ticket rows are recreated on each bind, and their name views get their margins in
 * adjustTextViews.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListAdapterV2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JSONObject> dataList;
    private Activity activity;
    private Point point = new Point();
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;

    /**
     * These widths are single fields, not per row: each badge bind overwrites nameAreaWidth and
     * advertW, and each layout callback overwrites storeNameWidth just before adjustAdvert reads
     * them.
     */
    private int nameAreaWidth;
    private int storeNameWidth;
    private int advertW;
    /**
     * Static and shared by all instances; it is reassigned to 10 dp in pixels at the start of each
     * getView and then used as the left margin of ticket name views.
     */
    private static int DEFAULT_MARGIN_LEFT;

    private static final String KM = "km";
    private static final String M = "m";

    public StoreListAdapterV2(Activity activity, List<JSONObject> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(activity);

        StringHelper.latLngProtection(activity);
        // Saved coordinates default to "0"; x is longitude and y is latitude.
        point.x = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));

        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(this.activity, 7))).override(300, 300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();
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
        // The position doubles as the id, so ids follow list order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Only a fresh view is inflated and searched; a recycled view returns its holder through
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.cell_store, null);
            holder.item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.storeImg = (RCImageView) view.findViewById(R.id.img_mall);
            holder.clNameArea = (ConstraintLayout) view.findViewById(R.id.cl_name_area);
            holder.clNameGuideline = (Guideline) view.findViewById(R.id.cl_name_guideline);

            //位置 相关布局
            holder.llLocation = (LinearLayout) view.findViewById(R.id.ll_location);
            holder.location = (TextView) view.findViewById(R.id.text_location);
            holder.distance = (TextView) view.findViewById(R.id.text_distance);

            holder.tagLayout = view.findViewById(R.id.tags);//大标签区
            holder.tagLayoutBusinessArea = view.findViewById(R.id.tag_vicinity);

            holder.llTicketBox = (LinearLayout) view.findViewById(R.id.ll_ticket_box);
            holder.starView = (FlexibleRatingView) view.findViewById(R.id.star);
            holder.storeName = view.findViewById(R.id.text_mall_name);
            holder.storeAdvert = view.findViewById(R.id.store_advert);
            holder.replyField = view.findViewById(R.id.text_reply_num);
            holder.promoteField = view.findViewById(R.id.text_promote);
            holder.recentVoucherInfo = view.findViewById(R.id.text_recent_voucher_info);
            holder.businessAreaName = view.findViewById(R.id.text_business_area);

            holder.divider1 = view.findViewById(R.id.divider1);//用于区分每个条目的分割线
            holder.divider2 = view.findViewById(R.id.divider2);//用于区分商圈与好店的分割线

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Needs a context for the dp conversion, so it is assigned here; adjustTextViews depends
        // on it being set before it runs.
        DEFAULT_MARGIN_LEFT = DensityUtils.dp2px(activity, 10);
        final JSONObject data = dataList.get(i);

        // A null record returns the view without binding anything.
        if (data == null) {
            return view;
        }

        holder.divider1.setLineWidth(1);

        // The request is tied to the image view, and the mendian placeholder shows until the
        // picture loads.
        Glide.with(holder.storeImg).load(data.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.mendian)).into(holder.storeImg);

        String pointName = data.optString("title");
        if(pointName!= null){
            // The title is converted with ToDBC and trimmed before display.
            pointName = StringHelper.ToDBC(pointName).trim();
        }
        holder.storeName.setText(pointName);

        String lngStr = data.optString("lon");
        String latStr = data.optString("lat");

        double lng = Double.parseDouble(lngStr);
        double lat = Double.parseDouble(latStr);

        // 是否显示距离
        if (lng == 0 || lat == 0) {
            holder.llLocation.setVisibility(View.GONE);
        } else {
            holder.llLocation.setVisibility(View.VISIBLE);
            // The raw distance is divided by 1000. For example, 150400 becomes 150.4, which is at
            // least 100, so it is rounded to "150km". 2345 becomes 2.345 and shows as "2.3km". 523
            // becomes 0.523, which is below 1, so the undivided 523 is formatted and shows as
            // "523m".
            double distance = Utils.GetDistance(point.x, point.y, lng, lat) / 1000;
            String kmVal = "";
            if (distance >= 100) {
                kmVal = (int) Math.round(distance) + "";
                kmVal = kmVal + KM;
            } else {
                if (distance < 1) {
                    kmVal = new DecimalFormat("#.#").format(Utils.GetDistance(point.x, point.y, lng, lat));
                    kmVal = kmVal + M;
                } else {
                    kmVal = new DecimalFormat("#.#").format(distance);
                    kmVal = kmVal + KM;
                }
            }
            holder.distance.setText(kmVal);
        }

        //位置只显示文字
        String location = data.optString("mall");
        holder.location.setText(location);
        //设置位置和距离之间的间隔
        LinearLayout.LayoutParams distanceLayoutParams = (LinearLayout.LayoutParams) holder.distance.getLayoutParams();

        // With location text present, the distance sits 15 dp after it; without it, the margin is
        // 0 so the distance starts flush.
        if (!TextUtils.isEmpty(location)) {
            holder.location.setVisibility(View.VISIBLE);
            distanceLayoutParams.leftMargin = DensityUtils.dp2px(activity, 15);
        } else {
            holder.location.setVisibility(View.GONE);
            distanceLayoutParams.leftMargin = 0;
        }

        //广告标
        Log.e("StoreAda13", data.toString());
        String icon = data.optString("icon");
        int type = data.optInt("type");
        int goodState = data.optInt("good");
        String replyField = data.optString("reply_num");

        // With no badge, a guideline percent of 1.0 gives the full area to the name.
        if(icon == null || icon.length() == 0){
            holder.clNameGuideline.setGuidelinePercent(1.0f);
            holder.storeAdvert.setVisibility(View.GONE);
        }else {
            holder.storeAdvert.setVisibility(View.VISIBLE);
            holder.storeAdvert.setText(icon);

            // A good value of 0 picks bg_good; any other value keeps bg_free.
            int resId = R.drawable.bg_free;
            if (goodState == 0) {
                resId = R.drawable.bg_good;
            }
            holder.storeAdvert.setBackgroundResource(resId);

            // The name area is the screen width minus 136 dp, and the name may take at most 70% of
            // it. For example, a 1080 px screen at density 3 gives 1080 - 408 = 672 px and a
            // maximum name width of 470 px.
            int screenW = DeviceUtils.getScreenWidth(activity);
            nameAreaWidth = screenW - DensityUtils.dp2px(activity, 136);
            holder.storeName.setMaxWidth((int) (nameAreaWidth * 0.7f));

            // Measuring with spec 0 (UNSPECIFIED) gives the badge its natural text width, which is
            // stored in advertW for adjustAdvert.
            holder.storeName.measure(0, 0);
            holder.storeAdvert.measure(0, 0);
            advertW = holder.storeAdvert.getMeasuredWidth();

            // A final copy is needed so the anonymous listener can reach this row's holder.
            final ViewHolder capturedHolder = holder;

            // The name's real width is known only after layout, so the guideline is moved from
            // this callback. A listener is added on each such bind and removes itself when called.
            holder.storeName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    capturedHolder.storeName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The row may have been rebound to a record without a badge before layout ran,
                    // so nothing is adjusted in that case.
                    if (capturedHolder.storeAdvert.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    storeNameWidth = capturedHolder.storeName.getWidth();
                    adjustAdvert(capturedHolder);
                }
            });
        }

        JSONArray tags = data.optJSONArray("tag");
        List<String> tagList = new ArrayList<>();
        if(tags!=null && tags.length()>0) {
            for(int j=0; j<tags.length(); j++) {
                tagList.add(tags.optString(j));
            }
        }

        int aDStatus = data.optInt("is_ad");
        String promoteText = "推广";
        // The promote label is restyled on every bind and shown only when is_ad is 1; horizontal
        // padding is 4 dp and the vertical padding keeps the view's current total padding.
        holder.promoteField.setTextSize(11.5f);
        holder.promoteField.setText(promoteText);
        holder.promoteField.setBackgroundResource(R.drawable.bg_promote);
        int padding = DensityUtils.dp2px(activity, 4);
        holder.promoteField.setPadding(padding, holder.promoteField.getTotalPaddingTop(), padding, holder.promoteField.getTotalPaddingBottom());

        if (aDStatus == 1) {
            holder.promoteField.setVisibility(View.VISIBLE);
        } else {
            holder.promoteField.setVisibility(View.GONE);
        }

        // The tag styling is reapplied on each bind. When there are no tags, an empty list is set
        // so a recycled row drops the tags of its previous record.
        holder.tagLayout.setBgColor(Color.WHITE);
        holder.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
        int tagPadding = DensityUtils.dp2px(activity, 2);
        holder.tagLayout.setTagVerticalPadding(tagPadding);
        holder.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
        holder.tagLayout.setPadding(0, 0, 0, 0);

        if(tags != null && tags.length()>0) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagLayout.setTags(tagList);
        }else{
            holder.tagLayout.setTags(new ArrayList<String>());
            holder.tagLayout.setVisibility(View.GONE);
        }

        int textColor;
        LinearLayout.LayoutParams replyFieldParams = (LinearLayout.LayoutParams) holder.replyField.getLayoutParams();

        // Type 1 gives white ticket prices, always shows the reply count and hides the stars and
        // tags. Other types give orange prices, show the tags, and show the stars only when score
        // is non-empty.
        if (type == 1) {
            textColor = Color.parseColor("#FFFFFF");//白色文字
            holder.replyField.setVisibility(View.VISIBLE);
            holder.starView.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
            replyFieldParams.leftMargin = 0;
        } else {
            textColor = Color.parseColor("#ED762F");
            holder.starView.setVisibility(View.VISIBLE);
            // Set after the tag check above, so for any type other than 1 the tag area ends up
            // visible.
            holder.tagLayout.setVisibility(View.VISIBLE);
            String scores = data.optString("score");
            if (!TextUtils.isEmpty(scores)) {
                holder.starView.setScores(Float.parseFloat(scores));
            } else {
                holder.starView.setVisibility(View.GONE);
                replyFieldParams.leftMargin = 0;
            }

            // A reply text starting with "0" is hidden; in this branch the reply margin ends up 15
            // dp whatever the score.
            if (replyField.startsWith("0")) {
                holder.replyField.setVisibility(View.GONE);//去掉“0条”的展示
            } else {
                holder.replyField.setVisibility(View.VISIBLE);
            }
            replyFieldParams.leftMargin = DensityUtils.dp2px(activity, 15);
        }

        // The params are set back so the margin chosen above takes effect.
        holder.replyField.setLayoutParams(replyFieldParams);
        holder.replyField.setText(replyField);

        int verticalMargin;
        JSONArray tickets = data.optJSONArray("ticket");

        // Old ticket rows are removed, then one horizontal row holding a price and a name is added
        // per ticket; every row after the first gets an 8 dp top margin.
        if (activity != null && tickets != null && tickets.length() > 0) {
            //体验券--------------
            int size = tickets.length();
            List<Float> measureWidths = new ArrayList<>();//用于保存体验券中每组：第一个TextView的宽度
            List<TextView> nameTextViews = new ArrayList<>();//用于保存体验券中每组：第二个TextView
            holder.llTicketBox.removeAllViews();
            for (int j = 0; j < size; j++) {
                JSONObject ticketObject = tickets.optJSONObject(j);
                LinearLayout horizontalLayout = new LinearLayout(activity);
                TextView priceTV = new TextView(activity);
                TextView nameTV = new TextView(activity);

                LinearLayout.LayoutParams horParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

                if (j != 0) {
                    horParams.topMargin = DensityUtils.dp2px(activity, 8);
                }

                horizontalLayout.setLayoutParams(horParams);

                nameParams.leftMargin = DEFAULT_MARGIN_LEFT;
                priceParams.gravity = Gravity.CENTER_VERTICAL;
                priceTV.setLayoutParams(priceParams);
                nameTV.setLayoutParams(nameParams);

                priceTV.setTextColor(textColor);
                String money = ticketObject.optString("money");
                priceTV.setText(money);
                priceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                nameTV.setMaxLines(1);
                nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                nameTV.setEllipsize(TextUtils.TruncateAt.END);
                nameTV.setTextColor(Color.parseColor("#2c2d2e"));

                nameTV.setText(ticketObject.optString("name"));

                // Type 1 prices use 11 sp, 2 dp side padding and the bg_free background; other
                // types use 13 sp on white.
                if(type == 1){
                    verticalMargin = DensityUtils.dp2px(activity, 2);
                    priceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    priceTV.setPadding(verticalMargin, 0, verticalMargin, 0);
                    priceTV.setBackgroundResource(R.drawable.bg_free);
                }else {
                    priceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    priceTV.setBackgroundColor(Color.WHITE);
                }
                // The width is measured after the final text size is set and is stored at the same
                // index as its name view, which adjustTextViews relies on.
                float priceMeasuredWidth = priceTV.getPaint().measureText(money);
                measureWidths.add(priceMeasuredWidth);
                nameTextViews.add(nameTV);
                horizontalLayout.addView(priceTV);
                horizontalLayout.addView(nameTV);
                holder.llTicketBox.addView(horizontalLayout);
            }
            //统一设置名称TextView的左边距
            adjustTextViews(measureWidths, nameTextViews);

        } else {
            // Clears the ticket rows so a recycled row shows none when this record has no tickets.
            holder.llTicketBox.removeAllViews();
        }
        String recent = data.optString("recent");

        if (recent != null && recent.length() != 0) {
            holder.recentVoucherInfo.setVisibility(View.VISIBLE);
            holder.recentVoucherInfo.setText(recent);
        } else {
            holder.recentVoucherInfo.setVisibility(View.GONE);
        }

        // businessAreaName's visibility is read here but never set, so it comes from the inflated
        // layout. On the last row, divider1 is hidden when that view is gone; on other rows,
        // divider1 shows and divider2 follows that view.
        int businessAreaVisibility = holder.businessAreaName.getVisibility();
        if (i == getCount() - 1) {
            if (businessAreaVisibility == View.GONE) {
                holder.divider1.setVisibility(View.INVISIBLE);
            } else {
                holder.divider1.setVisibility(View.VISIBLE);
            }
        } else {
            holder.divider1.setVisibility(View.VISIBLE);
            if (businessAreaVisibility == View.GONE) {
                holder.divider2.setVisibility(View.GONE);
            } else {
                holder.divider2.setVisibility(View.VISIBLE);
            }
        }

        final int storeId = data.optInt("id");
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                intent.putExtra("store_id", storeId);
                // Along with the store id, the intent carries an origin value of 17.
                intent.putExtra("origin", 17);
                MobclickAgent.onEvent(activity, "storeMark", "1");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        return view;
    }

    /**
     * 统一设置体验券中名称TextView的左边距
     * */
    private void adjustTextViews(List<Float> measureWidthList, List<TextView> nameTextViews) {
        // Returns without changes when either list is null or empty, or when their sizes differ,
        // since entries are paired by index.
        if(measureWidthList != null && measureWidthList.size()>0){
            if(nameTextViews == null || nameTextViews.size()<=0){
                return;
            }
        }else{
            return;
        }

        if(measureWidthList.size() != nameTextViews.size()){
            return;
        }

        float maxWidth = (Float) NumberUtil.getMax(measureWidthList);
        int size = measureWidthList.size();

        float fullWidth = maxWidth;//最大宽度即最长的的TextView的宽度
        float firstTextView;//当前第一个textView的宽度
        float gap;//需要移动的宽度

        // Each name view gets DEFAULT_MARGIN_LEFT as its left margin, and its params are set back
        // to apply it.
        for(int i=0; i<size; i++){

            firstTextView = measureWidthList.get(i);
            gap = Math.abs(fullWidth - firstTextView);

            TextView textView = nameTextViews.get(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.leftMargin = DEFAULT_MARGIN_LEFT;
            textView.setLayoutParams(layoutParams);
        }
    }

    private void adjustAdvert(ViewHolder holder) {
        // Guideline positions are computed from pixel widths, so the 5 dp gap needs a context for
        // conversion.
        if (activity == null) {
            return;
        }
        Log.e("StoreAda", "storeNameW: " + storeNameWidth);
        // Example with nameAreaWidth 672, advertW 90 and a 15 px gap: a 600 px name gives 705,
        // which exceeds 672, so the percent becomes (672-90-15)/672 ≈ 0.84; a 300 px name fits and
        // gives (300+15)/672 ≈ 0.47. Multiplying by 1f forces floating-point division.
        if (storeNameWidth + advertW + DensityUtils.dp2px(activity, 5) > nameAreaWidth) {
            float percent = (nameAreaWidth - advertW - DensityUtils.dp2px(activity, 5)) * 1f / nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(percent);
        } else {
            float percent = (storeNameWidth + DensityUtils.dp2px(activity, 5)) * 1f / nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(percent);
        }
    }


    /**
     * Caches the row's child views across binds; the dividers and tag layouts are LineView and
     * TagLayout instances.
     */
    private class ViewHolder {
        LinearLayout item;
        RCImageView storeImg;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;

        //位置相关
        LinearLayout llLocation;
        TextView location;
        TextView distance;

        LinearLayout llTicketBox;
        FlexibleRatingView starView;
        //大标签区
        TagLayout tagLayout;
        //大标签区（商圈）
        TagLayout tagLayoutBusinessArea;
        TextView storeName;
        TextView storeAdvert;
        TextView replyField;//评论字段
        TextView promoteField;//推广
        TextView recentVoucherInfo;
        TextView businessAreaName;
        //每个item间的分割线
        LineView divider1;
        //顶部就近商圈标题间的分割线
        LineView divider2;
    }
}
