/*
 * Binds a list of JSON traveler records to rows of the travel_list_item layout. Each row shows the
 * name, an adult or child label, sex, birthday and, depending on showIdCard and from, an ID card
 * number. Taps on the edit icon, the delete text and the tick area go to a TravelListListener with
 * the row position and the record's people_id. setOkArray turns on a selection mode in which rows
 * whose people_id is in the given list are drawn ticked and greyed.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.TravelListListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravelListAdapter extends BaseAdapter {
	/**
	 * Kept as the caller's list. getCount and getView read it on every call, so the caller's edits
	 * show after the next refresh.
	 */
	private List<JSONObject> list;
    private LayoutInflater inflater;
	private TravelListListener listener;
	private boolean isOkShow = false;
	private boolean showIdCard = false;
	/**
	 * Holds the people_id strings of ticked rows. setOkArray replaces it as a whole, and it is
	 * read only while isOkShow is true.
	 */
	private List<String> okList = new ArrayList<String>();
	/**
	 * Only the value "app_set" changes behaviour, and only when showIdCard is false.
	 */
	private String from;

	public TravelListAdapter(Activity act, List<JSONObject> list, boolean showIdCard, String from){
        this.list = list;
        this.showIdCard = showIdCard;
        this.inflater = LayoutInflater.from(act);
		this.from = from;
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
        // The id is the position itself, so it does not stay with a record if the list is
        // reordered.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// A fresh row is inflated once and its child lookups are cached in a ViewHolder tag;
    	// recycled rows reuse that holder.
    	if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.travel_list_item, null);
			holder.llOk = (LinearLayout) convertView.findViewById(R.id.ll_ok);
			holder.llIdCard = (LinearLayout) convertView.findViewById(R.id.ll_id_card);
			holder.llOutLayout = (LinearLayout) convertView.findViewById(R.id.ll_out_layout);
			holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.ivOk = (ImageView) convertView.findViewById(R.id.iv_ok);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvStage = (TextView) convertView.findViewById(R.id.tv_stage);
			holder.tvSex = (TextView) convertView.findViewById(R.id.tv_sex);
			holder.tvBirth = (TextView) convertView.findViewById(R.id.tv_birth);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
			holder.tvIdCard = (TextView) convertView.findViewById(R.id.tv_identification_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
    	JSONObject jobj = list.get(position);
    	final String pid = jobj.optString("people_id");
    	holder.tvName.setText(jobj.optString("name"));
    	// Any is_baby other than "0", including a missing key (optString gives ""), is labelled
    	// child; likewise any sex other than "0" is labelled male.
    	holder.tvStage.setText("0".equals(jobj.optString("is_baby"))?"成人":"儿童");
    	holder.tvSex.setText("0".equals(jobj.optString("sex"))?"女":"男");
    	holder.tvBirth.setText(jobj.optString("birthday"));
    	
    	//判断是否显示身份证号
    	if(showIdCard){
    		holder.llIdCard.setVisibility(View.VISIBLE);
    		if(TextUtils.isEmpty(jobj.optString("id_card"))){
    			holder.tvIdCard.setText("请完善身份证号");
    			holder.tvIdCard.setTextColor(Color.parseColor("#ff0000"));
    		}else{
    			holder.tvIdCard.setText(jobj.optString("id_card"));
    			holder.tvIdCard.setTextColor(Color.parseColor("#9e9e9e"));
    		}
    	}else{
			// When from is "app_set", the ID block stays visible in grey even if id_card is empty,
			// leaving the number blank.
			if("app_set".equals(from)){
				holder.llIdCard.setVisibility(View.VISIBLE);
				holder.tvIdCard.setText(jobj.optString("id_card"));
				holder.tvIdCard.setTextColor(Color.parseColor("#9e9e9e"));
			}else{
				holder.llIdCard.setVisibility(View.GONE);
			}
    	}
    	
    	
		// 编辑按钮点击事件
		holder.ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditClick(position);
			}
		});

    	// 删除按钮监听事件
    	holder.tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelClick(v, pid, position);
			}
		});
    	
    	// Both branches set ivOk's tag and visibility, so a recycled row does not carry over
    	// another row's tick state; the tag is "on" or "off".
    	if(isOkShow){
    		holder.ivOk.setVisibility(View.VISIBLE);
    		if(okList.contains(pid)){
    			holder.ivOk.setImageResource(R.drawable.travel_ok_on);
    			holder.llOutLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
    			holder.ivEdit.setBackgroundColor(Color.parseColor("#F0F0F0"));
    			holder.ivOk.setTag("on");
    		}else{
    			holder.ivOk.setImageResource(R.drawable.travel_ok_off);
    			holder.llOutLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
    			holder.ivEdit.setBackgroundColor(Color.parseColor("#f8f8f7"));
    			holder.ivOk.setTag("off");
    		}
    		
    		// The click is taken on the llOk container, and that container is the view handed to
    		// onOkClick.
    		holder.llOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOkClick(v, pid, position);
				}
			});
    	}else{
    		holder.ivOk.setTag("off");
    		holder.ivOk.setVisibility(View.GONE);
    	}
        return convertView;
    }
    
    class ViewHolder{
		ImageView ivEdit, ivOk;
		LinearLayout llOk, llOutLayout, llIdCard;
		TextView tvName, tvStage, tvSex, tvBirth, tvDel, tvIdCard;
	}
    
    public void setTravelListListener(TravelListListener listener){
    	this.listener = listener;
    }
    
    /**
     * Stores the flag and the list as given; rows redraw only when getView runs again.
     */
    public void setOkArray(boolean flag, List<String> selectedList){
    	this.isOkShow = flag;
    	this.okList = selectedList;
    }
    
}
