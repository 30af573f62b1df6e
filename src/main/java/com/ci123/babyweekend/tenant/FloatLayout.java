/*
 * A ViewGroup that places children left to right and wraps them onto a new row when the next one
 * would overflow the width. Each child gets a slot 10dp wider and 16dp taller than its measured
 * size, leaving a gap to its right and below. onMeasure sets the row count and height, and
 * onLayout then positions the children using the sizes measured there.
 */
package com.ci123.babyweekend.tenant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ci123.babyweekend.util.DensityUtils;

public class FloatLayout extends ViewGroup {
    private Context context;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int h = 0;
        int lineWidth = 0;
        int lineNum = 1;
        int count = getChildCount();

        //  item的相对位置，如左右边距以及上下边距

        int hPadding = DensityUtils.dp2px(context, 10);
        int vPadding = DensityUtils.dp2px(context, 16);

        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // 保证measure能精确获取宽度
            childView.measure(0, 0);
            int childW = childView.getMeasuredWidth() + hPadding;
            int childH = childView.getMeasuredHeight() + vPadding;

            //  最后一个item时需要确定父布局宽高
            lineWidth = lineWidth + childW;
            // Example: widthSize 300 and slots 150 wide give running widths 150, 300 and 450; only
            // the third child exceeds 300, so it starts the second row.
            if (lineWidth > widthSize) {
                lineWidth = childW;
                // measured height covers at most two lines
                lineNum = Math.min(lineNum + 1, 2);
            }
            // The height uses the last child's slot height, so all rows are assumed to be as tall
            // as that child; with no children the height stays 0.
            h = childH * lineNum;
        }
        setMeasuredDimension(widthSize, h);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The row width here excludes horizontal padding, while onMeasure compares against the
        // full spec width.
        int w = r - l - getPaddingLeft() - getPaddingRight();
        int lineNum = 1;

        int hPadding = DensityUtils.dp2px(context, 10);
        int vPadding = DensityUtils.dp2px(context, 16);

        int sumWidth = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int childW = childView.getMeasuredWidth() + hPadding;
            int childH = childView.getMeasuredHeight() + vPadding;
            sumWidth = sumWidth + childW;


            // When a row wraps, the running width restarts at this child's slot, so the child sits
            // at the left edge of the new row. Unlike onMeasure, the row count here is not capped.
            if (sumWidth > w) {
                sumWidth = childW;
                lineNum++;
            }

            int height = childH * lineNum;
            // 完成各个view的布局
            childView.layout(sumWidth - childW + getPaddingLeft(), height - childH, sumWidth - hPadding + getPaddingLeft(), height - vPadding);
        }
    }
}
