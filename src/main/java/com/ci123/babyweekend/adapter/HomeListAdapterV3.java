/*
 * Binds a list of JSON objects to list rows as an Android BaseAdapter, with one of two row layouts
 * picked by getItemViewType, which returns 0 for every position. getView either inflates a layout
 * and caches its child views in a holder stored as the view's tag, or reuses a recycled view's
 * holder, then fills text, visibility, prices, distance and a Glide-loaded image from the row's
 * JSON fields. Distances are measured from the shared Point, whose x and y are overwritten from
 * the saved cur_lng and cur_lat preferences each time notifyDataSetChanged runs, so the caller's
 * Point object changes and rows bind against the new values on the next redraw.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomeListAdapterV3 extends BaseAdapter {
    /**
     * Glide options that round corners by 7dp and force a 300x300 pixel decode size.
     */
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;
    /**
     * Reference location: x is passed to GetDistance in the longitude slot and y in the latitude
     * slot, matching cur_lng and cur_lat in notifyDataSetChanged; both zero means no location.
     */
    private Point point;

    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Activity activity;
    private Map<String, int[]> map = new HashMap<String, int[]>();
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int priceTop = 0;

    public HomeListAdapterV3(Activity activity, List<JSONObject> list, Point point) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);

        this.imageWidth = DeviceUtils.getScreenWidth(this.activity);
        // Half the screen width after a 16dp allowance, e.g. a 1080px screen with dp2px(16) = 48
        // gives (1080 - 48) / 2 = 516px.
        this.imageHeight = (this.imageWidth - DensityUtils.dp2px(this.activity, 16)) / 2;
        // Top margin that places the price label near the image bottom, e.g. 516 - dp2px(31) = 516
        // - 93 = 423px.
        this.priceTop = this.imageHeight - DensityUtils.dp2px(this.activity, 31);

        roundedOptions = RequestOptions
                .bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7)))
                .override(300, 300);

        transitionOptions = DrawableTransitionOptions.withCrossFade();

        this.point = point;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, so this count must exceed every value
        // getItemViewType returns; the types read in getView are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets type 0, so rows are built from home_list_item_v5 and bound through
        // ViewHolder2.
        int view = 0;
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        int type = this.getItemViewType(position);

        // With no view to recycle, inflate and cache the lookups in a holder set as the tag;
        // otherwise ListView hands back a view of the same type, so casting its tag to that type's
        // holder matches.
        if (null == convertView) {
            if (type == 1) {
                holder = new ViewHolder();
                // Inflating with a null parent ignores the layout root's XML layout params, which
                // is why the lint warning is suppressed.
                view = this.inflater.inflate(R.layout.home_list_item_v2, null);
                holder.img = (ImageView) view.findViewById(R.id.img);
                holder.numOver = (ImageView) view.findViewById(R.id.num_over);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.bottom = (LinearLayout) view.findViewById(R.id.bottom);
                holder.num = (TextView) view.findViewById(R.id.num);
                holder.str = (TextView) view.findViewById(R.id.str);
                holder.address = (TextView) view.findViewById(R.id.address);
                holder.price = (TextView) view.findViewById(R.id.price);
                view.setTag(holder);
            } else {
                holder2 = new ViewHolder2();
                view = this.inflater.inflate(R.layout.home_list_item_v5, null);
                holder2.img = (RCImageView) view.findViewById(R.id.img);
                holder2.title = (TextView) view.findViewById(R.id.title);
                holder2.num = (TextView) view.findViewById(R.id.num);
                holder2.address = (TextView) view.findViewById(R.id.address);
                holder2.km = (TextView) view.findViewById(R.id.km);
                holder2.price1 = (TextView) view.findViewById(R.id.price1);
                holder2.price2 = (TextView) view.findViewById(R.id.price2);
                holder2.ticket1 = (TextView) view.findViewById(R.id.ticket1);
                holder2.ticket2 = (TextView) view.findViewById(R.id.ticket2);
                holder2.ticketBox1 = (LinearLayout) view.findViewById(R.id.ticket_box1);
                holder2.ticketBox2 = (LinearLayout) view.findViewById(R.id.ticket_box2);
                holder2.addressBox = (LinearLayout) view.findViewById(R.id.address_box);
                holder2.star = (MyStarView) view.findViewById(R.id.star);
                view.setTag(holder2);
            }
        } else {
            view = convertView;
            if (type == 1) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder2 = (ViewHolder2) view.getTag();
            }
        }

        if (type == 1) {
            JSONObject obj = this.list.get(position);
            holder.title.setText(obj.optString("name"));
            holder.num.setText(obj.optString("use_num"));
            holder.str.setText(obj.optString("tag"));

            // Both branches set visibility because a recycled view may still show the previous
            // row's badge; a missing is_full reads as 0 and hides it.
            if (obj.optInt("is_full") == 1) {
                holder.numOver.setVisibility(View.VISIBLE);
            } else {
                holder.numOver.setVisibility(View.GONE);
            }

            if (obj.optInt("recommend_type") == 1) {
                holder.bottom.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                //标签颜色
                if (obj.optString("tag_color").length() > 0) {
                    // Colors arrive as hex without the leading hash, so "ff6600" parses as
                    // "#ff6600"; an empty value falls back to grey, and a malformed one makes
                    // Color.parseColor throw IllegalArgumentException.
                    holder.str.setTextColor(Color.parseColor("#" + obj.optString("tag_color")));
                } else {
                    holder.str.setTextColor(Color.parseColor("#" + "8a8a8a"));
                }

                if (obj.optString("distance_color").length() > 0) {
                    holder.address.setTextColor(Color.parseColor("#" + obj.optString("distance_color")));
                } else {
                    holder.address.setTextColor(Color.parseColor("#" + "8a8a8a"));
                }
                // optDouble returns NaN for a missing or non-numeric real_price, and NaN > 0 is
                // false, so such rows show the free label just like a zero price.
                if (obj.optDouble("real_price") > 0) {
                    //￥符号
                    String str = "￥" + obj.optString("real_price");
                    SpannableString str1 = new SpannableString(str);
                    // Shrinks only character 0, the currency sign, to 70%, e.g. "￥25" keeps "25"
                    // at full size.
                    str1.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.price.setText(str1);
                } else {
                    holder.price.setText("免费");
                }

                //价格位置
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this.activity, 35));
                // New params are built on each bind so the label sits priceTop pixels down,
                // overlapping the lower edge of the image.
                params1.setMargins(0, this.priceTop, 0, 0);
                holder.price.setLayoutParams(params1);

                //处理距离
                if (obj.optString("address") != null && obj.optString("address").length() > 0) {
                    holder.address.setText(obj.optString("address"));
                } else {
                    // A non-empty address wins; otherwise a point at (0, 0) is treated as no
                    // location, which is what notifyDataSetChanged stores when no coordinates were
                    // saved.
                    if (this.point != null && (this.point.x != 0 || this.point.y != 0)) {
                        double lon = obj.optDouble("lon");
                        double lat = obj.optDouble("lat");
                        // Missing coordinates come back as NaN and fail these checks, as do zero
                        // or negative values, leaving the text empty.
                        if (lon > 0 && lat > 0) {
                            double v = Utils.GetDistance(this.point.x, this.point.y, lon, lat);
                            v = v / 1000;
                            String str;
                            // Distances of 100km or more drop decimals, e.g. 123456 becomes
                            // 123.456 and rounds to "123"; shorter ones keep one decimal, e.g.
                            // 2345 becomes "2.3".
                            if (v >= 100) {
                                str = "" + (int) Math.round(v);
                            } else {
                                str = new DecimalFormat("#.#").format(v);
                            }
                            holder.address.setText(str + "km");
                        } else {
                            holder.address.setText("");
                        }
                    } else {
                        holder.address.setText("");
                    }
                }

            } else {
                // Hiding both views again matters because a recycled row may have shown them for a
                // recommended item.
                holder.bottom.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            }
            Glide.with(this.activity).load(obj.optString("pic")).transition(this.transitionOptions).into(holder.img);
            // The height is written into the existing layout params after the load is queued,
            // giving every image the same computed height regardless of its source size.
            holder.img.getLayoutParams().height = this.imageHeight;
        } else {
            JSONObject obj = this.list.get(position);
            holder2.title.setText(obj.optString("title"));
            holder2.num.setText(obj.optString("reply_num"));
            String tag = obj.optString("tag");
            String km = "";
            // Same distance rule as the other layout: skip when the point is (0, 0) or the item
            // lacks positive lon and lat, and keep one decimal below 100km.
            if (this.point != null && (this.point.x != 0 || this.point.y != 0)) {
                double lon = obj.optDouble("lon");
                double lat = obj.optDouble("lat");
                if (lon > 0 && lat > 0) {
                    double v = Utils.GetDistance(this.point.x, this.point.y, lon, lat);
                    v = v / 1000;
                    if (v >= 100) {
                        km = "" + (int) Math.round(v);
                    } else {
                        km = new DecimalFormat("#.#").format(v);
                    }
                    holder2.km.setText(km + "km");
                } else {
                    holder2.km.setText("");
                }
            } else {
                holder2.km.setText("");
            }

            // Everything starts hidden so a recycled row cannot keep the previous item's
            // visibility; the box is shown if either the tag or the distance is present.
            holder2.addressBox.setVisibility(View.GONE);
            holder2.address.setVisibility(View.GONE);
            holder2.km.setVisibility(View.GONE);
            if (tag.length() > 0) {
                holder2.address.setText(obj.optString("tag"));
                holder2.addressBox.setVisibility(View.VISIBLE);
                holder2.address.setVisibility(View.VISIBLE);
            }
            if (km.length() > 0) {
                // km holds only the formatted number, so an empty string here means no distance
                // was computed.
                holder2.km.setText(km + "km");
                holder2.addressBox.setVisibility(View.VISIBLE);
                holder2.km.setVisibility(View.VISIBLE);
            }

            // Only the first two tickets are shown; each box is reset first and shown only when
            // the array has that many entries.
            holder2.ticketBox1.setVisibility(View.GONE);
            holder2.ticketBox2.setVisibility(View.GONE);
            JSONArray tickets = obj.optJSONArray("tickets");
            if (tickets != null && tickets.length() > 0) {
                holder2.price1.setText("￥" + tickets.optJSONObject(0).optString("price"));
                holder2.ticket1.setText(tickets.optJSONObject(0).optString("name"));
                holder2.ticketBox1.setVisibility(View.VISIBLE);
            }
            if (tickets != null && tickets.length() > 1) {
                holder2.price2.setText("￥" + tickets.optJSONObject(1).optString("price"));
                holder2.ticket2.setText(tickets.optJSONObject(1).optString("name"));
                holder2.ticketBox2.setVisibility(View.VISIBLE);
            }

            // A missing score reads as 0 via optInt.
            holder2.star.setOnPosition(obj.optInt("score"));

            // The placeholder shows while the image loads and stays if the pic URL fails or is
            // empty.
            Glide.with(this.activity)
                    .load(obj.optString("pic"))
                    .apply(new RequestOptions().placeholder(R.drawable.head_default))
                    .into(holder2.img);
        }

        return view;
    }

    /**
     * Caches the first layout's child views so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView img;
        ImageView numOver;
        TextView title;
        TextView num;
        TextView str;
        LinearLayout bottom;
        TextView address;
        TextView price;
    }

    /**
     * Caches the second layout's child views, including the ticket and address containers whose
     * visibility is toggled per row.
     */
    class ViewHolder2 {
        RCImageView img;
        TextView title;
        TextView num;
        TextView address;
        TextView km;
        TextView price1;
        TextView price2;
        TextView ticket1;
        TextView ticket2;
        LinearLayout ticketBox1;
        LinearLayout ticketBox2;
        LinearLayout addressBox;
        MyStarView star;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before super so rows redrawn by the refresh read the new coordinates; a missing key
        // reads as "0", and a non-numeric stored value makes Double.valueOf throw
        // NumberFormatException.
        this.point.x = Double.valueOf (SPUtils.getString(this.activity, "cur_lng", "0"));
        this.point.y = Double.valueOf (SPUtils.getString(this.activity, "cur_lat", "0"));
        super.notifyDataSetChanged();
    }
}
