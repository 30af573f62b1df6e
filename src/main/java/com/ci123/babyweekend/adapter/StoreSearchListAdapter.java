/*
 * Lists store search results as rows built from JSON objects, showing a picture, a name and either
 * an area label or a computed distance. The user's coordinates are read once from saved
 * preferences when the adapter is built. They are compared with each store's coordinates at bind
 * time. A bottom divider is hidden on the last row, and taps are passed to the caller's listener
 * with the row position.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;

import java.util.List;

import org.json.JSONObject;

public class StoreSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Although three types are declared, getItemViewType returns TYPE_NORMAL for every position,
     * so only normal rows are ever created.
     */
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;  //说明是带有Footer的

    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    /**
     * These are fixed at construction, so a location saved later is not seen by this adapter; a
     * value of 0 means the location is unknown.
     */
    private double lon, lat;
    private OnRecyclerItemClick listener;

    public StoreSearchListAdapter(Context context, OnRecyclerItemClick listener, List<JSONObject> dataList) {
        this.listener = listener;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        StringHelper.latLngProtection(context);
        // Preferences hold the coordinates as strings, defaulting to "0", and they are parsed here
        // with Double.valueOf.
        lon = Double.valueOf(SPUtils.getString(context, "cur_lng", "0"));
        lat = Double.valueOf(SPUtils.getString(context, "cur_lat", "0"));
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for the header and footer cases, which never occur given getItemViewType.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                break;
            case TYPE_NORMAL:
                View search_list_item = inflater.inflate(R.layout.store_search_item, parent, false);
                holder = new NormalViewHolder(search_list_item);
                break;
            case TYPE_FOOTER:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check keeps binding limited to normal rows.
        if (holder instanceof NormalViewHolder) {
            JSONObject item = dataList.get(position);
            ((NormalViewHolder) holder).onBind(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        @ViewBinding(R.id.img)
        ImageView img;
        @ViewBinding(R.id.name)
        TextView name;
        @ViewBinding(R.id.location)
        TextView location;
        @ViewBinding(R.id.line)
        View line;

        NormalViewHolder(View itemView) {
            super(itemView);
            ViewBindingHelper.inject(itemView, this);
        }

        void onBind(JSONObject obj) {
            name.setText(obj.optString("name"));
            Glide.with(MyApplication.context).load(obj.optString("pic")).into(img);
            location.setText(obj.optString("area"));
            // A non-empty area string takes precedence, and distance is computed only when the
            // area is blank.
            if (obj.optString("area").length() > 0) {
                location.setVisibility(View.VISIBLE);
            } else {
                double item_lon = obj.optDouble("lon", 0);
                double item_lat = obj.optDouble("lat", 0);
                // A zero on either side counts as a missing coordinate, and the label is then
                // hidden rather than showing a meaningless distance.
                if (lon != 0 && lat != 0 && item_lon != 0 && item_lat != 0) {
                    int mDistance = (int) Utils.GetDistance(lon, lat, item_lon, item_lat);
                    if (mDistance >= 1000) {
                        // Kilometres are shown with one decimal, for example 2345m gives
                        // round(23.45) = 23, then 2.3km; anything under 1000 stays in whole
                        // metres, such as 999m.
                        String _distance = (Math.round(mDistance / 1000.0 * 10)) / 10.0 + "km";
                        location.setText(_distance);
                    } else {
                        String _distance = mDistance + "m";
                        location.setText(_distance);
                    }
                    location.setVisibility(View.VISIBLE);
                } else {
                    location.setVisibility(View.GONE);
                }

            }
            // Read when the row is bound; the click lambda below captures this value rather than
            // reading the position again at tap time.
            int position = getAdapterPosition();
            // 如果是最后一条，则不展示line
            if (position == dataList.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(v -> listener.onItemClick(v, position));

        }
    }

}
