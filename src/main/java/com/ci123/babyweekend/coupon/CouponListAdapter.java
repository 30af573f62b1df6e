/*
 * Binds a list of coupon JSON objects to the rows of a list, reusing each row's child views
 * through a ViewHolder kept in the row's tag. For each row, getView fills in the amount (shrunk by
 * initText to fit), the name, up to three info lines and the optional expand and accumulated-gift
 * buttons, which open MyBoxActivity with a "url" extra. It then styles the row from type, can_use
 * and canChoose. The fields sameCoupon and chosenPosition persist across getView calls, so which
 * selected row shows the check mark depends on the order in which rows are bound.
 */
package com.ci123.babyweekend.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListAdapter extends BaseAdapter {
	private Activity activity;
	private List<JSONObject> data;
	private LayoutInflater inflater;
	/**
	 * Matched against each item's "id" string with contains, so an id appearing several times in
	 * the data can match several rows.
	 */
	private List<String> hasChooseList; // 已经选中的优惠ID列表
	private int type; // 1可使用优惠券  2已使用  3已过期

	private boolean canChoose = false;
	/**
	 * Counts how many times a selected row has been bound; zero means no selected row has been
	 * rendered yet, and it is not reset anywhere in this class.
	 */
	int sameCoupon = 0;
	/**
	 * Assigned only while sameCoupon is still zero, so it records the first selected row that was
	 * bound.
	 */
	private int chosenPosition = -1; // 已勾选的那一行
	/**
	 * Although a field, it is written for every row before it is read at the expand check, so it
	 * only carries the current row's state.
	 */
	boolean hasExpand = false;

	public CouponListAdapter(Activity activity, List<JSONObject> data, List<String> hasChooseList, int type, boolean canChoose) {
		this.activity = activity;
		this.data = data;
		this.hasChooseList = hasChooseList;
		this.type = type;
		this.canChoose = canChoose;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions double as ids, so ids are only stable while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		// A recycled row keeps whatever visibility, text, colours and listeners it had for an
		// earlier item, which is why each branch below sets both the shown and the hidden state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.ivSelectBtn = (ImageView) convertView.findViewById(R.id.iv_select_btn);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvMoneyYuan = (TextView) convertView.findViewById(R.id.tv_money_yuan);
			holder.tvCouponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			holder.tvContent1 = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.tvContent3 = (TextView) convertView.findViewById(R.id.tv_content3);
			holder.divider = convertView.findViewById(R.id.bottom_divider);
			holder.tv_content1_divider = convertView.findViewById(R.id.tv_content1_divider);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.text_status);
			holder.leftLL = (LinearLayout) convertView.findViewById(R.id.left_ll);
			holder.iconUsed = (ImageView) convertView.findViewById(R.id.icon_used);
			holder.iconExpired = (ImageView) convertView.findViewById(R.id.icon_expired);
			holder.expandLabel = (TextView) convertView.findViewById(R.id.expand_label);
			holder.expandBtn = (TextView) convertView.findViewById(R.id.expand_btn);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final JSONObject item = data.get(position);
		// initText measures the text already in the view, so setText must run first.
		holder.tvMoney.setText(item.optString("money"));
		initText(holder.tvMoney);
		holder.tvCouponName.setText(item.optString("name"));

		LogUtils.e("CouponList", item.toString());

		// 有扩展区
		if (item.optInt("is_expand") == 1) {
			hasExpand = true;
			holder.expandLabel.setVisibility(View.VISIBLE);
			holder.expandBtn.setVisibility(View.VISIBLE);

			holder.expandLabel.setText(item.optString("expand_tip"));
			holder.expandBtn.setText(item.optString("expand_btn"));

			// The listener captures this row's item and is replaced on every bind, so a recycled
			// row always opens the current item's expand_url.
			holder.expandBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", item.optString("expand_url"));
					LogUtils.d("expand_url",item.optString("expand_url"));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
			});
		} else {
			holder.expandLabel.setVisibility(View.GONE);
			holder.expandBtn.setVisibility(View.GONE);
			hasExpand = false;
		}

		//有累计礼包  绑定跳转事件
		if (item.optInt("is_accu") == 1) {
			holder.tvStatus.setVisibility(View.VISIBLE);

			holder.tvStatus.setText(item.optString("accu_title"));

			final String accu_url = item.optString("accu_url");
			holder.tvStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MyBoxActivity.class);
					intent.putExtra("url", accu_url);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				}
			});

			// Coupons of type 1 get one background for the gift label and every other type gets a
			// second one.
			if (type == 1) {
				holder.tvStatus.setBackground(activity.getResources().getDrawable(R.drawable.icon_yhq_lt));
			} else {
				holder.tvStatus.setBackground(activity.getResources().getDrawable(R.drawable.icon_yhq_lt2));
			}

		} else {
			holder.tvStatus.setVisibility(View.GONE);
		}


		// Collects the non-empty info lines in a fixed order: limit_act, then limit_money, then
		// the date line. For example, with only limit_money and dated present, the size is 2, so
		// limit_money goes to tvContent1 and the date goes to tvContent2.
		List<String> whole = new ArrayList<>();

		LogUtils.d("优惠券备注", "all_info-->" + item.toString());


		if (!TextUtils.isEmpty(item.optString("limit_act"))) {
			whole.add(item.optString("limit_act"));

		}
		if (!TextUtils.isEmpty(item.optString("limit_money"))) {
			whole.add(item.optString("limit_money"));

		}
		// Becomes 1 when the date line is prefixed with is_will_over; because the date is always
		// added last, the highlighted line is always the last entry of whole.
		int willOver =-1;
		if (!TextUtils.isEmpty(item.optString("dated"))) {
			if (!TextUtils.isEmpty(item.optString("is_will_over"))) {
				whole.add(item.optString("is_will_over") + " " + item.optString("dated"));
				willOver = 1;
			} else {
				whole.add(item.optString("dated"));
			}
		}


		// 过期
		if (type == 3) {
			holder.iconExpired.setVisibility(View.VISIBLE);
		} else {
			holder.iconExpired.setVisibility(View.GONE);
		}
		// 已使用
		if (type == 2) {
			holder.iconUsed.setVisibility(View.VISIBLE);
		} else {
			holder.iconUsed.setVisibility(View.GONE);
		}


		LogUtils.d("ss", whole.toString() + whole.size());
		// The list size picks how many of the three TextViews are shown; entries fill tvContent1,
		// tvContent2 and tvContent3 in order.
		switch (whole.size()) {
			case 0:
				holder.tvContent1.setVisibility(View.GONE);
				holder.tvContent2.setVisibility(View.GONE);
				holder.tvContent3.setVisibility(View.GONE);
				break;
			case 1:
					if (willOver == 1){
						SpannableString str = new SpannableString(whole.get(0));
						// Colours the first four characters, i.e. the start of the is_will_over
						// prefix; the text must be at least four characters long, or setSpan
						// throws IndexOutOfBoundsException.
						str.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7505")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tvContent1.setText(str);
						holder.tvContent1.setTextSize(10);
					}else{
						holder.tvContent1.setText(whole.get(0));
					}


				holder.tvContent1.setVisibility(View.VISIBLE);
				holder.tvContent2.setVisibility(View.GONE);
				holder.tvContent3.setVisibility(View.GONE);
				break;
			case 2:
				holder.tvContent1.setText(whole.get(0));
				if (willOver == 1) {
					SpannableString str = new SpannableString(whole.get(1));
					str.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7505")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvContent2.setText(str);
					holder.tvContent2.setTextSize(10);
				} else {
					holder.tvContent2.setText(whole.get(1));
					holder.tvContent2.setTextSize(10);
				}
				holder.tvContent1.setVisibility(View.VISIBLE);
				holder.tvContent2.setVisibility(View.VISIBLE);
				holder.tvContent3.setVisibility(View.GONE);
				break;
			case 3:

				holder.tvContent1.setText(whole.get(0));
				holder.tvContent2.setText(whole.get(1));

				if (willOver == 1){
					SpannableString str = new SpannableString(whole.get(2));
					str.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7505")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvContent3.setText(str);
					holder.tvContent3.setTextSize(10);
				}else{
					holder.tvContent3.setText(whole.get(2));
					holder.tvContent3.setTextSize(10);
				}

				holder.tvContent1.setVisibility(View.VISIBLE);
				holder.tvContent2.setVisibility(View.VISIBLE);
				holder.tvContent3.setVisibility(View.VISIBLE);
				break;
		}

		//若有扩展区 则优惠券有效期不显示
		if (hasExpand) {
			holder.tvContent2.setVisibility(View.GONE);
			holder.tvContent3.setVisibility(View.GONE);
		}


		// Decides the row colours. Type 1 with can_use 1 is valid. Type 1 with any other can_use
		// is valid only when canChoose is false. Types 2 and 3 are never valid.
		boolean isValid = false;
		if (type == 1) {
			if (item.optInt("can_use") == 1) {
				// 可以选择
				if (canChoose) {
					holder.ivSelectBtn.setVisibility(View.VISIBLE);
					// 选取过的
					if (hasChooseList.contains(item.optString("id"))) {
						// 若有两个相同的名字的优惠券 则只勾选一个
						if (sameCoupon == 0 || position == chosenPosition) {
							holder.ivSelectBtn.setImageResource(R.drawable.icon_coupon_select);
							if (sameCoupon == 0) {
								chosenPosition = position;
							}
							sameCoupon++;
						} else {
							holder.ivSelectBtn.setImageResource(R.drawable.icon_coupon_unselect);
						}
					} else {
						holder.ivSelectBtn.setImageResource(R.drawable.icon_coupon_unselect);
					}

				} else { // 不能选择
					holder.ivSelectBtn.setVisibility(View.GONE);
				}

				isValid = true;

			} else {
				// 选择优惠券界面 使用中的优惠券都是不可用的  直接用canChoose判断  是否从使用优惠券界面点进来;
				if (canChoose) {
					isValid = false;
				} else {
					isValid = true;
				}
				holder.ivSelectBtn.setVisibility(View.GONE);
			}
		} else {
			holder.ivSelectBtn.setVisibility(View.GONE);
			isValid = false;
		}

		if (isValid) {
			holder.tvCouponName.setTextColor(Color.parseColor("#3A3939"));

			holder.tvMoney.setTextColor(Color.parseColor("#FFFFFF"));
			holder.tvMoneyYuan.setTextColor(Color.parseColor("#FFFFFF"));
			holder.leftLL.setBackgroundResource(R.drawable.coupon_money_left_bg);

		} else {
			holder.tvCouponName.setTextColor(Color.parseColor("#959595"));

			holder.tvMoney.setTextColor(Color.parseColor("#FFFFFF"));
			holder.tvMoneyYuan.setTextColor(Color.parseColor("#FFFFFF"));
			holder.leftLL.setBackgroundResource(R.drawable.coupon_money_left_expired_bg);
		}

		//listview最后一行显示分割线
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		//content1
		if (item.optInt("click") == 1) {
			holder.tvContent1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.tvContent1.setTextColor(Color.parseColor("#01B4F6"));
			holder.tv_content1_divider.setVisibility(View.VISIBLE);

		} else {
			holder.tvContent1.getPaint().setFlags(0);
			holder.tvContent1.setTextColor(Color.parseColor("#8A8A8A"));
			holder.tv_content1_divider.setVisibility(View.GONE);
		}
		holder.tvContent1.getPaint().setAntiAlias(true);

		return convertView;
	}

	// 缩小字号直到金额文本宽度不超过80dp
	private void initText(TextView tv) {
		// Starts at 40sp and lowers the size one sp at a time until the measured width fits within
		// 80dp converted to pixels. An empty amount measures zero and keeps 40. The final value is
		// passed to setTextSize, which takes sp, matching the units measured here.
		String money = tv.getText().toString();
		int width = DensityUtils.dp2px(activity, 80);
		LogUtils.i("xys", width + "--------" + money);
		Paint paint = new Paint();
		int cutTextSize = 40;
		paint.setTextSize(DensityUtils.sp2px(activity, cutTextSize));
		// The loop has no lower bound, so it keeps decreasing for as long as the text is wider
		// than the limit.
		while (paint.measureText(money) > width) {
			cutTextSize--;
			paint.setTextSize(DensityUtils.sp2px(activity, cutTextSize));
		}
		tv.setTextSize(cutTextSize);
	}

	/**
	 * Holds the child views looked up once when a row is inflated, so rebinding a recycled row
	 * avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		ImageView ivBg, ivSelectBtn;
		TextView tvMoney, tvMoneyYuan;
		TextView tvCouponName, tvContent1, tvContent2, tvContent3;
		View divider;
		View tv_content1_divider;
		TextView tvStatus;
		LinearLayout leftLL;
		TextView expandLabel, expandBtn;
		ImageView iconUsed, iconExpired;
	}
}
