/*
 * Binds a list of JSON records to rows built from activity_tenant_home_item, showing each record's
 * small picture, name, road and price. Rows are reused through a ViewHolder kept in the view tag,
 * and the list passed in is held by reference rather than copied.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class TenantHomeAdapter extends BaseAdapter{
	
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private DisplayImageOptions option ;

	/**
	 * The placeholder options are built once here and shared by every image request in getView.
	 */
	public TenantHomeAdapter(Activity paramActivity,List<JSONObject> paramList){
		this.inflater = LayoutInflater.from(paramActivity);
		this.option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
		this.list = paramList;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		JSONObject actObject;
		
		// A fresh row is inflated and its four child views are looked up once, then cached in the
		// tag. A recycled row gets the same holder back without any further findViewById calls.
		if ( convertView == null ){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_tenant_home_item, null);
			holder.itemImg =  (ImageView) convertView.findViewById(R.id.item_img);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemTag = (TextView) convertView.findViewById(R.id.item_tag);
			holder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		actObject = this.list.get(position);
		// optString yields an empty string for a missing key, so absent fields show blank text or
		// the placeholder image instead of failing.
		ImageLoader.getInstance().displayImage(actObject.optString("small_pic"), holder.itemImg, option);
		holder.itemTitle.setText(actObject.optString("name"));
		holder.itemPrice.setText("￥" + actObject.optString("real_price"));
		holder.itemTag.setText(actObject.optString("road"));
		// The record's act_id becomes the row view's id, and it is 0 when the key is missing or
		// not numeric.
		convertView.setId(actObject.optInt("act_id"));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView itemImg;
		TextView itemTitle;
		TextView itemTag;
		TextView itemPrice;
	}
	
}
