/*
 * Draws a horizontal connector between neighbouring check-in cells. getItemOffsets gives each cell
 * a right gap and stores its width in lineWidth, and onDraw reads that stored value to fill each
 * gap. Every gap except the one after the last visible child gets a 1dp bar, yellow when the cell
 * is checked and light grey otherwise, placed higher for coupon cells than for common ones.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

/**
 * 画中间的线
 */
public class CheckItemDecor extends RecyclerView.ItemDecoration {

    /**
     * Set in getItemOffsets during layout and read in onDraw, so drawing uses the width from the
     * latest layout pass.
     */
    private int lineWidth; //中间线的宽

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        Context c = view.getContext();
        // Example at density 3 on a 1080px-wide screen: 275dp is 825px, so each gap is (1080 -
        // 825) / 5 = 51px.
        lineWidth = (DeviceUtils.getScreenWidth(c) - DensityUtils.dp2px(c, 275)) / 5;
        outRect.right = lineWidth;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Save and restore keep the canvas state unchanged for later drawing.
        c.save();
        Context cxt = parent.getContext();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFD000"));

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The last visible child has no line after it.
            if (i != count - 1) {
                int left = child.getRight();
                int right = left + lineWidth;
                // A common cell's line sits 8dp below half the child's bottom edge; coupon cells
                // override this to 4.5dp above.
                int top = child.getBottom() / 2 + DensityUtils.dp2px(cxt, 8);
                int bottom;
                // The tag is the holder that CheckAdapter stored on each item view.
                if (((CheckAdapter.VH) child.getTag()).getItemViewType() == R.layout.cell_check_coupon)
                    top = child.getBottom() / 2 - DensityUtils.dp2px(cxt, 4.5f);
                bottom = top + DensityUtils.dp2px(cxt, 1);
                if (!((CheckAdapter.VH) child.getTag()).isChecked) {
                    paint.setColor(Color.parseColor("#ededed"));
                } else {
                    paint.setColor(Color.parseColor("#FFD000"));
                }
                c.drawRect(left, top, right, bottom, paint);
            }
            LogUtils.e("TAG", String.valueOf(i));
        }
        c.restore();
    }
}
