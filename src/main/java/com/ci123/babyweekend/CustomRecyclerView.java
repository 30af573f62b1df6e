/*
 * A RecyclerView that feeds every touch event into a VelocityTracker, so callers can ask which way
 * the latest gesture is moving. It also tells a linked SwipeBackLayout to detach while a finger is
 * down and to reattach on release. setupWithSwipeLayout links the layout; until it is called,
 * touches only feed the tracker. The view's on-screen bounds are cached in area on each size
 * change and exposed through getArea. computeScroll advances the private Scroller frame by frame.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.overrideview.SwipeBackLayout;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

public class CustomRecyclerView extends RecyclerView {

    private Context context;
    private Scroller scroller;
    private VelocityTracker tracker;
    private SwipeBackLayout layout;
    /**
     * Screen-space bounds filled in place by refreshArea, so a Rect already returned by getArea
     * shows later refreshes too.
     */
    private Rect area = new Rect();
    /**
     * True while the layout has not been told to detach for the current gesture; flipping it makes
     * detachFromActivity run once per change rather than on every MOVE event.
     */
    private boolean attach = true;
    private LinearLayoutManager manager;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context);
        tracker = VelocityTracker.obtain();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DensityUtils.dp2px(context, 54.0F);
        DeviceUtils.getStatusHeight(context);
        // Right and bottom depend on width and height, so the cached area is recomputed whenever
        // the size changes.
        refreshArea();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Each event, DOWN included, is added before velocity is computed in pixels per second
        // (units of 1000 ms). The isScroll queries therefore read the velocity as of the last
        // delivered event.
        tracker.addMovement(e);
        tracker.computeCurrentVelocity(1000);
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the layout is reattached once, and attach is reset so the
                // next press detaches it again.
                if (layout != null && !attach) {
                    layout.detachFromActivity(false);
                    attach = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The first DOWN or MOVE of a gesture detaches the layout; later MOVE events skip
                // this because attach is false.
                if (layout != null && attach) {
                    layout.detachFromActivity(true);
                    attach = false;
                }
                break;
        }
        // Normal RecyclerView scrolling still runs and its return value is passed through
        // unchanged.
        return super.onTouchEvent(e);
    }

    public void refreshArea() {
        int[] loc = new int[2];
        // loc receives the top-left corner in screen pixels. For example, loc (0, 200) with width
        // 1080 and height 1500 gives area (0, 200, 1080, 1700).
        this.getLocationOnScreen(loc);
        area.left = loc[0];
        area.top = loc[1];
        area.right = loc[0] + this.getWidth();
        area.bottom = loc[1] + this.getHeight();
        LogUtils.e("CustomRecyclerView", area.toShortString());
    }

    public Rect getArea() {
        return area;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the animation is running, this scrolls to its current point and posts another
        // draw, which calls computeScroll again until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate(); // 刷新view
        }
    }

    /**
     * Stores the layout and registers the given view with it; that view need not be this one. A
     * null layout throws at the register call.
     */
    public void setupWithSwipeLayout(SwipeBackLayout layout, CustomRecyclerView view) {
        this.layout = layout;
        this.layout.addCustomRecyclerView(view);
    }

    public boolean isScrolledToFirst() {
        // The cast throws ClassCastException for any other layout manager type. The result is true
        // only when item 0 is fully visible, so a partly shown first item gives false.
        manager = (LinearLayoutManager) getLayoutManager();
        return (manager != null) && (manager.findFirstCompletelyVisibleItemPosition() == 0);
    }

    /**
     * A negative X velocity means the finger is moving toward smaller screen x. At zero velocity,
     * both isScrollLeft and isScrollRight return false.
     */
    public boolean isScrollLeft() {
        LogUtils.e("CustomRecyclerView", "scroll left: " + (tracker.getXVelocity() < 0) + tracker.getXVelocity());
        return tracker.getXVelocity() < 0;
    }

    public boolean isScrollRight() {
        LogUtils.e("CustomRecyclerView", "scroll right: " + (tracker.getXVelocity() > 0));
        return tracker.getXVelocity() > 0;
    }

    /**
     * Screen y grows downward, so a negative Y velocity means upward movement.
     */
    public boolean isScrollUp() {
        LogUtils.e("CustomRecyclerView", "scroll up: " + (tracker.getYVelocity() < 0));
        return tracker.getYVelocity() < 0;
    }

    public boolean isScrollDown() {
        LogUtils.e("CustomRecyclerView", "scroll down: " + (tracker.getYVelocity() > 0));
        return tracker.getYVelocity() > 0;
    }
}
