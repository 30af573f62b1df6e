/*
 * Binds a list of review JSON objects to ListView rows, each showing an avatar, nickname, time,
 * text, an optional baby age, a star score and up to three picture thumbnails. getView tags each
 * thumbnail with "row,index", and one shared click listener parses that tag back to open
 * ImageShowActivity on that row's full-size pictures. notifyDataSetChanged also measures every row
 * and sets the ListView's height to the sum of their heights. Inflated rows are reused through a
 * ViewHolder kept in the row view's tag.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.MyStarView;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantAppraiseListAdapter extends BaseAdapter {

	private List<JSONObject> dataList;
	private Activity activity;
	/**
	 * The list whose height notifyDataSetChanged resizes; when null, no resizing happens.
	 * getView's own parent parameter hides this field inside that method.
	 */
	private ListView parent;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * One listener is shared by every thumbnail, so all per-image data must come from the clicked
	 * view's tag written in getView.
	 */
	private OnClickListener imageClickListener;


	public TenantAppraiseListAdapter(@NonNull Activity activity,
									 @NonNull List<JSONObject> dataList,
									 ListView parent) {
		super();
		this.dataList = dataList;
		this.activity = activity;
		this.parent = parent;

		this.inflater = LayoutInflater.from(this.activity);
		this.options = ImageUtils.getOptions(R.drawable.head_default);
		this.imageClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag has the form "row,imageIndex", so "3,1" gives pos 3 and imagePos 1; any
				// other number of parts is ignored.
				String value = view.getTag().toString();
				String[] values = value.split(",");
				if (values == null || values.length != 2) {
					return;
				}

				int pos = Integer.parseInt(values[0]);
				int imagePos = Integer.parseInt(values[1]);
				// The row is checked against the current data, because a tag can outlive a change
				// to the list.
				if (pos < 0 || pos >= getCount()) {
					return;
				}

				JSONArray array = dataList.get(pos).optJSONArray("pic");
				// imagePos must name an existing picture: with two pictures, imagePos 2 returns
				// here.
				if (array == null || array.length() <= imagePos) {
					return;
				}

				// Every picture's "big_url" is collected in order, while thumbnails use "url", so
				// the viewer gets all of the row's images even when only three are shown.
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.optJSONObject(i).optString("big_url"));
				}

				Intent intent = new Intent(TenantAppraiseListAdapter.this.activity, ImageShowActivity.class);
				intent.putExtra("position", imagePos);
				intent.putStringArrayListExtra("pathList", list);
				intent.putExtra("type", 4);
				TenantAppraiseListAdapter.this.activity.startActivity(intent);
				TenantAppraiseListAdapter.this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
			}
		};
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated once and its child lookups are cached in the ViewHolder; a
		// recycled row reads them back from its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.tenant_appraise_list_item, null);
			mHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_comment_head);
			mHolder.llPhotos = (LinearLayout) convertView.findViewById(R.id.ll_photos);
			mHolder.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_pic0);
			mHolder.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
			mHolder.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_comment_name);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
			mHolder.tvCont = (TextView) convertView.findViewById(R.id.tv_comment_cont);
			mHolder.tvAge = (TextView) convertView.findViewById(R.id.tv_comment_age);
			mHolder.userScore = (MyStarView) convertView.findViewById(R.id.user_star);
			mHolder.divider = convertView.findViewById(R.id.divider);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The divider is set in both branches because a recycled row may still carry the previous
		// row's visibility.
		if (position == getCount() - 1) {
			mHolder.divider.setVisibility(View.GONE);
		} else {
			mHolder.divider.setVisibility(View.VISIBLE);
		}

		JSONObject jsonObject = dataList.get(position);
		if (jsonObject != null) {
			ImageLoader.getInstance().displayImage(jsonObject.optString("avatar"), mHolder.ivHead, options);
			mHolder.tvName.setText(jsonObject.optString("nickname"));
			mHolder.tvTime.setText(jsonObject.optString("dated"));
			mHolder.tvCont.setText(jsonObject.optString("content"));

			JSONArray array = jsonObject.optJSONArray("pic");
			if (array != null && array.length() > 0) {
				mHolder.llPhotos.setVisibility(View.VISIBLE);
				// With one or two pictures, the unused slots become INVISIBLE, keeping their
				// space, and lose their listener so a stale tag from an earlier row can't open
				// pictures. With three or more, only the first three are shown.
				switch (array.length()) {
					case 1:
						mHolder.ivPic0.setVisibility(View.VISIBLE);
						mHolder.ivPic1.setVisibility(View.INVISIBLE);
						mHolder.ivPic2.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(array.optJSONObject(0).optString("url"), mHolder.ivPic0, options);
						mHolder.ivPic0.setTag(position + "," + 0);
						mHolder.ivPic0.setOnClickListener(imageClickListener);
						mHolder.ivPic1.setOnClickListener(null);
						mHolder.ivPic2.setOnClickListener(null);
						break;
					case 2:
						mHolder.ivPic0.setVisibility(View.VISIBLE);
						mHolder.ivPic1.setVisibility(View.VISIBLE);
						mHolder.ivPic2.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(array.optJSONObject(0).optString("url"), mHolder.ivPic0, options);
						ImageLoader.getInstance().displayImage(array.optJSONObject(1).optString("url"), mHolder.ivPic1, options);
						mHolder.ivPic0.setTag(position + "," + 0);
						mHolder.ivPic1.setTag(position + "," + 1);
						mHolder.ivPic0.setOnClickListener(imageClickListener);
						mHolder.ivPic1.setOnClickListener(imageClickListener);
						mHolder.ivPic2.setOnClickListener(null);
						break;
					default:
						mHolder.ivPic0.setVisibility(View.VISIBLE);
						mHolder.ivPic1.setVisibility(View.VISIBLE);
						mHolder.ivPic2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(array.optJSONObject(0).optString("url"), mHolder.ivPic0, options);
						ImageLoader.getInstance().displayImage(array.optJSONObject(1).optString("url"), mHolder.ivPic1, options);
						ImageLoader.getInstance().displayImage(array.optJSONObject(2).optString("url"), mHolder.ivPic2, options);
						mHolder.ivPic0.setTag(position + "," + 0);
						mHolder.ivPic1.setTag(position + "," + 1);
						mHolder.ivPic2.setTag(position + "," + 2);
						mHolder.ivPic0.setOnClickListener(imageClickListener);
						mHolder.ivPic1.setOnClickListener(imageClickListener);
						mHolder.ivPic2.setOnClickListener(imageClickListener);
						break;
				}
			} else {
				// With no pictures, the whole strip is hidden, so the slot listeners left from an
				// earlier row can't be clicked.
				mHolder.llPhotos.setVisibility(View.GONE);
			}

			// optString yields an empty string for a missing key, so a row without "baby_age"
			// hides the age view.
			if (jsonObject.optString("baby_age").length() > 0) {
				mHolder.tvAge.setVisibility(View.VISIBLE);
				mHolder.tvAge.setText(jsonObject.optString("baby_age"));
			} else {
				mHolder.tvAge.setVisibility(View.GONE);
			}

			// A missing or non-numeric "score" becomes 0 through optInt.
			mHolder.userScore.setOnPosition(jsonObject.optInt("score"));
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (parent == null) {
			return;
		}

		int totalHeight = 0;
		// Rows are measured at the list's width minus its horizontal padding: a 1080-pixel list
		// with 24 on each side gives exactly 1032. Before the list is laid out, its width is 0 and
		// the width is left unspecified.
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.UNSPECIFIED;
		for (int i = 0, len = getCount(); i < len; i++) {
			// Passing a null convertView inflates and fully binds a fresh row for every item,
			// including starting its image loads, so this loop costs one inflation per item.
			View listItem = getView(i, null, parent);
			if (listItem != null) {
				// Rows are measured at the list's content width once it is known, and the height
				// is left UNSPECIFIED so each row reports its natural height.
				listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		// The list's layout params are replaced by new ones that match the parent's width and use
		// the summed row height.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
		parent.setLayoutParams(params);
	}

	/**
	 * Holds the child views of one inflated row so getView can rebind it without searching the
	 * view tree again.
	 */
	class ViewHolder {
		ImageView ivHead;
		LinearLayout llPhotos;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		TextView tvName;
		TextView tvTime;
		TextView tvCont;
		TextView tvAge;
		MyStarView userScore;
		View divider;
	}

}
