/*
 * Renders recommendation rows from a List<JSONObject>, showing the store name and picture, an
 * image, name, a_name, price, use_num and pay_time. The pay_time badge is red when is_buy is 1 and
 * blue otherwise. Images load through Glide with MyApplication.context. Tapping a row opens
 * DetailActivity with that row's act_id and the origin given to the constructor, so the caller
 * decides which origin value reaches the detail screen.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class MyRecommendAdapter extends RecyclerView.Adapter<MyRecommendAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> dataList;
    private View view;
    /**
     * Fixed at construction and sent unchanged with every row's click.
     */
    private int origin;


    public MyRecommendAdapter(Activity activity, List<JSONObject> dataList, int origin) {
        this.activity = activity;
        this.dataList = dataList;
        this.origin = origin;
        inflater = LayoutInflater.from(activity);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_my_recommend_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final JSONObject object = dataList.get(position);
        LogUtils.d("recommendData",object.toString());
        holder.store.setText(object.optString("store"));
        holder.name.setText(object.optString("name"));
        holder.a_name.setText(object.optString("a_name"));
        // Compares the price as a string: only exactly "0" hides price_desc and shows the free
        // text. "0.0" or "0.00" is shown as a normal price.
        if (object.optString("real_price").equals("0")) {
            holder.price_desc.setVisibility(View.GONE);
            holder.real_price.setText("免费");
        } else {
            holder.price_desc.setVisibility(View.VISIBLE);
            holder.real_price.setText(object.optString("real_price"));
        }
        holder.use_num.setText(object.optString("use_num"));
        // optInt turns the string "1" into 1 and returns 0 when is_buy is missing, so a missing
        // flag gives the blue style. Both branches set the color and the background, so recycled
        // rows are reset.
        if (object.optInt("is_buy") == 1) {
            holder.pay_time.setTextColor(Color.parseColor("#F73A2E"));
            holder.pay_time_ll.setBackgroundResource(R.drawable.bg_my_red);
        } else {
            holder.pay_time.setTextColor(Color.parseColor("#178AE7"));
            holder.pay_time_ll.setBackgroundResource(R.drawable.bg_my_blue);
        }

        holder.pay_time.setText(object.optString("pay_time"));


        // Glide.with on the application context ties these loads to the application's lifecycle
        // rather than the activity's. head_default is shown until each image arrives.
        Glide.with(MyApplication.context).load(object.optString("pic"))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.head_default))
                .into(holder.pic);

        Glide.with(MyApplication.context).load(object.optString("store_pic"))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.head_default))
                .into(holder.store_pic);

        // The last row's divider is made GONE, which also removes its space. With 3 items, only
        // position 2 hides it.
        if (position == dataList.size() - 1) {
            holder.diver.setVisibility(View.GONE);
        } else {
            holder.diver.setVisibility(View.VISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, DetailActivity.class);
                // Reads act_id from the list at click time through the captured position, not from
                // the object bound earlier. So it uses whatever entry sits at that index when the
                // tap happens.
                intent.putExtra("act_id", dataList.get(position).optString("act_id"));
                intent.putExtra("origin", origin);
                activity.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often during layout.
        LogUtils.d("recommendData", "getItemCount--->" + dataList.size());
        return dataList.size();
    }

    /**
     * Looks up all eleven views once per holder, so binding only sets values and never searches
     * the view tree.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView store;
        public TextView pay_time;
        public TextView name;
        public TextView a_name;
        public TextView real_price;
        public TextView price_desc;
        public TextView use_num;
        private ImageView pic;
        private ImageView store_pic;
        private LinearLayout pay_time_ll;
        private View diver;

        public MyViewHolder(View view) {
            super(view);
            store = view.findViewById(R.id.store);
            pay_time = view.findViewById(R.id.pay_time);
            name = view.findViewById(R.id.name);
            a_name = view.findViewById(R.id.a_name);
            real_price = view.findViewById(R.id.real_price);
            price_desc = view.findViewById(R.id.price_desc);
            use_num = view.findViewById(R.id.use_num);
            pic = view.findViewById(R.id.pic);
            store_pic = view.findViewById(R.id.store_pic);
            pay_time_ll = view.findViewById(R.id.pay_time_ll);
            diver = view.findViewById(R.id.diver);
        }
    }
}
