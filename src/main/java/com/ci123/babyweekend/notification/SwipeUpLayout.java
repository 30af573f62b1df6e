/*
 * A FrameLayout that inserts itself between an activity's decor view and its content, so that an
 * upward swipe scrolls the content off the top and finishes the activity, and a touch down outside
 * a chosen child finishes it at once. attachTo must be called first: it moves the decor's first
 * child under this layout and sets mActivity, which doFinish depends on. onLayout records the
 * height and the hit rectangle. Touch handlers feed a VelocityTracker measured in pixels per
 * millisecond, and a Scroller advanced in computeScroll drives the scroll.
 */
package com.ci123.babyweekend.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;

public class SwipeUpLayout extends FrameLayout {
    private final String TAG = SwipeUpLayout.class.getSimpleName();
    /**
     * Velocity threshold in pixels per millisecond; an upward speed past 5 px/ms (for example -8)
     * is intercepted, while -3 is not.
     */
    private static final int INTERCEPT_THRESHOLD = -5;
    private Scroller mScroller;
    private View mContentView;
    /**
     * Measured height, refreshed on each layout and used as the scroll distance.
     */
    private int mHeight;
    private VelocityTracker tracker;
    /**
     * Set on UP or CANCEL; computeScroll finishes the activity only on a scroll frame that runs
     * while this is true.
     */
    private boolean finished;
    private Activity mActivity;
    private int contentId;
    private Rect childRect;
    /**
     * Scroll length in milliseconds, changeable through setDuration.
     */
    private int duration = 1500;
    /**
     * A single instance, overwritten by wrap for each down event.
     */
    private HitPoint hitPoint = new HitPoint();

    public SwipeUpLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SwipeUpLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeUpLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tracker = VelocityTracker.obtain();
        mScroller = new Scroller(context);
        childRect = new Rect();
    }

    public void attachTo(Activity activity) {
        mActivity = activity;

        TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[]
                {
                        android.R.attr.windowBackground
                });
        // Resource id of the theme's window background, or 0 when the attribute has none.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup viewGroup = (ViewGroup) mActivity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) viewGroup.getChildAt(0);
        // The window background is put on the moved content, so it scrolls together with that
        // content.
        decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it must be removed from the decor before addView.
        viewGroup.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        viewGroup.addView(this);
    }

    private void setContentView(View decorChild) {

        // After addView the parent is this layout, so scrollTo in computeScroll moves this
        // layout's children.
        mContentView = (View) decorChild.getParent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHeight = getMeasuredHeight();
        setHitRect();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        tracker.addMovement(ev);
        // A units value of 1 makes the velocities pixels per millisecond, matching
        // INTERCEPT_THRESHOLD.
        tracker.computeCurrentVelocity(1);

        // A press outside the content rectangle finishes the activity immediately, while the event
        // still passes on normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isContentHit(hitPoint.wrap(ev))) {
            doFinish();
            return super.onInterceptTouchEvent(ev);
        }

        // Intercepting a fast upward move takes the rest of the gesture from the child, such as
        // the clickable card, and sends it to onTouchEvent.
        if (tracker.getYVelocity() < INTERCEPT_THRESHOLD) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tracker.addMovement(event);
        tracker.computeCurrentVelocity(1);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                finished = true;
                break;
            case MotionEvent.ACTION_MOVE:
                finished = false;
                // Each move with any upward velocity restarts the scroll from the current offset.
                if (tracker.getYVelocity() < 0) {
                    scrollUpOutside();
                }
                break;
            case MotionEvent.ACTION_UP:
                finished = true;
                break;
        }

        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture arrive
        // here when no child takes the touch.
        return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    private void scrollUpOutside() {
        // Scrolls by the full height from the current offset. For example, with mHeight 1920 and
        // scrollY 0, the scroll ends at 1920 after 1500 ms.
        mScroller.startScroll(0, getScrollY(), 0, mHeight, duration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScrollOffset is true while a scroll is running; each frame applies the position
        // and invalidates to request the next frame.
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();

            // Once the finger has lifted, the next scroll frame finishes the activity.
            if (finished) {
                doFinish();
            }
        }
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void setHitRect() {
        // Falls back to the first child when contentId isn't found. The rect is the child's bounds
        // in this layout's coordinates, also for a child nested deeper.
        View child = findViewById(contentId);
        if (child == null) {
            child = getChildAt(0);
        }
        childRect.set(0, 0, child.getWidth(), child.getHeight());
        offsetDescendantRectToMyCoords(child, childRect);
    }

    private boolean isContentHit(HitPoint hitPoint) {
        if (hitPoint == null) {
            return false;
        } else {
            // Both the hit point and childRect are in this layout's coordinates, so they compare
            // directly.
            return childRect.contains(hitPoint.x, hitPoint.y);
        }
    }

    private void doFinish() {
        mActivity.finish();
        // The fade-out exit animation is applied in place of the default transition.
        mActivity.overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
    }

    /**
     * wrap overwrites the fields and returns the same instance, so its coordinates hold only until
     * the next wrap.
     */
    private class HitPoint{
        int x;
        int y;

        HitPoint wrap(MotionEvent event) {
            x = (int) event.getX();
            y = (int) event.getY();
            return this;
        }
    }
}
