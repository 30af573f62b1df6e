/*
 * A ScrollView that lets its first child be pulled past the top or bottom edge by half the
 * finger's travel, then animates it back on release. onLayout records the child's rest bounds.
 * dispatchTouchEvent checks at touch-down whether the content is at an edge, then shifts the child
 * with layout during moves and reports the offset to the listener. boundBack animates the child
 * back over 300 ms, reporting each frame's change.
 */
package com.ci123.babyweekend.overrideview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class OverScrollView extends ScrollView {
    private static final int ANIM_TIME = 300;
    /**
     * A 100 px drag moves the content 50 px.
     */
    private static final float MOVE_FACTOR = 0.5f;

    private View contentView;

    /**
     * The content's rest bounds, refreshed on each layout and used as the base for both pulling
     * and returning.
     */
    private Rect originalRect = new Rect();
    private float startY;
    private boolean canPullDown = false;
    private boolean canPullUp = false;
    private boolean isMoved = false;

    private OnOverScrollListener onOverScrollListener;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked; with no child, every touch goes straight to the
        // ScrollView.
        if(getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) {
            return;
        }
        originalRect.set(contentView.getLeft(), contentView.getTop(),
                contentView.getRight(), contentView.getBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(null == contentView) {
            return super.dispatchTouchEvent(ev);
        }

        // A touch at or beyond the top or bottom edge sends a pulled child back and consumes the
        // event, so the ScrollView never sees it.
        if(ev.getY() >= getHeight() || ev.getY() <= 0) {		//检验是否在可作用区域内。
            if(isMoved) boundBack();
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                boundBack();
                break;
            case MotionEvent.ACTION_DOWN:
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 用于防止跳跃
                if(!canPullDown && !canPullUp) {
                    // The edge state is checked again on each move. A scroll that reaches an edge
                    // mid-gesture then starts the pull from the current finger position instead of
                    // from the touch-down point.
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                } else {
                    int deltaY = (int) (ev.getY() - startY);
                    boolean result = false;
                    // Both flags are true when the content fits inside the view, so a pull either
                    // way is allowed.
                    if((canPullDown && deltaY > 0) || (canPullUp && deltaY < 0) || (canPullUp && canPullDown))
                        result = true;
                    if(result) {
                        // For example, deltaY 80 gives an offset of 40, and the child's top and
                        // bottom both move down 40 px from rest.
                        int offset = (int) (deltaY * MOVE_FACTOR);
                        if(onOverScrollListener != null) onOverScrollListener.onOverScroll(offset);     // 回调
                        contentView.layout(originalRect.left, originalRect.top + offset,
                                originalRect.right, originalRect.bottom + offset);
                        isMoved = true;
                    }
                }
                break;
        }
        // The event still goes to the ScrollView, so normal scrolling continues alongside the
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing unless the child was moved. The flags reset at once, not when the animation
     * ends, so a touch during the animation starts fresh.
     */
    private void boundBack() {
        if(!isMoved) return;
        ValueAnimator anim = ValueAnimator.ofInt(contentView.getTop(), originalRect.top);
        anim.setDuration(ANIM_TIME);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (Integer) animation.getAnimatedValue();
                // Reports the change for this frame only. For example, top 40, rest 0 and an
                // animated value of 30 give onBoundBack(-10).
                if(onOverScrollListener != null) onOverScrollListener.onBoundBack(top - contentView.getTop());
                // Keeps the child's height while moving its top, so the bottom is rest bottom plus
                // the current shift.
                contentView.layout(originalRect.left, top,	originalRect.right, originalRect.bottom + top - originalRect.top);
            }
        });
        anim.start();
        canPullDown = false;
        canPullUp = false;
        isMoved = false;
    }

    private boolean isCanPullDown() {
        // True at the top, or when the content ends above the view's bottom. Content 500 px tall
        // in an 800 px view is always pullable down.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isCanPullUp() {
        // True when scrolled to the bottom, e.g. content 2000, view 800 and scrollY 1200 give 2000
        // <= 2000.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    /**
     * onOverScroll receives the total offset from rest; onBoundBack receives the change for each
     * animation frame.
     */
    public interface OnOverScrollListener {
        public void onOverScroll(int offset);
        public void onBoundBack(int offset);
    }

    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }
}
