/*
 * Adds sideways sliding of single rows to the pull-to-refresh list. At ACTION_DOWN,
 * onInterceptTouchEvent finds the touched row and closes any other open row. Once the move passes
 * the touch slop, decideDirection fixes the gesture as either sideways or vertical. A sideways
 * gesture is intercepted so that onTouchEvent scrolls the row itself, and on release the row snaps
 * open or shut while the list gets a cancel. Vertical gestures fall through to the list's own
 * handling.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh list whose rows slide left to reveal an action area (e.g. "delete") at their
 * right end. A row is a horizontal ViewGroup whose first child fills the list's width and whose
 * last child is the action area laid out past the right edge; sliding scrolls the row by at most
 * that last child's width. Releasing past half of it leaves the area shown, otherwise the row
 * slides back. Only one row is open at a time: touching another row closes the open one, and
 * {@link #hiddenRight(View)} closes a row from code (e.g. after its action was tapped).
 */
public class SwipeListView extends XListView {

    private final int touchSlop;

    private float firstX;
    private float firstY;
    private float lastX;
    /**
     * null while undecided, true for a sideways slide, false for a vertical scroll.
     */
    private Boolean isHorizontal;
    /**
     * Row under the finger at ACTION_DOWN, or null outside any row; it is the row slid during this
     * gesture.
     */
    private View currentItemView;
    /**
     * The single row left open; hiddenRight clears it.
     */
    private View shownItemView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstX = lastX = ev.getX();
                firstY = ev.getY();
                isHorizontal = null;
                int position = pointToPosition((int) firstX, (int) firstY);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into the index among the child views on screen.
                currentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (shownItemView != null && shownItemView != currentItemView) {
                    hiddenRight(shownItemView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a sideways decision is intercepted; vertical or undecided moves are left to
                // the list.
                if (decideDirection(ev) && Boolean.TRUE.equals(isHorizontal)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                decideDirection(ev);
                if (Boolean.TRUE.equals(isHorizontal) && currentItemView != null) {
                    int rightWidth = rightViewWidth(currentItemView);
                    // Moving the finger 30 px left raises scrollX by 30. The clamp keeps scrollX
                    // between 0 and the width of the action area, e.g. 0 to 200.
                    int target = currentItemView.getScrollX() + (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    currentItemView.scrollTo(Math.max(0, Math.min(rightWidth, target)), 0);
                    return true;
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Boolean.TRUE.equals(isHorizontal) && currentItemView != null) {
                    int rightWidth = rightViewWidth(currentItemView);
                    // With an action area 200 px wide, a release at 120 opens it fully and a
                    // release at 90 closes it; a width of 0 always closes.
                    if (rightWidth > 0 && currentItemView.getScrollX() > rightWidth / 2) {
                        showRight(currentItemView);
                    } else {
                        hiddenRight(currentItemView);
                    }
                    // Cleared so the next gesture decides its direction afresh, since
                    // decideDirection keeps an earlier decision.
                    isHorizontal = null;
                    // Let the list end its own gesture without treating it as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Slides the row back so its action area is hidden.
     */
    public void hiddenRight(View view) {
        if (view == null) {
            return;
        }
        view.scrollTo(0, 0);
        if (shownItemView == view) {
            shownItemView = null;
        }
    }

    private void showRight(View view) {
        view.scrollTo(rightViewWidth(view), 0);
        shownItemView = view;
    }

    /**
     * Returns true once the direction of the current gesture is known.
     */
    private boolean decideDirection(MotionEvent ev) {
        if (isHorizontal != null) {
            return true;
        }
        float dx = Math.abs(ev.getX() - firstX);
        float dy = Math.abs(ev.getY() - firstY);
        // While both moves stay under the slop the direction stays open, so a small wobble counts
        // as neither a slide nor a scroll.
        if (dx < touchSlop && dy < touchSlop) {
            return false;
        }
        // A sideways slide needs a row with an action area and a mostly horizontal move; a row
        // that is open may also slide back to the right.
        isHorizontal = dx > dy * 2 && currentItemView != null && rightViewWidth(currentItemView) > 0
                && (ev.getX() < firstX || currentItemView.getScrollX() > 0);
        // lastX restarts at the point of decision, so the slide does not jump by the slop
        // distance.
        lastX = ev.getX();
        return true;
    }

    /**
     * A row with fewer than two children has no action area, and the resulting width of 0 disables
     * sliding it.
     */
    private static int rightViewWidth(View itemView) {
        if (!(itemView instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) itemView;
        if (group.getChildCount() < 2) {
            return 0;
        }
        return group.getChildAt(group.getChildCount() - 1).getWidth();
    }
}
