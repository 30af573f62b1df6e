/*
 * Renders each answer JSON object as a row with avatar, name, time, content and a role badge. It
 * holds the very list the activity passes in, so getCount and getView see items the activity
 * appends once notifyDataSetChanged is called. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.ci123.babyweekend.ask;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AskDetailAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Activity activity;
    /**
     * The constructor swaps in the caller's list by reference, so this list is shared, not copied.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private LayoutInflater inflater;


    public AskDetailAdapter(Activity activity, List<JSONObject> dataList){
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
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
        // The position doubles as the id, so ids shift whenever rows are added before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its views in a holder; a recycled row just
        // reads its holder back from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ask_detail_item, null);
            holder.askLine = convertView.findViewById(R.id.ask_line);
            holder.answerHead = (RCImageView) convertView.findViewById(R.id.answer_head);
            holder.answerName = (TextView) convertView.findViewById(R.id.answer_name);
            holder.answerType = (TextView) convertView.findViewById(R.id.answer_type);
            holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
            holder.answerContent = (TextView) convertView.findViewById(R.id.answer_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject one = null;
        one = dataList.get(position);

        // The avatar loads through the application context, so Glide ties the request to the
        // application lifecycle rather than the activity.
        Glide.with(MyApplication.context).load(one.optString("avatar")).into(holder.answerHead);
        holder.answerName.setText(one.optString("nickname"));
        holder.answerTime.setText(one.optString("dated"));
        holder.answerContent.setText(one.optString("content"));

        // Types 1 to 4 pick the badge text and background: customer service, merchant, user and
        // "me".
        switch (one.optInt("type")){
            case 1:
                holder.answerType.setText("客服");
                holder.answerType.setBackgroundResource(R.drawable.bg_ask_detail_item_1);
                break;
            case 2:
                holder.answerType.setText("商家");
                holder.answerType.setBackgroundResource(R.drawable.bg_ask_detail_item_2);
                break;
            case 3:
                holder.answerType.setText("用户");
                holder.answerType.setBackgroundResource(R.drawable.bg_ask_detail_item_3);
                break;
            case 4:
                holder.answerType.setText("我");
                holder.answerType.setBackgroundResource(R.drawable.bg_ask_detail_item_4);
                break;
        }

        // The divider under the last row is hidden, and every other row sets it visible again
        // because a recycled view may carry a hidden one; e.g. with 3 answers only position 2
        // hides it.
        if(position == (dataList.size() -1)){
            holder.askLine.setVisibility(View.GONE);
        }else{
            holder.askLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        TextView answerContent;
        TextView answerName;
        TextView answerType;
        TextView answerTime;
        RCImageView answerHead;
        View askLine;
    }

}
