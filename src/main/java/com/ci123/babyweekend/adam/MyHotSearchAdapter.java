/*
 * Shows a ranked list of search results from a List<JSONObject>. Each row gets a 1-based rank, the
 * name, an optional tag label and a divider, except the last row. The first three ranks are orange
 * and the rest grey. Tapping a row opens DetailActivity with the row's act_id and origin 2.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;

import java.util.List;

import org.json.JSONObject;

public class MyHotSearchAdapter extends RecyclerView.Adapter<MyHotSearchAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> dataList;
    private View view;


    public MyHotSearchAdapter(Activity activity, List<JSONObject> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_hot_search_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final JSONObject jsonObject = dataList.get(position);

        // Positions 0 to 2 show ranks 1 to 3 in orange, and position 3 shows "4" in grey. Both
        // branches set a color, so recycled rows are reset.
        if (position > 2) {
            holder.ranking.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.ranking.setTextColor(Color.parseColor("#FF6100"));
        }

        // String.valueOf is needed because setText with a plain int would treat the number as a
        // string resource id.
        holder.ranking.setText(String.valueOf(position + 1));
        holder.title.setText(jsonObject.optString("name"));

        jsonObject.optString("tag");
        // A missing tag makes optString return an empty string, so absent and empty tags both hide
        // the label.
        if (jsonObject.optString("tag").equals("")) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(jsonObject.optString("tag"));
        }

        // The last row's divider is made INVISIBLE, not GONE, so the row keeps the same height as
        // the others.
        if (position == dataList.size() - 1 ){
            holder.diver.setVisibility(View.INVISIBLE);
        }else {
            holder.diver.setVisibility(View.VISIBLE);
        }

        // The listener captures this bind's jsonObject, so a click always opens the item shown
        // when the row was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, DetailActivity.class);
                intent.putExtra("act_id", jsonObject.optString("act_id"));
                intent.putExtra("origin", 2);
                activity.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ranking;
        public TextView title;
        public TextView label;
        public View diver;

        public MyViewHolder(View view) {
            super(view);
            ranking = view.findViewById(R.id.ranking);
            title = view.findViewById(R.id.title);
            label = view.findViewById(R.id.label);
            diver = view.findViewById(R.id.diver);
        }
    }
}
