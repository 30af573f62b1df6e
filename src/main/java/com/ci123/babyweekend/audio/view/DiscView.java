/*
 * Draws two concentric stroked rings that fill a square view, each painted with a sweep gradient
 * that alternates two colors around the circle. init reads sizes and colors from XML attributes or
 * defaults and creates the paints. onMeasure picks a square side, and onSizeChanged builds one
 * oval per ring, each inset by that ring's own stroke width. onDraw attaches freshly built
 * gradients and strokes ring 0 first, then ring 1 on top. The ovals stay null until the first size
 * change, so drawing relies on onSizeChanged having run.
 */
package com.ci123.babyweekend.audio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class DiscView extends View {
    private static final String TAG = "DiscView";
    /**
     * The slice count for ring 0; sliceRadius holds one entry fewer than this.
     */
    private static final int DISC_0_SLICES = 6;
    private int discContentSize;
    private int disc0Width;
    private int disc1Width;
    private int[] sliceRadius;

    private Paint disc0Paint;
    private int disc0StartColor;
    private int disc0MiddleColor;
    private int disc0EndColor;

    private Paint disc1Paint;
    private int disc1StartColor;
    private int disc1MiddleColor;
    private int disc1EndColor;

    private Paint sliceGapPaint;

    private RectF disc0Rect;
    private SweepGradient disc0Gradient;
    private RectF disc1Rect;
    private SweepGradient disc1Gradient;

    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int defaultDiscContentSize = DensityUtils.dp2px(context, 50);

        // Default widths follow the content size using integer division: at density 2, 50 dp is
        // 100 px, ring 0 is 100 / 3 = 33 px and ring 1 is 33 / 2 = 16 px.
        int defaultDisc0Width = defaultDiscContentSize / 3;
        int defaultDisc1Width = defaultDisc0Width / 2;

        int defaultDisc0StartColor = context.getResources().getColor(R.color.default_disc_0_start_color);
        int defaultDisc0MiddleColor = context.getResources().getColor(R.color.default_disc_0_middle_color);
        int defaultDisc0EndColor = context.getResources().getColor(R.color.default_disc_0_end_color);

        int defaultDisc1StartColor = context.getResources().getColor(R.color.default_disc_1_start_color);
        int defaultDisc1MiddleColor = context.getResources().getColor(R.color.default_disc_1_middle_color);
        int defaultDisc1EndColor = context.getResources().getColor(R.color.default_disc_1_end_color);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiscView);

            int discContentSize = typedArray.getDimensionPixelSize(R.styleable.DiscView_dv_discSize, defaultDiscContentSize);
            this.discContentSize = discContentSize;

            int disc0Width = typedArray.getDimensionPixelSize(R.styleable.DiscView_dv_disc0Width, defaultDisc0Width);
            this.disc0Width = disc0Width;

            int disc1Width = typedArray.getDimensionPixelSize(R.styleable.DiscView_dv_disc1Width, defaultDisc1Width);
            this.disc1Width = disc1Width;

            int disc0StartColor = typedArray.getColor(R.styleable.DiscView_dv_disc0StartColor, defaultDisc0StartColor);
            this.disc0StartColor = disc0StartColor;

            int disc0MiddleColor = typedArray.getColor(R.styleable.DiscView_dv_disc0MiddleColor, defaultDisc0MiddleColor);
            this.disc0MiddleColor = disc0MiddleColor;

            int disc0EndColor = typedArray.getColor(R.styleable.DiscView_dv_disc0EndColor, defaultDisc0EndColor);
            this.disc0EndColor = disc0EndColor;

            int disc1StartColor = typedArray.getColor(R.styleable.DiscView_dv_disc1StartColor, defaultDisc1StartColor);
            this.disc1StartColor = disc1StartColor;

            int disc1MiddleColor = typedArray.getColor(R.styleable.DiscView_dv_disc1MiddleColor, defaultDisc1MiddleColor);
            this.disc1MiddleColor = disc1MiddleColor;

            int disc1EndColor = typedArray.getColor(R.styleable.DiscView_dv_disc1EndColor, defaultDisc1EndColor);
            this.disc1EndColor = disc1EndColor;

            typedArray.recycle();
        } else {
            discContentSize = defaultDiscContentSize;

            disc0Width = defaultDisc0Width;

            disc1Width = defaultDisc1Width;

            disc0StartColor = defaultDisc0StartColor;
            disc0MiddleColor = defaultDisc0MiddleColor;
            disc0EndColor = defaultDisc0EndColor;

            disc1StartColor = defaultDisc1StartColor;
            disc1MiddleColor = defaultDisc1MiddleColor;
            disc1EndColor = defaultDisc1EndColor;
        }

        disc0Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        disc0Paint.setDither(true);
        disc0Paint.setStyle(Paint.Style.STROKE);
        // Neither ring paint gets a color; onDraw supplies a gradient shader for each ring.
        disc0Paint.setStrokeWidth(disc0Width);

        disc1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        disc1Paint.setDither(true);
        disc1Paint.setStyle(Paint.Style.STROKE);
        disc1Paint.setStrokeWidth(disc1Width);

        sliceGapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliceGapPaint.setDither(true);
        sliceGapPaint.setStyle(Paint.Style.STROKE);
        sliceGapPaint.setStrokeWidth(1);
        sliceGapPaint.setColor(Color.WHITE);

        sliceRadius = new int[DISC_0_SLICES - 1];
        for (int i = 0; i < sliceRadius.length; i++) {
            // Radii start at half the content size and step by disc0Width / 6, multiplying before
            // dividing to keep integer precision; with content 100 and ring width 33 they are 50,
            // 55, 61, 66 and 72.
            sliceRadius[i] = (discContentSize / 2) + (disc0Width * i) / DISC_0_SLICES;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widgetWidthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widgetWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int widgetHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widgetHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widgetWidthSpecMode != MeasureSpec.EXACTLY) {
            // The default side is the content plus both ring widths on each side, so 100 + (33 +
            // 16) * 2 = 198 px with the numbers above. Only AT_MOST is capped, and UNSPECIFIED
            // keeps the incoming size as it is.
            int defaultSize = discContentSize + (disc0Width + disc1Width) * 2;
            if (widgetWidthSpecMode == MeasureSpec.AT_MOST) {
                widgetWidthSpecSize = Math.min(widgetWidthSpecSize, defaultSize);
            }
        }

        if (widgetHeightSpecMode != MeasureSpec.EXACTLY) {
            int defaultSize = discContentSize + (disc0Width + disc1Width) * 2;

            if (widgetHeightSpecMode == MeasureSpec.AT_MOST) {
                widgetHeightSpecSize = Math.min(widgetHeightSpecSize, defaultSize);
            }
        }

        // The smaller side sets both dimensions, so the rings are drawn in a square.
        int tmp = Math.min(widgetWidthSpecSize, widgetHeightSpecSize);
        setMeasuredDimension(tmp, tmp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With the stroke centred on each oval, ring 1 (16 px) spans 8 to 24 px from the edge and
        // ring 0 (33 px) spans 16.5 to 49.5 px. The two strokes overlap, and ring 1, drawn later,
        // covers the shared band.
        disc1Rect = new RectF(disc1Width, disc1Width, getWidth() - disc1Width, getHeight() - disc1Width);

        disc0Rect = new RectF(disc0Width, disc0Width, getWidth() - disc0Width, getHeight() - disc0Width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        int xCenter = getWidth() / 2;
        int yCenter = getHeight() / 2;

        // Gradients are rebuilt every frame from the current width and height, so the sweep stays
        // centred after a resize.
        disc0Paint.setShader(makeSweepGradient(0));

        canvas.drawArc(disc0Rect, 0, 360f, false, disc0Paint);

        for (int i = 0; i < DISC_0_SLICES - 1; i++) {
        }

        // Drawn after ring 0, so it lies on top where the two strokes overlap.
        disc1Paint.setShader(makeSweepGradient(1));

        canvas.drawArc(disc1Rect, 0, 360f, false, disc1Paint);

        canvas.restore();
    }

    /**
     * Builds the gradient for one ring, keeps it in that ring's gradient field and returns it; a
     * discType other than the two constants yields null. The color list starts and ends with the
     * middle color, so there is no seam where position 1 meets position 0 at 3 o'clock. The end
     * color is reached at 0.25 and 0.75, which gives two cycles per turn.
     */
    private SweepGradient makeSweepGradient(@DiscType int discType) {
        int xCenter = getWidth() / 2;
        int yCenter = getHeight() / 2;

        SweepGradient sweepGradient = null;

        if (discType == TYPE_DISC_0) {
            sweepGradient = new SweepGradient(xCenter, yCenter
                    , new int[]{disc0MiddleColor, disc0EndColor, disc0MiddleColor, disc0EndColor, disc0MiddleColor}
                    , new float[]{0f, 0.25f, 0.5f, 0.75f, 1f});

            disc0Gradient = sweepGradient;
        } else if (discType == TYPE_DISC_1) {
            sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2
                    , new int[]{disc1MiddleColor, disc1EndColor, disc1MiddleColor, disc1EndColor, disc1MiddleColor}
                    , new float[]{0f, 0.25f, 0.5f, 0.75f, 1f});

            disc1Gradient = sweepGradient;
        }

        return sweepGradient;
    }

    public static void setDisc0Colors(int[] colors) {
        
    }

    /**
     * SOURCE retention means lint checks that callers of makeSweepGradient pass one of the two
     * constants, and nothing of the annotation remains at run time.
     */
    @IntDef({TYPE_DISC_0, TYPE_DISC_1})
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscType {
    }

    /**
     * Ring identifiers checked by makeSweepGradient: 0 selects ring 0's colors and 1 selects ring
     * 1's.
     */
    private static final int TYPE_DISC_0 = 0;
    private static final int TYPE_DISC_1 = 1;
}
