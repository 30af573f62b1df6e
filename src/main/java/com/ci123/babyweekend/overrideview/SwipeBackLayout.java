/*
 * Lets the user close an activity by dragging its whole screen to the right. attachToActivity
 * moves the decor view's child into this FrameLayout. onInterceptTouchEvent judges each gesture at
 * ACTION_DOWN and claims it once the finger moves clearly rightward. onTouchEvent then scrolls the
 * layout with the finger. On release a Scroller animates either to a full width off-screen, where
 * computeScroll finishes the activity, or back to 0. Horizontal lists and excluded views are
 * registered beforehand so that allowsSwipeAt can veto a gesture by where it starts.
 */
package com.ci123.babyweekend.overrideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ci123.babyweekend.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-right-to-go-back container. attachToActivity moves the activity's whole window content
 * into this layout; a rightward drag then slides the content with the finger, and on release it
 * either slides out and finishes the activity (dragged past a third of the width, or flung to
 * the right) or slides back.
 * <p>
 * A swipe does not start while {@link #canSwipe} is false (a screen turns it off while e.g. its
 * emoji panel is open), while a child has detached the layout with detachFromActivity(true), or
 * when the touch starts on an excluded view (a banner that pages sideways itself) or on a
 * registered horizontal list that is not scrolled to its start.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Global switch shared by every screen; true unless a screen turns swipe-back off for a while.
     */
    public static boolean canSwipe = true;

    /**
     * Time in ms for a slide across the full width; a shorter slide gets a proportional share of
     * it.
     */
    private static final int SLIDE_DURATION = 300;
    /**
     * Fraction of the width the content must be dragged before a release finishes the activity,
     * e.g. 360 px on a 1080 px wide layout.
     */
    private static final float FINISH_RATIO = 1 / 3f;

    private Activity activity;
    private View contentView;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private final List<View> excludedViews = new ArrayList<>();
    private final List<CustomRecyclerView> recyclerViews = new ArrayList<>();

    /**
     * Set and cleared only through detachFromActivity; while true, onTouchEvent never starts a
     * swipe, and onInterceptTouchEvent starts one only if the gesture began on a registered list.
     */
    private boolean detached;
    /**
     * Whether the current gesture, judged at its ACTION_DOWN, may turn into a swipe.
     */
    private boolean gestureMaySwipe;
    /**
     * Set by allowsSwipeAt when the touch starts on a registered list that shows its first item.
     * It lets the gesture become a swipe even while that list has set detached.
     */
    private boolean startedOnRecycler;
    /**
     * True from the move that passes the slop test until release; while it is true, onTouchEvent
     * moves the content.
     */
    private boolean swiping;
    /**
     * Set once slideOut starts and never cleared here, because the activity is ending. It blocks
     * new gestures and makes computeScroll finish the activity when the slide ends.
     */
    private boolean finishing;
    /**
     * Raw screen coordinates are used because the layout scrolls itself during a swipe, which
     * would shift coordinates measured relative to the view.
     */
    private float downX;
    private float downY;
    private float lastX;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Only a release faster than eight times the platform's minimum fling velocity counts as a
        // fling, so a slow drag that is let go does not finish the activity.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * Puts this layout between the window's decor view and its content, so the whole screen,
     * including content set later with setContentView, can be swiped away.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // There is nothing to move if the decor has no child. A second call finds this layout
        // already in place and must not wrap it in itself.
        if (decorChild == null || decorChild == this) {
            return;
        }
        // A view can have only one parent, so the content must leave the decor, and this layout
        // must leave any old parent, before either can be added again.
        decor.removeView(decorChild);
        ViewGroup oldParent = (ViewGroup) getParent();
        if (oldParent != null) {
            oldParent.removeView(this);
        }
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A child that handles the current gesture itself calls this with true, and with false when
     * the gesture ends; no swipe starts while detached.
     */
    public void detachFromActivity(boolean detach) {
        this.detached = detach;
    }

    /**
     * A horizontal list inside the page: a touch starting on it starts a swipe only while the
     * list shows its first item.
     */
    public void addCustomRecyclerView(CustomRecyclerView recyclerView) {
        // Null and duplicate registrations are ignored, so calling this on every bind is harmless.
        if (recyclerView != null && !recyclerViews.contains(recyclerView)) {
            recyclerViews.add(recyclerView);
        }
    }

    /**
     * A view that pages sideways by itself; a touch starting on it never starts a swipe.
     */
    public void addExcludedView(View view) {
        if (view != null && !excludedViews.contains(view)) {
            excludedViews.add(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                startedOnRecycler = false;
                // The whole decision is made once per gesture: later moves only recheck canSwipe
                // and detached.
                gestureMaySwipe = canSwipe && !detached && !finishing && contentView != null
                        && allowsSwipeAt((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // canSwipe is checked again on every move, so a screen that turns it off
                // mid-gesture stops a swipe from starting.
                if (!gestureMaySwipe || !canSwipe) {
                    return false;
                }
                // A recycler detaches the layout while it is touched; only one at its start may
                // still hand the gesture over.
                if (detached && !startedOnRecycler) {
                    return false;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // The move must pass the slop to the right and be more than twice as wide as it is
                // tall. With dx 40, dy 15 passes (40 > 30) and dy 25 fails (40 < 50). A leftward
                // move never passes because dx must be positive.
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    swiping = true;
                    lastX = ev.getRawX();
                    // Returning true takes the gesture from the child, which gets ACTION_CANCEL;
                    // the rest of the gesture goes to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swiping) {
            // Only touches that no child wanted reach here; they may still start a swipe.
            // (onInterceptTouchEvent has already judged this gesture at its ACTION_DOWN.)
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Claiming ACTION_DOWN when a swipe may follow keeps the later events of this
                // gesture coming to this view.
                return gestureMaySwipe;
            }
            // This is the same slop test as in onInterceptTouchEvent, except that here detached
            // always blocks, with no exception for a registered list.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && gestureMaySwipe && canSwipe && !detached) {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    swiping = true;
                    lastX = event.getRawX();
                }
            }
            if (!swiping) {
                return gestureMaySwipe;
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                // delta is positive when the finger moves left. With scrollX -100 and the finger
                // moving from 500 to 520, delta is -20 and the target is -120, so the content
                // moves 20 px further right.
                int delta = (int) (lastX - x);
                lastX = x;
                // getScrollX is negative while the content is moved right; it never goes past 0.
                int target = Math.min(0, getScrollX() + delta);
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; positive means the finger was moving right.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                // A cancel never counts as a fling, so it finishes the activity only when the
                // content was dragged past the ratio.
                boolean flungRight = event.getActionMasked() == MotionEvent.ACTION_UP && velocityX > minFlingVelocity;
                // With a width of 1080, a release at scrollX -400 finishes (400 > 360), while -300
                // slides back unless it was flung.
                if (-getScrollX() > getWidth() * FINISH_RATIO || flungRight) {
                    slideOut();
                } else {
                    slideBack();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean allowsSwipeAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        for (View view : excludedViews) {
            // Hidden excluded views are skipped, so they never block a swipe.
            if (view.getVisibility() != VISIBLE || !view.isShown()) continue;
            view.getLocationOnScreen(loc);
            rect.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            if (rect.contains(rawX, rawY)) {
                return false;
            }
        }
        for (CustomRecyclerView recyclerView : recyclerViews) {
            if (!recyclerView.isShown()) continue;
            // refreshArea runs before getArea is tested against the raw touch point, on every
            // ACTION_DOWN that reaches this check.
            recyclerView.refreshArea();
            if (recyclerView.getArea().contains(rawX, rawY)) {
                // A list that is not at its first item vetoes the swipe, so a rightward drag
                // scrolls that list back instead.
                if (!recyclerView.isScrolledToFirst()) {
                    return false;
                }
                // The loop keeps going after a match, so a later registered list can still veto
                // the gesture.
                startedOnRecycler = true;
            }
        }
        return true;
    }

    private void slideOut() {
        finishing = true;
        int startX = getScrollX();
        // The target scrollX is -getWidth, with the content fully off the right edge; dx is the
        // distance still to cover.
        int dx = -getWidth() - startX;
        // The duration scales with the distance. With width 1080 and scrollX -400, dx is -680 and
        // the duration is 680 * 300 / 1080 = 188 ms. Both Math.max(1, ...) calls keep the duration
        // positive and avoid dividing by zero before layout.
        scroller.startScroll(startX, 0, dx, 0, Math.max(1, Math.abs(dx) * SLIDE_DURATION / Math.max(1, getWidth())));
        postInvalidateOnAnimation();
    }

    private void slideBack() {
        int startX = getScrollX();
        // The slide back scales the same way: scrollX -300 on a width of 1080 takes 300 * 300 /
        // 1080 = 83 ms to return to 0.
        scroller.startScroll(startX, 0, -startX, 0, Math.max(1, Math.abs(startX) * SLIDE_DURATION / Math.max(1, getWidth())));
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each frame posts the next one until the Scroller reports it is done.
            postInvalidateOnAnimation();
            if (scroller.isFinished() && finishing) {
                finishActivity();
            }
        } else if (finishing && getScrollX() <= -getWidth()) {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No window animation is played, since the content has already slid off-screen.
            activity.overridePendingTransition(0, 0);
        }
    }
}
