/*
 * Feeds a user timeline list with two row layouts, chosen by each record's type field. Type 1 rows
 * show a date, text, an optional linked activity and either one video or a grid of pictures. All
 * other rows show a date, an optional activity, a question and its reply. getItemViewType and
 * getViewTypeCount tell the list which layout a recycled view belongs to, so getView can cast the
 * tag to the matching holder. Each tap opens another screen from the stored Activity with the same
 * slide-in animation: activity detail, video player, picture viewer, or a web page for the
 * question.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.VideoViewActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTimeLineAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private Activity activity;
    /**
     * Display options with head_default as the placeholder, shared by every image this adapter
     * loads.
     */
    private DisplayImageOptions option;
	
	public UserTimeLineAdapter(Activity act, List<JSONObject> list){
		this.activity = act;
		this.list = list;
        this.inflater = LayoutInflater.from(act);
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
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

	/**
	 * type 1 maps to view type 0; any other value, including a missing key that optInt reads as 0,
	 * maps to 1.
	 */
	@Override
	public int getItemViewType(int position) {
		JSONObject jobj = list.get(position);
		int type = jobj.optInt("type");
		if(type == 1){
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns, so that a
		// recycled view always matches the holder cast in getView.
		return 2;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches type is filled; the other stays null for this call.
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		if(convertView == null){
			if(type == 0){
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.user_time_line_item_1, null);
				holder1.month = (TextView) convertView.findViewById(R.id.m_num);
				holder1.day = (TextView) convertView.findViewById(R.id.d_num);
				holder1.content = (TextView) convertView.findViewById(R.id.content);
				holder1.videoSize = (TextView) convertView.findViewById(R.id.video_size);
				holder1.actTitle = (TextView) convertView.findViewById(R.id.act_title);
				holder1.imgBox = (FrameLayout) convertView.findViewById(R.id.img_box);
				holder1.videoBox = (FrameLayout) convertView.findViewById(R.id.video_box);
				holder1.videoShow = (ImageView) convertView.findViewById(R.id.video_show);
				holder1.actImg = (ImageView) convertView.findViewById(R.id.act_img);
				holder1.actBox = (LinearLayout) convertView.findViewById(R.id.act_box);
				convertView.setTag(holder1);
			}else{
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.user_time_line_item_2, null);
				holder2.month = (TextView) convertView.findViewById(R.id.m_num);
				holder2.day = (TextView) convertView.findViewById(R.id.d_num);
				holder2.actTitle = (TextView) convertView.findViewById(R.id.act_title);
				holder2.actImg = (ImageView) convertView.findViewById(R.id.act_img);
				holder2.actBox = (LinearLayout) convertView.findViewById(R.id.act_box);
				holder2.askContent = (TextView) convertView.findViewById(R.id.ask_cont);
				holder2.answerContent = (TextView) convertView.findViewById(R.id.answer_cont);
				holder2.askItem = (LinearLayout) convertView.findViewById(R.id.ask_item);
				holder2.answerItem = (LinearLayout) convertView.findViewById(R.id.answer_item);
				holder2.itemOpen = (TextView) convertView.findViewById(R.id.item_open);
				convertView.setTag(holder2);
			}
		}else{
			if(type == 0){
				holder1 = (ViewHolder1) convertView.getTag();
			}else{
				holder2 = (ViewHolder2) convertView.getTag();
			}
		}
		JSONObject jobj = list.get(position);
		if(type == 0){
			holder1.month.setText(jobj.optString("month"));
			// The day gets a leading dot, so month "6" and day "12" display as 6 and .12.
			holder1.day.setText("."+jobj.optString("day"));
			holder1.content.setText(jobj.optString("content"));
			// The activity box shows only for a non-empty act_title, and its click opens the
			// detail screen with act_id.
			if(jobj.optString("act_title").length()>0){
				holder1.actBox.setVisibility(View.VISIBLE);
				holder1.actTitle.setText(jobj.optString("act_title"));
				ImageLoader.getInstance().displayImage(jobj.optString("act_pic"), holder1.actImg, option);
				final String actId = jobj.optString("act_id");
            	holder1.actBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, DetailActivity.class);
				        intent.putExtra("act_id", actId);
						intent.putExtra("origin", 28);
						intent.putExtra("order_from", this.getClass().getSimpleName());
				        activity.startActivity(intent);
				        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});
			}else{
				holder1.actBox.setVisibility(View.GONE);
			}
			// Both media boxes are hidden first, so a recycled row shows neither unless this
			// record has one. A non-empty video takes precedence over pictures.
			holder1.videoBox.setVisibility(View.GONE);
			holder1.imgBox.setVisibility(View.GONE);
			JSONObject videoObj = jobj.optJSONObject("video");
			final JSONArray picArray = jobj.optJSONArray("pic");
			int screenWidth = DeviceUtils.getScreenWidth(activity);
			// Widths derive from the screen. On a 1080px screen where 76dp is 228px, picWidth1 is
			// (1080-228)/2 = 426; where 82dp is 246px, picWidth2 is (1080-246)/3 = 278.
			int picWidth1 = (screenWidth-DensityUtils.dp2px(activity, 76))/2;
			int picWidth2 = (screenWidth-DensityUtils.dp2px(activity, 82))/3;
			if(videoObj!=null && videoObj.length()>0){
				holder1.videoBox.setVisibility(View.VISIBLE);
				// The video box becomes a picWidth1 square, and requestLayout applies the edited
				// params.
				holder1.videoBox.getLayoutParams().width = picWidth1;
				holder1.videoBox.getLayoutParams().height = picWidth1;
				holder1.videoBox.requestLayout();
				holder1.videoSize.setText(videoObj.optString("size"));
				ImageLoader.getInstance().displayImage(videoObj.optString("pic"), holder1.videoShow, option);
				// Copied into finals so the click handler can use them after getView returns.
				final String videoUrl = videoObj.optString("url");
                final int videoWidth = videoObj.optInt("width");
                final int videoHeight = videoObj.optInt("height");
				holder1.videoBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, VideoViewActivity.class);
						intent.putExtra("url", videoUrl);
                        intent.putExtra("width", videoWidth);
                        intent.putExtra("height", videoHeight);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});
			}else if(picArray!=null && picArray.length()>0){
				holder1.imgBox.setVisibility(View.VISIBLE);
				// Thumbnails from the row's previous binding are removed before the new ones are
				// added.
				holder1.imgBox.removeAllViews();
				int picNum = picArray.length();
                // Full-size big_url addresses for every picture, shared by all thumbnails so the
                // viewer gets the whole set plus the tapped index.
                final ArrayList<String> pathList = new ArrayList<>();
                for (int j=0; j<picNum; j++) {
                    JSONObject picObj = picArray.optJSONObject(j);
                    pathList.add(picObj.optString("big_url"));
                }
                // 图片按每行三张排布
                for (int i=0; i<picNum; i++) {
                    ImageView iv = new ImageView(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picWidth2, picWidth2);
                    // Pictures sit three per row, counted from 1: i=0 gives row 1 col 1, i=2 gives
                    // col 3 because 3%3=0 is mapped to 3, and i=4 gives row 2 col 2. Each step
                    // adds picWidth2 plus 3dp, so with picWidth2 at 278 and 3dp at 9px, i=4 sits
                    // 287px left and 287px down.
                    int row = (int) Math.ceil((i+1)*1.0f/3);
                    int col = (i+1)%3;
                    col = col==0?3:col;
                    Log.i("cwt", row+"=="+col);
                    params.setMargins((col-1)*(picWidth2+DensityUtils.dp2px(activity, 3)), (row-1)*(picWidth2+DensityUtils.dp2px(activity, 3)), 0, 0);
                    iv.setLayoutParams(params);
                    // FIT_XY stretches each image to fill its square.
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    // A per-iteration copy of i for the click handler, sent to the viewer as the
                    // start position.
                    final int temp = i;
                    // The thumbnail loads the url field, while the viewer is given the big_url
                    // list.
                    ImageLoader.getInstance().displayImage(picArray.optJSONObject(i).optString("url"), iv, option);
                    iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, ImageShowActivity.class);
	                        intent.putExtra("position", temp);
	                        intent.putStringArrayListExtra("pathList", pathList);
	                        intent.putExtra("type", 4);
	                        activity.startActivity(intent);
	                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
						}
					});
                    holder1.imgBox.addView(iv);
                }
			}
		}else{
			holder2.month.setText(jobj.optString("month"));
			holder2.day.setText("."+jobj.optString("day"));
			if(jobj.optString("act_title").length()>0){
				holder2.actBox.setVisibility(View.VISIBLE);
				holder2.actTitle.setText(jobj.optString("act_title"));
				ImageLoader.getInstance().displayImage(jobj.optString("act_pic"), holder2.actImg, option);
				final String actId = jobj.optString("act_id");
				holder2.actBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, DetailActivity.class);
				        intent.putExtra("act_id", actId);
						intent.putExtra("origin", 28);
						intent.putExtra("order_from", this.getClass().getSimpleName());
				        activity.startActivity(intent);
				        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
					}
				});
			}else{
				holder2.actBox.setVisibility(View.GONE);
			}
			// The ask and answer blocks are hidden first and shown only for non-empty text, so
			// recycled rows do not keep old content visible.
			holder2.askItem.setVisibility(View.GONE);
			holder2.answerItem.setVisibility(View.GONE);
			String ask = jobj.optString("ask");
			String ask_reply = jobj.optString("ask_reply");
			if(ask.length()>0){
				holder2.askItem.setVisibility(View.VISIBLE);
				holder2.askContent.setText(ask);
			}
			// The link text depends on whether a reply exists: view the Q&A details when answered,
			// answer this question when not.
			if(ask_reply.length()>0){
				holder2.answerItem.setVisibility(View.VISIBLE);
				holder2.answerContent.setText(ask_reply);
				holder2.itemOpen.setText("查看问答详情");
			}else{
				holder2.itemOpen.setText("回答这个问题");
			}
			final String askId = jobj.optString("ask_id");
			holder2.itemOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page address carries ask_id and the common parameters from AppUtils, and
					// it is opened in MyBoxActivity through the url extra.
					String commonUrl = "http://www.app.example/weekend/view/ask/view.php?ask_id=" + askId + "&" + AppUtils.getCommonParams(activity);
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", commonUrl);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
			});
		}
		return convertView;
	}

	class ViewHolder1{
		TextView month, day, content, videoSize, actTitle;
		LinearLayout actBox;
		ImageView actImg, videoShow;
		FrameLayout videoBox, imgBox;
	}
	
	class ViewHolder2{
		TextView month, day, actTitle, askContent, answerContent, itemOpen;
		LinearLayout actBox, askItem, answerItem;
		ImageView actImg;
		FrameLayout imgBox;
	}
}
