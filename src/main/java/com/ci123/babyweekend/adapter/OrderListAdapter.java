/*
 * Fills a list of order rows from JSON objects, showing status text and color, picture, ticket and
 * activity names, price, submit time and an optional travel day. getView uses order_state to
 * decide where a tap on the summary goes and whether to show a pay or review button. Each of these
 * opens another screen, some waiting for a result. getView also saves each order's store_info
 * through SPUtils. Taps on the delete area go to an OrderListDeleteListener set by
 * setOrderListDeleteListener, along with the row position.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.OrderDetailActivity;
import com.ci123.babyweekend.OrderPayActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

	private List<JSONObject> data;
	private LayoutInflater inflater;
	private Activity activity;
	private DisplayImageOptions options;

	public OrderListAdapter(Activity activity, List<JSONObject> data, int tabNum) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.data = data;
		options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state); // 付款状态
			holder.ll_active = (LinearLayout) convertView.findViewById(R.id.ll_active); // 活动概要
			holder.ll_layout3 = (LinearLayout) convertView.findViewById(R.id.ll_layout3); // 评论和支付
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image); // 活动图标
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title); // 活动标题
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment); // 门票描述
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price); // 价格
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time); // 提交时间
			holder.tv_operat = (TextView) convertView.findViewById(R.id.tv_operat); // 操作
			holder.bt_operat = (Button) convertView.findViewById(R.id.bt_operat); // 操作
			holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del); // 删除
			holder.tvIndate = (TextView) convertView.findViewById(R.id.tv_indate);
			convertView.setTag(holder);
		}
		// Read from the tag on every call, so fresh and recycled rows go through the same binding
		// steps below.
		final ViewHolder tag = (ViewHolder) convertView.getTag();

		//先隐藏支付和评论按钮部分
		tag.ll_layout3.setVisibility(View.GONE);

		final JSONObject item = data.get(position);
		boolean isStore;	//没有need_store字段或其值为1时为true
		// && binds tighter than ||, so this reads (need_store present and equal to 1) or
		// need_store absent; need_store 0 or 2 gives false.
		if (item.has("need_store") && item.optInt("need_store") == 1 || !item.has("need_store"))
		isStore = true;
		else isStore = false;

		// Saved under a key such as Order_12_34 for act_id 12 and pay_id 34, replacing any earlier
		// value; orders without store_info write nothing.
		JSONObject jsObj = item.optJSONObject("store_info");
		if(jsObj != null){
			SPUtils.putString(activity,"Order_"+item.optString("act_id")+"_" + item.optString("pay_id"),jsObj.toString());
		}

		tag.tv_state.setText(item.optString("btn_msg"));
		// Color.parseColor throws on an empty or malformed string, so btn_color must hold a color
		// string such as #5C5C5C.
		tag.tv_state.setTextColor(Color.parseColor(item.optString("btn_color")));

		ImageInjector.with(MyApplication.context)
				.placeholder(R.drawable.head_default)
				.tag(this).load(item.optString("pic"))
				.into(tag.iv_image);

		tag.tv_title.setText(item.optString("ticket_name"));
		tag.tv_comment.setText(item.optString("name"));
		tag.tv_price.setText("￥" + item.optString("price"));
		tag.tv_time.setText(item.optString("add_dated"));
		// optString gives an empty string for a missing travel_day, which hides the field; the
		// other branch makes it visible again on recycled rows.
		if (TextUtils.isEmpty(item.optString("travel_day"))){
			tag.tvIndate.setVisibility(View.GONE);
		}else {
			tag.tvIndate.setText(item.optString("travel_day"));
			tag.tvIndate.setVisibility(View.VISIBLE);
		}

		// optInt returns 0 when order_state is missing, which sends the summary tap to the
		// activity detail screen and shows no action button.
		final int order_state = item.optInt("order_state");

		//order_state的值是5,6,7,8,9的时候跳转到订单详情页面
		if (order_state == 5 || order_state == 6 || order_state == 7 || order_state ==8 ||order_state ==9){
			tag.ll_active.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, OrderDetailActivity.class);
					intent.putExtra("pay_id", item.optString("pay_id"));
					// Request code 3 lets the host activity tell this return apart from the pay
					// (2) and review (4) results.
					activity.startActivityForResult(intent,3);

					activity.overridePendingTransition(R.anim.right_slide_in,
							R.anim.right_slide_none);
				}
			});
		}else {
			tag.ll_active.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("act_type", item.optString("type"));
					intent.putExtra("act_id", item.optString("act_id"));
					intent.putExtra("origin", 7);
					intent.putExtra("order_from", "微信调起的订单列表");
					activity.startActivity(intent);

					activity.overridePendingTransition(R.anim.right_slide_in,
							R.anim.right_slide_none);
				}
			});
		}

		// Only states 4 and 8 reveal the action area, which was hidden at the top of this method;
		// state 8 also keeps the order-detail tap from the branch above.
		if (order_state == 4) {
			tag.ll_layout3.setVisibility(View.VISIBLE);
			tag.tv_operat.setText("请在20分钟内完成支付");
			tag.bt_operat.setText("马上支付");
			tag.bt_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_normal_bg);
			tag.bt_operat.setTextColor(Color.parseColor("#ff5000"));
			tag.bt_operat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, OrderPayActivity.class);
					// The order's pay_id is sent under the order_id key, together with its price,
					// name and ticket name.
					intent.putExtra("order_id", item.optString("pay_id"));
					intent.putExtra("order_price", item.optString("price"));
					intent.putExtra("order_title", item.optString("name"));
					intent.putExtra("order_ticket", item.optString("ticket_name"));
					activity.startActivityForResult(intent,2);

					activity.overridePendingTransition(R.anim.right_slide_in,
							R.anim.right_slide_none);
				}
			});
		} else if (order_state == 8) {
			tag.ll_layout3.setVisibility(View.VISIBLE);
			tag.tv_operat.setText("");
			tag.bt_operat.setText("评价订单");
			tag.bt_operat.setBackgroundResource(R.drawable.order_comment_button_bg);
			tag.bt_operat.setTextColor(Color.parseColor("#5C5C5C"));
			tag.bt_operat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, EditPostV2.class);
					Bundle tbundle = new Bundle();
					tbundle.putInt("comment_type", 2);	//评论类型
					// jsObj and isStore are captured by this listener, so they must stay
					// effectively final.
					tbundle.putBoolean("order_store", jsObj != null ? true : false);	//订单中是否有关联到商家
					tbundle.putString("from", "order_cell"); // 帖子发布来源
					tbundle.putBoolean("need_store", isStore);
					tbundle.putString("act_id", item.optString("act_id")); // 活动id
					tbundle.putString("order_id",item.optString("pay_id")); //订单id
					tbundle.putString("act_pic",  item.optString("pic")); // 显示图片
					tbundle.putString("act_title",  item.optString("name")); // 显示名字
					tbundle.putString("act_price",  item.optString("price")); // 显示价格
					tbundle.putString("act_ticket",  item.optString("ticket_name")); // 显示票名
					intent.putExtras(tbundle);
					activity.startActivityForResult(intent,4);

					activity.overridePendingTransition(R.anim.right_slide_in,
							R.anim.right_slide_none);
				}
			});
		}


		// The position is stored on the delete view and read back from its tag at click time, then
		// parsed from its string form.
		tag.ll_del.setTag(position);
		tag.ll_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the delete area do nothing until setOrderListDeleteListener has supplied
				// a listener.
				if(listener != null){
					int position = Integer.parseInt(String.valueOf(v.getTag()));
					listener.onDelClick(v,position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_state;
		LinearLayout ll_active;
		LinearLayout ll_layout3;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_comment;
		TextView tv_price;
		TextView tv_time;
		TextView tv_operat;
		Button bt_operat;
		LinearLayout ll_del;
		TextView tvIndate;
	}

	/**
	 * Implemented by the host to act on a delete tap; onDelClick receives the tapped delete view
	 * and the row position taken from its tag.
	 */
	public interface OrderListDeleteListener{
		public void onDelClick(View view,int position);
	}
	private OrderListDeleteListener listener;
	public void setOrderListDeleteListener(OrderListDeleteListener listener){
		this.listener = listener;
	}

}
