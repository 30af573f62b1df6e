/*
 * Binds a list of store JSON objects to recycled row views for a ListView-style BaseAdapter. The
 * constructor reads the user's saved longitude and latitude once. For each row, getView uses that
 * point for a distance label. It then fills the name, icon badge, promote badge, tags, rating,
 * reply count, ticket rows and recent-offer text from the item's fields, and sets a click that
 * opens the store detail screen. Views are cached in a ViewHolder kept in the row's tag, so each
 * branch sets visibility both ways to undo what an earlier item left there. The name-badge sizing
 * hands its widths to adjustAdvert through instance fields, so those fields must be set before
 * that call.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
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

public class TenantStoreListAdapterV2 extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied. getCount and getView read it on every call, so the caller's
     * changes appear once the adapter is told the data changed.
     */
    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * x holds longitude and y latitude, filled once in the constructor; every row's distance is
     * measured from this point.
     */
    private Point point = new Point();
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;
    private static final String M = "m";
    private static final String KM = "km";

    /**
     * Static, and reassigned to 10dp on every getView call; it is the left gap before each ticket
     * name.
     */
    private static int DEFAULT_MARGIN_LEFT = 0;

    private ConstraintLayout.LayoutParams storeNameParams;

    /**
     * Scratch values written in getView's badge branch and read by adjustAdvert right after, so
     * they describe only the row being bound at that moment.
     */
    private int nameAreaWidth, storeNameWidth, advertW;

    /**
     * latLngProtection runs first, then the saved coordinates are read from preferences, with "0"
     * used when none is stored. Double.parseDouble throws if the stored text is not a number. The
     * point is not read again later, so new coordinates take effect only in a new adapter.
     */
    public TenantStoreListAdapterV2(Activity activity, List<JSONObject> list) {
        this.activity = activity;
        this.dataList = list;
        inflater = LayoutInflater.from(activity);
        StringHelper.latLngProtection(activity);
        point.x = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));
        this.roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(this.activity, 7)))
                .override(300,300);
        this.transitionOptions = DrawableTransitionOptions.withCrossFade();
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
        // The position doubles as the id, so an id follows the slot, not the store, when the list
        // changes.
        return i;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Fills one row in a fixed order. A null item leaves the recycled view showing whatever the
     * previous item set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // On the first use of a row view, each child is looked up once and kept in the holder
        // stored as the view's tag; recycled views skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the inflater does not apply the root's layout
            // attributes from the XML.
            convertView = inflater.inflate(R.layout.cell_store, null);
            holder.item = convertView.findViewById(R.id.ll_item);
            holder.storeImg = convertView.findViewById(R.id.img_mall);
            holder.clNameArea = convertView.findViewById(R.id.cl_name_area);
            holder.clNameGuideline = convertView.findViewById(R.id.cl_name_guideline);

            holder.llLocation = convertView.findViewById(R.id.ll_location);
            holder.location = convertView.findViewById(R.id.text_location);
            holder.distance = convertView.findViewById(R.id.text_distance);

            holder.tagLayout = convertView.findViewById(R.id.tags);
            holder.tagLayoutBusinessArea = convertView.findViewById(R.id.tag_vicinity);
            holder.llTicketBox = convertView.findViewById(R.id.ll_ticket_box);

            holder.starView = convertView.findViewById(R.id.star);
            holder.storeName = convertView.findViewById(R.id.text_mall_name);
            holder.storeAdvert = convertView.findViewById(R.id.store_advert);
            holder.replyField =  convertView.findViewById(R.id.text_reply_num);
            holder.promoteField =  convertView.findViewById(R.id.text_promote);

            holder.recentVoucherInfo =  convertView.findViewById(R.id.text_recent_voucher_info);
            holder.businessAreaName =  convertView.findViewById(R.id.text_business_area);
            holder.divider1 =  convertView.findViewById(R.id.divider1);
            holder.divider2 =  convertView.findViewById(R.id.divider2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set before the ticket loop and adjustTextViews, which both read it as the left gap of
        // each ticket name.
        DEFAULT_MARGIN_LEFT = DensityUtils.dp2px(activity,10);
        JSONObject itemData = dataList.get(position);
        // 设置每个item的数据
        if (itemData != null) {
            holder.divider1.setLineWidth(1);

            Glide.with(holder.storeImg).load(itemData.optString("pic"))
                    .apply(new RequestOptions().placeholder(R.drawable.mendian)) .into(holder.storeImg);


            String storeName = StringHelper.ToDBC(itemData.optString("title")).trim();
            holder.storeName.setText(storeName);

            // A missing or non-numeric field reads as 0. A zero on either axis hides the
            // location row.
            double lng = itemData.optDouble("lon", 0);
            double lat = itemData.optDouble("lat", 0);

            if (lng == 0 || lat == 0) {
                holder.llLocation.setVisibility(View.GONE);
            } else {
                holder.llLocation.setVisibility(View.VISIBLE);
                // The result of Utils.GetDistance is treated as metres, since dividing by 1000
                // gives the km figure. For example, 123456 gives 123.456, which is at least 100,
                // so it is rounded to "123km". 12345 gives 12.345, which "#.#" turns into
                // "12.3km". 850.37 gives less than 1, so the raw value is computed again and shown
                // as "850.4m".
                double result = Utils.GetDistance(point.x, point.y, lng, lat) / 1000;
                String distanceResult = "";
                if (result >= 100) {
                    distanceResult = distanceResult + (int) Math.round(result);
                    distanceResult = distanceResult + "km";

                } else if (result < 1) {
                    result = Utils.GetDistance(point.x, point.y, lng, lat);
                    distanceResult = new DecimalFormat("#.#").format(result);
                    distanceResult = distanceResult + M;
                } else {
                    distanceResult = new DecimalFormat("#.#").format(result);
                    distanceResult = distanceResult + KM;
                }
                holder.distance.setText(distanceResult);
            }

            final String mall = itemData.optString("mall");
            holder.location.setText(mall);
            LinearLayout.LayoutParams distanceTGrams = (LinearLayout.LayoutParams) holder.distance.getLayoutParams();
            // With a mall name, the distance sits 15dp to its right; without one, the name is
            // hidden and the distance moves flush left.
            if(!TextUtils.isEmpty(mall)){
                holder.location.setVisibility(View.VISIBLE);
                distanceTGrams.leftMargin = DensityUtils.dp2px(activity, 15);
            }else{
                holder.location.setVisibility(View.GONE);
                distanceTGrams.leftMargin = 0;
            }

            //取广告、景点、机构类型
            Log.e("StoreAda17", itemData.toString());
            String siden = itemData.optString("icon");
            int phyType = itemData.optInt("type");
            itemData.optInt("good");
            String replyNum = itemData.optString("reply_num");
            // A non-empty icon text shows a badge beside the name. Type 0 uses the bg_good
            // background and any other type uses bg_free.
            if (siden != null && siden.length() != 0) {
                holder.storeAdvert.setVisibility(View.VISIBLE);
                holder.storeAdvert.setText(siden);
                int bgId = phyType == 0 ? R.drawable.bg_good : R.drawable.bg_free;
                holder.storeAdvert.setBackgroundResource(bgId);
                // The space left for name plus badge is the screen width minus 136dp.
                nameAreaWidth = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 136));
                storeNameParams = (ConstraintLayout.LayoutParams)holder.storeName.getLayoutParams();
                // A width of 0 in a ConstraintLayout makes the name follow its constraints, and
                // single-line ellipsizing cuts any text that does not fit.
                storeNameParams.width = 0;
                holder.storeName.setMaxLines(1);
                holder.storeName.setEllipsize(TextUtils.TruncateAt.END);
                //计算StoreName需要的width
                storeNameWidth = (int) holder.storeName.getPaint().measureText(storeName);
                //计算店铺标签需要的width
                advertW = (int) (holder.storeAdvert.getPaint().measureText(siden) + DensityUtils.dp2px(activity, 6));
                //预渲染，计算View的宽高，此时尚未到渲染阶段
                holder.storeName.measure(0,0);
                holder.storeAdvert.measure(0,0);
                adjustAdvert(holder);
            }else {
                // With no badge, the guideline moves to 100% so the name can use the whole area,
                // undoing any split left by a recycled row.
                holder.clNameGuideline.setGuidelinePercent(1);
                holder.storeAdvert.setVisibility(View.GONE);
            }

            int isPromote = itemData.optInt("is_ad");//0代表非广告，1代表是广告
            holder.promoteField.setTextSize(11.5f);
            holder.promoteField.setText("推广");
            holder.promoteField.setBackgroundResource(R.drawable.bg_promote);
            int padding = DensityUtils.dp2px(activity, 4);
            // Only the left and right padding become 4dp; top and bottom keep their current
            // values.
            holder.promoteField.setPadding(padding, holder.promoteField.getTotalPaddingTop(), padding, holder.promoteField.getTotalPaddingBottom());

            if (isPromote == 1) {
                holder.promoteField.setVisibility(View.VISIBLE);
            } else {
                holder.promoteField.setVisibility(View.GONE);
            }

            //取标题标签
            JSONArray tag = itemData.optJSONArray("tag");
            List<String> tagList = new ArrayList<>();
            // Copies the tag array as strings; optString gives an empty string for a missing
            // entry.
            if (tag != null && tag.length() > 0) {
                for (int i = 0; i < tag.length(); i++) {
                    String string = tag.optString(i);
                    tagList.add(string);
                }
            }

            holder.tagLayout.setBgColor(Color.WHITE);
            holder.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
            int pd = DensityUtils.dp2px(activity, 2);
            holder.tagLayout.setTagVerticalPadding(pd);
            int size = DensityUtils.sp2px(activity, 10);
            holder.tagLayout.setTagTextSize(size);
            holder.tagLayout.setPadding(0, 0, 0, 0);
            // The empty list is set before hiding, so a recycled row keeps no stale tags.
            if (tag != null && tag.length() > 0) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.tagLayout.setTags(tagList);
            } else {
                holder.tagLayout.setTags(new ArrayList<String>());
                holder.tagLayout.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams replyLayoutParams = (LinearLayout.LayoutParams) holder.replyField.getLayoutParams();
            int priceTextColor;
            // Type 1 rows drop the rating and tags and always show the reply field, and their
            // price chips get white text. Other types use orange prices and show rating and tags.
            // This runs after the tag block, so the tag-layout visibility set here is the one that
            // stays.
            if (phyType == 1) {
                priceTextColor = Color.parseColor("#FFFFFF");
                holder.replyField.setVisibility(View.VISIBLE);
                holder.starView.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
                replyLayoutParams.leftMargin = 0;
            } else {
                priceTextColor = Color.parseColor("#ED762F");
                holder.starView.setVisibility(View.VISIBLE);
                holder.tagLayout.setVisibility(View.VISIBLE);
                String score = itemData.optString("score");
                // Stars are shown only when a score is present; without one, the star view is
                // hidden.
                if(!TextUtils.isEmpty(score)){
                    holder.starView.setScores(Float.parseFloat(score));
                }else {
                    holder.starView.setVisibility(View.GONE);
                    replyLayoutParams.leftMargin = 0;
                }
                // The digits are pulled out of the reply text, and the field is hidden only when
                // they are all zeros. "0 replies" leaves "0" and is hidden; "12 replies" leaves
                // "12" and is shown.
                if (replyNum.replaceAll("[^0-9]", "").matches("0+")) {
                    holder.replyField.setVisibility(View.GONE);
                } else {
                    holder.replyField.setVisibility(View.VISIBLE);
                }
                replyLayoutParams.leftMargin = DensityUtils.dp2px(activity, 15);
            }

            holder.replyField.setLayoutParams(replyLayoutParams);
            holder.replyField.setText(replyNum);

            final JSONArray ticket = itemData.optJSONArray("ticket");

            // Rows are rebuilt on every bind, so the old children are removed first. Each ticket
            // gets one horizontal line holding the price and then the name, with 8dp above every
            // line after the first.
            if (activity != null && ticket != null && ticket.length() > 0) {
                int len = ticket.length();
                List<Float> len_price_n = new ArrayList<>();
                List<TextView> tvPlaceholders = new ArrayList<>();
                holder.llTicketBox.removeAllViews();
                for (int i = 0; i < len; i++) {
                    JSONObject ticket_o = ticket.optJSONObject(i);
                    LinearLayout ticket_item = new LinearLayout(activity);
                    TextView shouhui_price = new TextView(activity);
                    TextView shouhui_name = new TextView(activity);
                    LinearLayout.LayoutParams li_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams price_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams name_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ticket_item.setOrientation(LinearLayout.HORIZONTAL);
                    if (i != 0) {
                        li_params.topMargin = DensityUtils.dp2px(activity, 8);
                    }
                    ticket_item.setLayoutParams(li_params);

                    name_params.leftMargin = DEFAULT_MARGIN_LEFT;

                    price_params.gravity = Gravity.CENTER_VERTICAL;
                    shouhui_price.setLayoutParams(price_params);
                    shouhui_name.setLayoutParams(name_params);
                    shouhui_price.setTextColor(priceTextColor);

                    String money = ticket_o.optString("money");
                    shouhui_price.setText(money);
                    shouhui_price.setTextSize(13);
                    shouhui_name.setMaxLines(1);
                    shouhui_name.setTextSize(13);
                    shouhui_name.setEllipsize(TextUtils.TruncateAt.END);
                    shouhui_name.setTextColor(Color.parseColor("#2c2d2e"));
                    shouhui_name.setText(ticket_o.optString("name"));

                    if (phyType == 1) {
                        shouhui_price.setTextSize(11);
                        shouhui_price.setPadding(pd, 0, pd, 0);
                        shouhui_price.setBackgroundResource(R.drawable.bg_free);
                    } else {
                        shouhui_price.setTextSize(13);
                        shouhui_price.setBackgroundColor(Color.WHITE);
                    }

                    // The price width is measured after its text size is set. It is kept at the
                    // same index as its name view, so adjustTextViews can pair the two.
                    float d = shouhui_price.getPaint().measureText(money);
                    len_price_n.add(d);
                    tvPlaceholders.add(shouhui_name);

                    ticket_item.addView(shouhui_price);
                    ticket_item.addView(shouhui_name);
                    holder.llTicketBox.addView(ticket_item);
                }
                adjustTextViews(len_price_n, tvPlaceholders);
            } else {
                holder.llTicketBox.removeAllViews();
            }

            String nearby = itemData.optString("recent");
            if (nearby == null || nearby.length() == 0) {
                holder.recentVoucherInfo.setVisibility(View.GONE);
            } else {
                holder.recentVoucherInfo.setVisibility(View.VISIBLE);
                holder.recentVoucherInfo.setText(nearby);
            }

            // Reads the business-area view's visibility as it already stands, since this method
            // never changes it. On the last row, divider1 is invisible when that view is gone and
            // divider2 is left untouched. On other rows, divider1 shows and divider2 follows the
            // business-area view.
            int visibility = holder.businessAreaName.getVisibility();
            if (position == getCount() - 1) {
                if (visibility == View.GONE) {
                    holder.divider1.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider1.setVisibility(View.VISIBLE);
                }
            } else {
                holder.divider1.setVisibility(View.VISIBLE);
                if (visibility == View.GONE) {
                    holder.divider2.setVisibility(View.GONE);
                } else {
                    holder.divider2.setVisibility(View.VISIBLE);
                }
            }


            final String storeId = itemData.optString("id");
            // A new listener replaces the old one on each bind and captures this row's id, so a
            // recycled view opens the right store. A click logs a Umeng event, starts the detail
            // screen with the id, a fixed source label and origin 12, then applies the slide-in
            // animation.
            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere","TenantStoreListAdapterV2");
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("appointment_source", "早教机构头部分类列表");
                    intent.putExtra("origin", 12);
                    MobclickAgent.onEvent(activity, "storeMark", "2");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });

        }
        return convertView;
    }

    /**
     * Takes two parallel lists of equal size: price widths and the matching name views. It returns
     * without change when either list is null or empty or when their sizes differ. Each name
     * view's left margin is set to DEFAULT_MARGIN_LEFT, and its params are set again so the layout
     * picks up the change.
     */
    private void adjustTextViews(List<Float> len_price_m, List<TextView> tvPlacholders) {
        if (len_price_m == null || len_price_m.size() <= 0) {
            return;
        } else {
            if (tvPlacholders == null || tvPlacholders.size() <= 0) {
                return;
            }

            if (len_price_m.size() != tvPlacholders.size()) {
                return;
            }
            float maxLength = (Float) NumberUtil.getMax(len_price_m);
            int size = len_price_m.size();
            for (int index = 0; index < size; index++) {
                float len_price = len_price_m.get(index);
                float overflow = maxLength - len_price;
                if (overflow != 0) {
                    overflow = Math.abs(overflow);
                }
                TextView tv = tvPlacholders.get(index);
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) tv.getLayoutParams();
                l.leftMargin = DEFAULT_MARGIN_LEFT;
                tv.setLayoutParams(l);
            }
            return;
        }
    }


    /**
     * Splits the name area between name and badge by moving the guideline, using nameAreaWidth,
     * storeNameWidth and advertW from getView plus a 5dp gap. If name, badge and gap overflow the
     * area, the name gets what is left. For example, with a 600px area, an 80px badge, a 15px gap
     * and a 600px name, the percent is (600-80-15)/600, about 0.84. Otherwise the name is fixed at
     * its own width, and a 200px name puts the guideline at 215/600, about 0.36.
     */
    private void adjustAdvert(ViewHolder holder){
        if (activity == null) {
            return;
        }

        Log.e("StoreAda", "storeNameW: " + storeNameWidth);

        if((advertW + storeNameWidth + DensityUtils.dp2px(activity, 5))>nameAreaWidth){
            float p = (float) (nameAreaWidth - advertW - DensityUtils.dp2px(activity, 5))*1.0f /(float)nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(p);
        }else {
            storeNameParams.width = storeNameWidth;
            float p = (float) (storeNameWidth + DensityUtils.dp2px(activity, 5))*1.0f /(float)nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(p);
        }
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        LinearLayout item;
        RCImageView storeImg;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;
        LinearLayout llLocation;
        TextView location;
        TextView storeAdvert;
        TextView storeName;
        TextView distance;
        TagLayout tagLayout;
        TagLayout tagLayoutBusinessArea;
        LinearLayout llTicketBox;

        FlexibleRatingView starView;

        TextView replyField;
        TextView promoteField;
        TextView businessAreaName;
        TextView recentVoucherInfo;
        LineView divider1;
        LineView divider2;
    }
}
