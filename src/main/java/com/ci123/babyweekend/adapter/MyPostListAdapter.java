/*
 * Binds a list of post JSON objects to recycled list rows, showing title, nickname, age text,
 * date, reply count, id and an avatar image. getView fills each row from the JSON object at its
 * position. It adds an inline picture icon to the title through imageGetter, and marks the row as
 * selected when the row's id occurs in selectedIds. setSelectItem replaces selectedIds, but the
 * new highlight only appears once getView runs again for the visible rows.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPostListAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	private LayoutInflater inflater = null;
	/**
	 * Fixed at 150 slots; setSelectItem writes a position only when it is below this length.
	 */
	private int[] mItemIndex = new int[150];
	/**
	 * Text searched for each row's post id in getView; a row counts as selected when its id occurs
	 * anywhere in this string.
	 */
	private String selectedIds;

	private DisplayImageOptions options;// imageLoader参数

	private class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView nickname;
		private TextView age_str;
		private TextView dated;
		private TextView totalnum;
		private TextView postid;
	}

	public MyPostListAdapter(Context context, List<JSONObject> jsonList, String lastPost) {
		this.context = context;
		this.jsonList = jsonList;
		this.selectedIds = lastPost;
		inflater = LayoutInflater.from(context);
		options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
	}

	/**
	 * Turns the img src that getView builds, a drawable resource id written as decimal text, into
	 * that drawable sized 18dp square; a non-numeric src would make parseInt throw.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String str) {
			Drawable drawable = null;
			int resId = Integer.parseInt(str);
			drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, DensityUtils.dp2px(context, 18),
					DensityUtils.dp2px(context, 18));
			return drawable;
		}
	};

	/**
	 * Clears slot 0, records position in its own slot when it fits, and replaces the selection
	 * text that later getView calls read; it does not redraw any rows itself.
	 */
	public void setSelectItem(int position, String lastPost) {
		mItemIndex[0] = -1;
		if (position < mItemIndex.length) {
			mItemIndex[position] = position;
		}
		this.selectedIds = lastPost;
	}

	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return jsonList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A row is inflated and its child views cached in a ViewHolder tag only when no recycled
		// row is offered; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mypostlist_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.totalnum = (TextView) convertView.findViewById(R.id.item_reply_num);
			holder.nickname = (TextView) convertView.findViewById(R.id.item_text);
			holder.age_str = (TextView) convertView.findViewById(R.id.item_sign);
			holder.dated = (TextView) convertView.findViewById(R.id.item_dated);
			holder.postid = (TextView) convertView.findViewById(R.id.item_post_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsobj = jsonList.get(position);
		
		String title = jsobj.optString("title");//获得对应的文本内容
		//有图片时在标题后追加图片标记
		if (!"0".equals(jsobj.optString("pic"))) {
			title += "<img src=\"" + R.drawable.post_icon_pic + "\">";
		}
		// Html.fromHtml parses the title as markup and calls imageGetter for the appended img tag
		// to get the icon drawable.
		holder.title.setText(Html.fromHtml(title, imageGetter, null));
		holder.nickname.setText(jsobj.optString("nickname"));
		holder.age_str.setText(jsobj.optString("age_str"));
		holder.dated.setText(jsobj.optString("showdated"));
		holder.totalnum.setText(jsobj.optString("re_num"));
		holder.postid.setText(jsobj.optString("id"));
		
		// The avatar is loaded with the options built in the constructor, which use head_default.
		ImageLoader.getInstance().displayImage(jsobj.optString("avatar"),
				holder.image, options);

		String postId = jsobj.optString("id");
		try {
			// Both branches set the selected state, the pressed state and the title color, because
			// a recycled row may still carry the other state from its previous position.
			if (selectedIds.indexOf(postId) != -1) {
				convertView.setSelected(true);
				convertView.setPressed(true);
				holder.title.setTextColor(context.getResources().getColor(R.color.postdetail_wordgray));
				
			} else {
				convertView.setSelected(false);
				convertView.setPressed(false);
				holder.title.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

}
