/*
 * Turns a list of post JSON objects into list rows, reusing inflated rows through a holder that
 * caches each child view. Rows whose post_type is "1" are drawn as compact title-only entries,
 * with separator views chosen from the row position and the count given to setTopNum. Other rows
 * show avatar, nickname, age, date, reply count, up to three thumbnails and an HTML title with
 * inline icons resolved by imageGetter. Thumbnail size comes from getLayoutParams, computed once
 * in the constructor, and rows whose id appears in the selection string are drawn selected with a
 * gray title.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private LinearLayout.LayoutParams layoutParams;
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	private Context context;
	private int[] mItemIndex = new int[150];
	private String selectedIds;
	/**
	 * Number of compact rows at the head of the list; getView compares each position with topNum-1
	 * to find the last one, so this must be set before rows are drawn.
	 */
	private int topNum = 0;
	/**
	 * Loader options built around the default head drawable, used for avatars; uOption2 uses the
	 * default post image and serves the thumbnails.
	 */
	private DisplayImageOptions uOption1;
	private DisplayImageOptions uOption2;
	
	/**
	 * The caller's list object itself is kept, not a copy, so later edits to it appear once
	 * notifyDataSetChanged is called; layout params need the context and are computed here once.
	 */
	public PostListAdapter(Context context, List<JSONObject> jsonList, String selectedIds) {
		this.context = context;
		this.jsonList = jsonList;
		this.selectedIds = selectedIds;
		inflater = LayoutInflater.from(context);
		layoutParams = getLayoutParams();
		uOption1 = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
		uOption2 = ImageUtils.getImageLoaderOptions(R.drawable.post_image_default);
	}
	
	/**
	 * Only the stored selection string is read by getView, so the new ids affect visible rows
	 * after the list is redrawn.
	 */
	public void setSelectItem(int position, String ids){
		mItemIndex[0] = -1;
		if (position < mItemIndex.length) {
			mItemIndex[position] = position;
		}
		selectedIds = ids;
	}
	
	public void setTopNum(int num) {
		topNum = num;
	}
	
	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View vi = view;
		ViewHolder holder = null;
		if (view == null) {
			vi = inflater.inflate(R.layout.postlist_item, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) vi.findViewById(R.id.avatar);
			holder.img1 = (ImageView) vi.findViewById(R.id.small_img1);
			holder.img2 = (ImageView) vi.findViewById(R.id.small_img2);
			holder.img3 = (ImageView) vi.findViewById(R.id.small_img3);
			holder.nickName = (TextView) vi.findViewById(R.id.nickname);
			holder.ageStr = (TextView) vi.findViewById(R.id.age_str);
			holder.title = (TextView) vi.findViewById(R.id.title);
			holder.dated = (TextView) vi.findViewById(R.id.showdated);
			holder.reNum = (TextView) vi.findViewById(R.id.re_num);
			holder.postId = (TextView) vi.findViewById(R.id.item_post_id);
			holder.itemTop = (TextView) vi.findViewById(R.id.item_top);
			
			holder.imgLayout = (LinearLayout) vi.findViewById(R.id.small_imgs);
			holder.contLayout = (LinearLayout) vi.findViewById(R.id.cont_layout);
			holder.topLayout = (RelativeLayout) vi.findViewById(R.id.user_layout);
			holder.bottomLayout = (RelativeLayout) vi.findViewById(R.id.time_layout);
			
			holder.top_line = (TextView) vi.findViewById(R.id.top_line);
			holder.top_space = (TextView) vi.findViewById(R.id.top_space);
			holder.bottom_line = (TextView) vi.findViewById(R.id.bottom_line);
			holder.bottom_space = (TextView) vi.findViewById(R.id.bottom_space);
			holder.in_line = (TextView) vi.findViewById(R.id.in_line);
			
			// All three thumbnails share one LayoutParams object, so they get the same square size
			// and right margin.
			holder.img1.setLayoutParams(layoutParams);
			holder.img2.setLayoutParams(layoutParams);
			holder.img3.setLayoutParams(layoutParams);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		JSONObject obj = jsonList.get(position);
		// Read before the type branch because both the picture-icon check and the thumbnail block
		// below use it.
		JSONArray smallImgArr = obj.optJSONArray("pic_small");		
		holder.nickName.setText(obj.optString("nickname"));
		holder.reNum.setText(obj.optString("re_num"));
		holder.ageStr.setText(obj.optString("age_str"));
		holder.dated.setText(obj.optString("showdated"));

		ImageLoader.getInstance().displayImage(obj.optString("avatar"),
				holder.headImg, uOption1);
		String id = obj.optString("id");
		holder.postId.setText(id);
		String posttype = obj.optString("post_type");
		// Compact branch: the user header, footer and thumbnail strip are hidden and the top
		// marker is shown.
		if (posttype.equals("1")) {
			holder.contLayout.setPadding(DensityUtils.dp2px(context, 20),
					DensityUtils.dp2px(context, 10),
					DensityUtils.dp2px(context, 0),
					DensityUtils.dp2px(context, 10));
			holder.itemTop.setVisibility(View.VISIBLE);
			holder.imgLayout.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			// With topNum 3, row 0 shows in_line plus the top line and space, row 1 shows only
			// in_line, and row 2 shows only the bottom line and space; with topNum 1, row 0 shows
			// all five.
			if (position == 0 && position == (topNum-1)) {
				holder.in_line.setVisibility(View.VISIBLE);
				holder.top_line.setVisibility(View.VISIBLE);
				holder.top_space.setVisibility(View.VISIBLE);
				holder.bottom_line.setVisibility(View.VISIBLE);
				holder.bottom_space.setVisibility(View.VISIBLE);
			}else if(position == 0){
				holder.in_line.setVisibility(View.VISIBLE);
				holder.top_line.setVisibility(View.VISIBLE);
				holder.top_space.setVisibility(View.VISIBLE);
				holder.bottom_line.setVisibility(View.GONE);
				holder.bottom_space.setVisibility(View.GONE);
			}else if(position == (topNum-1)){
				holder.in_line.setVisibility(View.GONE);
				holder.top_line.setVisibility(View.GONE);
				holder.top_space.setVisibility(View.GONE);
				holder.bottom_line.setVisibility(View.VISIBLE);
				holder.bottom_space.setVisibility(View.VISIBLE);
			}else{
				holder.in_line.setVisibility(View.VISIBLE);
				holder.top_line.setVisibility(View.GONE);
				holder.top_space.setVisibility(View.GONE);
				holder.bottom_line.setVisibility(View.GONE);
				holder.bottom_space.setVisibility(View.GONE);
			}
			
			// Plain text here, so compact rows never get inline icons.
			holder.title.setText(obj.optString("title"));
		} else {
			holder.contLayout.setPadding(DensityUtils.dp2px(context, 78),
					DensityUtils.dp2px(context, 5),
					DensityUtils.dp2px(context, 14),
					DensityUtils.dp2px(context, 5));
			holder.itemTop.setVisibility(View.GONE);
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.in_line.setVisibility(View.GONE);
			holder.top_line.setVisibility(View.VISIBLE);
			holder.top_space.setVisibility(View.VISIBLE);
			holder.bottom_line.setVisibility(View.VISIBLE);
			holder.bottom_space.setVisibility(View.VISIBLE);
			
			// optInt gives 0 when the key is absent, so the gold icon needs an explicit 1.
			int addGoldFlag = obj.optInt("gold_added");
			String titleStr = obj.optString("title");
			String istuStr = obj.optString("pic");
			// A post whose pic flag is not "0" but that sends no thumbnails gets a picture icon
			// appended to its title instead.
			if (!istuStr.equals("0") && (smallImgArr.length() == 0)) {
				// The img src carries the drawable's integer resource id, which imageGetter parses
				// back into an id.
				titleStr += "<img src=\"" + R.drawable.post_icon_pic + "\">";
			}
			if(posttype.equals("1")){
				titleStr = "<img src=\"" + R.drawable.post_icon_top + "\"> " + titleStr;
			}else if(posttype.equals("2")){
				// Type "2" gets the featured icon in front; only posts of any other type can get
				// the gold icon.
				titleStr = "<img src=\"" + R.drawable.post_icon_featured + "\"> " + titleStr;
			}else{
				if (addGoldFlag == 1) {
					titleStr = "<img src=\"" + R.drawable.post_icon_gold + "\"> " + titleStr;
				}
			}
			holder.title.setText(Html
					.fromHtml(titleStr, imageGetter, null));
		}
		// One to three thumbnails fill img1 to img3 in order; compact rows, an empty array and
		// more than three entries all hide the whole strip.
		if(posttype.equals("1")){
			holder.imgLayout.setVisibility(View.GONE);
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
		}else if (smallImgArr.length() == 1) {
			ImageLoader.getInstance().displayImage(smallImgArr.optString(0),
					holder.img1, uOption2);
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
		} else if (smallImgArr.length() == 2) {
			ImageLoader.getInstance().displayImage(smallImgArr.optString(0),
					holder.img1, uOption2);
			ImageLoader.getInstance().displayImage(smallImgArr.optString(1),
					holder.img2, uOption2);
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.GONE);
		} else if (smallImgArr.length() == 3) {
			ImageLoader.getInstance().displayImage(smallImgArr.optString(0),
					holder.img1, uOption2);
			ImageLoader.getInstance().displayImage(smallImgArr.optString(1),
					holder.img2, uOption2);
			ImageLoader.getInstance().displayImage(smallImgArr.optString(2),
					holder.img3, uOption2);
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
		} else {
			holder.imgLayout.setVisibility(View.GONE);
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
		}

		try {
			// A row counts as selected when its id text occurs anywhere in selectedIds; a null
			// selectedIds throws here and the empty catch leaves the row's selection and title
			// color as they were.
			if (selectedIds.indexOf(id) != -1) {
				vi.setSelected(true);
				vi.setPressed(true);
				holder.title.setTextColor(context.getResources().getColor(R.color.postdetail_wordgray));
			}else {
				vi.setSelected(false);
				vi.setPressed(false);
				holder.title.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
		}
		return vi;
	}
	
	/**
	 * Turns the numeric src of each title img tag into that drawable resource, bounded to an 18 dp
	 * square; a non-numeric src makes parseInt throw.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int imgId = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(imgId);

			d.setBounds(0, 0, DensityUtils.dp2px(context, 18), DensityUtils
					.dp2px(context, 18));// 这里设置大小
			return d;
		}
	};

	/**
	 * Splits the screen width, minus 102 dp, into three equal square cells with a 5 dp right
	 * margin; if dp2px gives 306 for 102 on a 1080-pixel-wide screen, each side is (1080-306)/3 =
	 * 258 pixels.
	 */
	public LinearLayout.LayoutParams getLayoutParams() {
		Point size = DeviceUtils.getDeviceSize(context);
		int width = (size.x - DensityUtils.dp2px(context, 102)) / 3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
		layoutParams.setMargins(0, 0, DensityUtils.dp2px(context, 5), 0);
		return layoutParams;
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView headImg;
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private TextView nickName;
		private TextView ageStr;
		private TextView title;
		private TextView reNum;
		private TextView dated;
		private TextView postId;
		private TextView itemTop;
		
		private LinearLayout imgLayout;
		private LinearLayout contLayout;
		private RelativeLayout topLayout;
		private RelativeLayout bottomLayout;
		private TextView top_line;
		private TextView top_space;
		private TextView bottom_line;
		private TextView bottom_space;
		private TextView in_line;
	}
}
