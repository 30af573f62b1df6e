/*
 * Draws a pull-to-refresh header for a list: an inflated layout, an animated image and a status
 * text. The layout is held at zero height until the owning list grows it. The owner calls setState
 * to switch the prompt text and the frame animation. It calls setVisiableHeight and
 * getVisiableHeight to resize the inner container, which the outer layout keeps aligned to its
 * bottom.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;

/**
 * <br/>功能简述:重写ListView的头部
 */
public class XListViewHeader extends LinearLayout
{
	private LinearLayout mContainer;
	/**
	 * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) call changes nothing.
	 */
	private int mState = STATE_NORMAL;
	private AnimationDrawable animDrawable;

	private ImageView xlistview_header_anim;
	private TextView xlistview_header_time;
	private LinearLayout xlistview_header_layout;
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Inflated without a parent and added with height 0, so the header takes no space until
		// setVisiableHeight gives it some.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer,lp);
		setGravity(Gravity.BOTTOM);
		
		// These lookups search this layout's children, so they only find the views after
		// mContainer has been added above.
		xlistview_header_layout = (LinearLayout) findViewById(R.id.xlistview_header_layout);
		xlistview_header_anim = (ImageView) findViewById(R.id.xlistview_header_anim);
		xlistview_header_time = (TextView) findViewById(R.id.xlistview_header_time);

		// The image's background must be an AnimationDrawable, because setState drives it through
		// this reference.
		animDrawable = (AnimationDrawable) xlistview_header_anim.getBackground();
	}

	public void setState(int state){
		LogUtils.d("setState",state+"");
		// A repeated call with the current state returns here, so the animation is not restarted
		// and the text is not rewritten.
		if (state == mState)
			return;

		// The value is stored even when it matches no case, and then only the animation is
		// stopped.
		mState = state;
		switch (state) {
		case STATE_NORMAL:
			animDrawable.stop();
			animDrawable.selectDrawable(2);
			xlistview_header_time.setText("下拉可以刷新");
			break;
		case STATE_READY:
			animDrawable.stop();
			animDrawable.selectDrawable(0);
			xlistview_header_time.setText("松开即可刷新");
			break;
		case STATE_REFRESHING:
			xlistview_header_time.setText("正在刷新数据");
			// Starting is posted to the image's queue because an AnimationDrawable started before
			// its view is attached and laid out may not run.
			xlistview_header_anim.post(new Runnable() {
				@Override
				public void run() {
					animDrawable.start();
				}
			});
			break;
		default:
			animDrawable.stop();
			break;
		}
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so a value of -15 fully collapses the header.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which lags a new setVisiableHeight value until the next
		// layout pass.
		return mContainer.getHeight();
	}
	
	public void setHeaderBackground(int resID){
		xlistview_header_layout.setBackgroundResource(resID);
	}
	
	public void setHeaderBackgroundColor(int color){
		xlistview_header_layout.setBackgroundColor(color);
	}
	
	public void setTextColor(int color) {
		if(xlistview_header_time==null){
			return;
		}
		xlistview_header_time.setTextColor(color);
	}
}
