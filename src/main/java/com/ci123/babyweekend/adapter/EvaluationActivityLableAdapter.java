/*
 * Shows one list row that holds a flow layout of tappable text labels, one per entry in the names
 * array, and records which labels are selected. The constructor marks every index as unselected in
 * nameStatus. getView rebuilds all labels from that map on each bind, and each label's click
 * listener flips both the label's look and its map entry, so a rebuilt row keeps earlier choices.
 * getEvalution hands out the same map the listeners write to, so callers read the current
 * selection.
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
import com.ci123.babyweekend.adam.FlowLayout;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EvaluationActivityLableAdapter extends BaseAdapter{
	private  Activity activity;
	private LayoutInflater inflater = null;
	private String[] mNames;
	/**
	 * Keyed by index into mNames; getView unboxes nameStatus.get(i) directly, so every index must
	 * have an entry or binding throws a NullPointerException.
	 */
	private Map<Integer, Boolean> nameStatus = new HashMap<Integer, Boolean>();
	public EvaluationActivityLableAdapter(Activity act,String[] names){
		this.activity = act;
		this.inflater = LayoutInflater.from(activity);
		this.mNames = names;
		for (int i = 0; i < mNames.length; i++) {
			nameStatus.put(i, false);
		}
	}
	@Override
	public int getCount() {
		// Always one row, because all labels go into that single row's flow layout rather than
		// into separate rows.
		return 1;
	}
	
	@Override
	public Object getItem(int arg0) {
		return 1;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_flow, parent, false);
			holder = new ViewHolder();
			holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// One params object is shared by every label added below, so all labels get the same
		// margins: 15 dp to the right and 10 dp on top, as converted by DensityUtils.dp2px.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		params.leftMargin = DensityUtils.dp2px(activity, 0);
		params.rightMargin = DensityUtils.dp2px(activity, 15);
		params.topMargin = DensityUtils.dp2px(activity, 10);
		params.bottomMargin = DensityUtils.dp2px(activity, 0);
		
		LogUtils.d("MarginLayoutParams",  "position"+position);
		// A recycled row still holds the labels from its last bind, so they are removed before the
		// full set is added again.
		holder.flowLayout.removeAllViews();
		for (int i = 0; i < mNames.length; i++) {
			TextView label = new TextView(activity); 
			label.getLayoutParams();
			label.setText(mNames[i]);
			label.setTextSize(12);
			// Colour and activated state come from the map, so a label chosen before a rebind
			// shows as chosen again.
			label.setTextColor(Color.parseColor(nameStatus.get(i) ? "#FF9C0A" : "#AAAAAA"));
			label.setActivated(nameStatus.get(i));
			label.setBackground(activity.getResources().getDrawable(R.drawable.textview_bg));
			label.setClickable(true);
			LogUtils.d("MarginLayoutParams",  ""+i);
			holder.flowLayout.addView(label, params);
			final int tempI = i;
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The label's activated flag is read as the current state, and the map entry
					// is written to match it, so the two stay in step.
					if(label.isActivated()){
						label.setTextColor(Color.parseColor("#AAAAAA"));
						label.setActivated(false);
						nameStatus.put(tempI, false);
					}else{
						label.setTextColor(Color.parseColor("#FF9C0A"));
 						label.setActivated(true);
						nameStatus.put(tempI, true);
					}
				}
			});
		}
		return convertView;
	}
	private class ViewHolder {
		FlowLayout flowLayout ;
	}
	
	public Map<Integer, Boolean> getEvalution(){
		return nameStatus;

	}

}
