/*
 * Shows account entries, one JSON object per row, each with a remark, a time and a signed,
 * coloured amount. getView reuses recycled rows through a ViewHolder kept in the view's tag, so
 * the three TextView lookups happen only when a row is first inflated.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.babyweekend.R;

import java.util.List;

import org.json.JSONObject;

public class AccountDetailListAdapter extends BaseAdapter {

    private List<JSONObject> list;
    private LayoutInflater inflater;

    public AccountDetailListAdapter(Activity activity, List<JSONObject> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.account_detail_list_item, null);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // optString gives an empty string for a missing key, so an absent remark or date leaves
        // the text blank instead of failing.
        JSONObject obj = list.get(i);
        holder.tvTitle.setText(obj.optString("remark"));
        holder.tvTime.setText(obj.optString("dated"));

        // state 1 marks money coming in and is shown with "+" in green. Any other value, including
        // a missing state that optInt reads as 0, is shown with "-" in orange.
        int state = obj.optInt("state");
        String price = obj.optString("money");
        if (state == 1) {
            holder.tvPrice.setText("+"+price);
            holder.tvPrice.setTextColor(Color.parseColor("#91cb06"));
        } else {
            holder.tvPrice.setText("-"+price);
            holder.tvPrice.setTextColor(Color.parseColor("#fdb12c"));
        }

        return view;
    }

    /**
     * Caches the row's three text views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        TextView tvTime;
    }

}
