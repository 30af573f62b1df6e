/*
 * Draws one straight line, horizontal in landscape mode or vertical in portrait mode. init reads
 * colour, width, mode, gravity and x/y offsets from XML attributes. Without attributes it uses the
 * same defaults (grey, 1dp, landscape, edge gravity, no offset), and either way it copies colour
 * and width into the shared Paint. onMeasure falls back to 100dp along the line and 1dp across it
 * unless the parent gives an exact size. onDraw places the line on the top or left edge, or
 * through the centre, shifted by the offsets, and the setters update state and redraw.
 */
package com.ci123.babyweekend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

public class LineView extends View{

    public static final int LINE_MODE_PORTRAIT  = 0;

    public static final int LINE_MODE_LANDSCAPE = 1;

    /**
     * Only this value centres the line. Any other value, including the default -1, draws it at
     * coordinate 0, the top or left edge.
     */
    public static final int LINE_GRAVITY_CENTER = 0;

    /**
     * Used both when an attribute set lacks lineColor and when there are no attributes at all.
     */
    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#c4c4c4");

    private int lineColor;
    
    /**
     * Stroke width in pixels, defaulting to 1dp.
     */
    private int lineWidth;
    
    private int lineMode;
    
    private int lineGravity;
    
    /**
     * Pixel offsets added to both endpoints, so they move the whole line without changing its
     * length.
     */
    private int lineOffsetX;
    
    private int lineOffsetY;

    private Paint paint;

    public LineView(Context context) {
        this(context, null, 0);
    }

    public LineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // FILL style does not affect drawLine, which relies on the stroke width set below.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null){
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LineView);
            lineColor = attributes.getColor(R.styleable.LineView_lineColor, DEFAULT_LINE_COLOR);
            lineWidth = attributes.getDimensionPixelSize(R.styleable.LineView_lineWidth, DensityUtils.dp2px(context, 1));
            lineMode = attributes.getInt(R.styleable.LineView_lineMode, LINE_MODE_LANDSCAPE);
            lineGravity = attributes.getInt(R.styleable.LineView_lineGravity, -1);
            lineOffsetX = attributes.getDimensionPixelSize(R.styleable.LineView_lineOffsetX, 0);
            lineOffsetY = attributes.getDimensionPixelSize(R.styleable.LineView_lineOffsetY, 0);
            // The typed array must be recycled once the values are copied out.
            attributes.recycle();
        } else {
            lineColor = DEFAULT_LINE_COLOR;
            lineWidth = DensityUtils.dp2px(context, 1);
            lineMode = LINE_MODE_LANDSCAPE;
            lineGravity = -1;
            lineOffsetX = 0;
            lineOffsetY = 0;
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size set by the super call is replaced at once by the custom measurements.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the given size. Otherwise the size is the padding sum plus 100dp for a
     * landscape line or 1dp for a portrait one, capped by the spec under AT_MOST and uncapped
     * under UNSPECIFIED. At density 2, a landscape line with no padding under AT_MOST 150 gets
     * min(150, 200) = 150.
     */
    private int measureWidth(int measureSpec){
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom() + (lineMode == LINE_MODE_LANDSCAPE
                    ? DensityUtils.dp2px(getContext(), 100)
                    : DensityUtils.dp2px(getContext(), 1)
            );
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(specSize, result);
            }
        }
        Log.e("width", String.valueOf(result));
        return result;
    }

    /**
     * Mirrors measureWidth, but the fallback is 1dp for a landscape line and 100dp for a portrait
     * one.
     */
    private int measureHeight(int measureSpec){
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom() + (lineMode == LINE_MODE_LANDSCAPE
                    ? DensityUtils.dp2px(getContext(), 1)
                    : DensityUtils.dp2px(getContext(), 100)
            );
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(specSize, result);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
    }

    private void drawLine(Canvas canvas){
        canvas.save();
        if (lineMode == LINE_MODE_PORTRAIT){
            // Integer division: a 101px-wide view centres the line at x = 50.
            float controlLineX = lineGravity == LINE_GRAVITY_CENTER ? getWidth() / 2 : 0;
            // Runs from lineOffsetY down to the view height plus lineOffsetY, so its length always
            // equals the view height.
            canvas.drawLine(controlLineX + lineOffsetX, lineOffsetY,
                    controlLineX + lineOffsetX, getHeight() + lineOffsetY,
                    paint);
        } else {
            float controlLineY = lineGravity == LINE_GRAVITY_CENTER ? getHeight() / 2 : 0;
            canvas.drawLine(lineOffsetX, controlLineY + lineOffsetY,
                    getWidth() + lineOffsetX, controlLineY + lineOffsetY,
                    paint);
        }
        canvas.restore();
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * Keeps the field and the Paint colour in step before redrawing.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        paint.setColor(lineColor);
        invalidate();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Updates the Paint stroke too, and redraws without remeasuring.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public int getLineMode() {
        return lineMode;
    }

    /**
     * Only invalidates. The size measured for the old mode stays until something else requests a
     * layout pass.
     */
    public void setLineMode(int lineMode) {
        this.lineMode = lineMode;
        invalidate();
    }

    public int getLineGravity() {
        return lineGravity;
    }

    public void setLineGravity(int lineGravity) {
        this.lineGravity = lineGravity;
        invalidate();
    }
}
