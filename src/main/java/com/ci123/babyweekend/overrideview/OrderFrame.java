/*
 * A FrameLayout in which one chosen child, set with setTarget, can be dragged with a
 * ViewDragHelper while staying inside the container's padding. The callback records the last
 * dragged position in offsetX and offsetY. onLayout then places the target there again, so a later
 * layout pass doesn't move it back. The helper is created when the view is attached, so touch
 * handling needs the view attached first.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;

public class OrderFrame extends FrameLayout {

  private ViewDragHelper helper;
  private View target;
  private int offsetX, offsetY;
  private boolean isMoved;

  public OrderFrame(@NonNull Context context) {
    this(context, null);
  }

  public OrderFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public OrderFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    init();
  }

  private void init() {
    // A sensitivity of 1f keeps the helper's default touch slop. A new helper is created on each
    // attach.
    helper = ViewDragHelper.create(this, 1f, new OrderFrameCallback());

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    int action = MotionEventCompat.getActionMasked(ev);
    // On up or cancel the drag ends and the event is not intercepted, so children still receive
    // it.
    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
      helper.cancel();
      return false;
    }

    Log.e("DAS", "" + helper.shouldInterceptTouchEvent(ev));
    return helper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    helper.processTouchEvent(event);
    // Returning true keeps this view receiving the rest of the gesture, so the helper sees every
    // move.
    return true;
  }

  public void setTarget(View target) {
    this.target = target;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // isMoved stays true after the first drag. From then on each layout puts the target back at
    // the last dragged position, so the target must be set.
    if (isMoved) {
      target.layout(offsetX, offsetY, offsetX + target.getWidth(), offsetY + target.getHeight());
    }
  }


  class OrderFrameCallback extends ViewDragHelper.Callback {

    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
      // Only the target can be captured; with no target set, no child is ever captured.
      return child == target;
    }

    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
      int leftConstraint = getPaddingLeft();
      // The right limit subtracts the left padding, so the margin is symmetric. For example, width
      // 1080, child 200 and padding 20 keep left within 20 to 860.
      int rightConstraint = OrderFrame.this.getWidth() - child.getWidth() - leftConstraint;
      left = Math.max(left, leftConstraint);
      left = Math.min(left, rightConstraint);
      return left;
    }

    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
      int topConstraint = getPaddingTop();
      // Same rule vertically: height 1920, child 300 and padding 20 keep top within 20 to 1600.
      int bottomConstraint = OrderFrame.this.getHeight() - child.getHeight() - topConstraint;
      top = Math.max(top, topConstraint);
      top = Math.min(top, bottomConstraint);
      return top;
    }

    @Override
    public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
      // Saved for onLayout, which reapplies it.
      offsetX = left;
      offsetY = top;
      isMoved = true;
    }

    @Override
    public int getViewHorizontalDragRange(@NonNull View child) {
      // A positive drag range lets the helper intercept and capture a child even when that child
      // is clickable.
      return OrderFrame.this.getMeasuredWidth() - child.getMeasuredWidth();
    }

    @Override
    public int getViewVerticalDragRange(@NonNull View child) {
      return OrderFrame.this.getMeasuredHeight() - child.getMeasuredHeight();
    }
  }
}
