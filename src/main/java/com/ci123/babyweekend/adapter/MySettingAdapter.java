/*
 * Shows a settings list in a RecyclerView where each string in dataList is a row label that
 * decides the row's icon, title and click target. onCreateViewHolder inflates my_setting_item and
 * MyViewHolder caches its views. onBindViewHolder then matches the label against three known
 * strings and attaches a listener that opens the matching screen with a right-slide transition.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.GeneralActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.home.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class MySettingAdapter extends RecyclerView.Adapter<MySettingAdapter.MyViewHolder>{
	private List<String> dataList = new ArrayList<>();
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Holds the view inflated by the most recent onCreateViewHolder call.
	 */
	private View view;

	public MySettingAdapter(Activity activity, List<String> dataList){
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public MySettingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		view = LayoutInflater.from(activity).inflate(R.layout.my_setting_item, parent, false);
		MyViewHolder viewHolder = new MyViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final MySettingAdapter.MyViewHolder holder, int position) {
		String type = dataList.get(position);
		// Labels are matched by exact text, so a label that matches no case sets nothing and
		// leaves the holder with whatever it showed before.
		switch (type){
			case "通用":
				holder.img.setImageResource(R.drawable.icon_ty);
				holder.title.setText("通用");
				holder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, GeneralActivity.class);
						// Started for a result with request code 292, which comes back to the host
						// activity's onActivityResult.
						activity.startActivityForResult(intent,292);
						// Called right after starting the activity so that the slide animation
						// applies to this transition.
						activity.overridePendingTransition(R.anim.right_slide_in,
								R.anim.right_slide_none);
					}
				});
				break;
			case "商务合作":
				holder.img.setImageResource(R.drawable.icon_swhz);
				holder.title.setText("商务合作");
				holder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, MyBoxActivity.class);
						intent.putExtra("url", "http://www.parenting-site.example/weekend/view/business/cooperation.php");
						// Passes the url and m_type extras that MyBoxActivity reads for this page.
						intent.putExtra("m_type","0xff0000");
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in,
								R.anim.right_slide_none);
					}
				});
				break;
			case "内部测试":
				holder.img.setImageResource(R.drawable.icon_nbcs);
				holder.title.setText("内部测试");
				holder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, MyBoxActivity.class);
						Log.d("我是测试的url", MyFragment.adminUrlTest);
						// MyFragment.adminUrlTest is a static field read at click time, so the
						// page opened is whatever the field holds when the row is tapped.
						intent.putExtra("url", MyFragment.adminUrlTest);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_slide_in,
								R.anim.right_slide_none);
					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder{
		ImageView img;
		TextView title;
		View red, item;

		public MyViewHolder(View itemView) {
			super(itemView);
			// The whole row is kept as item so that the click listener set in onBindViewHolder
			// covers the full row.
			item = itemView;
			title = (TextView) itemView.findViewById(R.id.title);
			img = (ImageView) itemView.findViewById(R.id.img);
			red = itemView.findViewById(R.id.red);
		}
	}
}
