/*
 * Binds a list of JSON records to ListView rows in two layouts. Records whose "shop" is 1 use view
 * type 0, the v3 layout and ViewHolder2; all others use type 1, the v2 layout and ViewHolder.
 * getView inflates a row or reuses a recycled one through its view tag, then fills texts,
 * visibility, colours, margins and Glide images, and can show a distance from the shared Point.
 * Image size values are computed once in the constructor from the screen width.
 * notifyDataSetChanged reloads the Point from preferences before the list redraws.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeListAdapterV2 extends BaseAdapter{
    /**
     * Caches the views of a type-1 row (home_list_item_v2), so findViewById runs only when the row
     * is inflated, not each time it is rebound.
     */
    class ViewHolder{
        ImageView img,numOver;
        TextView title,num,str,address,price,tag;
        LinearLayout bottom,floatingPrice;
        View divider;
    }

    /**
     * Caches the views of a shop row (home_list_item_v3), type 0.
     */
    class ViewHolder2{
        RCImageView img;
        TextView title,num,address,km,price1,price2,ticket1,ticket2;
        LinearLayout ticketBox1,ticketBox2,addressBox;
        MyStarView star;
        View divider;
    }

    /**
     * Two types give ListView two recycle pools, so getItemViewType must only return 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // optInt returns 0 when "shop" is missing or not numeric, so such records become type 1
        // rows.
        if(list.get(position).optInt("shop") == 1){
            return 0;
        }else{
            return 1;
        }
    }

    private List<JSONObject> list;
    private LayoutInflater inflater;
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;
    private Activity activity;
    private Map<String, int[]> map = new HashMap<>();
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int priceTop = 0;
    /**
     * x is used as longitude and y as latitude, as in the GetDistance calls and the preference
     * keys in notifyDataSetChanged. The object is held by reference, so updates made in
     * notifyDataSetChanged also change the caller's Point.
     */
    private Point point;//当前位置坐标
    /**
     * Shared by every row and overwritten by each image layout listener, so it holds the last
     * measured value.
     */
    private int imgHeight;
    private int floatingPriceHeight;

    public HomeListAdapterV2(Activity activity, List<JSONObject> list, Point point) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        imageWidth = DeviceUtils.getScreenWidth(activity);
        // Half the screen width less 16dp; e.g. 1080 px at density 3 gives (1080 - 48) / 2 = 516
        // px.
        imageHeight = (imageWidth - DensityUtils.dp2px(activity, 16)) /2;
        // Image height less 31dp; with the numbers above, 516 - 93 = 423 px.
        priceTop = imageHeight - DensityUtils.dp2px(activity, 31);
        // Rounds corners by 7dp and decodes images at 300×300 px.
        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7))).override(300, 300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();
        this.point = point;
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
        // The id is the position, so ids do not stay attached to a record when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder keeper = null;
        ViewHolder2 keeper2 = null;
        // A null convertView means a new row, which is inflated with the layout for its type.
        // ListView only passes back a view from the same type's pool, so the tag casts below
        // match.
        if (v == null) {
            if (type == 1) {
                keeper = new ViewHolder();
                // Inflated with no parent, so the XML root's layout attributes are not turned into
                // LayoutParams here; the lint warning is suppressed for this.
                v = inflater.inflate(R.layout.home_list_item_v2, null);
                keeper.img = v.findViewById(R.id.img);
                keeper.numOver = v.findViewById(R.id.num_over);
                keeper.title = v.findViewById(R.id.title);
                keeper.bottom = v.findViewById(R.id.bottom);
                keeper.num = v.findViewById(R.id.num);
                keeper.str = v.findViewById(R.id.str);
                keeper.address = v.findViewById(R.id.address);
                keeper.price=v.findViewById(R.id.text_price);
                keeper.tag=v.findViewById(R.id.text_tag);
                keeper.divider = v.findViewById(R.id.divider);
                keeper.floatingPrice= v.findViewById(R.id.floating_price);
                v.setTag(keeper);
            } else {
                keeper2 = new ViewHolder2();
                v = inflater.inflate(R.layout.home_list_item_v3, null);
                keeper2.img = v.findViewById(R.id.img);
                keeper2.title = v.findViewById(R.id.title);
                keeper2.num = v.findViewById(R.id.num);
                keeper2.address = v.findViewById(R.id.address);
                keeper2.km = v.findViewById(R.id.km);
                keeper2.price1 = v.findViewById(R.id.price1);
                keeper2.price2 = v.findViewById(R.id.price2);
                keeper2.ticket1 = v.findViewById(R.id.ticket1);
                keeper2.ticket2 = v.findViewById(R.id.ticket2);
                keeper2.ticketBox1 = v.findViewById(R.id.ticket_box1);
                keeper2.ticketBox2 = v.findViewById(R.id.ticket_box2);
                keeper2.addressBox = v.findViewById(R.id.address_box);
                keeper2.star = v.findViewById(R.id.star);
                keeper2.divider = v.findViewById(R.id.divider);
                v.setTag(keeper2);
            }
        } else {
            if (type == 1) {
                keeper = (ViewHolder) v.getTag();
            } else {
                keeper2 = (ViewHolder2) v.getTag();
            }
        }

        if (type == 1) {
            final JSONObject obj = list.get(position);
            keeper.title.setText(obj.optString("name"));
            keeper.num.setText(obj.optString("use_num"));
            keeper.str.setText(obj.optString("tag"));
            // Final copy of the holder so the anonymous layout listeners can capture it.
            final ViewHolder finalKeeper2 = keeper;
            // Only the last row hides its divider, using INVISIBLE so the space stays. Other rows
            // set VISIBLE again because a recycled row may carry the hidden state.
            if(position == getCount() -1){
                keeper.divider.setVisibility(View.INVISIBLE);
            }else{
                keeper.divider.setVisibility(View.VISIBLE);
            }

            if(obj.optInt("is_full") == 1){//约满
                keeper.numOver.setVisibility(View.VISIBLE);
            }else{
                keeper.numOver.setVisibility(View.GONE);
            }


            // 浮动显示标价
            final FrameLayout.LayoutParams floatingPriceLayoutParams =
                (FrameLayout.LayoutParams)keeper.floatingPrice.getLayoutParams();
            // Waits for a layout pass to read the image's real height, then puts the floating
            // price 17dp below the top plus that height. The listener removes itself, so each one
            // runs once.
            keeper.img.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalKeeper2.img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        imgHeight = finalKeeper2.img.getHeight();
                        floatingPriceLayoutParams.topMargin = DensityUtils.dp2px(activity,17) + imgHeight;
                        finalKeeper2.floatingPrice.setLayoutParams(floatingPriceLayoutParams);
                    }
                });
            // Subtracts the price box height plus 10dp from the same params object set above. If
            // the image listener runs first, 516 px image and 90 px box at density 3 give 51 + 516
            // - (90 + 30) = 447 px.
            keeper.floatingPrice.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalKeeper2.floatingPrice.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        floatingPriceHeight = finalKeeper2.floatingPrice.getHeight();
                        floatingPriceLayoutParams.topMargin -= floatingPriceHeight + DensityUtils.dp2px(activity,10);
                    }
                });



            // Only recommend_type 1 shows the floating price, bottom bar and price; any other
            // value hides all three.
            if(obj.optInt("recommend_type") == 1){
                keeper.floatingPrice.setVisibility(View.VISIBLE);
                keeper.bottom.setVisibility(View.VISIBLE);
                keeper.price.setVisibility(View.VISIBLE);

                // The colours arrive as hex without '#', so it is prefixed. Color.parseColor
                // throws IllegalArgumentException on a malformed value.
                if(obj.optString("tag_color").length() > 0){
                    keeper.str.setTextColor(Color.parseColor("#" + obj.optString("tag_color")));
                }else{
                    keeper.str.setTextColor(Color.parseColor("#2abbd4"));
                }
                if(obj.optString("distance_color").length() > 0){
                    keeper.address.setTextColor(Color.parseColor("#" + obj.optString("distance_color")));
                }else{
                    keeper.address.setTextColor(Color.parseColor("#8a8a8a"));
                }

                // optDouble returns NaN for a missing or non-numeric real_price, and NaN > 0 is
                // false, so such records show the free label.
                if(obj.optDouble("real_price")>0){
                    keeper.price.setText(obj.optString("real_price").trim());
                    keeper.tag.setVisibility(View.VISIBLE);

                }else{
                    keeper.price.setText("免费");
                    // Gives the free label a 35dp height and 8dp left margin. These params are
                    // only set in this branch.
                    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(activity,35));
                    params.leftMargin = DensityUtils.dp2px(activity,8);
                    keeper.price.setLayoutParams(params);

                    keeper.tag.setVisibility(View.GONE);
                }

                // A non-empty address is shown as it is; otherwise the text falls back to a
                // distance from the current location.
                if( obj.optString("address") !=null &&
                        obj.optString("address").length() > 0){
                    keeper.address.setText(obj.optString("address"));
                }else{
                    // A point at (0, 0) counts as no known location.
                    if(point == null || (point.x == 0 && point.y == 0)){
                        keeper.address.setText("");
                    }else{
                        double lon = obj.optDouble("lon");
                        double lat = obj.optDouble("lat");
                        // Missing coordinates read as NaN and fail this check, as do zero or
                        // negative values.
                        if(lon > 0 && lat > 0){
                            // The GetDistance result is divided by 1000 and shown with a km
                            // suffix.
                            double km = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                            String kmStr = "";
                            // At 100 or more the value is rounded to a whole number (123.6 becomes
                            // "124"). Below that, "#.#" keeps at most one decimal and drops a
                            // trailing zero (3.14 becomes "3.1", 5.0 becomes "5").
                            if(km >= 100){
                                kmStr = kmStr + (int)Math.round(km);
                            }else{
                                kmStr = new DecimalFormat("#.#").format(km);
                            }
                            keeper.address.setText(kmStr + "km");
                        }else{
                            keeper.address.setText("");
                        }
                    }
                }
                Log.e("ADAPTER",obj.toString());
                Log.e("ADAPTER","address: " + obj.optString("address") + ", point: " + point.toString());
                Log.e("ADAPTER","sold " + obj.optString("use_num"));
                // The bottom bar is hidden only when the address is empty, there is no point or
                // either coordinate is 0, and use_num is empty.
                if(TextUtils.isEmpty(obj.optString("address")) || obj.optString("address").equals("")){
                    if(point == null || (point.x == 0 || point.y == 0)) {
                        if(TextUtils.isEmpty(obj.optString("use_num")) || obj.optString("use_num").equals("")){
                            keeper.bottom.setVisibility(View.GONE);
                            Log.e("ADAPTER","GONE");
                        }
                    }
                }
            }else{
                keeper.bottom.setVisibility(View.GONE);
                keeper.price.setVisibility(View.GONE);
                keeper.floatingPrice.setVisibility(View.GONE);
            }


            // Cross-fades the row image in once Glide has loaded it.
            Glide.with(activity)
                    .load(obj.optString("pic"))
                    .transition(transitionOptions)
                    .into(keeper.img);
            // Sets the image height to the precomputed half-width value on the view's existing
            // params object.
            ViewGroup.LayoutParams p = keeper.img.getLayoutParams();
            p.height = imageHeight;
        } else {
            final JSONObject obj = list.get(position);
            keeper2.title.setText(obj.optString("title"));
            keeper2.num.setText(obj.optString("reply_num"));
            String tag = obj.optString("tag");
            String km = "";
            // km stays an empty string when no distance can be computed, and the visibility checks
            // below rely on that.
            if(point == null || (point.x == 0 && point.y == 0)){
                keeper2.km.setText("");
            }else{
                double lon = obj.optDouble("lon");
                double lat = obj.optDouble("lat");
                if(lon > 0 && lat > 0){
                    double distance = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                    if(distance >= 100){
                        km = km + (int)Math.round(distance);
                    }else{
                        km = new DecimalFormat("#.#").format(distance);
                    }
                    keeper2.km.setText(km + "km");
                }else{
                    keeper2.km.setText("");
                }
            }
            // Hides the address box and both of its texts first, then shows only the ones with
            // content, so a recycled row shows none of its old values.
            keeper2.addressBox.setVisibility(View.GONE);
            keeper2.address.setVisibility(View.GONE);
            keeper2.km.setVisibility(View.GONE);

            if(tag.length() > 0){
                keeper2.address.setText(obj.optString("tag"));
                keeper2.addressBox.setVisibility(View.VISIBLE);
                keeper2.address.setVisibility(View.VISIBLE);
            }
            // km is only non-empty when a distance was computed above.
            if(km.length() > 0){
                keeper2.km.setText(km + "km");
                keeper2.addressBox.setVisibility(View.VISIBLE);
                keeper2.km.setVisibility(View.VISIBLE);
            }


            // Both ticket boxes start hidden. Only the first two tickets are shown, each box only
            // when its entry exists.
            keeper2.ticketBox1.setVisibility(View.GONE);
            keeper2.ticketBox2.setVisibility(View.GONE);

            JSONArray array = obj.optJSONArray("tickets");
            if(array != null && array.length() > 0) {
                keeper2.price1.setText(withNoSpaces("￥" + array.optJSONObject(0).optString("price")));
                keeper2.ticket1.setText(withNoSpaces(array.optJSONObject(0).optString("name")));
                keeper2.ticketBox1.setVisibility(View.VISIBLE);
            }
            if(array != null && array.length()>1){
                keeper2.price2.setText(withNoSpaces("￥" + array.optJSONObject(1).optString("price")));
                keeper2.ticket2.setText(withNoSpaces(array.optJSONObject(1).optString("name")));
                keeper2.ticketBox2.setVisibility(View.VISIBLE);
            }

            // Resets both ticket names to a 20dp left margin using one shared params instance,
            // undoing any shift a recycled row had.
            LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin =  DensityUtils.dp2px(activity,20);
            keeper2.ticket1.setLayoutParams(params);
            keeper2.ticket2.setLayoutParams(params);


            // Shifts the ticket name after the narrower price by the pixel width difference of the
            // two prices, so both names line up. E.g. at density 3, widths of 60 and 90 px give a
            // delta of 30 px, which is 10dp. ticket1 then gets dp2px(30) = 90 px.
            LinearLayout.LayoutParams params2  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextPaint paint1 = keeper2.price1.getPaint();
            TextPaint paint2 = keeper2.price2.getPaint();
            int price1Len = (int) paint1.measureText(keeper2.price1.getText().toString());
            int price2Len = (int) paint2.measureText(keeper2.price2.getText().toString());
            int delta = Math.abs(price1Len - price2Len);
            String price1 = keeper2.price1.getText().toString();
            String price2 = keeper2.price2.getText().toString();
            Log.e("PPP1", keeper2.title.getText().toString() + "price1 = " + price1 + ", price2 = " + price2 +
                        ", price1Len = " + price1Len + ", price2Len = " + price2Len +
                        ", content1Len = " + keeper2.ticket1.getText().toString().length() +
                        ", content2Len = " + keeper2.ticket2.getText().toString().length());

            params2.leftMargin = DensityUtils.dp2px(activity, 20 + DensityUtils.px2dp(activity, delta)); //用于同级下对齐

            // The shift only applies when both ticket rows are shown; equal widths (-1) keep the
            // 20dp margins.
            if(keeper2.ticketBox1.getVisibility() != View.GONE && keeper2.ticketBox2.getVisibility() != View.GONE){
                // 1: price1 wider, shift ticket2; 0: price2 wider, shift ticket1; -1: equal width
                int position2 = price1Len > price2Len? 1 : (price2Len > price1Len ? 0 : -1);
                if(position2 == 0){
                    keeper2.ticket1.setLayoutParams(params2);
                    Log.e("PPP1", "ticket1 positionN");
                }else if(position2 == 1){
                    keeper2.ticket2.setLayoutParams(params2);
                    Log.e("PPP1", "ticket2 positionP");
                }
            }


            // The star view gets the integer score, which is 0 when the field is missing.
            keeper2.star.setOnPosition(obj.optInt("score"));

            // Shows the head_default placeholder until the picture loads.
            Glide.with(activity).load(obj.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(keeper2.img);

        }
        return v;
    }

    /**
     * Reloads the location from the "cur_lng" and "cur_lat" preferences before the list rebinds.
     * The stored strings must parse as doubles or Double.valueOf throws NumberFormatException. The
     * "0" defaults give (0, 0), which getView treats as no location.
     */
    @Override
    public void notifyDataSetChanged() {
        point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
        super.notifyDataSetChanged();
    }

    /**
     * Trims both ends, then removes tab and backspace characters anywhere in the string; other
     * inner whitespace is kept.
     */
    private String withNoSpaces(String str){
        return str.trim().replace("\t", "").replace("\b", "");
    }
}
