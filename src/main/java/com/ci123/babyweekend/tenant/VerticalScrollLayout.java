/*
 * A vertical ticker that builds one row per entry of a JSON array and scrolls up one row at a time
 * in a loop. initViews builds the rows and queues the first message. The Handler starts a Scroller
 * animation, and computeScroll applies it as a negative top padding. When a step finishes,
 * computeScroll plans the next step and queues the next message. A tap on a row opens a store or
 * an activity, chosen by the row's view id, using the id stored in its tag; initViews must have
 * supplied the Activity first.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   垂直轮播的条目，点击条目按 type 跳转
 *   type 1：商家 store
 *   type 2：商家活动 act
 */
public class VerticalScrollLayout extends LinearLayout implements View.OnClickListener {
	private LayoutInflater inflater = null;
	private Scroller scroller;
	/**
	 * Each scroll step moves by exactly this many pixels, one row per step.
	 */
	private int childHeight = 0;
	private int childNum = 0;
	private int curChild = 0;
	private Context context;
	/**
	 * Start, delta and expected end of the next scroll; computeScroll compares the current Y with
	 * eY to tell when a step has finished.
	 */
	private int sY = 0;
	private int eY = 0;
    private int dY = 0;
	private Activity activity;

	public VerticalScrollLayout(Context context) {
        this(context, null);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
        scroller = new Scroller(context);
        childHeight = DensityUtils.dp2px(context, 70.0f);
    }

	// 初始化页面
	public void initViews(Activity activity, String str) {
		this.activity = activity;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Invalid JSON or an empty array returns early and leaves the existing rows and the scroll
		// loop unchanged.
		if (jsonArray == null) {
            return;
        }
        if (jsonArray.length() == 0) {
			return;
		}
		removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.vertical_scroll_item, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.title);
			textView.setText(jsonObject.optString("order_info"));
			// The type is stored as the view id and related_id as the tag, and onClick switches on
			// both.
			linearLayout.setId(jsonObject.optInt("type"));
			linearLayout.setTag(jsonObject.optString("related_id"));
            linearLayout.setOnClickListener(this);
			addView(linearLayout);
		}
		childNum = getChildCount();
        sY = 0;
        dY = childHeight;
		eY = sY + dY;
        // The first scroll starts 3 seconds after the rows are built.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scroller.startScroll(0, sY, 0, dY, 1500);
				invalidate();
				break;
			}
		}
	};

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {
            // The content moves by a negative top padding rather than scrollTo, so the padding
            // equals the current scroll offset.
            this.setPadding(0, -scroller.getCurrY(), 0, 0);
			this.invalidate();

			if (scroller.getCurrY() == eY) {

				curChild++;
				Log.e("scroll","curChild2="+curChild);
				// With 3 rows of 210 px, the steps run 0→210, then 210→420, then a step toward 0
				// that starts from 630 once curChild reaches 2, after which curChild wraps to 0
				// and the loop runs 0→210 again.
				if (curChild == childNum - 1) {
					sY = childHeight * childNum;
                    dY = -childHeight * childNum;
                    eY = 0;
				} else if (curChild == childNum) {
					curChild = 0;
                    sY = 0;
                    dY = childHeight;
                    eY = sY + dY;
                } else {
                    sY = childHeight * curChild;
                    dY = childHeight;
                    eY = sY + dY;
                }

                // Queued only when a step ends, so rows pause 3.5 seconds between the 1.5-second
                // animations.
                handler.sendEmptyMessageDelayed(1, 3500);
            }
        }
    }

	@Override
	public void onClick(View v) {
		//当点击一个child，获取一个tag
		String tag = (String) v.getTag();
		// Type 2 opens DetailActivity with the tag as act_id, type 1 opens TenantDetailActivity
		// with it as store_id and logs an analytics event, and other types do nothing.
		switch (v.getId()){
            case 2:
                Intent intent_act = new Intent(activity, DetailActivity.class);
                intent_act.putExtra("act_id", tag);
                intent_act.putExtra("origin", 12);
                activity.startActivity(intent_act);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
			case 1:
				Intent intent = new Intent(context, TenantDetailActivity.class);
				Log.d("wherewhere","VerticalScrollLayout");
				intent.putExtra("store_id", tag);
				MobclickAgent.onEvent(activity, "storeMark", "2");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
				break;
			default:
				break;
		}

	}

}
