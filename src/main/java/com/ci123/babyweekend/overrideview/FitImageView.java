/*
 * Sizes an ImageView to the width it is offered and to a height that keeps the drawable's aspect
 * ratio, and writes that size into its layout params. After each layout that changes its bounds,
 * it reports the computed size to an optional listener. Exceptions thrown while drawing are caught
 * and logged instead of being propagated.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 自适应图片，图片最终大小宽度是组件宽度，高度根据图片宽高比进行调整
 */
public class FitImageView extends ImageView {
	private OnViewLayoutListener layoutListener;
	/**
	 * Set by the last onMeasure that had a drawable with a positive width; otherwise they keep
	 * their previous values, starting at 0, and those are what the listener receives.
	 */
	private int width, height;

	public FitImageView(Context context) {
		super(context);
	}

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			int drawableWidth = drawable.getIntrinsicWidth();
			if (drawableWidth > 0) {
				// For example, a width of 720 and a 400x300 drawable give 720*300/400 = 540.
				height = width * drawable.getIntrinsicHeight() / drawableWidth;
				// This assumes layout params are already set, as they are once the view has a
				// parent; writing into them fixes the size for later layout passes.
				getLayoutParams().width = width;
				getLayoutParams().height = height;
				setMeasuredDimension(width, height);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The listener fires only when the bounds actually changed, not on every layout pass.
		if (changed) {
			if (layoutListener != null)
				layoutListener.onLayout(width, height);
		}
	}

	public void setOnViewLayoutListener(OnViewLayoutListener listener) {
		this.layoutListener = listener;
	}

	public interface OnViewLayoutListener {
		void onLayout(int w, int h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			System.out.println("FitImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}

}
