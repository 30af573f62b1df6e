/*
 * Feeds a list of strings into a GridView, one text cell per item, and on every data-set change
 * sets the GridView's height to the summed height of its rows. getView reuses cells through a
 * ViewHolder tag. notifyDataSetChanged measures freshly built cells before passing the change on
 * to BaseAdapter.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ci123.babyweekend.R;

import java.util.List;

public class HotGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> dataList;
	private Activity activity;
	/**
	 * The GridView whose height notifyDataSetChanged rewrites; it is kept apart from the ViewGroup
	 * that getView receives.
	 */
	private GridView parent;

	public HotGridViewAdapter(Activity activity, GridView parent,
			List<String> dataList) {
		this.activity = activity;
		this.parent = parent;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			item = new ViewHolder();
			convertView = inflater.inflate(R.layout.only_text_layout, null);
			item.textView = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		item.textView.setText(this.dataList.get(position));
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		int totalHeight = 0;
		int size = getCount();
		// one measured row per three items
		for (int i = 0; i < size; i += 3) {
			// Passing null as convertView inflates a fresh cell each time, so measuring never
			// touches a cell on screen. For 7 items, i takes 0, 3 and 6, so three row heights are
			// summed.
			View listItem = getView(i, null, this.parent);
			// measure(0, 0) passes unspecified measure specs, so each cell reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = this.parent.getLayoutParams();
		layoutParams.height = totalHeight;
		this.parent.setLayoutParams(layoutParams);
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView textView;
	}
}
