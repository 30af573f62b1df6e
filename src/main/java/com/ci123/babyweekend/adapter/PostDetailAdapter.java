/*
 * Binds a list of reply JSON objects to the rows of a post detail list, one reply per row, and
 * reuses each row's looked-up child views through a ViewHolder. getView fills in the avatar, the
 * name, the badges, a floor label, the text and image, an optional quoted reply and an optional
 * third block. It also wires a reply button that opens the hosting PostDetailActivity's input box
 * and hands the chosen reply over through static fields on that activity. The floor label depends
 * on setOrder, setNewReplyNum and setTotalNum, so callers set these before the list redraws. A
 * JSON error while binding leaves the row invisible with its ids cleared.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.PostDetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.face.FaceConversionUtil;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailAdapter extends BaseAdapter {
	
	private List<JSONObject> data;
	private LayoutInflater inflater = null;
	/**
	 * Written only by setSelectItem, and nothing shown here reads it back; its 150 slots limit
	 * which positions can be recorded.
	 */
	private int[] mItemIndex = new int[150];
	/**
	 * Under order 1, the first newReplyNum rows get no floor label, and the rows after them are
	 * numbered from 1.
	 */
	private int newReplyNum = 0; // 有N条新回复
	/**
	 * Order 2 counts down from totalNum and order 3 shows no floor label; 1 and any other value
	 * count up from the top, as getView shows.
	 */
	private int order = 1; // 排序方式
	private int totalNum;
	private Activity activity;
	/**
	 * Emoticon-converted main content, keyed by reply id, so the conversion runs only once per id
	 * for as long as the adapter lives.
	 */
	private Map<String, SpannableString> maps = new HashMap<String, SpannableString>();
	/**
	 * These widths are used only when getImgPoint gives no usable size: imgWidth1 (screen width
	 * minus 70dp) is for main reply images, imgWidth2 (minus 90dp) for quoted images, and margin1
	 * is the 10dp top and bottom margin of those images.
	 */
	private int imgWidth1 = 0;
	private int imgWidth2 = 0;
	private int margin1 = 0;
	private DisplayImageOptions uOption1;
	private DisplayImageOptions uOption2;
	
    public void setNewReplyNum(int newReplyNum) {
		this.newReplyNum = newReplyNum;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public PostDetailAdapter(Activity activity, List<JSONObject> data) {
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(this.activity);
		uOption1 = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
		uOption2 = ImageUtils.getImageLoaderOptions(R.drawable.post_image_default);
		imgWidth1 = DeviceUtils.getDeviceSize(activity).x
				- DensityUtils.dp2px(activity, 70);
		imgWidth2 = DeviceUtils.getDeviceSize(activity).x
				- DensityUtils.dp2px(activity, 90);
		margin1 = DensityUtils.dp2px(this.activity, 10);
	}
    
	/**
	 * 设置某个item为“选中”状态
	 */
	public void setSelectItem(int selectItem, String loc) {
		// 设置选中的position
		mItemIndex[0] = -1;
		if (selectItem < mItemIndex.length) {
			mItemIndex[selectItem] = selectItem;

		}
	}
	
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position number itself, not the reply JSON at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	// 根据position获取视图，将listView配置的布局文件xml解析转换成view对象
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		LinearLayout.LayoutParams params1;
		// Views are inflated and looked up only when no recycled row is passed in; otherwise the
		// holder from the tag is reused. Every branch below therefore sets visibility both ways,
		// so that parts left over from the previous reply are cleared.
		if (view == null) {
			view = inflater.inflate(R.layout.postdetail_reply_item,null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
            holder.nickname = (TextView) view.findViewById(R.id.nickname);
            holder.detail = (TextView) view.findViewById(R.id.detail);
            holder.replyCity = (TextView) view.findViewById(R.id.reply_city);
            holder.lou = (TextView) view.findViewById(R.id.lou);
            holder.text1 = (TextView) view.findViewById(R.id.text1);
            holder.image1 = (ImageView) view.findViewById(R.id.image1);
            holder.part2 = (LinearLayout) view.findViewById(R.id.part2);
            holder.nickname2 = (TextView) view.findViewById(R.id.nickname2);
            holder.lou2 = (TextView) view.findViewById(R.id.lou2);
            holder.text2 = (TextView) view.findViewById(R.id.text2);
            holder.image2 = (ImageView) view.findViewById(R.id.image2);
            holder.part3 = (LinearLayout) view.findViewById(R.id.part3);
            holder.nickname3 = (TextView) view.findViewById(R.id.nickname3);
            holder.text3 = (TextView) view.findViewById(R.id.text3);
            holder.image3 = (ImageView) view.findViewById(R.id.image3);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.btn_reply = (TextView) view.findViewById(R.id.btn_reply);
            holder.replyer_id = (TextView) view.findViewById(R.id.replyer_id);
            holder.reply_id = (TextView) view.findViewById(R.id.reply_id);
            holder.is_poster = (TextView) view.findViewById(R.id.is_poster); //楼主标志
            holder.line1 = (TextView) view.findViewById(R.id.line1); //分割线
            holder.daren = (TextView) view.findViewById(R.id.daren); //达人标志
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		try {
			// A recycled row may have been hidden by the catch block on an earlier bind, so its
			// visibility is restored first.
			view.setVisibility(View.VISIBLE);
			final JSONObject reply = data.get(position);
			//分页处理
			int flag_lou = position+1;
			// Shows the page separator after every 20th row except the last: position 19 gives 20,
			// so the line shows unless the list holds exactly 20 replies.
			if (flag_lou % 20 == 0 && getCount()!=flag_lou) {
				holder.line1.setVisibility(View.VISIBLE);
			} else {
				holder.line1.setVisibility(View.GONE);
			}

			String replyerId = reply.optString("user_id");
			String replyer_avatar = reply.optString("avatar");
			String nickname = reply.optString("nickname");
			String city = reply.optString("city");
			String detail = reply.optString("age_str");
			// A missing or non-numeric step throws here; the catch at the end then returns the
			// view hidden, with its reply ids and reply action cleared.
			final int step = Integer.parseInt(reply.optString("step"));
			JSONArray darenArray = reply.optJSONArray("daren");
			// Only the first badge entry's content is shown; a missing or empty daren array hides
			// the badge.
			if(darenArray == null || darenArray.length() == 0) {
				holder.daren.setVisibility(View.GONE);
			} else {
				holder.daren.setVisibility(View.VISIBLE);
				JSONObject darenObj = darenArray.optJSONObject(0);
				String darenStr = darenObj.optString("content");
				holder.daren.setText(darenStr);
			}

			holder.replyer_id.setText(replyerId);
			holder.reply_id.setText(reply.getString("id"));
			holder.nickname.setText(nickname);
			holder.detail.setText(detail);
			holder.replyCity.setText(city);

			ImageLoader.getInstance().displayImage(replyer_avatar, holder.head, uOption1);
			if (city.equals("")) {
				holder.replyCity.setVisibility(View.GONE);
			} else {
				holder.replyCity.setVisibility(View.VISIBLE);
			}

			// The lou label is what the row shows, while lou_num is the floor that the reply
			// button sends. A nonzero step overrides the computed lou_num. Under order 3, and for
			// the new-reply rows, step is used even when it is 0.
			int lou_num = 0;
			if(order==1 && newReplyNum>0) { 
				// Example with newReplyNum 3: position 5 shows 3楼, and its lou_num is 3 when step
				// is 0. Positions 0 to 2 show no label and take step.
				if(position+1 > newReplyNum) {
					lou_num = position + 1;
					holder.lou.setText(lou_num - newReplyNum + "楼");
					if(step==0) {
						lou_num -= newReplyNum;
					} else {
						lou_num = step;
					}
				} else {
					lou_num = step;
					holder.lou.setText("");
				}
			} else if(order==2) {
				// Counts down from totalNum: with totalNum 50, position 0 shows 50楼 and position 9
				// shows 41楼.
				holder.lou.setText(totalNum - position + "楼");
				if(step==0) {
					lou_num = totalNum - position;
				} else {
					lou_num = step;
				}
			} else if(order == 3) {
				lou_num = step;
				holder.lou.setText("");
			} else {
				// Default numbering, used for order 1 with no new replies and for any other order
				// value; position 0 shows 1楼.
				lou_num = position + 1;
				holder.lou.setText(lou_num+"楼");
				if(step!=0) {
					lou_num = step;
				}
			}

			// getInt and getString throw when a key is missing, which sends the row to the catch
			// block; the opt calls above fall back to defaults instead.
			if(reply.getInt("host") == 1) {
				holder.is_poster.setVisibility(View.VISIBLE); //楼主标志
			} else {
				holder.is_poster.setVisibility(View.GONE); //楼主标志
			}

			if(!reply.getString("content").equals("")) {
				// Only content containing a [ goes through emoticon conversion, and that result is
				// cached under the reply id.
				if(reply.getString("content").contains("[")) {
					SpannableString ss = maps.get(reply.getString("id"));
					if(ss == null) {
						ss = FaceConversionUtil.getInstace()
								.getExpressionString(activity, reply.getString("content"), 1);
						maps.put(reply.getString("id"), ss);
					}
					holder.text1.setText(ss);
				} else {
					holder.text1.setText(reply.getString("content"));
				}
				holder.text1.setVisibility(View.VISIBLE);
			} else {
				holder.text1.setVisibility(View.GONE);
			}

			// 回复内的图片内容
			//判断是否含有图片，并显示
			if(!reply.getString("pic").equals("")) {
				Point point = DensityUtils.getImgPoint(reply.getString("pic"), activity);
				// With no usable size from getImgPoint, the image is drawn imgWidth1 wide, keeping
				// the JSON height-to-width ratio. For example, imgWidth1 1000, height 600 and
				// width 800 give a height of 750. A width of 0 throws, and the catch block then
				// hides the row.
				if(point.x==0 || point.y==0) {
					int imgHeight = imgWidth1 * reply.getInt("height") / reply.getInt("width");
					params1 = new LinearLayout.LayoutParams(imgWidth1, imgHeight);
					params1.setMargins(0, margin1, 0, margin1);
					holder.image1.setLayoutParams(params1);
					holder.image1.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					params1 = new LinearLayout.LayoutParams(point.x,point.y);
					params1.setMargins(0, margin1, 0, margin1);
					holder.image1.setLayoutParams(params1);
					holder.image1.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				ImageLoader.getInstance().displayImage(reply.getString("pic"), holder.image1, uOption2);
				// A tap opens the pic_big URL rather than the pic URL shown in the row.
				final String replyImage = reply.getString("pic_big");
				holder.image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((PostDetailActivity) activity).openImage(replyImage, 2);
					}
				});
				holder.image1.setVisibility(View.VISIBLE);
			} else {
				holder.image1.setVisibility(View.GONE);
			}

			holder.time.setText(reply.getString("show_date"));

			// 引用内容
			if(reply.getInt("quote_user_id") != 0) {
				holder.part2.setVisibility(View.VISIBLE);
				holder.nickname2.setText(reply.getString("quote_nickname")+"：");
				if(!reply.getString("quote_step").equals("0")) {
					holder.lou2.setText(reply.getString("quote_step") + "楼");
				} else {
					holder.lou2.setText("");
				}

				if(!reply.getString("quote_content").equals("")) {
					// Quoted text is always run through emoticon conversion, without the [ check
					// or the cache used for the main content.
					SpannableString ss = FaceConversionUtil.getInstace()
							.getExpressionString(activity, reply.getString("quote_content"), 1);
					holder.text2.setText(ss);
					holder.text2.setVisibility(View.VISIBLE);
				} else {
					holder.text2.setVisibility(View.GONE);
				}

				// 引用内有图片
				if(!reply.getString("quote_pic").equals("")) {
					Point point = DensityUtils.getImgPoint(reply.getString("quote_pic"), activity);
					if(point.x==0 || point.y==0) {
						// Same ratio scaling as the main image, but with the narrower imgWidth2
						// and the quote's own size keys.
						int imgHeight = imgWidth2 * reply.getInt("quote_pic_height") / reply.getInt("quote_pic_width");
						params1 = new LinearLayout.LayoutParams(imgWidth2, imgHeight);
						params1.setMargins(0, margin1, 0, margin1);
						holder.image2.setLayoutParams(params1);
						holder.image2.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						params1 = new LinearLayout.LayoutParams(point.x,point.y);
						params1.setMargins(0, margin1, 0, margin1);
						holder.image2.setLayoutParams(params1);
						holder.image2.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					ImageLoader.getInstance().displayImage(reply.getString("quote_pic"), holder.image2, uOption2);
					holder.image2.setVisibility(View.VISIBLE);
					final String replyImage = reply.getString("quote_pic_big");
					holder.image2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((PostDetailActivity) activity).openImage(replyImage, 2);
						}
					});
				} else {
					holder.image2.setVisibility(View.GONE);
				}
			} else {
				holder.part2.setVisibility(View.GONE);
			}

			// The third block appears only when the reply has a nickname3 key. Its image falls
			// back to wrap-content sizing instead of ratio scaling, and a tap opens pic3 itself.
			if(reply.has("nickname3")) {
				holder.part3.setVisibility(View.VISIBLE);
				holder.nickname3.setText(reply.getString("nickname3"));

				String content = reply.getString("content3");
				if(!"".equals(content)) {
					if(content.contains("[")) {
						SpannableString ss = FaceConversionUtil.getInstace()
								.getExpressionString(activity, content, 1);
						holder.text3.setText(ss);
					} else {
						holder.text3.setText(content);
					}
					holder.text3.setVisibility(View.VISIBLE);
				} else {
					holder.text3.setVisibility(View.GONE);
				}

				if(!reply.getString("pic3").equals("")) {
					Point point = DensityUtils.getImgPoint(reply.getString("pic3"), activity);
					if(point.x==0 || point.y==0) {
						params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params1.setMargins(0, margin1, 0, margin1);
						holder.image3.setLayoutParams(params1);
						holder.image3.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						params1 = new LinearLayout.LayoutParams(point.x,point.y);
						params1.setMargins(0, margin1, 0, margin1);
						holder.image3.setLayoutParams(params1);
						holder.image3.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					ImageLoader.getInstance().displayImage(reply.getString("pic3"), holder.image3, uOption2);

					final String replyImage = reply.getString("pic3");
					holder.image3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((PostDetailActivity) activity).openImage(replyImage, 2);
						}
					});
					holder.image3.setVisibility(View.VISIBLE);
				} else {
					holder.image3.setVisibility(View.GONE);
				}
			} else {
				holder.part3.setVisibility(View.GONE);
			}

			//回复此人
			holder.btn_reply.setTag(Integer.valueOf(position));
			holder.head.setTag(Integer.valueOf(position));
			// Captured as a final string so that the click listener keeps this bind's floor
			// number.
			final String lou_num_final = ""+lou_num;
			holder.btn_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing opens unless checkLogin2 returns true.
					if(!((PostDetailActivity)activity).checkLogin2()) {
						return;
					}

					// Expects the button to sit two levels below the row view, because the row's
					// nickname and reply_id text are read back from that view.
					View ll = (View) v.getParent().getParent();
					EditText pub_content = (EditText) activity.findViewById(R.id.pub_content);
					LinearLayout reply_box = (LinearLayout) activity.findViewById(R.id.reply_box); //回复设置框
					LinearLayout reply_input = (LinearLayout) activity.findViewById(R.id.reply_input); //回复框

					PostDetailActivity.setBlackBg(PostDetailActivity.black_bg,true); //设置背景为黑色
					reply_box.setVisibility(View.GONE); //隐藏
					reply_input.setVisibility(View.VISIBLE); //显示
					TextView nickname = (TextView) ll.findViewById(R.id.nickname);
					pub_content.setHint("回复"+nickname.getText()+"："); //设置回复格式
					pub_content.requestFocus(); //获取焦点
					KeyBoardUtils.openKeyBoard(activity, pub_content);

					// These static fields on PostDetailActivity carry the target row position, its
					// floor and its reply id to the activity; each tap overwrites them.
					PostDetailActivity.up_list_id = position;
					PostDetailActivity.up_lou_num = lou_num_final;
					TextView reply_id = (TextView) ll.findViewById(R.id.reply_id);
					PostDetailActivity.up_reply_id = reply_id.getText().toString();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// INVISIBLE rather than GONE keeps the row's height in the list. Removing the listener
			// stops a recycled row from replying with an earlier reply's floor.
			view.setVisibility(View.INVISIBLE);
			holder.btn_reply.setOnClickListener(null);
			holder.replyer_id.setText("");
			holder.reply_id.setText("");
		}

		return view;
	}
	
	/**
	 * Holds each row's child views and is stored as the row's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	private class ViewHolder {
		private ImageView head;	//头像
		private TextView nickname;//昵称
		private TextView detail; //年龄信息
		private TextView lou; //楼数
		private TextView text1;
		private TextView time;
		private ImageView image1;
		private LinearLayout part2;
		private TextView nickname2;
		private TextView lou2;
		private TextView text2;
		private ImageView image2;
		private LinearLayout part3;
		private TextView nickname3;
		private TextView text3;
		private ImageView image3;
		private TextView replyCity;
		private TextView btn_reply; //回复
		private TextView replyer_id; //回复人ID
		private TextView reply_id; //回复ID
		private TextView is_poster; //是否楼主
		private TextView line1; //分割线
		private TextView daren; //达人标志
	}
}
