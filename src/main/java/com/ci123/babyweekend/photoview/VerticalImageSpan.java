/*
 * An ImageSpan that centres its drawable vertically on the text. getSize reshapes the line's font
 * metrics around the drawable's height, and draw shifts the canvas so the image sits midway within
 * the font's height.
 */
package com.ci123.babyweekend.photoview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
// 圖片上下居中ImageSpan
	public VerticalImageSpan(Activity context, Drawable d) {
		super(d);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// For example, a font height of 40 and a drawable height of 48 give centerY 10, top 14
			// and bottom 34, so the ascent becomes -34 and the descent 14. The width returned is
			// the drawable's right bound.
			int centerY = fontHeight / 4;
			int top = drHeight / 2 - centerY;
			int bottom = (drHeight / 2) + centerY;
			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		paint.getFontMetricsInt(fm);
		canvas.save();
		int transY = y + fm.ascent + (paint.getFontMetricsInt(null) - d.getBounds().bottom) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
