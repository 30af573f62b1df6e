/*
 * Sizes a ViewPager to its tallest attached page when the parent does not fix its height.
 */
package com.ci123.babyweekend.adam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose height wraps its pages: unless its height is fixed, it takes the height of
 * its tallest page.
 */
public class ViewPagerForAdaptive extends ViewPager {

    public ViewPagerForAdaptive(Context context) {
        super(context);
    }

    public ViewPagerForAdaptive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST and UNSPECIFIED height specs are replaced. With an exact height, such as a
        // fixed dp value, the given spec is used unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with the pager's width spec and no height limit, so it
                // reports its natural height. Only pages currently attached as children are
                // counted.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Example: pages 300 and 420 px tall give an exact 420. With no children, or only
            // zero-height ones, the original spec stays.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
