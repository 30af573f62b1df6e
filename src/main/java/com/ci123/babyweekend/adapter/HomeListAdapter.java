/*
 * Binds a list of JSON objects to two kinds of home-list rows. Rows whose nearby field is 1 hold a
 * container that is refilled with one small entry per element of their data array. All other rows
 * show a single activity card with its image, price, distance and labels. getItemViewType chooses
 * the layout and getView inflates or reuses it through a holder kept in the view's tag, so each
 * bind step resets every view it might have changed on an earlier row. The shared Point holds the
 * user's position (x is longitude, y is latitude); notifyDataSetChanged reloads it from stored
 * preferences before rows are rebound.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeListAdapter extends BaseAdapter {
	private Activity activity;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	/**
	 * imageWidth is the screen width and imageHeight is half of it, so card images come out at a
	 * 2:1 ratio.
	 */
	private int imageWidth = 0, imageHeight = 0;
	private DisplayImageOptions option;
	private Map<String, int[]> map = new HashMap<>();
	private int cateId;
	private Point point;
	/**
	 * When true, the divider above the first card is hidden; setDriverType changes it.
	 */
	private boolean isDriverHide = true;

	/**
	 * The point passed in is held by reference, and notifyDataSetChanged later writes into it, so
	 * it must not be null once that method is called.
	 */
	public HomeListAdapter(Activity activity, List<JSONObject> list, Point point) {
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
		imageWidth = DeviceUtils.getScreenWidth(activity);
		imageHeight = DeviceUtils.getScreenWidth(activity) / 2;
		option = ImageUtils.getImageLoaderOptions(R.drawable.default_list);
		StringHelper.latLngProtection(activity);
		this.point=point;
		LogUtils.d("HomeListAdapter","HomeListAdapter");
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must agree with getItemViewType, which can only return 0 or 1 here; any other nearby
		// value would fall outside the two types the list recycles.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject object = list.get(position);
		// A missing nearby field reads as 0, so plain activity rows need no flag.
		return object.optInt("nearby");
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);
		View view = null;
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;

		// A recycled convertView always matches this type, because the list only hands back views
		// of the type reported for the position.
		if (type == 1) {
			if (convertView == null) {
				holder2 = new ViewHolder2();
				view = inflater.inflate(R.layout.home_list_nearby, null);
				holder2.llNearby = (LinearLayout) view.findViewById(R.id.ll_nearby);
				holder2.llNearbyClick = (LinearLayout) view.findViewById(R.id.ll_nearby_click);
				view.setTag(holder2);
			} else {
				view = convertView;
				holder2 = (ViewHolder2) view.getTag();
			}
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.home_list_item, null);

				holder.driver = view.findViewById(R.id.divider);
				holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
				holder.ivTab3 = (ImageView) view.findViewById(R.id.iv_tab3);
				holder.ivFull = (ImageView) view.findViewById(R.id.iv_full);

				holder.tv_join_num = (TextView) view.findViewById(R.id.tv_join_num);
				holder.tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);

				holder.tv_origin_payment = (TextView) view.findViewById(R.id.tv_origin_payment);
				holder.tv_payicon = (TextView) view.findViewById(R.id.tv_payicon);
				holder.tv_payment = (TextView) view.findViewById(R.id.tv_payment);

				holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);

				holder.flLabelLeft = (FrameLayout) view.findViewById(R.id.fl_label_left);
				holder.flLabelRight = (FrameLayout) view.findViewById(R.id.fl_label_right);
				holder.tvLabelLeft = (TextView) view.findViewById(R.id.tv_label_left);
				holder.tvLabelRight = (TextView) view.findViewById(R.id.tv_label_right);
				holder.ivLabel = (TextView) view.findViewById(R.id.iv_label);

				// Set once at inflation: the original price is always drawn struck through.
				holder.tv_origin_payment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				holder.infoBox = (LinearLayout) view.findViewById(R.id.info_box);
				holder.priceBox = (LinearLayout) view.findViewById(R.id.price_box);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
		}
		if (type == 1) {
			// Each entry of this array becomes one row inside the nearby container.
			final JSONArray array = list.get(position).optJSONArray("data");
			holder2.llNearbyClick.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", "http://www.qinzizhoumo.com/weekend/view/theme/guess.php?mobile=105" + "&user_id="
							+ SPUtils.getString(activity, "user_id", "0") + "&city_id=" + SPUtils.getString(activity, "home_city_code", "") + "&lat="
							+ SPUtils.getString(activity, "cur_lat", "") + "&lon=" + SPUtils.getString(activity, "cur_lng", ""));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}

			});
			// The container may come from a recycled row, so its old entries are removed before
			// the new ones are added.
			holder2.llNearby.removeAllViews();
			for (int i = 0; i < array.length(); i++) {
				View nearby_item_view;
				ImageView  nearby_iv_nearby_img;
				TextView tv_nearby_title;
				TextView tv_nearby_address;
				TextView tv_nearby_distance;
				TextView tv_nearby_price;
				TextView tv_nearby_line;
				nearby_item_view = inflater.inflate(R.layout.home_list_nearby_item, null);
				nearby_iv_nearby_img = (ImageView) nearby_item_view.findViewById(R.id.iv_nearby_img);
				tv_nearby_title = (TextView) nearby_item_view.findViewById(R.id.tv_nearby_title);
				tv_nearby_address = (TextView) nearby_item_view.findViewById(R.id.tv_nearby_address);
				tv_nearby_distance = (TextView) nearby_item_view.findViewById(R.id.tv_nearby_distance);
				tv_nearby_price = (TextView) nearby_item_view.findViewById(R.id.tv_nearby_price);
				tv_nearby_line = (TextView) nearby_item_view.findViewById(R.id.tv_nearby_line);
				final JSONObject dataObject = array.optJSONObject(i);
				ImageLoader.getInstance().displayImage(dataObject.optString("pic"), nearby_iv_nearby_img, option);

				tv_nearby_title.setText(dataObject.optString("name"));
				tv_nearby_address.setText(dataObject.optString("road"));
				tv_nearby_price.setText(dataObject.optString("real_price"));
				// A position of exactly (0, 0) counts as unknown, and entries without both
				// coordinates show no distance.
				if (point != null && (point.x != 0.0 || point.y != 0.0) && dataObject.optString("lon").length() > 0 && dataObject.optString("lat").length() > 0) {
					double away = Double.parseDouble(dataObject.optString("lon"));
					double away2 = Double.parseDouble(dataObject.optString("lat"));
					// GetDistance is read as metres here: 1000 or more switches to km.
					int distanceInt = (int) Utils.GetDistance(point.x, point.y, away, away2);
					if (distanceInt >= 1000) {
						float distanceFloat = distanceInt;
						distanceFloat = distanceFloat / 1000;
						// Worked example: 2345 m gives 2.345, times 10 is 23.45, rounded to 23,
						// divided by 10.0 gives 2.3, shown as "2.3km"; 850 m stays as "850m".
						double distance  = Math.round(distanceFloat*10)/10.0;
						tv_nearby_distance.setText(distance + "km");
					} else {
						tv_nearby_distance.setText(distanceInt + "m");
					}

				} else {
					tv_nearby_distance.setText("");
				}
				
				// The separator line is hidden under the last entry only.
				if(i == array.length()-1){
					tv_nearby_line.setVisibility(View.GONE);
				}else{
					tv_nearby_line.setVisibility(View.VISIBLE);
				}
				
				// 为每个点击事件设置监听
				nearby_item_view.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(activity, DetailActivity.class);
						intent.putExtra("act_id", dataObject.optString("act_id"));
						intent.putExtra("act_type", dataObject.optString("type"));
						intent.putExtra("origin", 8);
						// cateId is read when the entry is clicked, so a later setCateId call
						// changes what earlier-bound rows send.
						intent.putExtra("order_from", "HomeCateActivity, cate=" + cateId);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});
				holder2.llNearby.addView(nearby_item_view);
			}
		} else {
			final JSONObject object = list.get(position);
			// Cards with recommend_type 3 skip all of the binding below and keep whatever the
			// reused view last showed.
			if (object.optInt("recommend_type") != 3) {
				holder.iv_image.getLayoutParams().height = imageHeight;
				ImageLoader.getInstance().displayImage(object.optString("pic"), holder.iv_image, option);

				holder.tv_item_title.setText(object.optString("name"));
				// The price string "0" is shown as the free label and hides the currency sign.
				if (!"0".equals(object.optString("real_price"))) {
					holder.tv_payment.setText(object.optString("real_price"));
					holder.tv_payicon.setVisibility(View.VISIBLE);
				} else {
					holder.tv_payment.setText("免费");
					holder.tv_payicon.setVisibility(View.GONE);
				}

				// Missing prices read as 0, so the struck-through original price only appears when
				// org_price is strictly above real_price, e.g. 99 over 59.
				if (object.optDouble("org_price", 0) <= object.optDouble("real_price", 0)) {
					holder.tv_origin_payment.setVisibility(View.GONE);
				} else {
					holder.tv_origin_payment.setVisibility(View.VISIBLE);
					holder.tv_origin_payment.setText("¥" + object.optString("org_price"));
				}

				if(!"".equals(object.optString("use_num"))){
					StringBuilder sb = new StringBuilder();
					sb.append(object.optString("use_num"));
					holder.tv_join_num.setText(sb);
					holder.tv_join_num.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the count's space in the layout; the
					// infoBox check further down tests for INVISIBLE for this reason.
					holder.tv_join_num.setVisibility(View.INVISIBLE);
				}

				if (object.optInt("is_full") == 1) {
					holder.ivFull.setVisibility(View.VISIBLE);
				} else {
					holder.ivFull.setVisibility(View.GONE);
				}

				if (point != null && (point.x != 0.0 || point.y != 0.0)) {
					String lonStr = object.optString("lon");
					String latStr = object.optString("lat");

					// 有的活动服务器没有提供经纬度
					if (lonStr.length() > 0 && latStr.length() > 0 && !lonStr.equals("0") && !latStr.equals("0")) {
						double away = Double.parseDouble(lonStr);
						double away2 = Double.parseDouble(latStr);
						double distance = Utils.GetDistance(point.x, point.y, away, away2) / 1000.0;
						// At 100 km or more the value is rounded to a whole number, e.g. 123.6
						// becomes "124"; below that one decimal is kept and a trailing zero is
						// dropped, e.g. 3.46 becomes "3.5" and 2.0 becomes "2".
						String strDis = distance >= 100 ? ((int) Math.round(distance)) + "" : new DecimalFormat("#.#").format(distance);

						LogUtils.i("xys", object.optString("name") + "距离：" + distance);

						holder.tv_distance.setVisibility(View.VISIBLE);
						holder.tv_distance.setText(strDis + "km");
					} else {
						holder.tv_distance.setVisibility(View.GONE);
					}

				} else {
					holder.tv_distance.setVisibility(View.GONE);
				}

				// Both label frames are reset first because the holder may still show a label from
				// an earlier row; only the right one is turned back on.
				holder.flLabelLeft.setVisibility(View.GONE);
				holder.flLabelRight.setVisibility(View.GONE);
				JSONArray tag = object.optJSONArray("tag");
				if (tag != null && tag.length() > 0) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.flLabelRight.getLayoutParams();
					// The label sits one tenth of the image height from the top and one twentieth
					// of the screen width from the right edge, e.g. 54 px and 54 px on a 1080 px
					// screen.
					int x = imageWidth / 20;
					params.setMargins(0, imageHeight / 10, x, 0);
					holder.flLabelRight.requestLayout();
					holder.tvLabelRight.setText(tag.optString(0));
					holder.flLabelRight.setVisibility(View.VISIBLE);
				}

				// Reset then set, so a reused view never keeps this badge from another row.
				holder.ivTab3.setVisibility(View.GONE);
				if (object.optInt("money_back") == 1) {
					holder.ivTab3.setVisibility(View.VISIBLE);
				}

				holder.ivLabel.setVisibility(View.GONE);
				if (object.optInt("is_first") == 1) {
					holder.ivLabel.setText("首单优惠");
					holder.ivLabel.setBackgroundResource(R.drawable.home_list_item_first_bg);
					holder.ivLabel.setVisibility(View.VISIBLE);
				}

				// Only the first position is affected, and only while isDriverHide is true.
				if (position == 0 && isDriverHide) {
					holder.driver.setVisibility(View.GONE);
				} else {
					holder.driver.setVisibility(View.VISIBLE);
				}

				// Cards with no url show both the info and price boxes; cards with a url hide
				// both.
				if (TextUtils.isEmpty(object.optString("url"))) {
					holder.infoBox.setVisibility(View.VISIBLE);
					holder.priceBox.setVisibility(View.VISIBLE);
					Log.e("HomeListAdapter", ((holder.ivLabel.getVisibility() == View.GONE) ? "ivLabel gone " : "ivLabel visible ")
							+ ((holder.ivTab3.getVisibility() == View.GONE) ? "ivTab3 gone " : "ivTab3 visible ")
							+ ((holder.tv_distance.getVisibility() == View.GONE) ? "tvDistance gone " : "tvDistance visible ")
							+ ((holder.tv_join_num.getVisibility() == View.INVISIBLE) ? "tvJoinNum gone " : "tvJoinNum visible "));
					// The info box is hidden only when all four of its indicators are hidden, so
					// it adds no empty strip under the card; this has to run after those views are
					// set above.
					if(holder.ivLabel.getVisibility() == View.GONE && holder.ivTab3.getVisibility() == View.GONE && holder.tv_distance.getVisibility() == View.GONE && holder.tv_join_num.getVisibility() == View.INVISIBLE){
						holder.infoBox.setVisibility(View.GONE);
					}else{
						holder.infoBox.setVisibility(View.VISIBLE);
					}
				} else {
					holder.infoBox.setVisibility(View.GONE);
					holder.priceBox.setVisibility(View.GONE);
				}

			}
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged() {

		// Missing stored coordinates default to "0", which getView treats as no known position and
		// so shows no distances.
		point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
		point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
		super.notifyDataSetChanged();
	}

	/**
	 * Holds the views of one activity card, found once at inflation and kept in the view's tag.
	 */
	class ViewHolder {
		View driver;
		ImageView iv_image;
		ImageView ivTab3;
		ImageView ivFull;
		TextView tv_item_title;
		TextView tv_origin_payment, tv_payicon, tv_payment;
		TextView tv_distance;
		FrameLayout flLabelLeft, flLabelRight;
		TextView ivLabel, tvLabelLeft, tvLabelRight, tv_join_num;
		LinearLayout infoBox, priceBox;
	}

	/**
	 * Holds the nearby row's entry container and the clickable area that opens the full list.
	 */
	class ViewHolder2 {
		LinearLayout llNearby;
		LinearLayout llNearbyClick;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public void setDriverType(boolean isDriverHide) {
		this.isDriverHide = isDriverHide;
	}
}
