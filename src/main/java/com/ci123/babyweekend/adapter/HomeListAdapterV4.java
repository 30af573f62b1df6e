/*
 * Turns a list of JSON objects into rows of a home-screen ListView. Each item gets one of three
 * row layouts, chosen by its keys: store and business-area rows (key "ticket" or "mall"),
 * year-card store rows (key "year_card"), and product, category and plain rows (anything else).
 * getView inflates or recycles a view of that type, then fills it from the item's fields, hiding
 * whatever the item lacks so that state left in a recycled view does not show through. Distances
 * come from the shared Point, whose x is longitude and y latitude, and notifyDataSetChanged
 * reloads that point from shared preferences before redrawing. Store rows size the name beside an
 * optional badge through adjustAdvert, which reads width fields shared by all rows, and category
 * and business-area chips open other activities when tapped.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.HomeCateActivity;
import com.ci123.babyweekend.MallDetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreListActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.model.Tag;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.performance.PerformanceActivity;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.jerryjin.ratingview.library.FlexibleRatingView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the caller's list and Point by reference rather than copying them, so a change the caller
 * makes to either shows up at the next notifyDataSetChanged.
 */
public class HomeListAdapterV4 extends BaseAdapter {

    /**
     * Backing rows read directly by getCount, getItem and getView; entries are expected to be
     * non-null for getItemViewType, which calls has() on them without a check.
     */
    private List<JSONObject> list;

    private LayoutInflater inflater;

    private Activity activity;

    /**
     * Screen width in pixels, and the product image height derived from it in the constructor.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Image height minus 31dp, fixed at construction time.
     */
    private int priceTop;
    /**
     * Glide options with 7dp rounded corners and a fixed 300x300 decode size, built once and
     * reused.
     */
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;

    /**
     * Current user position shared with the caller: x holds longitude and y latitude, matching the
     * "cur_lng"/"cur_lat" keys used in notifyDataSetChanged and the argument order of
     * Utils.GetDistance. Null means no location, and every distance line is then hidden or blank.
     */
    private Point pt;

    private String from;

    /**
     * Written by the global layout listeners in getView; because they live on the adapter, not on
     * a row, they hold whichever row was measured last.
     */
    private int imgHeight;
    private int floatingPriceHeight;

    private Map<String, int[]> map = new HashMap<>();

    /**
     * Used as raw pixels, not converted from dp, so its visual size depends on screen density.
     */
    private static final int DEFAULT_MARGIN_LEFT = 20;
    /**
     * Suffixes appended to formatted distances: kilometres for most values, metres for store rows
     * closer than 1 km.
     */
    private static final String KM = "km";
    private static final String M = "m";

    private int showEdu;

    private int showAmusement;

    private int showHandwork;

    private int showPerformance;

    /**
     * Both stay null until setupWithNewHomeFragment is called; the nearby-store category chip then
     * does nothing.
     */
    private XListView listView;

    private FrameLayout listTab2;

    /**
     * Shared layout inputs for adjustAdvert: the width available to the name-plus-badge area and
     * the measured name width, both in pixels, overwritten on each store-row bind that has a
     * badge.
     */
    private int nameAreaWidth;
    private int storeNameWidth;

    /**
     * Precomputes image sizes from the screen width so each bind only assigns them, and builds the
     * Glide options once.
     */
    public HomeListAdapterV4(Activity activity,
                             List<JSONObject> list,
                             Point pt,
                             String from
    ) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
        imageWidth = DeviceUtils.getScreenWidth(activity);
        // Two images side by side with 16dp taken out; for example, a 1080px screen at density 3
        // loses 48px, giving (1080 - 48) / 2 = 516px.
        imageHeight = (imageWidth - DensityUtils.dp2px(activity, 16))/2;//图片高度
        // With the same numbers, 31dp is 93px, so priceTop = 516 - 93 = 423px.
        priceTop = imageHeight - DensityUtils.dp2px(activity, 31);

        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7)))
                .override(300, 300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();

        this.pt = pt;
        this.from = from;
        LogUtils.d("HomeListAdapter", "HomeListAdapterV4");

    }

    /**
     * Links the adapter to the list and its second tab so that the nearby-store category chip can
     * scroll to the top and switch tabs; call it before the rows are shown.
     */
    public void setupWithNewHomeFragment(XListView listView, FrameLayout listTab2){
        this.listView = listView;
        this.listTab2 = listTab2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Category rows (recommend_type 3) and null entries share the id -1; every other row uses its
     * position, so ids are not stable across inserts or removals.
     */
    @Override
    public long getItemId(int position) {
        JSONObject jsonObject = this.list.get(position);
        if(jsonObject != null){
            if(jsonObject.optInt("recommend_type") == 3){
                //LOBBY
                return -1;
            }
        }else{
            //error
            return -1;
        }
        return position;
    }

    /**
     * item类型
     * @return
     * int
     */
    @Override
    public int getItemViewType(int position) {
        // Row type: 0 for ticket/mall stores and business areas, 2 for year-card stores, 1 for
        // everything else. "ticket" and "mall" are tested first, so an item with both "mall" and
        // "year_card" becomes type 0.
        if (this.list.get(position).has("ticket") || this.list.get(position).has("mall")) {
            return 0;
        } else if(this.list.get(position).has("year_card")) {
            LogUtils.e("FROM", "游乐场");
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Builds or rebinds one row. A fresh view is inflated and its children cached in a holder
     * stored as the view tag; a recycled view reuses that holder. Then one of three binding
     * branches runs by row type, and each branch sets the visibility of most parts it owns,
     * because the recycled view still carries the previous row's state.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder that matches the row type is assigned; the other two stay null. This is
        // why each binding branch below may touch only its own holder.
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        ViewHolder2 holder3 = null;
        int type = getItemViewType(position);


        // Inflating with a null parent drops the layout_ attributes of the root element in the
        // item layout, which is why the InflateParams lint warning is suppressed.
        if (convertView == null) {
            switch(type) {
                case 0:
                    // Store rows (type 0) also bind upperBox, which the business-area variant
                    // hides; the year-card holder below leaves upperBox null and must never touch
                    // it.
                    holder3 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.cell_store, null);
                    holder3.upperBox = convertView.findViewById(R.id.upper_box2);
                    holder3.storeImg = convertView.findViewById(R.id.img_mall);
                    holder3.clNameArea = convertView.findViewById(R.id.cl_name_area);
                    holder3.clNameGuideline = convertView.findViewById(R.id.cl_name_guideline);
                    holder3.llLocation = convertView.findViewById(R.id.ll_location);
                    holder3.location = (TextView) convertView.findViewById(R.id.text_location);
                    holder3.distance = convertView.findViewById(R.id.text_distance);
                    holder3.tagLayout = convertView.findViewById(R.id.tags);
                    holder3.tagLayoutBusinessArea = convertView.findViewById(R.id.tag_vicinity);
                    holder3.llTicketBox = convertView.findViewById(R.id.ll_ticket_box);
                    holder3.starView = convertView.findViewById(R.id.star);
                    holder3.storeName = convertView.findViewById(R.id.text_mall_name);
                    holder3.storeAdvert = convertView.findViewById(R.id.store_advert);
                    holder3.replyField = convertView.findViewById(R.id.text_reply_num);
                    holder3.promoteField = convertView.findViewById(R.id.text_promote);
                    holder3.recentVoucherInfo = convertView.findViewById(R.id.text_recent_voucher_info);
                    holder3.businessAreaName = convertView.findViewById(R.id.text_business_area);
                    holder3.divider1 = convertView.findViewById(R.id.divider1);
                    holder3.divider2 = convertView.findViewById(R.id.divider2);
                    convertView.setTag(holder3);
                    break;
                case 1:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.home_list_item_v2, null);
                    holder.topDivider = convertView.findViewById(R.id.top_divider);
                    holder.itemView = convertView;
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    holder.numOver = convertView.findViewById(R.id.num_over);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    holder.str = (TextView) convertView.findViewById(R.id.str);
                    holder.address = (TextView) convertView.findViewById(R.id.address);
                    holder.price = (TextView) convertView.findViewById(R.id.text_price);
                    holder.tag = convertView.findViewById(R.id.text_tag);
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.floatingPrice = convertView.findViewById(R.id.floating_price);
                    holder.upperBox = convertView.findViewById(R.id.upper_box);
                    holder.guessBox = convertView.findViewById(R.id.guess_box);
                    holder.tvCateTitle = convertView.findViewById(R.id.text_cate_title);
                    holder.tagBox = convertView.findViewById(R.id.tag_box);
                    holder.tvCountDown = convertView.findViewById(R.id.text_count_down);
                    holder.flagPic = convertView.findViewById(R.id.flag_pic);
                    convertView.setTag(holder);
                    break;
                default:
                    holder2 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.cell_store, null);
                    holder2.storeImg = convertView.findViewById(R.id.img_mall);
                    holder2.clNameArea = convertView.findViewById(R.id.cl_name_area);
                    holder2.clNameGuideline = convertView.findViewById(R.id.cl_name_guideline);
                    holder2.llLocation = convertView.findViewById(R.id.ll_location);
                    holder2.location = (TextView) convertView.findViewById(R.id.text_location);
                    holder2.distance = convertView.findViewById(R.id.text_distance);
                    holder2.tagLayout = convertView.findViewById(R.id.tags);
                    holder2.tagLayoutBusinessArea = convertView.findViewById(R.id.tag_vicinity);
                    holder2.llTicketBox = convertView.findViewById(R.id.ll_ticket_box);
                    holder2.starView = convertView.findViewById(R.id.star);
                    holder2.storeName = convertView.findViewById(R.id.text_mall_name);
                    holder2.storeAdvert = convertView.findViewById(R.id.store_advert);
                    holder2.replyField = convertView.findViewById(R.id.text_reply_num);
                    holder2.promoteField = convertView.findViewById(R.id.text_promote);
                    holder2.recentVoucherInfo = convertView.findViewById(R.id.text_recent_voucher_info);
                    holder2.businessAreaName = convertView.findViewById(R.id.text_business_area);
                    holder2.divider1 = convertView.findViewById(R.id.divider1);
                    holder2.divider2 = convertView.findViewById(R.id.divider2);
                    convertView.setTag(holder2);
            }
        } else {
            // Safe to cast because ListView only hands back a convertView that was created for the
            // same getItemViewType value.
            switch(type) {
                case 0:
                    holder3 = (ViewHolder2) convertView.getTag();
                    break;
                case 1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                default:
                    holder2 = (ViewHolder2) convertView.getTag();
            }
        }

        if (type == 1) {

            // Product, category and plain rows all use this holder; recommend_type picks which
            // parts show.
            final JSONObject productItemJson = list.get(position);
            //标题
            holder.title.setText(productItemJson.optString("name"));
            //数量
            holder.num.setText(productItemJson.optString("use_num"));
            //标签 (带颜色)
            holder.str.setText(productItemJson.optString("tag"));

            // The countdown text is shown only when present, and it is hidden again otherwise so
            // that a recycled row does not keep an old countdown.
            String countDownStr = productItemJson.optString("count_down");
            if (!TextUtils.isEmpty(countDownStr)) {
                holder.tvCountDown.setVisibility(View.VISIBLE);
                holder.tvCountDown.setText(countDownStr);

            } else {
                holder.tvCountDown.setVisibility(View.GONE);
            }


            //从列表底端倒数第二个开始有分割线
            if (position != getCount()-1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.INVISIBLE);
            }
            holder.divider.setVisibility(View.GONE);

            //已满
            if (productItemJson.optInt("is_full") == 1) {
                holder.numOver.setVisibility(View.VISIBLE);
            } else {
                holder.numOver.setVisibility(View.GONE);
            }

            // Both layout listeners below write to this one params object, so the second
            // listener's subtraction builds on the first one's margin.
            final FrameLayout.LayoutParams floatingPriceLayoutParams = (FrameLayout.LayoutParams)
                    holder.floatingPrice.getLayoutParams();

            // The listeners are added again on every bind; each one removes itself on its first
            // callback, so it adjusts the layout only once.
            final ViewHolder finalHolder = holder;
            // After the next layout, place the floating price 8dp below the image's measured
            // bottom edge.
            holder.img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalHolder.img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imgHeight = finalHolder.img.getHeight();

                    // For example, a 516px image at density 3 gives a top margin of 24 + 516 =
                    // 540px.
                    floatingPriceLayoutParams.topMargin = DensityUtils.dp2px(activity, 8) + imgHeight;
                    finalHolder.floatingPrice.setLayoutParams(floatingPriceLayoutParams);
                }
            });

            holder.floatingPrice.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Measures the floating price after layout and pulls its margin up by its own
                    // height plus 10dp. If it runs after the image listener, a 90px box gives 540
                    // - 90 - 30 = 420px, so its bottom sits 2dp above the image's bottom edge.
                    finalHolder.floatingPrice.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    floatingPriceHeight = finalHolder.floatingPrice.getHeight();

                    // The params are changed in place without calling setLayoutParams, so the new
                    // margin takes effect only at the next layout pass.
                    floatingPriceLayoutParams.topMargin = floatingPriceLayoutParams.topMargin
                            - floatingPriceHeight - DensityUtils.dp2px(activity, 10);
                }
            });

            // Full product card: white background, image block, price and bottom info, with the
            // category-grid parts hidden.
            if (productItemJson.optInt("recommend_type") == 1) {
                holder.itemView.setBackgroundColor(Color.WHITE);
                holder.upperBox.setVisibility(View.VISIBLE);

                holder.topDivider.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.guessBox.setVisibility(View.GONE);
                holder.tvCateTitle.setVisibility(View.GONE);
                holder.tagBox.setVisibility(View.GONE);
                holder.floatingPrice.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);

                //标签颜色rgb值
                if (productItemJson.optString("tag_color").length() > 0) {
                    holder.str.setTextColor(Color.parseColor("#" + productItemJson.optString("tag_color")));
                } else {
                    holder.str.setTextColor(Color.parseColor("#2abbd4"));
                }
                //距离颜色rgb值
                if (productItemJson.optString("distance_color").length() > 0) {
                    holder.address.setTextColor(Color.parseColor("#" + productItemJson.optString("distance_color")));
                } else {
                    holder.address.setTextColor(Color.parseColor("#8a8a8a"));
                }

                //价格显示
                if (productItemJson.optDouble("real_price") > 0) {
                    holder.price.setText(productItemJson.optString("real_price").trim());
                    holder.tag.setVisibility(View.VISIBLE);
                } else {
                    holder.price.setText("免费");
                    // The free label gets new LinearLayout params: wrap-content width, 35dp height
                    // and an 8dp left margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(activity, 35));
                    layoutParams.leftMargin = DensityUtils.dp2px(activity, 8);
                    holder.price.setLayoutParams(layoutParams);
                    holder.tag.setVisibility(View.GONE);
                }

                // A server-provided address takes priority; the computed distance is only a
                // fallback.
                if (productItemJson.optString("address") != null && productItemJson.optString("address").length() > 0) {
                    holder.address.setText(productItemJson.optString("address"));

                } else {
                    // Unlike the checks in the other branches, a point is treated as missing here
                    // only when both coordinates are 0.
                    if (this.pt == null || (this.pt.x == 0 && this.pt.y == 0)) {
                        holder.address.setText("");
                    } else {
                        double mlon, mlat;
                        // 取新从服务器上传来的lon,lat
                        mlon = productItemJson.optDouble("lon");
                        mlat = productItemJson.optDouble("lat");
                        // The item needs positive lon and lat; a missing field reads as NaN, which
                        // fails this test, and the address is then blank.
                        if (mlon > 0 && mlat > 0) {
                            double distInMeter = Utils.GetDistance(pt.x, pt.y, mlon, mlat);
                            double distanceInKilometer = distInMeter / 1000;
                            String resStr = "";
                            // Worked examples: 123456 m gives 123.456 km, rounded to "123km"; 2345
                            // m gives 2.345 km, formatted with one decimal as "2.3km". Product
                            // rows never switch to metres, so 400 m shows as "0.4km".
                            if (distanceInKilometer >= 100) {
                                resStr += (int) Math.round(distanceInKilometer);
                            } else {
                                DecimalFormat df = new DecimalFormat("#.#");
                                resStr = df.format(distanceInKilometer);
                            }
                            resStr += KM;

                            holder.address.setText(resStr);
                        } else {
                            holder.address.setText("");

                        }
                    }
                }

                // Writes the whole item and the current point to the error log on each bind of a
                // product card.
                Log.e("ADAPTER", productItemJson.toString());

                Log.e("ADAPTER", "address: " + productItemJson.optString("address")
                + ", point: " + String.valueOf(pt));

                Log.e("ADAPTER", "sold " + productItemJson.optString("use_num"));
                // The bottom bar is hidden only when all three are absent: address, location and
                // sold count. Here a point with either coordinate 0 counts as no location. Because
                // the bar was made visible above, recycled rows show it again when any of the
                // three is present.
                if ((TextUtils.isEmpty(productItemJson.optString("address"))
                        || productItemJson.optString("address").equals(""))

                        //视为没有定位
                        && (this.pt == null || this.pt.x == 0 || this.pt.y == 0)

                        && ((TextUtils.isEmpty(productItemJson.optString("use_num")) || productItemJson.optString("use_num").equals("")))
                        ) {
                    holder.bottom.setVisibility(View.GONE);
                    Log.e("ADAPTER", "GONE");
                }
            } else if (productItemJson.optInt("recommend_type") == 3) {

                // Clears chips left by a recycled row first, because the add calls below append to
                // whatever the box already holds.
                holder.tagBox.setTags(new ArrayList<String>());

                holder.itemView.setBackgroundColor(Color.parseColor("#F8F8F8"));
                holder.upperBox.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.floatingPrice.setVisibility(View.GONE);
                holder.guessBox.setVisibility(View.VISIBLE);
                holder.tvCateTitle.setVisibility(View.VISIBLE);

                // Category grid row (recommend_type 3): a grey band with chips, and no image
                // block, price or bottom bar.
                JSONArray cateArr = productItemJson.optJSONArray("cates");
                if (cateArr != null && cateArr.length() > 0) {
                    List<String> nameArr = new ArrayList<>();
                    final List<Tag> tags = new ArrayList<>();

                    // Tag list index 0 is the fixed nearby-store chip with id "0" and an icon
                    // resource; it mirrors the addTagWithIcon call below so that chip positions
                    // and Tag indexes stay aligned.
                    tags.add(new Tag(R.drawable.icon_store, "0", "附近门店", 0, ""));

                    // Null entries in "cates" are skipped in both tags and nameArr, so chip
                    // position n always maps to tags.get(n).
                    for (int i = 0; i < cateArr.length(); i++) {
                        JSONObject cateJsonObject = cateArr.optJSONObject(i);

                        if (cateJsonObject != null) {
                            tags.add(
                                new Tag(
                                    cateJsonObject.optString("id"),
                                    cateJsonObject.optString("name"),
                                    cateJsonObject.optInt("type"),
                                    cateJsonObject.optString("url")
                                )
                            );

                            nameArr.add(cateJsonObject.optString("name"));
                        }
                    }

                    // Fits four chips per row, and the box background and chip borders blend with
                    // the row's grey.
                    holder.tagBox.setFitTagNum(4);
                    holder.tagBox.setBorderColor(Color.parseColor("#F8F8F8"));
                    holder.tagBox.setBgColor(Color.parseColor("#F8F8F8"));

                    holder.tagBox.setTagBorderColor(Color.parseColor("#F8F8F8"));
                    holder.tagBox.setTagVerticalPadding(DensityUtils.dp2px(activity, 8));
                    holder.tagBox.setTagRadius(DensityUtils.dp2px(activity, 14));
                    holder.tagBox.setTagTextColor(Color.parseColor("#2C2D2E"));
                    holder.tagBox.setTagBgColor(Color.WHITE);
                    holder.tagBox.setHorizontalInterval(DensityUtils.dp2px(activity, 4));
                    holder.tagBox.setVerticalInterval(DensityUtils.dp2px(activity, 8));
                    holder.tagBox.setVisibility(View.VISIBLE);

                    // Added before the category names so that it sits at chip position 0, matching
                    // tags.get(0).
                    holder.tagBox.addTagWithIcon("附近门店", R.drawable.icon_store);

                    holder.tagBox.addTags(nameArr);
                    holder.tagBox.setTagClickListener(new TagView.OnTagClickListener() {
                        @Override
                        public void onTagClick(int position2, String text, int backgroundColor) {
                            // position2 is the chip index within the box and indexes the tags list
                            // built above.
                            Tag tag = tags.get(position2);
                            if (tag != null) {
                                // Each identifier must be an integer string; a non-numeric id from
                                // the server throws NumberFormatException when the chip is tapped.
                                // The leading chip parses to 0.
                                final int cateId = Integer.parseInt(tag.getIdentifier());
                                String url = tag.getUrl();

                                // A non-empty url takes priority over routing by category id and
                                // opens the web container activity with that url.
                                if (!TextUtils.isEmpty(url)) {
                                    Intent mallIntent = new Intent(activity, MyBoxActivity.class);
                                    mallIntent.putExtra("url", url);
                                    activity.startActivity(mallIntent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {
                                    // Only tags built with an icon resource take this path, which
                                    // in this list is the leading nearby-store chip. It scrolls
                                    // the list to the top and clicks the second tab, and does
                                    // nothing before setupWithNewHomeFragment.
                                    if (tag.getIcon() != -1) {
                                        if (listView != null && listTab2 != null) {
                                            listView.setSelection(0);
                                            listTab2.performClick();
                                        }

                                    } else {
                                        // Routing by id: 2, 3 and 10 open the store list with that
                                        // cate_id; 1 opens the performance screen with the chip's
                                        // name as title; 7 opens the tenant home; any other id
                                        // opens the generic category screen with cate_id.
                                        if (cateId == 2 || cateId == 3 || cateId == 10) {
                                            Intent nearbyIntent= new Intent(activity, StoreListActivity.class);
                                            nearbyIntent.putExtra("cate_id", cateId);
                                            activity.startActivity(nearbyIntent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        } else if (cateId == 1) {
                                            Intent pfIntent = new Intent(activity, PerformanceActivity.class);
                                            pfIntent.putExtra("cate_title", tag.getName());
                                            activity.startActivity(pfIntent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                                        } else if (cateId == 7) {
                                            Intent tenantIntent = new Intent(activity, TenantHomeActivity.class);
                                            activity.startActivity(tenantIntent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                        } else {
                                            Intent cateIntent = new Intent(activity, HomeCateActivity.class);
                                            cateIntent.putExtra("cate_id", cateId);
                                            activity.startActivity(cateIntent);
                                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    holder.tagBox.setTags(new ArrayList<String>());
                    holder.tagBox.setVisibility(View.GONE);
                }
            } else {
                // Any other recommend_type shows only the image block, with every optional part
                // hidden.
                holder.itemView.setBackgroundColor(Color.WHITE);
                holder.topDivider.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.upperBox.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.floatingPrice.setVisibility(View.GONE);
                holder.guessBox.setVisibility(View.GONE);
                holder.tvCateTitle.setVisibility(View.GONE);
                holder.tagBox.setVisibility(View.GONE);
            }

            //设置图片
            Glide.with(MyApplication.context).load(productItemJson.optString("pic"))
                    .transition(transitionOptions)
                    .into(holder.img);

            // Sets the height directly on the existing params before layout, so the image takes
            // the precomputed height from the first pass.
            holder.img.getLayoutParams().height = imageHeight;

            // The flag overlay is loaded only when a URL is present, and hidden otherwise so that
            // a recycled row does not keep an old flag.
            String flagUrl = productItemJson.optString("flag_pic");

            if (!TextUtils.isEmpty(flagUrl)) {
                holder.flagPic.setVisibility(View.VISIBLE);
                Glide.with(MyApplication.context).load(flagUrl).into(holder.flagPic);
            } else {
                holder.flagPic.setVisibility(View.GONE);
            }


        } else if (type == 2){
            // Year-card store row (type 2), built on the cell_store layout without upperBox.
            holder2.divider1.setLineWidth(1);
            final JSONObject productItemJson = list.get(position);
            if (productItemJson != null) {

                // Binding the request to the ImageView ties it to that view's host lifecycle; the
                // placeholder covers the wait and an empty URL.
                Glide.with(holder2.storeImg)
                        .load(productItemJson.optString("small_pic"))
                        .apply(new RequestOptions().placeholder(R.drawable.mendian))
                        .into(holder2.storeImg);

                // The name is normalised through StringHelper.ToDBC and then trimmed before
                // display.
                String title = StringHelper.ToDBC(productItemJson.optString("name")).trim();
                holder2.storeName.setText(title);

                //抵消上下pad
                ((RelativeLayout.LayoutParams)holder2.storeImg.getLayoutParams())
                        .topMargin = (int)-holder2.storeName.getPaint().getFontMetrics().leading;

                // A missing or non-numeric lon or lat reads as 0.
                double pointXDou = productItemJson.optDouble("lon", 0);
                double pointYDou = productItemJson.optDouble("lat", 0);

                // A missing location or a coordinate of exactly 0 hides the location line.
                if (pt == null || pointXDou == 0f || pointYDou == 0f) {
                    holder2.llLocation.setVisibility(View.GONE);
                } else {
                    holder2.llLocation.setVisibility(View.VISIBLE);

                    // Reached only with a location and nonzero coordinates.
                    double distInMeter = Utils.GetDistance(pt.x, pt.y, pointXDou, pointYDou);
                    // Worked examples: 150.6 km rounds to "151km"; 850.27 m (0.85 km) shows in
                    // metres as "850.3m"; 2.345 km shows as "2.3km". The metre branch calls
                    // GetDistance again with the same arguments rather than reusing distInMeter.
                    double distanceInKilometer = distInMeter / 1000;

                    String resStr = "";
                    if (distanceInKilometer >= 100) {
                        resStr += (int) Math.round(distanceInKilometer);
                        resStr += KM;
                    } else {
                        if (distanceInKilometer < 1) {
                            DecimalFormat df = new DecimalFormat("#.#");
                            resStr = df.format(Utils.GetDistance(pt.x, pt.y, pointXDou, pointYDou));
                            resStr += M;
                        } else {
                            DecimalFormat df = new DecimalFormat("#.#");
                            resStr = df.format(distanceInKilometer);
                            resStr += KM;
                        }
                    }
                    holder2.distance.setText(resStr);
                }

                // "mall" is read as plain text here, as the store's mall or area name.
                String locationStr = productItemJson.optString("mall");

                //设置定位
                LinearLayout.LayoutParams distanceLayoutParams =
                        (LinearLayout.LayoutParams) holder2.distance.getLayoutParams();

                //没有定位
                if (TextUtils.isEmpty(locationStr)) {
                    // With no area name, the distance moves flush left; otherwise it is pushed
                    // 15dp right of the name.
                    holder2.location.setVisibility(View.GONE);
                    distanceLayoutParams.leftMargin = 0;
                } else {
                    holder2.location.setVisibility(View.VISIBLE);
                    distanceLayoutParams.leftMargin = DensityUtils.dp2px(activity, 15);
                }
                holder2.location.setText(locationStr);

                Log.e("StoreAda12", productItemJson.toString());
                //icon标签
                String iconStr =  productItemJson.optString("icon");
                int storeType =  productItemJson.optInt("type");
                int good =  productItemJson.optInt("good");
                String replyNumStr = productItemJson.optString("reply_num");

                //设置前端标签
                if (iconStr != null && iconStr.length() != 0) {
                    holder2.storeAdvert.setVisibility(View.VISIBLE);
                    holder2.storeAdvert.setText(iconStr);
                    int bgResId = 0;
                    if (storeType == 0) {
                        bgResId = R.drawable.bg_good;
                    } else {
                        bgResId = R.drawable.bg_free;
                    }
                    holder2.storeAdvert.setBackgroundResource(bgResId);

                    // Screen width minus 136dp; for example, 1080px at density 3 gives 1080 - 408
                    // = 672px.
                    nameAreaWidth = DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 10 + 126);

                    // Caps the name at 70% of that area, for example (int)(672 * 0.7) = 470px.
                    holder2.storeName.setMaxWidth((int)(nameAreaWidth * 0.7f));

                    holder2.storeName.measure(0, 0);
                    holder2.storeAdvert.measure(0, 0);
                    advertW = holder2.storeAdvert.getWidth();

                    final ViewHolder2 finalHolder2 = holder2;
                    // This listener is never removed, so it runs on every later layout pass of the
                    // tree and calls adjustAdvert each time. A new listener is added on each bind
                    // of a badged year-card row.
                    holder2.storeName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Takes the name's laid-out width at callback time; advertW and
                            // nameAreaWidth are read from the adapter fields as they stand then,
                            // which another row's bind may have overwritten.
                            storeNameWidth = finalHolder2.storeName.getWidth();

                            ((RelativeLayout.LayoutParams)finalHolder2.storeImg.getLayoutParams())
                                    .topMargin = finalHolder2.storeImg.getPaddingTop();

                            // The image's top margin is reset to its top padding before the
                            // guideline is moved.
                            adjustAdvert(finalHolder2);
                        }
                    });
                } else {
                    //无标签, reset guidline为1
                    holder2.clNameGuideline.setGuidelinePercent(1f);

                    // The guideline is reset to 100% on this path so the name can use the full
                    // area when no badge is shown.
                    holder2.storeAdvert.setVisibility(View.GONE);
                }



                // Each entry in the "tag" array becomes one chip label; non-string entries are
                // stringified by optString.
                JSONArray tagArr = productItemJson.optJSONArray("tag");

                List<String> tagStrArr = new ArrayList<>();
                if (tagArr != null && tagArr.length() > 0) {
                    for (int i = 0; i < tagArr.length(); i++) {
                        tagStrArr.add(tagArr.optString(i));
                    }
                }

                //售卖标签
                holder2.tagLayout.setBgColor(Color.WHITE);
                holder2.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
                int pad = DensityUtils.dp2px(activity, 2);
                holder2.tagLayout.setTagVerticalPadding(pad);
                holder2.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
                holder2.tagLayout.setPadding(0, 0, 0, 0);

                // An empty tag list is still set before hiding, so a recycled row drops its old
                // chips.
                if (tagArr != null && tagArr.length() > 0) {
                    holder2.tagLayout.setVisibility(View.VISIBLE);
                    holder2.tagLayout.setTags(tagStrArr);
                } else {
                    //不显示, 直接设置一个空的
                    holder2.tagLayout.setTags(new ArrayList<String>());
                    holder2.tagLayout.setVisibility(View.GONE);
                }

                int color;
                //点评
                LinearLayout.LayoutParams replyParams =
                        (LinearLayout.LayoutParams) holder2.replyField.getLayoutParams();

                // Type 1 stores show white prices on a bg_free pill, no stars and no sale chips,
                // and always show the reply text with no left margin.
                if (storeType ==1) {
                    color = Color.parseColor("#FFFFFF");

                    holder2.replyField.setVisibility(View.VISIBLE);
                    holder2.starView.setVisibility(View.GONE);
                    holder2.tagLayout.setVisibility(View.GONE);

                    replyParams.leftMargin = 0;
                } else {
                    color = Color.parseColor("#ED762F");

                    //显示星星, 和点评数
                    holder2.starView.setVisibility(View.VISIBLE);
                    holder2.tagLayout.setVisibility(View.VISIBLE);

                    // The score must parse as a float; a non-numeric value throws
                    // NumberFormatException from Float.parseFloat. An empty score hides the stars.
                    String star = productItemJson.optString("score");
                    if (!TextUtils.isEmpty(star)) {
                        holder2.starView.setScores(Float.parseFloat(star));
                    } else {
                        holder2.starView.setVisibility(View.GONE);
                        replyParams.leftMargin = 0;
                    }
                    // A reply count of exactly "0" hides the reply text; any other string,
                    // including empty, keeps it visible.
                    if (replyNumStr.equals("0")) {
                        holder2.replyField.setVisibility(View.GONE);
                    } else {
                        holder2.replyField.setVisibility(View.VISIBLE);
                    }
                    replyParams.leftMargin = DensityUtils.dp2px(activity, 15);
                }
                holder2.replyField.setLayoutParams(replyParams);
                holder2.replyField.setText(replyNumStr);

                // Ticket rows are rebuilt from scratch on each bind: old rows are removed first,
                // so recycled views never accumulate tickets.
                JSONArray productArr = productItemJson.optJSONArray("ticket");
                //添加票种
                if (activity == null || productArr == null || productArr.length() <= 0) {
                    holder2.llTicketBox.removeAllViews();
                } else {
                    int productLen = productArr.length();

                    final List<Float> moneyWidthList = new ArrayList<>();
                    final List<TextView> textViewList = new ArrayList<>();

                    holder2.llTicketBox.removeAllViews();
                    for (int i = 0; i < productLen; i++) {
                        JSONObject item = productArr.optJSONObject(i);
                        // Each ticket becomes a horizontal row holding a price TextView and a
                        // single-line, end-ellipsized name TextView, both centred vertically.
                        final LinearLayout product = new LinearLayout(activity);
                        final TextView productMonty = new TextView(activity);
                        final TextView productInfo = new TextView(activity);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        LinearLayout.LayoutParams montyLp =
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                        LinearLayout.LayoutParams infoLp =
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                        //生成ticket容器
                        product.setOrientation(LinearLayout.HORIZONTAL);
                        // Every ticket row but the first gets an 8dp gap above it.
                        if (i != 0) {
                            lp.topMargin = DensityUtils.dp2px(activity, 8);
                        }
                        product.setLayoutParams(lp);

                        //票价格位于左侧
                        infoLp.leftMargin = 20;

                        // The name's 20 left margin is in raw pixels, the same value as
                        // DEFAULT_MARGIN_LEFT applied again by adjustTextViews.
                        infoLp.gravity = Gravity.CENTER_VERTICAL;
                        montyLp.gravity = Gravity.CENTER_VERTICAL;

                        productMonty.setLayoutParams(montyLp);
                        productInfo.setLayoutParams(infoLp);

                        productMonty.setTextColor(color);
                        productMonty.setText(item.optString("money"));
                        productMonty.setTextSize(13);

                        productInfo.setMaxLines(1);
                        productInfo.setTextSize(13);
                        productInfo.setEllipsize(TextUtils.TruncateAt.END);
                        productInfo.setTextColor(Color.parseColor("#2c2d2e"));
                        productInfo.setText(item.optString("name"));

                        // Type 1 prices are drawn as 11sp text on a bg_free pill with 2dp
                        // horizontal padding; others are 13sp on white.
                        if (storeType == 1) {
                            productMonty.setTextSize(11);

                            productMonty.setPadding(pad, 0, pad, 0);
                            productMonty.setBackgroundResource(R.drawable.bg_free);
                        } else {
                            productMonty.setTextSize(13);
                            productMonty.setBackgroundColor(Color.WHITE);
                        }

                        // Measured after the final text size is set, so the width matches the size
                        // actually shown. Widths and name views are collected in matching order
                        // for adjustTextViews.
                        final float montyTextW = productMonty.getPaint().measureText(item.optString("money"));
                        moneyWidthList.add(montyTextW);
                        textViewList.add(productInfo);

                        product.addView(productMonty);
                        product.addView(productInfo);
                        holder2.llTicketBox.addView(product);
                    }

                    //money宽度调整
                    adjustTextViews(moneyWidthList, textViewList);
                }

                // optString returns an empty string rather than null for a missing key, so the
                // length test alone decides visibility.
                String recentVoucher = productItemJson.optString("recent");
                if (recentVoucher != null && recentVoucher.length()!=0) {
                    holder2.recentVoucherInfo.setVisibility(View.VISIBLE);
                    holder2.recentVoucherInfo.setText(recentVoucher);
                } else {
                    holder2.recentVoucherInfo.setVisibility(View.GONE);
                }

                // Reads the business-area label's current visibility, which this branch never
                // sets, so it reflects the layout's default or a previous bind of this view.
                int baVisibility = holder2.businessAreaName.getVisibility();

                // The last row hides divider1 unless the business-area label is showing; other
                // rows always show divider1 and let divider2 follow the label.
                if (position == getCount()-1) {
                    if (baVisibility == View.GONE) {
                        //没有展示第二个
                        holder2.divider1.setVisibility(View.INVISIBLE);
                    } else {
                        holder2.divider1.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder2.divider1.setVisibility(View.VISIBLE);
                    if (baVisibility == View.GONE) {
                        holder2.divider2.setVisibility(View.GONE);
                    } else {
                        holder2.divider2.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Type 0 covers two looks in one layout: a store card when recommend_type is not 3,
            // and a business-area chip row when it is 3.
            holder3.divider1.setLineWidth(1);
            final JSONObject productItemJson = list.get(position);
            if (productItemJson != null) {
                // Store card path: fills the image, title, location, badge, promotion label,
                // chips, reviews and tickets.
                if (productItemJson.optInt("recommend_type") != 3) {
                    Glide.with(holder3.storeImg)
                            .load(productItemJson.optString("pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.mendian))
                            .into(holder3.storeImg);

                    // Store cards take their name from "title", while year-card rows use "name".
                    String title = StringHelper.ToDBC(productItemJson.optString("title")).trim();
                    holder3.storeName.setText(title);

                    //抵消上下pad
                    ((RelativeLayout.LayoutParams)holder3.storeImg.getLayoutParams())
                            .topMargin = (int)-holder3.storeName.getPaint().getFontMetrics().leading;

                    // Same rule as year-card rows: a missing or non-numeric lon or lat reads as 0.
                    double pointXDou = productItemJson.optDouble("lon", 0);
                    double pointYDou = productItemJson.optDouble("lat", 0);

                    // Same rule as year-card rows: no point, or either coordinate exactly 0, hides
                    // the whole location line.
                    if (pt == null || pointXDou == 0f || pointYDou == 0f) {
                        holder3.llLocation.setVisibility(View.GONE);
                    } else {
                        holder3.llLocation.setVisibility(View.VISIBLE);

                        double distInMeter = Utils.GetDistance(pt.x, pt.y, pointXDou, pointYDou);
                        double distanceInKilometer = distInMeter / 1000;

                        String resStr = "";
                        if (distanceInKilometer >= 100) {
                            resStr += (int) Math.round(distanceInKilometer);
                            resStr += KM;
                        } else {
                            if (distanceInKilometer < 1) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                resStr = df.format(Utils.GetDistance(pt.x, pt.y, pointXDou, pointYDou));
                                resStr += M;
                            } else {
                                DecimalFormat df = new DecimalFormat("#.#");
                                resStr = df.format(distanceInKilometer);
                                resStr += KM;
                            }
                        }
                        holder3.distance.setText(resStr);
                    }

                    //位置
                    String locationStr = productItemJson.optString("mall");
                    // Area name shown beside the distance; empty text hides it and moves the
                    // distance flush left.
                    holder3.location.setText(locationStr);

                    //设置定位
                    LinearLayout.LayoutParams distanceLayoutParams =
                            (LinearLayout.LayoutParams) holder3.distance.getLayoutParams();

                    //没有定位
                    if (TextUtils.isEmpty(locationStr)) {
                        holder3.location.setVisibility(View.GONE);
                        distanceLayoutParams.leftMargin = 0;
                    } else {
                        holder3.location.setVisibility(View.VISIBLE);
                        distanceLayoutParams.leftMargin = DensityUtils.dp2px(activity, 15);
                    }

                    Log.e("StoreAda14", productItemJson.toString());
                    //icon标签
                    String iconStr =  productItemJson.optString("icon");
                    // The badge, store type and reply count drive the same choices as in the
                    // year-card branch.
                    int storeType =  productItemJson.optInt("type");
                    int good =  productItemJson.optInt("good");
                    String replyNumStr = productItemJson.optString("reply_num");

                    //设置前端标签
                    if (iconStr != null && iconStr.length() != 0) {
                        holder3.storeAdvert.setVisibility(View.VISIBLE);
                        holder3.storeAdvert.setText(iconStr);
                        int bgResId = 0;
                        if (storeType == 0) {
                            bgResId = R.drawable.bg_good;
                        } else {
                            bgResId = R.drawable.bg_free;
                        }
                        holder3.storeAdvert.setBackgroundResource(bgResId);

                        // No max width is set on the name here, unlike the year-card branch; the
                        // guideline alone limits it.
                        nameAreaWidth = DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 10 + 126);

                        holder3.storeName.measure(0, 0);
                        holder3.storeAdvert.measure(0, 0);
                        advertW = holder3.storeAdvert.getWidth();

                        // Measures widths from the text paint instead of waiting for layout, so
                        // adjustAdvert can run synchronously in this bind. For example, text
                        // measuring 120px with 12px padding on each side gives advertW = 144.
                        advertW = (int)(holder3.storeAdvert.getPaint().measureText(holder3.storeAdvert.getText().toString()) +
                            holder3.storeAdvert.getPaddingLeft() +
                            holder3.storeAdvert.getPaddingRight());

                        storeNameWidth = (int)(holder3.storeName.getPaint().measureText(holder3.storeName.getText().toString()) +
                                holder3.storeName.getPaddingLeft() +
                                holder3.storeName.getPaddingLeft()
                        );

                        // Called directly with the widths just measured, so the guideline is
                        // placed before the row is drawn.
                        adjustAdvert(holder3);
                    } else {
                        //无标签, reset guidline为1
                        holder3.clNameGuideline.setGuidelinePercent(1f);

                        // With no badge the guideline is reset to 100%, as in the year-card
                        // branch.
                        holder3.storeAdvert.setVisibility(View.GONE);
                    }

                    //推广标签
                    int isPromote =  productItemJson.optInt("is_ad");
                    // The promotion label is styled on every bind, with 4dp side padding and its
                    // current top and bottom padding kept, and shown only when is_ad is 1.
                    holder3.promoteField.setTextSize(11.5f);
                    holder3.promoteField.setText("推广");
                    holder3.promoteField.setBackgroundResource(R.drawable.bg_promote);
                    int pad = DensityUtils.dp2px(activity, 4);

                    holder3.promoteField.setPadding(
                            pad,
                            holder3.promoteField.getTotalPaddingTop(),
                            pad,
                            holder3.promoteField.getTotalPaddingBottom()
                    );


                    if (isPromote == 1) {
                        holder3.promoteField.setVisibility(View.VISIBLE);
                    } else {
                        holder3.promoteField.setVisibility(View.GONE);
                    }


                    // Sale chips are built the same way as in the year-card branch.
                    JSONArray tagArr = productItemJson.optJSONArray("tag");

                    List<String> tagStrArr = new ArrayList<>();
                    if (tagArr != null && tagArr.length() > 0) {
                        for (int i = 0; i < tagArr.length(); i++) {
                            tagStrArr.add(tagArr.optString(i));
                        }
                    }

                    //售卖标签
                    holder3.tagLayout.setBgColor(Color.WHITE);
                    holder3.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
                    int tagPad = DensityUtils.dp2px(activity, 2);
                    holder3.tagLayout.setTagVerticalPadding(tagPad);
                    holder3.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
                    holder3.tagLayout.setPadding(0, 0, 0, 0);

                    if (tagArr != null && tagArr.length() > 0) {
                        holder3.tagLayout.setVisibility(View.VISIBLE);
                        holder3.tagLayout.setTags(tagStrArr);
                    } else {
                        //不显示, 直接设置一个空的
                        holder3.tagLayout.setTags(new ArrayList<String>());
                        holder3.tagLayout.setVisibility(View.GONE);
                    }

                    int color;
                    //点评
                    LinearLayout.LayoutParams replyParams =
                            (LinearLayout.LayoutParams) holder3.replyField.getLayoutParams();

                    // Type 1 stores get white prices, no stars and no sale chips, as in the
                    // year-card branch.
                    if (storeType ==1) {
                        color = Color.parseColor("#FFFFFF");

                        holder3.replyField.setVisibility(View.VISIBLE);
                        holder3.starView.setVisibility(View.GONE);
                        holder3.tagLayout.setVisibility(View.GONE);

                        replyParams.leftMargin = 0;
                    } else {
                        color = Color.parseColor("#ED762F");

                        //显示星星, 和点评数
                        holder3.starView.setVisibility(View.VISIBLE);
                        holder3.tagLayout.setVisibility(View.VISIBLE);

                        String star = productItemJson.optString("score");
                        if (!TextUtils.isEmpty(star)) {
                            holder3.starView.setScores(Float.parseFloat(star));
                        } else {
                            holder3.starView.setVisibility(View.GONE);
                            replyParams.leftMargin = 0;
                        }
                        if (replyNumStr.equals("0")) {
                            holder3.replyField.setVisibility(View.GONE);
                        } else {
                            holder3.replyField.setVisibility(View.VISIBLE);
                        }
                        replyParams.leftMargin = DensityUtils.dp2px(activity, 15);
                    }
                    holder3.replyField.setLayoutParams(replyParams);
                    holder3.replyField.setText(replyNumStr);

                    // Tickets are rebuilt the same way as for year-card rows; the pill padding
                    // reuses the 2dp tag padding.
                    JSONArray productArr = productItemJson.optJSONArray("ticket");
                    LinearLayout.LayoutParams lp, montyLp;
                    LinearLayout product;
                    TextView productMonty, productInfo;
                    //添加票种
                    if (activity != null && productArr != null && productArr.length() > 0) {
                        int productLen = productArr.length();

                        final List<Float> moneyWidthList = new ArrayList<>();
                        final List<TextView> textViewList = new ArrayList<>();

                        holder3.llTicketBox.removeAllViews();
                        for (int i = 0; i < productLen; i++) {
                            JSONObject item = productArr.optJSONObject(i);
                            product = new LinearLayout(activity);
                            productMonty = new TextView(activity);
                            productInfo = new TextView(activity);

                            lp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            montyLp = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                            LinearLayout.LayoutParams infoLp =
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                            //生成ticket容器
                            product.setOrientation(LinearLayout.HORIZONTAL);
                            if (i != 0) {
                                lp.topMargin = DensityUtils.dp2px(activity, 8);
                            }
                            product.setLayoutParams(lp);

                            //票价格位于左侧
                            infoLp.leftMargin = 20;

                            infoLp.gravity = Gravity.CENTER_VERTICAL;
                            montyLp.gravity = Gravity.CENTER_VERTICAL;

                            productMonty.setLayoutParams(montyLp);
                            productInfo.setLayoutParams(infoLp);

                            productMonty.setTextColor(color);
                            productMonty.setText(item.optString("money"));
                            productMonty.setTextSize(13);

                            productInfo.setMaxLines(1);
                            productInfo.setTextSize(13);
                            productInfo.setEllipsize(TextUtils.TruncateAt.END);
                            productInfo.setTextColor(Color.parseColor("#2c2d2e"));
                            productInfo.setText(item.optString("name"));

                            if (storeType == 1) {
                                productMonty.setTextSize(11);

                                productMonty.setPadding(tagPad, 0, tagPad, 0);
                                productMonty.setBackgroundResource(R.drawable.bg_free);
                            } else {
                                productMonty.setTextSize(13);
                                productMonty.setBackgroundColor(Color.WHITE);
                            }

                            final float montyTextW = productMonty.getPaint().measureText(item.optString("money"));
                            moneyWidthList.add(montyTextW);
                            textViewList.add(productInfo);

                            product.addView(productMonty);
                            product.addView(productInfo);
                            holder3.llTicketBox.addView(product);
                        }

                        //money宽度调整
                        adjustTextViews(moneyWidthList, textViewList);
                    } else {
                        holder3.llTicketBox.removeAllViews();
                    }

                    String recentVoucher = productItemJson.optString("recent");
                    if (recentVoucher != null && recentVoucher.length()!=0) {
                        holder3.recentVoucherInfo.setVisibility(View.VISIBLE);
                        holder3.recentVoucherInfo.setText(recentVoucher);
                    } else {
                        holder3.recentVoucherInfo.setVisibility(View.GONE);
                    }

                    int baVisibility = holder3.businessAreaName.getVisibility();

                    if (position == getCount()-1) {
                        if (baVisibility == View.GONE) {
                            //没有展示第二个
                            holder3.divider1.setVisibility(View.INVISIBLE);
                        } else {
                            holder3.divider1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder3.divider1.setVisibility(View.VISIBLE);
                        if (baVisibility == View.GONE) {
                            holder3.divider2.setVisibility(View.GONE);
                        } else {
                            holder3.divider2.setVisibility(View.VISIBLE);
                        }
                    }

                    // Store cards end with the store block and divider1 shown and every
                    // business-area part hidden, so a view recycled from a business-area row is
                    // fully reset.
                    holder3.upperBox.setVisibility(View.VISIBLE);
                    holder3.divider1.setVisibility(View.VISIBLE);
                    holder3.businessAreaName.setVisibility(View.GONE);
                    holder3.tagLayoutBusinessArea.setVisibility(View.GONE);
                    holder3.divider2.setVisibility(View.GONE);

                } else {
                    // Business-area row: hides the store block and shows the area title from
                    // "title" with a chip per mall.
                    holder3.upperBox.setVisibility(View.GONE);
                    holder3.divider1.setVisibility(View.GONE);
                    holder3.businessAreaName.setVisibility(View.VISIBLE);
                    holder3.businessAreaName.setText(productItemJson.optString("title"));
                    holder3.tagLayoutBusinessArea.setVisibility(View.VISIBLE);
                    holder3.divider2.setVisibility(View.VISIBLE);
                    holder3.divider2.setLineWidth(1);

                    // Here "mall" holds an array of {id, name} objects, and its presence is also
                    // what routes the item to type 0.
                    JSONArray mallArr = productItemJson.optJSONArray("mall");
                    if (mallArr != null && mallArr.length() > 0) {
                        List<String> nameArr = new ArrayList<>();
                        final List<Tag> mallTags = new ArrayList<>();


                        // Null entries are skipped in both lists, keeping chip position n aligned
                        // with mallTags.get(n).
                        for (int i = 0; i < mallArr.length(); i++) {
                            JSONObject mallJsonObject = mallArr.optJSONObject(i);

                            if (mallJsonObject != null) {
                                nameArr.add(mallJsonObject.optString("name"));
                                mallTags.add(new Tag(
                                        mallJsonObject.optString("id"),
                                        mallJsonObject.optString("name")
                                        )
                                );
                            }
                        }

                        holder3.tagLayoutBusinessArea.setTagBorderColor(Color.WHITE);
                        holder3.tagLayoutBusinessArea.setTagHorizontalPadding(DensityUtils.dp2px(activity, 10));
                        holder3.tagLayoutBusinessArea.setTagVerticalPadding(DensityUtils.dp2px(activity, 8));
                        holder3.tagLayoutBusinessArea.setTagRadius(DensityUtils.dp2px(activity, 14));
                        holder3.tagLayoutBusinessArea.setTagTextColor(Color.parseColor("#2D2E2F"));
                        holder3.tagLayoutBusinessArea.setTagBgColor(Color.parseColor("#F4F4F4"));
                        holder3.tagLayoutBusinessArea.setVerticalInterval(DensityUtils.dp2px(activity, 15));
                        holder3.tagLayoutBusinessArea.setHorizontalInterval(DensityUtils.dp2px(activity, 4));
                        holder3.tagLayoutBusinessArea.setVisibility(View.VISIBLE);
                        holder3.tagLayoutBusinessArea.setTags(nameArr);

                        // Tapping a chip opens the mall detail screen with that mall's id passed
                        // as a string extra.
                        holder3.tagLayoutBusinessArea.setTagClickListener(new TagView.OnTagClickListener() {
                            @Override
                            public void onTagClick(int position2, String text, int backgroundColor) {
                                Tag tag = mallTags.get(position2);
                                if (tag != null) {
                                    Intent mallIntent = new Intent(activity, MallDetailActivity.class);
                                    mallIntent.putExtra("mall_id", tag.getIdentifier());
                                    activity.startActivity(mallIntent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            }
                        });
                    } else {
                        holder3.tagLayoutBusinessArea.setTags(new ArrayList<String>());
                        holder3.tagLayoutBusinessArea.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The same view is returned whether it was inflated or recycled, now carrying this row's
        // data.
        return convertView;
    }


    /**
     * Positions the guideline that splits the name area between the store name and its badge. It
     * relies on storeNameWidth, advertW and nameAreaWidth having been set for this row before the
     * call, and does nothing without an activity.
     */
    private void adjustAdvert(ViewHolder2 holder3) {
        if (activity == null) {
            return;
        }

        Log.e("StoreAdaT", "storeNameW: " + storeNameWidth);
        Log.e("StoreAdaT", "advertW: " + advertW);
        Log.e("StoreAda", holder3.storeName.getText().toString());

        // If name and badge overflow the area, the name gets what is left after the badge and a
        // 5dp gap: with area 672, badge 150 and 5dp = 15px, the guideline goes to 507 / 672 ≈
        // 0.754.
        if ((storeNameWidth + advertW) > nameAreaWidth) {
            float ratio1 = (nameAreaWidth - advertW - DensityUtils.dp2px(activity, 5)) * 1f / nameAreaWidth;
            Log.e("StoreAda", "ratio1: " + ratio1);
            Log.e("StoreAda", "nameAreaW: " + nameAreaWidth);
            holder3.clNameGuideline.setGuidelinePercent(ratio1);
        } else {
            from.equals(TenantHomeActivity.class.getCanonicalName());

            //storeName已经足够容下, 作出调整
            float ratio2 = (storeNameWidth + DensityUtils.dp2px(activity, 1))
                    * 1f / nameAreaWidth;

            // Otherwise the guideline hugs the name plus 1dp: a 300px name at density 3 gives 303
            // / 672 ≈ 0.451, placing the badge right after the name.
            holder3.clNameGuideline.setGuidelinePercent(ratio2);

            Log.e("StoreAda", "nameAreaW: " + nameAreaWidth);
            Log.e("StoreAda", "storeNameW: " + storeNameWidth);
            Log.e("StoreAda", "ratio2: " + ratio2);
        }
    }


    /**
     * Badge width in pixels, shared by all rows like the other width fields and read by
     * adjustAdvert.
     */
    private int advertW;

    /**
     * Runs only when both lists are non-empty and of equal size, then sets each ticket name's left
     * margin to DEFAULT_MARGIN_LEFT pixels.
     */
    private void adjustTextViews(List<Float> moneyWidthList, List<TextView> textViewList) {
        if (!(moneyWidthList == null || moneyWidthList.size() <= 0
                || textViewList == null || textViewList.size() <= 0
                || moneyWidthList.size()!=textViewList.size())) {
            final float max = NumberUtil.getMax(moneyWidthList).floatValue();

            int len = moneyWidthList.size();
            for (int k = 0; k < len; k++) {
                final float diff = Math.abs(max - moneyWidthList.get(k));
                TextView currentTv = textViewList.get(k);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currentTv.getLayoutParams();
                // Writes the params back with setLayoutParams so the margin change triggers a new
                // layout.
                lp.leftMargin = DEFAULT_MARGIN_LEFT;
                currentTv.setLayoutParams(lp);
            }
        }
    }



    /**
     * item类型数量
     * @return
     * int
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2); ListView
        // recycling requires every type to fall in [0, count).
        return 3;
    }

    /**
     * Refreshes the shared point from the saved longitude and latitude before the list rebinds, so
     * new distances use the latest location. If pt is null, location stays off and nothing is
     * read.
     */
    @Override
    public void notifyDataSetChanged() {

        if (this.pt != null) {
            StringHelper.latLngProtection(activity);
            // Both keys default to "0", which the binding branches treat as no location.
            String x = SPUtils.getString(activity, "cur_lng", "0");
            String y = SPUtils.getString(activity, "cur_lat", "0");

            // Double.valueOf throws NumberFormatException if a saved value is not numeric. The
            // point is updated in place, so the caller's Point object changes too.
            this.pt.x = Double.valueOf(x);
            this.pt.y = Double.valueOf(y);
        }
        super.notifyDataSetChanged();
    }

    public void setShowEdu(int showEdu) {
        this.showEdu = showEdu;
    }

    public void setShowAmusement(int showAmusement) {
        this.showAmusement = showAmusement;
    }

    public void setShowHandwork(int showHandwork) {
        this.showHandwork = showHandwork;
    }

    public void setShowPerformance(int showPerformance) {
        this.showPerformance = showPerformance;
    }

    /**
     * Cached children of a product, category or plain row (type 1); divider, topDivider, guessBox
     * and tagBox are used by only some recommend_type values.
     */
    class ViewHolder {

        View itemView;
        ImageView img;
        ImageView numOver;
        TextView title;
        LinearLayout bottom;
        TextView num;
        TextView str;
        TextView address;
        TextView price;
        TextView tag;
        LineView divider;
        ImageView flagPic;
        LinearLayout floatingPrice;

        LineView topDivider;
        LinearLayout upperBox;
        RelativeLayout guessBox;
        TextView tvCateTitle;
        TagLayout tagBox;

        TextView tvCountDown;
    }

    /**
     * Cached children of the shared cell_store layout used by store, business-area and year-card
     * rows; upperBox is bound only for type 0 rows.
     */
    class ViewHolder2 {
        int position;
        RelativeLayout upperBox;

        RCImageView storeImg;
        TextView distance;
        TextView location;
        TagLayout tagLayoutBusinessArea;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;
        LinearLayout llLocation;
        LinearLayout llTicketBox;
        TagLayout tagLayout;
        FlexibleRatingView starView;

        TextView storeName;

        TextView storeAdvert;
        TextView replyField;
        TextView promoteField;
        TextView recentVoucherInfo;
        TextView businessAreaName;

        LineView divider1;
        LineView divider2;
    }

}
