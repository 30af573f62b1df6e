/*
 * Fills a ListView of stores from JSON objects, showing each store's name, address and distance
 * from the user's saved position. The constructor calls StringHelper.latLngProtection and then
 * parses the saved "cur_lng" and "cur_lat" values once into fields. Each getView passes the
 * store's "lon" and "lat" together with those fields to Utils.GetDistance. Rows reuse a ViewHolder
 * stored as the view's tag. A tap opens TenantDetailActivity for category 7 and
 * StoreDetailActivity for any other category.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class DetailActivityStoreAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> stores;
    private LayoutInflater inflater;
    private double lon, lat;

    public DetailActivityStoreAdapter(Activity activity, List<JSONObject> stores) {
        this.activity = activity;
        this.stores = stores;
        inflater = LayoutInflater.from(activity);

        StringHelper.latLngProtection(activity);
        // Parsed only here, so saved coordinates that change later are not seen by this adapter.
        // Both default to "0".
        lon = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        lat = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return stores==null?0:stores.size();
    }

    @Override
    public Object getItem(int i) {
        return stores.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // The first use inflates the row and caches its views in a tagged ViewHolder; a recycled
        // convertView reuses them.
        if (convertView == null){
            view = inflater.inflate(R.layout.item_store, parent, false);
            holder = new ViewHolder();
            holder.itemView = view;
            holder.tvStoreName = (TextView)view.findViewById(R.id.text_store_name);
            holder.tvDistance = (TextView) view.findViewById(R.id.text_distance);

            holder.tvAddress = (TextView) view.findViewById(R.id.text_address);
            holder.divider = view.findViewById(R.id.divider);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        JSONObject store = stores.get(position);
        holder.tvStoreName.setText(store.optString("name"));
        holder.tvStoreName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.tvAddress.setText(store.optString("address"));
        final int storeId = store.optInt("id");
        final int cate = store.optInt("cate");
        // These locals shadow the fields, so the distance calls below reach the user's position
        // through DetailActivityStoreAdapter.this.
        String lat = store.optString("lat");
        String lon = store.optString("lon");


        if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
            holder.tvDistance.setVisibility(View.VISIBLE);
            double stLon = Double.parseDouble(lon);
            double stLat = Double.parseDouble(lat);
            // A 0 for either store coordinate is treated as having no position, so the distance is
            // hidden.
            if (stLon != 0 && stLat != 0) {
                // The GetDistance result is divided by 1000 and labelled km, so it is treated as
                // metres. At 100 km or more the value is rounded to a whole number (123.6 →
                // "124km"). Under 1 km the raw metre value is shown with one decimal (350.27 →
                // "350.3m"). Otherwise km is shown with one decimal (12.34 → "12.3km").
                double distance = Utils.GetDistance(DetailActivityStoreAdapter.this.lon, DetailActivityStoreAdapter.this.lat, stLon, stLat) / 1000.0;
                if (distance >= 100) {
                    String distanceString = "" + (int) (Math.round(distance));
                    distanceString += "km";
                    holder.tvDistance.setText(distanceString);
                } else if (distance < 1) {
                    String distanceString = new DecimalFormat("#.#").format(Utils.GetDistance(DetailActivityStoreAdapter.this.lon, DetailActivityStoreAdapter.this.lat, stLon, stLat)) + "m";
                    holder.tvDistance.setText(distanceString);
                } else {
                    String distanceString = new DecimalFormat("#.#").format(distance) + "km";
                    holder.tvDistance.setText(distanceString);
                }
            } else {
                holder.tvDistance.setText("");
                holder.tvDistance.setVisibility(View.GONE);
            }
        } else {
            holder.tvDistance.setText("");
            holder.tvDistance.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                // Category 7 opens TenantDetailActivity with store_id as a String. Every other
                // category opens StoreDetailActivity with it as an int, so each target receives a
                // different extra type.
                if (cate == 7) {
                    intent.setClass(activity, TenantDetailActivity.class);
                    LogUtils.d("wherewhere", "DetailActivityStoreAdapter");
                    intent.putExtra("store_id", String.valueOf(storeId));
                } else {
                    intent.setClass(activity, StoreDetailActivity.class);
                    intent.putExtra("store_id", storeId);
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // The last row hides its divider. Both branches set visibility because rows are recycled.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class ViewHolder{
        View itemView;
        TextView tvStoreName;
        TextView tvDistance;
        TextView tvAddress;
        View divider;
    }
}
