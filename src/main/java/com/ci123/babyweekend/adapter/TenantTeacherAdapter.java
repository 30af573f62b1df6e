/*
 * Shows teacher cards in a RecyclerView from a list of JSON objects, with one shared JSON object
 * supplying a remark line and a see-more link. onBindViewHolder fills each card's name, subject,
 * avatar and remark. Only the last card can show the see-more block, which opens MyBoxActivity
 * with the shared url. Tapping a card opens the same screen with that teacher's own url.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;

import java.util.List;

import org.json.JSONObject;

public class TenantTeacherAdapter extends RecyclerView.Adapter<TenantTeacherAdapter.MyViewHolder> {
    private List<JSONObject> dataList;
    private JSONObject allData;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Holds the view most recently inflated by onCreateViewHolder.
     */
    private View view;

    public TenantTeacherAdapter(Activity activity, List<JSONObject> list, JSONObject data) {
        this.activity = activity;
        this.dataList = list;
        this.allData = data;
        this.inflater = LayoutInflater.from(activity);
        LogUtils.d("StoreListRankAdapter", this.dataList.toString());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.cell_tenant_teacher_item, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // See-more appears on the last card only when the cards, counted at 105dp each, are wider
        // than the screen minus 8dp. At density 3 on a 1080px screen the limit is 1056px, so four
        // cards (1260px) show it and three cards (945px) hide it.
        int width = MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 8);
        int paddingWidth = DensityUtils.dp2px(activity, 105) * dataList.size();
        if (position == dataList.size() - 1 && paddingWidth > width) {
            holder.seeMoreLL.setVisibility(View.VISIBLE);
        } else {
            holder.seeMoreLL.setVisibility(View.GONE);
        }
        // Glide is tied to the application context, so the load is not bound to this activity's
        // lifecycle.
        Glide.with(MyApplication.context).load(dataList.get(position).optString("avatar")).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(holder.itemImg);
        holder.teacher_name.setText(dataList.get(position).optString("name"));
        holder.teacher_subject.setText(dataList.get(position).optString("subhead"));
        holder.slideInfo.setText(allData.optString("remark"));
        holder.seeMoreLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", allData.optString("url"));
                activity.startActivity(intent);
            }
        });
        // The click reads dataList at the position captured at bind time, using whatever item sits
        // at that index when tapped.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", dataList.get(position).optString("url"));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView teacher_name;
        public TextView teacher_subject;
        public TextView slideInfo;
        public LinearLayout seeMoreLL;
        public ImageView itemImg;
        public FrameLayout item;

        /**
         * Looks up each child view once for this holder.
         */
        public MyViewHolder(View view) {
            super(view);
            teacher_name = view.findViewById(R.id.teacher_name);
            teacher_subject = view.findViewById(R.id.teacher_subject);
            slideInfo = view.findViewById(R.id.slide_info);
            seeMoreLL = view.findViewById(R.id.swipe_to_see_more);
            itemImg = view.findViewById(R.id.item_img);
            slideInfo = view.findViewById(R.id.slide_info);
            item = view.findViewById(R.id.item);
        }
    }
}
