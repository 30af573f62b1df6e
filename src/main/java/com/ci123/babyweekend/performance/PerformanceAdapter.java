/*
 * Feeds a list of performances, each a JSON object, into a ListView, choosing one of three row
 * layouts per item from its "nearby" field: a regular timeline row, a nearby row, or an
 * end-of-list info row. The constructor reads the saved current longitude and latitude once, and
 * every row that has coordinates shows its straight-line distance from that point as metres or
 * kilometres. getView first inflates or recycles the holder for the row's type, then binds the
 * JSON fields into it. Tapping a regular or nearby row opens DetailActivity with the "act_id" that
 * binding stored in the row's tag.
 */
package com.ci123.babyweekend.performance;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.overrideview.MyDottedLineView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerformanceAdapter extends BaseAdapter {

    /**
     * Unit suffixes appended to the formatted distance strings.
     */
    private static final String M = "m";
    private static final String KM = "km";
    /**
     * Replaced by the caller's list in the constructor, so later changes to that list show up the
     * next time rows are bound.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    private DisplayImageOptions option;
    /**
     * Longitude in x and latitude in y, read only in the constructor; a missing preference gives
     * 0.
     */
    private double x = 0, y = 0; // 当前位置经纬度

    /**
     * The holder for the row being built is kept in these fields so the binding half of getView
     * can use it; between calls they still point at the last row bound.
     */
    ViewHolder holder = null;
    ViewHolder1 holder1 = null;
    ViewHolder2 holder2 = null;


    public PerformanceAdapter (Activity context, List<JSONObject> list) {
        this.activity = context;
        this.dataList = list;
        inflater = LayoutInflater.from(this.activity);
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        StringHelper.latLngProtection(activity);
        // The stored strings must parse as numbers, or Double.parseDouble throws
        // NumberFormatException here.
        x =  Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        y =  Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the three values returned by getItemViewType, so the ListView keeps a separate
     * recycle pool per type and a recycled convertView always carries the right holder class for
     * the casts in getView.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * optInt gives 0 when "nearby" is missing, so any item that is not marked 1 or 2 is drawn as a
     * regular row.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject object = dataList.get(position);
        if (object.optInt("nearby") == 1) {
            return 1;
        } else if (object.optInt("nearby") == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view= convertView;

        if (getItemViewType(position) == 0) {

            if (convertView == null) {
                LogUtils.e("cwt", "0=null");
                holder = new ViewHolder();
                // Inflating with a null parent means the layout root's own layout_ attributes are
                // not applied.
                view = inflater.inflate(R.layout.performance_item, null);
                holder.itemBox = (RelativeLayout)view.findViewById(R.id.item_box);
                holder.img = (ImageView)view.findViewById(R.id.img);
                holder.leftDot = (ImageView)view.findViewById(R.id.left_dot);
                holder.timeBox = (LinearLayout)view.findViewById(R.id.time_box);
                holder.time = (TextView)view.findViewById(R.id.time);
                holder.title = (TextView)view.findViewById(R.id.title);
                holder.address = (TextView)view.findViewById(R.id.address);
                holder.price = (TextView)view.findViewById(R.id.price);
                holder.bottomLine = view.findViewById(R.id.bottom_line);
                holder.dotView = (MyDottedLineView) view.findViewById(R.id.dot_view);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                LogUtils.e("cwt", "1=null");
                holder1 = new ViewHolder1();
                view = inflater.inflate(R.layout.performance_nearby, null);
                holder1.itemBox = (RelativeLayout)view.findViewById(R.id.item_box);
                holder1.topMore = (LinearLayout) view.findViewById(R.id.top_more);
                holder1.moreBtn = (LinearLayout) view.findViewById(R.id.more_btn);
                holder1.img = (ImageView) view.findViewById(R.id.img);
                holder1.title = (TextView) view.findViewById(R.id.title);
                holder1.price = (TextView) view.findViewById(R.id.price);
                holder1.info = (TextView) view.findViewById(R.id.info);
                holder1.bottomLine = (LinearLayout) view.findViewById(R.id.bottom_line);

                view.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) view.getTag();
            }
        } else if (getItemViewType(position) == 2) {
            if (convertView == null) {
                LogUtils.e("cwt", "2=null");
                holder2 = new ViewHolder2();
                view = inflater.inflate(R.layout.performance_end_info, null);
                holder2.info = (TextView) view.findViewById(R.id.end_info);

                view.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) view.getTag();
            }
        }

        // Second pass: fill the holder chosen above from this item's fields.
        JSONObject object = dataList.get(position);

        if (getItemViewType(position) == 0) {
            ImageLoader.getInstance().displayImage(object.optString("pic"), holder.img, option);

            // Finished shows ("is_over" 1) get the grey dot and grey text; all others get the
            // active dot and colours.
            if (object.optInt("is_over") == 1) {
                holder.leftDot.setImageResource(R.drawable.performance_left_dot_off);
                holder.time.setTextColor(Color.parseColor("#8a8989"));
                holder.title.setTextColor(Color.parseColor("#8a8989"));
                holder.price.setTextColor(Color.parseColor("#8a8989"));
            } else {
                holder.leftDot.setImageResource(R.drawable.performance_left_dot_on);
                holder.time.setTextColor(Color.parseColor("#23cc77"));
                holder.title.setTextColor(Color.parseColor("#000000"));
                holder.price.setTextColor(Color.parseColor("#ff8800"));
            }

            holder.time.setText(object.optString("date_str"));
            holder.title.setText(object.optString("name"));

            // A coordinate of 0 counts as missing, and if either one is 0 the distance text is
            // cleared.
            double ax = object.optDouble("lon", 0);
            double ay = object.optDouble("lat", 0);
            if (ax != 0 && ay != 0) {
                // The result divided by 1000 is shown as kilometres. For example, 350 becomes 0.35
                // and prints as "350m", 1234 prints as "1.2km", and 150500 is over 100 so it
                // rounds to "151km".
                double distance = Utils.GetDistance(x, y, ax, ay) / 1000;
                String str;
                if (distance > 100) {
                    str = ((int) Math.round(distance)) + "";
                    str = str + KM;
                } else if (distance < 1) {
                    str = new DecimalFormat("#").format(distance * 1000) + M;
                } else {
                    str = new DecimalFormat("#.#").format(distance) + KM;
                }
                holder.address.setText(str);
            } else {
                holder.address.setText("");
            }
            // The span covers only index 0, the currency sign, and draws it at half the size of
            // the price digits.
            SpannableString string = new SpannableString("￥"+object.optString("real_price"));
            string.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 缩小货币符号
            holder.price.setText(string);

            // "is_top" reveals the time header box above the row.
            if (object.optInt("is_top") == 1) {
                holder.timeBox.setVisibility(View.VISIBLE);
            } else {
                holder.timeBox.setVisibility(View.GONE);
            }

            // Building params from the current ones keeps only width and height, so the
            // bottom-alignment rule is added again and the margins are set again on every bind.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.bottomLine.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(holder.dotView.getLayoutParams());
            // The last row of a group ("is_bottom" 1) gets a full-width bottom line and stops the
            // dotted timeline 16dp above the bottom. Other rows indent the line by 18dp and let
            // the dotted line run to the edge.
            if (object.optInt("is_bottom") == 1) {
                params.setMargins(0, 0, 0, 0);
                params1.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 16));
            } else {
                params.setMargins(DensityUtils.dp2px(activity, 18), 0, 0, 0);
                params1.setMargins(0, 0, 0, 0);
            }

            holder.bottomLine.setLayoutParams(params);
            holder.dotView.setLayoutParams(params1);

            // The click listener reads this tag back as the activity id.
            holder.itemBox.setTag(object.optString("act_id"));
            holder.itemBox.setOnClickListener(listener);


            // The line is hidden on the last list row or when the next row is a nearby row. This
            // overrides the visibility but keeps the margins set above.
            if (position == dataList.size() - 1 || object.optInt("is_next_nearby") == 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

        } else if (getItemViewType(position) == 1) {
            // Nearby rows use the same image, price and distance formatting as regular rows.
            ImageLoader.getInstance().displayImage(object.optString("pic"), holder1.img, option);
            holder1.title.setText(object.optString("name"));
            SpannableString string = new SpannableString("￥"+object.optString("real_price"));
            string.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 缩小货币符号
            holder1.price.setText(string);

            double ax = object.optDouble("lon", 0);
            double ay = object.optDouble("lat", 0);
            if (ax != 0 && ay != 0) {
                double distance = Utils.GetDistance(x, y, ax, ay) / 1000;
                String str;
                if (distance > 100) {
                    str = ((int) Math.round(distance)) + "";
                    str = str + KM;
                } else if (distance < 1) {
                    str = new DecimalFormat("#").format(distance * 1000) + M;
                } else {
                    str = new DecimalFormat("#.#").format(distance) + KM;
                }
                holder1.info.setText(str);
            } else {
                holder1.info.setText("");
            }

            // On this row type, "is_top" shows the "more" header and "is_bottom" controls the
            // bottom line's visibility, rather than its margins.
            if (object.optInt("is_top") == 1) {
                holder1.topMore.setVisibility(View.VISIBLE);
            } else {
                holder1.topMore.setVisibility(View.GONE);
            }

            if (object.optInt("is_bottom") == 1) {
                holder1.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder1.bottomLine.setVisibility(View.GONE);
            }

            holder1.itemBox.setTag(object.optString("act_id"));
            holder1.itemBox.setOnClickListener(listener);

        } else if (getItemViewType(position) == 2) {
            // The end row only shows the item's "info" text.
            holder2.info.setText(object.optString("info"));
        }


        return view;
    }

    /**
     * One listener is shared by every clickable row. The tag is the "act_id" string set while
     * binding, and the "origin" and "order_from" extras are the same for every tap from this list.
     * overridePendingTransition follows startActivity so that the slide animation applies to this
     * transition.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String act_id = v.getTag().toString();
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("act_id", act_id);
            intent.putExtra("origin", 18);
            intent.putExtra("order_from", "儿童剧");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    };


    /**
     * Cached views of a regular row. bottomLine is typed as a plain View because only its layout
     * params and visibility change.
     */
    private class ViewHolder {
        RelativeLayout itemBox;
        ImageView img;
        ImageView leftDot;
        LinearLayout timeBox;
        TextView time;
        TextView title;
        TextView address;
        TextView price;
        View bottomLine;
        MyDottedLineView dotView;
    }

    private class ViewHolder1 {
        RelativeLayout itemBox;
        LinearLayout topMore;
        LinearLayout moreBtn;
        ImageView img;
        TextView title;
        TextView price;
        TextView info;
        LinearLayout bottomLine;

    }

    /**
     * Holder for the end-of-list row, which has a single text view.
     */
    private class ViewHolder2 {
        TextView info;
    }

}
