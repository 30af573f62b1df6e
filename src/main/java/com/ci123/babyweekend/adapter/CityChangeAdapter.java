/*
 * Backs a city picker list: each JSON city object becomes a row, and one footer row follows the
 * last city. The constructor reads two saved codes from SPUtils once. Each bind compares a row's
 * "city_id" with the first code to colour the current city, and its "city_code" with the second.
 * Taps go to the OnRecyclerItemClick passed in, along with the row position.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityChangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    private OnRecyclerItemClick listener;
    private List<JSONObject> cityList = new ArrayList<>();
    /**
     * Both codes default to "0" and are read only in the constructor, so a later change to the
     * saved values appears only in a new adapter.
     */
    private String cityCode = "0";
    private String amapCode = "0";

    public CityChangeAdapter(Context context, OnRecyclerItemClick listener, List<JSONObject> cityList){
        this.context = context;
        this.listener = listener;
        this.cityList = cityList;
        cityCode = SPUtils.getString(context, "home_city_code", "0");
        amapCode = SPUtils.getString(context, "amap_home_city_code", "0");
    }

    @Override
    public int getItemCount() {
        // One more than the number of cities, for the footer. With 3 cities the count is 4 and
        // position 3 is the footer.
        return cityList.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only the position just past the last city is the footer; no position yields TYPE_HEADER
        // here.
        if (position == cityList.size()){
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Any type other than TYPE_NORMAL gets the footer layout.
        if (viewType == TYPE_NORMAL){
            View view = LayoutInflater.from(context).inflate(R.layout.city_change_item, parent, false);
            holder = new NormalViewHolder(view);
        } else{
            View view = LayoutInflater.from(context).inflate(R.layout.city_change_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders have nothing to bind.
        if (holder instanceof NormalViewHolder){
            JSONObject object = cityList.get(position);

            final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            normalViewHolder.city.setText(object.optString("city_name"));

            // getItemCount() - 2 is the index of the last city (3 cities: 4 - 2 = 2), so only that
            // row hides its divider above the footer. Both branches set visibility because holders
            // are recycled.
            if (position == (getItemCount() - 2)) {
                normalViewHolder.line.setVisibility(View.GONE);
            } else {
                normalViewHolder.line.setVisibility(View.VISIBLE);
            }

            // The current city is drawn in the highlight colour and every other row in black. Both
            // colours are set each time because a recycled row may still carry the highlight.
            if (cityCode.equals(object.optString("city_id"))){
                normalViewHolder.city.setTextColor(Color.parseColor("#00b5d6"));
            } else {
                normalViewHolder.city.setTextColor(Color.parseColor("#000000"));
            }

            if (amapCode.equals(object.optString("city_code"))){
                normalViewHolder.info.setText("");
            } else {
                normalViewHolder.info.setText("");
            }
            normalViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, so the callback receives the index this
                    // row had when it was last bound.
                    listener.onItemClick(view, position);
                }
            });
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView city;
        TextView info;
        View line;
        View item;

        public NormalViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            city = (TextView) itemView.findViewById(R.id.city);
            info = itemView.findViewById(R.id.info);
            line = itemView.findViewById(R.id.line);
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }
}
