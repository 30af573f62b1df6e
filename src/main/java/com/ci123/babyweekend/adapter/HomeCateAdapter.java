/*
 * Shows a grid of category titles, three to a row as the divider rules assume, and highlights the
 * item at curOn with a colour and an underline. Right dividers are hidden on every third cell, and
 * bottom dividers on the last three positions. setCurOn only stores the index, so the grid shows
 * the new highlight once getView runs again.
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

import java.util.ArrayList;
import java.util.List;

public class HomeCateAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    private List<String> list = new ArrayList<String>();
    /**
     * Index of the highlighted title, starting with the first. No check keeps it within the list,
     * and an index out of range highlights nothing.
     */
    private int curOn = 0;

    public HomeCateAdapter(Activity act, List<String> list) {
        this.activity = act;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the title string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_cate_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.rightLine = convertView.findViewById(R.id.right_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.onLine = convertView.findViewById(R.id.on_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = list.get(position);
        holder.title.setText(title);
        // Both branches set colour and underline, so a recycled cell never keeps the highlight of
        // another position.
        if(curOn == position){
            holder.title.setTextColor(Color.parseColor("#49bdcc"));
            holder.onLine.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(Color.parseColor("#3c3c3c"));
            holder.onLine.setVisibility(View.GONE);
        }
        // Example: positions 2, 5 and 8 end a row of three, so they drop the right divider.
        if ((position + 1) % 3 == 0) {
            holder.rightLine.setVisibility(View.GONE);
        } else {
            holder.rightLine.setVisibility(View.VISIBLE);
        }

        // Example: with 7 items, positions 4, 5 and 6 satisfy position + 3 >= 7 and lose the
        // bottom divider, while positions 0 to 3 keep it.
        if((position + 3) >= getCount()){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Only the field changes here. The visible grid updates after the list is redrawn, for example
     * after notifyDataSetChanged.
     */
    public void setCurOn(int position){
        curOn = position;
    }

    class ViewHolder {
        TextView title;
        View rightLine, bottomLine, onLine;
    }

}
