/*
 * Lays day cells side by side in seven columns, with the last cell taking whatever width remains
 * and the row as tall as its tallest cell. The row makes itself the click listener of each child
 * as it is added. It passes a click to the MonthView listener only when the cell's tag is
 * non-empty, and CalendarCellView sets such a tag only on bookable days.
 */
package com.ci123.babyweekend.choosedateview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class CalendarRowView extends ViewGroup implements View.OnClickListener {
    private int cellSize;
    private boolean isHeaderRow;
    private MonthView.Listener listener;
    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Children added from inflation and from code both pass through this addView overload, so
        // every cell gets the listener.
        child.setOnClickListener(this);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Adding one rounds up so seven cells cover the width: for 700px, cellSize is 101 and the
        // last cell gets 700 - 6*101 = 94px.
        cellSize = width/7+1;

        int count = getChildCount();
        int maxHeight=0;
        for (int c = 0; c < count; c++) {
            View child = getChildAt(c);
            // the last cell takes the remaining width
            if(c==count-1){
                child.measure(MeasureSpec.makeMeasureSpec(width-cellSize*c, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }else{
                child.measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
            if(child.getMeasuredHeight()>maxHeight){
                maxHeight=child.getMeasuredHeight();
            }
        }

        int measuredWidth = width + getPaddingLeft() + getPaddingRight();
        int measuredHeight = maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int cellHeight=height;
        int count = getChildCount();
        for (int c = 0; c < count; c++) {
            View child = getChildAt(c);
            if(c==count-1){
                child.layout(c * cellSize, 0, r, cellHeight);
            }else{
                child.layout(c * cellSize, 0, (c + 1) * cellSize, cellHeight);
            }
        }
    }

    public void setIsHeaderRow(boolean isHeaderRow) {
        this.isHeaderRow = isHeaderRow;
    }

    @Override
    public void onClick(View v) {
        // A null tag becomes "", so padding, closed and full cells (tag "") are ignored, while a
        // JSONObject tag has non-empty text and is cast back for the listener.
        String tag=v.getTag()==null?"":v.getTag().toString();
        if (!TextUtils.isEmpty(tag) && listener != null) {
            listener.handleClick((JSONObject) v.getTag());
        }
    }

    public void setListener(MonthView.Listener listener){
        this.listener=listener;
    }
}
