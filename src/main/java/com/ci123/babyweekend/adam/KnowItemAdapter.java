/*
 * Shows a JSONArray of items as RecyclerView cells with a title and an intro, and opens
 * MyBoxActivity with the item's "url" as an extra when a cell is tapped. The constructor keeps a
 * reference to the array rather than building its own list. getItemCount and onBindViewHolder then
 * read that array directly, so changes the caller makes to it show up the next time rows are
 * bound.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowItemAdapter extends RecyclerView.Adapter<KnowItemAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray dataList;
    private View view;


    public KnowItemAdapter(Activity activity, JSONArray dataList) {
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_know_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Every element must be a JSON object: optJSONObject returns null for anything else, and
        // the optString calls below would then throw.
        final JSONObject jsonObject = dataList.optJSONObject(position);
        holder.know_title.setText(jsonObject.optString("title"));
        holder.know_info.setText(jsonObject.optString("intro"));
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
        // Only the last cell gets a 15dp right margin, so the row ends with spacing. With 4 items,
        // only position 3 takes this branch.
        if (position == dataList.length() - 1) {
            lp2.setMargins(0, 0, DensityUtils.dp2px(activity, 15), 0);
        }
        // The listener captures this bind's jsonObject and is replaced on every bind, so a
        // recycled holder opens the url of the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", jsonObject.optString("url"));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the array's current length, so an empty array produces no cells.
        return dataList.length();
    }

    /**
     * Looks up the three views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView know_title, know_info;
        public LinearLayout content;

        public MyViewHolder(View view) {
            super(view);
            know_title = view.findViewById(R.id.know_title);
            know_info = view.findViewById(R.id.know_info);
            content = view.findViewById(R.id.content);
        }
    }
}
