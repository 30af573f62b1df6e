/*
 * Backs a list of search results, one JSONObject per row. getView inflates a row once, keeps its
 * child views in a ViewHolder stored as the row's tag, and on reuse reads them back from that tag.
 * Each call sets the picture, name and price, switches the divider and the "over" separator from
 * this row's and the previous row's is_over flag, and adds a distance from the Point given to the
 * constructor when both the point and the row have coordinates.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> list;
    private DisplayImageOptions option;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private Map<String, int[]> map = new HashMap<String, int[]>();
    private Point point;

    /**
     * The list is kept by reference, so getCount and getView see outside changes to it once
     * notifyDataSetChanged is called.
     */
    public SearchListAdapter(Activity activity, List<JSONObject> list, Point point) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
        imageWidth = DeviceUtils.getScreenWidth(activity);
        imageHeight = DeviceUtils.getScreenWidth(activity) / 2;
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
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
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's layout params from XML are not applied at
            // inflate time; the lint warning for that is suppressed above.
            convertView = inflater.inflate(R.layout.search_list_item2, null);

            holder.iv_image = convertView.findViewById(R.id.iv_image);

            holder.tv_item_title = convertView.findViewById(R.id.tv_item_title);
            holder.tv_payment = convertView.findViewById(R.id.tv_payment);
            holder.tv_distance = convertView.findViewById(R.id.tv_distance);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.llOverLine = convertView.findViewById(R.id.ll_over_line);

            convertView.setTag(holder);
        } else {
            // A reused row keeps the visibility set for its last position, so each branch below
            // sets both the divider and the over line again.
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = list.get(position);
        // the "over" line is shown above the first finished item only
        if (jo.optInt("is_over") == 1) {
            if (position == 0) {
                holder.llOverLine.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                // Example: is_over flags 0, 0, 1, 1 show the over line at position 2 only, and
                // position 3 shows the normal divider instead.
                if (list.get(position - 1).optInt("is_over") == 0) {
                    holder.llOverLine.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.llOverLine.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The first row never gets a divider above it.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.llOverLine.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(jo.optString("pic"), holder.iv_image, option);
        holder.tv_item_title.setText(jo.optString("name"));
        holder.tv_payment.setText(jo.optString("real_price"));

        // A missing or non-numeric lon or lat gives NaN, and only the landmark is shown.
        double lon = jo.optDouble("lon");
        double lat = jo.optDouble("lat");
        // A point at exactly 0,0 counts as no location; point.x is paired with lon and point.y
        // with lat.
        if (point != null && (point.x != 0.0 || point.y != 0.0)
                && !Double.isNaN(lon) && !Double.isNaN(lat)) {
            // The GetDistance result is divided by 1000 and shown with a "km" suffix.
            double distance = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;

            String distanceS;
            // Below 100 one optional decimal is kept, so 12.34 gives "12.3" and 5.0 gives "5";
            // from 100 up it is rounded to a whole number, so 150.6 gives "151".
            if (distance < 100.0) {
                DecimalFormat df = new DecimalFormat("#.#");
                distanceS = df.format(distance);
            } else {
                int d = (int) Math.round(distance);
                distanceS = d + "";
            }
            holder.tv_distance.setText(jo.optString("landmark") + "  " + distanceS + "km");
        } else {
            holder.tv_distance.setText(jo.optString("landmark"));
        }

        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_item_title;
        TextView tv_payment;
        TextView tv_distance;
        View llOverLine;
        View divider;
    }
}
