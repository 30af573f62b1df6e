/*
 * Lists address records (receiver name, phone, region parts and street) in one of two modes chosen
 * by the from string. For "user_select" or "web_select", the row button picks an address and marks
 * the one whose id matches selectId, and there is no delete button. For any other value, the
 * button shows or sets the preferred address. Each button click goes back to the
 * AddressListListener with the record id and row position; the adapter itself never changes the
 * list.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.AddressListListener;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private LayoutInflater inflater;
	/**
	 * Must be non-null, since getView calls equals on it for every row.
	 */
	private String from;
	private AddressListListener listener;
	/**
	 * The chosen address id in select mode. It is compared with each record's id and changed only
	 * through setSelectId.
	 */
	private int selectId = 0;
	private Activity activity;
	
	public AddressListAdapter(Activity activity, List<JSONObject> list, String from,
			AddressListListener listener) {
		this.activity = activity;
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
		this.from = from;
		this.listener = listener;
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
	public View getView(final int position, View view, ViewGroup parent) {
		LogUtils.i("cwt","item=");
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.address_list_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.mobile = (TextView) view.findViewById(R.id.mobile);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.selectBtn = (TextView) view.findViewById(R.id.select_btn);
			holder.editBtn = (TextView) view.findViewById(R.id.edit_btn);
			holder.delBtn = (TextView) view.findViewById(R.id.del_btn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		JSONObject obj = list.get(position);
		holder.name.setText(obj.optString("recvname"));
		holder.mobile.setText(obj.optString("mobile"));
		
		// Region parts and street are joined by single spaces. optString yields an empty string
		// for a missing part, which leaves a doubled space.
		StringBuilder sb = new StringBuilder();
		sb.append(obj.optString("p_name")).append(" ");
		sb.append(obj.optString("c_name")).append(" ");
		sb.append(obj.optString("a_name")).append(" ");
		sb.append(obj.optString("s_name")).append(" ");
		sb.append(obj.optString("street"));
		
		final int id = obj.optInt("id");
		
		// Delete is made visible first so that a recycled row hidden earlier shows it again where
		// this mode allows it.
		holder.delBtn.setVisibility(View.VISIBLE);
		
		if (from.equals("user_select") || from.equals("web_select")) {
			holder.delBtn.setVisibility(View.GONE);
			// In select mode the preferred address gets an orange "[默认]" prefix, coloured by a
			// span over the prefix's whole length.
			if (obj.optInt("preferred") == 1) {
				//默认地址
				SpannableStringBuilder builder = new SpannableStringBuilder();
				SpannableString span = new SpannableString("[默认]");
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(span);
				builder.append(" "+sb.toString());
				holder.address.setText(builder);
			} else {
				holder.address.setText(sb.toString());
			}
			if (selectId == id) {
				holder.selectBtn.setText("已选择");
				holder.selectBtn.setTextColor(Color.parseColor("#ff8a00"));
				Drawable drawable = activity.getResources().getDrawable(R.drawable.address_list_on);
				// setCompoundDrawables draws the icon at the bounds it is given, so the bounds are
				// set to the drawable's own size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.selectBtn.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.selectBtn.setText("选择");
				holder.selectBtn.setTextColor(Color.parseColor("#7b7b7b"));
				Drawable drawable = activity.getResources().getDrawable(R.drawable.address_list_off);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.selectBtn.setCompoundDrawables(drawable, null, null, null);
			}
		} else {
			holder.address.setText(sb.toString());
			// In manage mode the preferred address cannot be deleted: its delete button is hidden
			// and the button reads as the default.
			if (obj.optInt("preferred") == 1) {
				holder.delBtn.setVisibility(View.GONE);
				holder.selectBtn.setText("默认地址");
				holder.selectBtn.setTextColor(Color.parseColor("#ff8a00"));
				Drawable drawable = activity.getResources().getDrawable(R.drawable.address_list_on);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.selectBtn.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.selectBtn.setText("设为默认");
				holder.selectBtn.setTextColor(Color.parseColor("#7b7b7b"));
				Drawable drawable = activity.getResources().getDrawable(R.drawable.address_list_off);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.selectBtn.setCompoundDrawables(drawable, null, null, null);
			}
		}
		
		// Listeners are set again on every bind so the captured id and position belong to the
		// record now shown, not to whatever the recycled view showed before.
		holder.selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelectClick(id, position);
			}
		});
		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditClick(id, position);
			}
		});
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelClick(id, position);
			}
		});


		return view;
	}

	/**
	 * Only stores the id. Rows change the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	/**
	 * Caches the row's six text views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView mobile;
		TextView address;
		TextView selectBtn;
		TextView editBtn;
		TextView delBtn;
	}

}
