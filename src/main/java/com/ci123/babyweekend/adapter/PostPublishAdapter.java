/*
 * Feeds a grid of photos chosen for a new post: one cell per path in the caller's list, plus a
 * trailing add-picture cell while fewer than MAX_NUM are chosen. Cell size is computed once in the
 * constructor and given both to each image view and, as a Point, to LocalImageLoader. That loader
 * either returns a bitmap at once or delivers one later through a callback that finds the target
 * view in the grid by its path tag.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.MyGridView;
import com.ci123.babyweekend.pickimage.LocalImageLoader;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖适配器
 */
public class PostPublishAdapter extends BaseAdapter {
	
	private LinearLayout.LayoutParams layoutParams;
	
	private Point point;
	
	private List<String> pathList = new ArrayList<String>();
	
	private LayoutInflater inflater;

	private Context context;
	
	private MyGridView gridView;
	
	private DisplayImageOptions imageOptions;
	
	/**
	 * Photo limit; when pathList holds exactly this many, the add cell is dropped.
	 */
	private int MAX_NUM;
	
	public PostPublishAdapter(Context context, List<String> selectectPhotoPathList, 
			int MAX_NUM, MyGridView gridView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.pathList = selectectPhotoPathList;
		this.MAX_NUM = MAX_NUM;
		imageOptions = ImageUtils.getImageLoaderOptions(R.drawable.post_image_default);
		// Six square cells across after 48 dp of side space and seven 5 dp gaps; with 1080 pixels,
		// 144 for 48 dp and sep 15, width is (1080-144-105)/6 = 138.
		int sep = DensityUtils.dp2px(context, 5);
		int width = (DeviceUtils.getDeviceSize(context).x - DensityUtils.dp2px(context, 48)
				-2*sep -5*sep)/6;
		layoutParams = new LinearLayout.LayoutParams(width, width);
		
		// Square target size passed to the loader, matching the cell size.
		point = new Point();
		point.x = width;
		point.y = point.x;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		// Adds the trailing add cell unless the list is exactly full, so a list larger than
		// MAX_NUM still gets one.
		if (pathList.size() == MAX_NUM) {
			return pathList.size();
		} else {
			return pathList.size() + 1;	
		}
	}

	@Override
	public Object getItem(int position) {
		// Cells are identified only by position; no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.postpublish_gridview_img_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.pic_item);
			holder.image.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 读取缓存
		 */
		holder.image.setImageResource(R.drawable.post_image_default);
		if (position < pathList.size()) {
			String path = pathList.get(position);
			// Tagging the view with its path lets the callback find it later, and a recycled view
			// retagged with a new path no longer matches the old load.
			holder.image.setTag(path);
			Bitmap bitmap = LocalImageLoader.getInstance().loadImage(context, path, point, true,
					new LocalImageLoader.ImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					// Looked up through the grid rather than captured holder, since by the time
					// the load finishes this cell may show another photo.
					ImageView iv = (ImageView)gridView.findViewWithTag(path);
					if (bitmap != null && iv != null) {
						iv.setImageBitmap(bitmap);
					}
				}
			});
			// A non-null return is shown at once; otherwise the placeholder stays until the
			// callback fires.
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.drawable.post_image_default);
			}
		} else {
			//添加多一个按钮的时候，至于多出来的项目中
			LogUtils.i("xys", "适配器"+position+"-->加按钮");
			// Only the extra position past the last path reaches here, showing the add-picture
			// icon.
			holder.image.setImageResource(R.drawable.postpublis_addpic_icon);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView image;
	}
}
