/*
 * Draws one stroked arc with round caps in a square view, sweeping progress times 360 degrees.
 * init fills the fields from XML attributes or built-in defaults and configures the single shared
 * Paint. onMeasure picks a square size from radius and thickness, and onSizeChanged builds the arc
 * bounds that onDraw needs, so nothing has a rectangle before the first size change. The color and
 * progress setters only repaint, while the thickness and radius setters also request layout
 * because both feed the measured size.
 */
package com.ci123.babyweekend.audio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

public class ArcProgressView extends View {

    private static final String TAG = "ArcProgressView";
    /**
     * A fraction of a full turn, so 0.25 draws a quarter circle. FloatRange is only a lint check,
     * and setProgress stores any float as given.
     */
    @FloatRange(from = 0f, to = 1f)
    private float progress;
    private int color;
    /**
     * Used only to compute the default measured size; the drawn arc always fills the view's bounds
     * minus the thickness.
     */
    private int radius;
    private int thickness;

    private Paint mPaint;
    private RectF rectF;

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int defaultArcColor = context.getResources().getColor(R.color.default_arc_color);
        // Defaults are a 2 dp stroke, a 35 dp radius and half progress, used when an attribute is
        // absent or no AttributeSet is given.
        int defaultArcThickness = DensityUtils.dp2px(context, 2);
        int defaultArcRadius = DensityUtils.dp2px(context, 35);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);

            float progress = typedArray.getFloat(R.styleable.ArcProgressView_apv_progress, 0.5f);
            this.progress = progress;

            int color = typedArray.getColor(R.styleable.ArcProgressView_apv_color, defaultArcColor);

            this.color = color;

            int radius = typedArray.getDimensionPixelSize(R.styleable.ArcProgressView_apv_radius, defaultArcRadius);
            this.radius = radius;

            int thickness = typedArray.getDimensionPixelSize(R.styleable.ArcProgressView_apv_thickness, defaultArcThickness);

            this.thickness = thickness;

            // The TypedArray must be recycled once every attribute has been read, and nothing may
            // be read from it afterwards.
            typedArray.recycle();
        } else {
            progress = 0.5f;
            color = defaultArcColor;
            radius = defaultArcRadius;

            thickness = defaultArcThickness;
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setDither(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(thickness);
        // Round caps stretch each end of the arc past the swept angle by half the stroke width.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST is capped to the default size, and UNSPECIFIED takes it.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            // The default side is the radius plus twice the thickness; at density 2 with the
            // defaults this is 70 + 2 * 4 = 78 px.
            int defaultSize = radius + thickness * 2;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                widthSpecSize = Math.min(widthSpecSize, defaultSize);
            } else {
                widthSpecSize = defaultSize;
            }
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int defaultSize = radius + thickness * 2;
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                heightSpecSize = Math.min(heightSpecSize, defaultSize);
            } else {
                heightSpecSize = defaultSize;
            }
        }

        // Taking the smaller side keeps the view square: width EXACTLY 200 with height AT_MOST 500
        // gives min(200, 78), so the view is 78 by 78.
        int tmp = Math.min(widthSpecSize, heightSpecSize);

        setMeasuredDimension(tmp, tmp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insetting by the full thickness keeps the stroke inside the view, since the stroke is
        // centred on the oval's edge.
        rectF = new RectF(thickness, thickness, getWidth() - thickness, getHeight() - thickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Angle 0 points to 3 o'clock and the sweep runs clockwise; useCenter false draws an open
        // arc rather than a pie wedge.
        canvas.drawArc(rectF, 0, progress * 360, false, mPaint);

        canvas.restore();
    }

    public void setArcColor(int color) {
        this.color = color;
        mPaint.setColor(color);

        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;

        invalidate();
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        mPaint.setStrokeWidth(thickness);

        // requestLayout re-runs onMeasure, because thickness changes the default size as well as
        // the stroke.
        requestLayout();
    }

    public void setRadius(int radius) {
        this.radius = radius;

        requestLayout();
    }
}
