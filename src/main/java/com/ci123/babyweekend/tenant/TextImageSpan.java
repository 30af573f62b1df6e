/*
 * An ImageSpan that centres its drawable vertically on the text line. getSize sets the line's font
 * metrics around the drawable's middle, and draw places the drawable halfway down the line box.
 */
package com.ci123.babyweekend.tenant;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextImageSpan extends ImageSpan {

    public TextImageSpan(@NonNull Drawable b) {
        super(b);
    }




    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width comes from rect.right, so the drawable's bounds must be set before layout.
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // With a drawable 40 px high and text 32 px high, centerY is 20 and offset is 8,
            // giving ascent -28 and descent 12.
            int centerY = drHeight / 2;
            int offset = fontHeight / 4;
            int top = centerY + offset;
            int bottom = centerY - offset;
            fm.top = -top;
            fm.ascent = -top;
            fm.descent = bottom;
            fm.bottom = bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Rect rect = d.getBounds();
        // For a line with top 0 and bottom 50 and a drawable 40 px high, transY is (50 - 0 - 40) /
        // 2 + 0 = 5.
        int transY = (bottom - top - rect.bottom)/2+top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
