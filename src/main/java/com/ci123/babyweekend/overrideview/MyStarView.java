/*
 * Shows a row of star images that can display a fractional score in half-star steps. initView
 * reads the styled attributes, adds starNum tagged ImageViews as the only children, and then draws
 * the starting position. setOnPosition rounds the position up to half-star units and fills stars
 * as full, half, or empty. A tap fills up to the tapped star and reports its 1-based number, but
 * only while a click listener is set.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ci123.babyweekend.R;

public class MyStarView extends LinearLayout {

	private int starImgOn; // 选中
	private int starImgOff;// 未选中
	private int starImgHalf; // 一半

	private int starNum;// 星星的数目

	private int starMargin; // 星星间的边距
	private int starHeight;	// 图高
	private float starPosition = 0f;		// 显示到第几个星星，默认是0

	private OnStarItemClickListener listener;

	private AttributeSet attrs;
	private Context context;


	public MyStarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.attrs = attrs;
		initView();
	}

	private void initView() {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarView);

		starImgOn = typedArray.getResourceId(R.styleable.StarView_starImgOn, R.drawable.detail_star_solid);		//选中的星
		starImgOff = typedArray.getResourceId(R.styleable.StarView_starImgOff, R.drawable.detail_star);			//未选中的星
		starImgHalf = typedArray.getResourceId(R.styleable.StarView_starImgHalf, R.drawable.detail_star_half);		//星一半状态
		starNum = typedArray.getInteger(R.styleable.StarView_starNum, 5);										//星星的总数量
		starMargin = typedArray.getDimensionPixelSize(R.styleable.StarView_starMargin, 0);				//星星间距
		starHeight = typedArray.getDimensionPixelSize(R.styleable.StarView_starHeight, 0);				//星星高度
		starPosition = typedArray.getFloat(R.styleable.StarView_starPosition, 0);								//可选：要显示到第几个星星，默认是0
        typedArray.recycle();

		for (int index = 0; index < starNum; index++) {
			ImageView imageView = new ImageView(context);
			// The tag is the 0-based index as an Integer; the click handler adds one.
			imageView.setTag(index);

			imageView.setImageResource(starImgOff);

			LayoutParams imagePa;
			// A height of 0 leaves each image at its drawable's own size.
			if (starHeight == 0) {
				imagePa = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			} else {
				imagePa = new LayoutParams(starHeight, starHeight);
			}
			if (index != starNum - 1) {
				imagePa.setMargins(0, 0, starMargin, 0);
			}
			imageView.setLayoutParams(imagePa);

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, a tap changes nothing, not even the displayed stars.
					if (listener != null) {
						int i = Integer.parseInt(v.getTag().toString()) + 1;
						setOnPosition(i);
						listener.onStarItemClick(i);
					}
				}
			});

			addView(imageView);
		}
		// Draws the starting state from the starPosition attribute, which defaults to 0 and shows
		// every star empty.
		setOnPosition(starPosition);
	}

	/**
	 * 滑动位置，决定显示到第几个星星
	 * @param position
	 */
	public void setOnPosition(float position) {
		boolean flag = false;
		// The value is the position in half-star units, rounded up. A position of 2.3 gives
		// ceil(4.6) = 5, which is odd, so the value ends in a half star.
		int isjudge = (int) Math.ceil(position*10 / 5);
		int judgeLast = isjudge % 2;
		for (int index = 0; index < starNum; index++) {
			// Each child is cast to ImageView, so the layout's children must be the star images
			// alone.
			ImageView imageView = (ImageView) getChildAt(index);
			if (flag) {
				imageView.setImageResource(starImgOff);
			} else {
				// Integer division makes this true exactly when isjudge >= 2*(index+1). With 5:
				// index 0 gives 5, index 1 gives 2, both full; index 2 gives 1, so that star is
				// half and the rest are empty.
				if (isjudge / (index + 1) >= 2) {
					imageView.setImageResource(starImgOn);
				} else {
					if (judgeLast == 1) {
						imageView.setImageResource(starImgHalf);
					} else {
						imageView.setImageResource(starImgOff);
					}
					// Once the first star that is not full has been drawn, every later star is
					// drawn empty.
					flag = true;
				}
			}
		}
	}


    public void setOnStarItemClickListener(OnStarItemClickListener listener){
    	this.listener = listener;
    }

    public interface OnStarItemClickListener{
    	void onStarItemClick(int num);
    }

}
