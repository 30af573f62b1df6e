/*
 * Reports taps on the current page of a ViewPager while leaving normal paging intact.
 * dispatchTouchEvent passes every event to a GestureDetector before the pager handles it. The
 * detector's single-tap callback reads getCurrentItem and hands that index to the listener set
 * with setOnItemTouchListener; with no listener a tap does nothing.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that tells a listener when its current page is tapped. Only a single tap counts:
 * swipes between pages and long presses are not reported. The touch still reaches the pages as
 * usual.
 */
public class EditViewPager extends ViewPager {

    private OnItemTouchListener onItemTouchListener;
    private final GestureDetector tapDetector;

    public EditViewPager(Context context) {
        this(context, null);
    }

    public EditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemTouchListener != null) {
                    onItemTouchListener.onItemTouch(getCurrentItem());
                }
                // dispatchTouchEvent ignores the detector's result, so this return value has no
                // effect on how the touch is handled.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is fed here, before the pager or a page can consume the event, so it sees
        // the whole gesture even when a page child takes the touch.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    public interface OnItemTouchListener {
        void onItemTouch(int position);
    }
}
