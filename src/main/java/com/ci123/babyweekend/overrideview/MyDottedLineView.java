/*
 * Draws one grey dashed vertical line down the horizontal centre of the view, with the stroke
 * width, the dash length and the gap all derived from a single 1dp unit.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ci123.babyweekend.util.DensityUtils;

public class MyDottedLineView extends View {
	private int dotWidth = 0;

	public MyDottedLineView(Context context) {
		this(context, null);
	}

	public MyDottedLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyDottedLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// One dp in pixels serves as the stroke width and as half of each dash and gap.
		dotWidth = DensityUtils.dp2px(context, 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#c2c2c2"));
		paint.setStrokeWidth(dotWidth);


		// With dotWidth of 3px, the pattern is 6px drawn and 6px blank, and the phase of 1 shifts
		// where the pattern starts by one pixel.
		DashPathEffect effects = new DashPathEffect(new float[]{dotWidth*2, dotWidth*2}, 1);
		paint.setPathEffect(effects);
		Path path = new Path();

		// Integer division: a width of 5 puts the line at x = 2.
		path.moveTo(width/2, 0);
		path.lineTo(width/2, height);
		canvas.drawPath(path, paint);

	}
}
