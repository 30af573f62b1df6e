/*
 * Lays out one month's rows as a vertical stack. Each visible row is measured at the grid's full
 * width and its own height, the heights are summed for the grid, and the rows are placed one under
 * another from the top padding. numRows caps how many week rows after the header take part in both
 * passes.
 */
package com.ci123.babyweekend.choosedateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The grid of one month: child 0 is the header row (day names), children 1 to 6 are the week
 * rows (CalendarRowView), stacked top to bottom. Only the first {@link #setNumRows(int)} week
 * rows are laid out; MonthView hides the others.
 */
public class CalendarGridView extends ViewGroup {

    /**
     * The default of 6 shows every week row until MonthView sets the real count.
     */
    private int numRows = 6;

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The first row added is the day-name header.
        if (getChildCount() == 0 && child instanceof CalendarRowView) {
            ((CalendarRowView) child).setIsHeaderRow(true);
        }
        super.addView(child, index, params);
    }

    /** Number of week rows the month needs (4 to 6). */
    public void setNumRows(int numRows) {
        // Layout is requested only on a change, so setting the same count again costs nothing.
        if (this.numRows != numRows) {
            this.numRows = numRows;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Child index i is the header at 0 and week row i otherwise, so i > numRows skips the
            // rows past the count. With numRows 5, children 0 to 5 are measured and child 6 adds
            // no height.
            if (row.getVisibility() == GONE || i > numRows) {
                continue;
            }
            row.measure(rowWidthSpec, rowHeightSpec);
            totalHeight += row.getMeasuredHeight();
        }
        // resolveSize keeps the summed height unless the parent's spec is exact or smaller.
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Same skip test as onMeasure, so the rows placed here match the height counted there.
            if (row.getVisibility() == GONE || i > numRows) {
                continue;
            }
            int rowHeight = row.getMeasuredHeight();
            // Rows span the full width, from 0 to r - l, ignoring horizontal padding.
            row.layout(0, top, r - l, top + rowHeight);
            top += rowHeight;
        }
    }
}
