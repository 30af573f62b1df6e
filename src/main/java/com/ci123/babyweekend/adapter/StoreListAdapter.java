/*
 * Binds a list of store records, each a JSONObject, to recycled card rows and opens the store
 * detail screen when a card is tapped. The constructor reads the saved current longitude and
 * latitude into point and builds Glide image options that every row shares. getView reuses a
 * ViewHolder kept in the row's tag and fills in the title, reply count, tag text, distance, up to
 * two tickets, score and image. It then sets a click listener that carries the store id. Because
 * rows are recycled, each bind first hides the optional parts and then shows only those the
 * current record needs.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JSONObject> dataList;
    private Activity activity;
    /**
     * x holds longitude and y latitude, assigned only in the constructor; both are 0 when nothing
     * was saved, which getView treats as no known position.
     */
    private Point point = new Point();
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;

    public StoreListAdapter(Activity activity, List<JSONObject> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(activity);
        point.x = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        point.y = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));

        // Corners are rounded by 7 dp converted to pixels and images are loaded at 300x300; the
        // options are built once and reused for each row's load.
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
        // The position doubles as the id, so ids follow list order rather than store identity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Only a fresh view is inflated and searched with findViewById; a recycled view brings its
        // holder back through the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.home_list_item_v3, null);
            holder.item = (FrameLayout) view.findViewById(R.id.card_view);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.km = (TextView) view.findViewById(R.id.km);
            holder.price1 = (TextView) view.findViewById(R.id.price1);
            holder.price2 = (TextView) view.findViewById(R.id.price2);
            holder.ticket1 = (TextView) view.findViewById(R.id.ticket1);
            holder.ticket2 = (TextView) view.findViewById(R.id.ticket2);
            holder.ticketBox1 = (LinearLayout) view.findViewById(R.id.ticket_box1);
            holder.ticketBox2 = (LinearLayout) view.findViewById(R.id.ticket_box2);
            holder.addressBox = (LinearLayout) view.findViewById(R.id.address_box);
            holder.star = (MyStarView) view.findViewById(R.id.star);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject data = dataList.get(i);

        holder.title.setText(data.optString("title"));
        holder.num.setText(data.optString("reply_num"));

        String tag = data.optString("tag");

        String kmVal = "";
        // Distance is computed only when a position is known (not both 0) and the store has
        // positive lon and lat; otherwise kmVal stays empty and the km text is cleared.
        if(point != null && (point.x != 0 || point.y != 0)) {
            double lng = data.optDouble("lon");
            double lat = data.optDouble("lat");

            if(lng > 0 && lat > 0) {
                // The result is divided by 1000 and shown with a km suffix: 123456 gives 123.456,
                // which is at least 100 and is rounded to "123km"; 5432 gives 5.432, which "#.#"
                // formats as "5.4km".
                double distance = Utils.GetDistance(point.x, point.y, lng, lat) / 1000;
                if (distance >= 100) {
                    kmVal = (int) Math.round(distance) + "";
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                    kmVal = decimalFormat.format(distance);
                }
                holder.km.setText(kmVal + "km");
            }else{
                holder.km.setText("");
            }
        }else{
            holder.km.setText("");
        }

        // Reset before deciding, since a recycled row may still show the previous store's tag or
        // distance; the box becomes visible if either value is non-empty.
        holder.addressBox.setVisibility(View.GONE);
        holder.address.setVisibility(View.GONE);
        holder.km.setVisibility(View.GONE);

        if(tag.length()>0){
            holder.address.setText(data.optString("tag"));
            holder.addressBox.setVisibility(View.VISIBLE);
            holder.address.setVisibility(View.VISIBLE);
        }

        // kmVal is empty whenever distance was skipped, so km stays hidden in those cases.
        if(kmVal.length()>0){
            holder.km.setText(kmVal + "km");
            holder.addressBox.setVisibility(View.VISIBLE);
            holder.km.setVisibility(View.VISIBLE);
        }

        // Both ticket boxes start hidden; only the first two entries of tickets are shown and any
        // others are ignored.
        holder.ticketBox1.setVisibility(View.GONE);
        holder.ticketBox2.setVisibility(View.GONE);

        JSONArray tickets = data.optJSONArray("tickets");

        if(tickets != null && tickets.length()>0){
            holder.price1.setText("￥"+tickets.optJSONObject(0).optString("price"));
            holder.ticket1.setText(tickets.optJSONObject(0).optString("name"));
            holder.ticketBox1.setVisibility(View.VISIBLE);

        }

        if(tickets != null && tickets.length()>1){
            holder.price2.setText("￥"+tickets.optJSONObject(1).optString("price"));
            holder.ticket2.setText(tickets.optJSONObject(1).optString("name"));
            holder.ticketBox2.setVisibility(View.VISIBLE);

        }

        // optInt yields 0 when score is missing or not numeric.
        holder.star.setOnPosition(data.optInt("score"));

        Glide.with(activity).load(data.optString("pic")).apply(roundedOptions).transition(transitionOptions).into(holder.img);

        // Captured as final so that the click opens this row's store even after the view has been
        // recycled; each bind replaces the previous listener.
        final int storeId = data.optInt("id");

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StoreDetailActivity.class);
                intent.putExtra("store_id", storeId);
                // The analytics event is logged before navigating, and the slide animation is
                // applied right after startActivity.
                MobclickAgent.onEvent(activity, "storeMark", "1");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so that later binds avoid repeated lookups.
     */
    private class ViewHolder {
        FrameLayout item;
        ImageView img;
        TextView title;
        TextView num;
        TextView address;
        TextView km;
        MyStarView star;
        LinearLayout addressBox;
        LinearLayout ticketBox1;
        LinearLayout ticketBox2;
        TextView price1;
        TextView price2;
        TextView ticket1;
        TextView ticket2;
    }
}
