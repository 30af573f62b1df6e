/*
 * ViewPager turned on its side in two places. The touch methods swap each event's coordinates
 * before ViewPager's horizontal logic sees them. VerticalPageTransformer then redraws every page
 * shifted along y, undoing ViewPager's x offset. The two depend on each other, so replacing the
 * transformer without a y shift leaves the pages laid out sideways.
 */
package com.ci123.babyweekend.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages vertically: touch coordinates are swapped (x for y) before ViewPager sees
 * them, so an upward swipe moves to the next page, and pages are drawn moved along y instead of
 * x. A page transformer set later replaces the default one and must do the same x-to-y shift
 * (as adam.DepthPageTransformer does).
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        // Delegates to the two-argument constructor so the transformer and over-scroll setting
        // apply however the view is created.
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        // The horizontal edge glow would show on the wrong sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's x onto the view's width scale from its y, and y from x, so ViewPager's
     * horizontal logic follows the vertical finger movement.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0 and dividing would give NaN or infinity, so the event passes
        // unchanged.
        if (width == 0 || height == 0) {
            return ev;
        }
        // Each axis is scaled to the other's length. Example: in a 1080x1920 view, a touch at
        // (108, 1536) becomes (864, 192).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // setLocation changes the event object itself, which is why onInterceptTouchEvent must
        // swap it back.
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swap back so the children get the event as it was.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one page away are made invisible, so they do not show through during
            // a swipe.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
                return;
            }
            page.setAlpha(1);
            // Cancel the horizontal paging offset and move the page along y instead.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }
}
