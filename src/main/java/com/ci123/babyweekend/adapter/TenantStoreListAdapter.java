/*
 * Binds store records to tenant_tuijian_item rows that show a picture, title, tag, star score,
 * gift icons, distance from the user and up to two linked activities. The user's position is read
 * once from SPUtils in the constructor. Each activity row carries its act_id in its view tag, and
 * this adapter acts as its click listener, opening DetailActivity with that id. Rows are recycled
 * through a ViewHolder, so every visibility, text or drawable set for one case is reset in the
 * opposite branch.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.MyRatingBar;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantStoreListAdapter extends BaseAdapter implements View.OnClickListener{

	private List<JSONObject> list;
	private LayoutInflater inflater;
	private DisplayImageOptions option;
	// 当前位置信息
	private double x;
	private double y;
	
	private Activity activity;

	/**
	 * The stored strings default to "0", which the zero check in getView treats as an unknown
	 * position. A stored value that does not parse as a number makes Double.valueOf throw
	 * NumberFormatException here.
	 */
	public TenantStoreListAdapter(Activity paramActivity,List<JSONObject> paramList){
		this.inflater = LayoutInflater.from(paramActivity);
		this.option = ImageUtils.getImageLoaderOptions(R.drawable.default_list);
		this.list = paramList;
		this.activity = paramActivity;

		x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
		y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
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
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		JSONObject object = null;
		
		if ( convertView == null ){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tenant_tuijian_item, null);
			holder.img =  (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.rbScore = (MyRatingBar) convertView.findViewById(R.id.rb_score);
			holder.ivBook = (ImageView) convertView.findViewById(R.id.iv_gift_book);
			holder.ivOrders = (ImageView) convertView.findViewById(R.id.iv_gift_orders);

			holder.tip1 = (TextView) convertView.findViewById(R.id.tip1);
			holder.tip2 = (TextView) convertView.findViewById(R.id.tip2);
			holder.tuan1 = (LinearLayout) convertView.findViewById(R.id.tuan1);
			holder.tuan2 = (LinearLayout) convertView.findViewById(R.id.tuan2);
			holder.title1 = (TextView) convertView.findViewById(R.id.title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.title2);

			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		
		object = this.list.get(position);
		// Both branches are needed because a recycled row may have had its divider hidden earlier.
		if ( position == getCount()-1 ){
			// 列表底部
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		ImageLoader.getInstance().displayImage( object.optString("pic") , holder.img , ImageUtils.getImageLoaderOptions(R.drawable.head_default) );
		holder.title.setText(object.optString("title"));
		holder.tip1.setText(object.optString("tag"));
		// optInt returns 0 for a missing score, and negative scores are clamped to 0. Taps on the
		// bar are disabled so it acts only as a display.
		int star = object.optInt("score");
		holder.rbScore.setRatingClickable(false);
		holder.rbScore.setRating(star < 0 ? 0 : star );
		if ( object.optInt("hot") == 1 ){
			// 显示hot标记 设置tip1的drawableright
			Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_tenant_store_list_hot);
			// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
			// intrinsic minimum size first. The else branch clears the icon from recycled rows.
			drawable.setBounds(0 , 0, drawable.getMinimumWidth(), drawable .getMinimumHeight());
			holder.tip1.setCompoundDrawables( null, null , drawable , null );
			holder.tip1.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 4));
		} else {
			holder.tip1.setCompoundDrawables( null, null , null , null );
		}

		JSONArray prizeArray = object.optJSONArray("prize");
		// Both icons are hidden before the loop so that icons from a recycled row do not carry
		// over. A prize of type 1 turns on ivBook, and any other type turns on ivOrders, so a
		// mixed array shows both.
		holder.ivOrders.setVisibility(View.GONE);
		holder.ivBook.setVisibility(View.GONE);
		if ( prizeArray != null && prizeArray.length() > 0 ){
			for ( int i = 0, size = prizeArray.length() ; i < size ; i++ ){
				if ( prizeArray.optJSONObject(i).optInt("type") == 1 ){
					holder.ivBook.setVisibility(View.VISIBLE);
				}else{
					holder.ivOrders.setVisibility(View.VISIBLE);
				}
			}		
		}

		// A position with an exact zero in either coordinate counts as unknown, and the distance
		// label is blanked. The label is also blanked when the store has no numeric coordinates.
		if ( x != 0 && y != 0 && !Double.isNaN( object.optDouble("lon") ) && !Double.isNaN( object.optDouble("lat") ) ){

			double lon = object.optDouble("lon");
			double lat = object.optDouble("lat");
			// The value is divided by 1000 and labelled km. At 100 or more it is rounded to a
			// whole number, so 123.6 gives "124km". Below 100 the "#.#" pattern keeps at most one
			// decimal, so 3.47 gives "3.5km" and 5.0 gives "5km".
			double distance = Utils.GetDistance(x, y, lon, lat ) / 1000;
			String distanceStr = "";
			if ( distance >= 100 ){
				distanceStr = "" + (int)Math.round(distance);
			} else {
				DecimalFormat df = new DecimalFormat("#.#");
				distanceStr = df.format(distance);
			}
			holder.tip2.setText( distanceStr + "km" );

		} else{

			holder.tip2.setText( "" );
		}
		
		JSONArray actArray = object.optJSONArray("act");
		if ( actArray != null && actArray.length() > 0 ){

			// Only the first two activities are shown, and any further entries are ignored. Each
			// visible row gets its act_id as a String tag, which onClick reads back.
			if ( actArray.length() == 1 ){

				holder.tuan1.setVisibility(View.VISIBLE);
				holder.tuan2.setVisibility(View.GONE);			
				
				holder.title1.setText(actArray.optJSONObject(0).optString("name"));
				holder.tuan1.setTag( actArray.optJSONObject(0).optString("act_id") );
				holder.tuan1.setOnClickListener(this);
				
			} else {

				holder.tuan1.setVisibility(View.VISIBLE);
				holder.tuan2.setVisibility(View.VISIBLE);
				
				holder.title1.setText(actArray.optJSONObject(0).optString("name"));
				holder.title2.setText(actArray.optJSONObject(1).optString("name"));
				holder.tuan1.setTag(actArray.optJSONObject(0).optString("act_id"));
				holder.tuan1.setOnClickListener(this);
				
				holder.tuan2.setTag(actArray.optJSONObject(1).optString("act_id"));
				holder.tuan2.setOnClickListener(this);

			}

		} else {

			holder.tuan1.setVisibility(View.GONE);
			holder.tuan2.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	@Override
	public void onClick(View arg0) {
		// The switch matches the layout ids of tuan1 and tuan2, and other views do nothing. The
		// tag is cast to String because getView always stores act_id with optString. The extra
		// origin is fixed at 12 for this list.
		switch (arg0.getId()) {
			case R.id.tuan1:
			case R.id.tuan2:{
							String str = (String) arg0.getTag();
							Intent intent = new Intent();
							intent.setClass(activity, DetailActivity.class);
							intent.putExtra("act_id", str);
							intent.putExtra("origin", 12);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_slide_in , R.anim.right_slide_none);
						}
						break;
			
			default:
				break;
		}
	}
	
	/**
	 * Caches the child views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder{

		ImageView img;
		TextView title;
		MyRatingBar rbScore;
		TextView tip1;
		TextView tip2;

		ImageView ivBook;
		ImageView ivOrders;

		LinearLayout tuan1;
		LinearLayout tuan2;
		TextView title1;
		TextView title2;

		View divider;

	}
}
