/*
 * Draws an image view's drawable clipped to a circle or a rounded rectangle, with an optional
 * stroked outline and a gap between outline and image. init reads the XML attributes or falls back
 * to defaults. onMeasure squares the view for circles and derives the radius, while onSizeChanged
 * builds the three rounded-rectangle bounds. onDraw paints the outline in a saved layer, then
 * either fills the shape with a bitmap shader rebuilt on each draw or clips the canvas and lets
 * ImageView draw. Setters change fields and redraw, some rebuilding geometry first, and the
 * settings survive recreation through a Bundle.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ci123.babyweekend.util.DensityUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An ImageView that can be drawn as a circle or with rounded corners, optionally with an
 * outline of a configurable color and width.
 */
public final class RCImageView extends AppCompatImageView {

    /**
     * Tag for the shader logs in initShader.
     */
    private static final String TAG = "RCImageView";

    /**
     * View shape: circle.
     */
    public static final int TYPE_CIRCLE = 0;

    /**
     * View shape: rounded corner.
     */
    public static final int TYPE_ROUND_CORNER = 1;

    /**
     * View shape: normal.
     */
    public static final int TYPE_NORMAL = -1;

    /**
     * Used to indicate the type of {@link RCImageView}.
     * <p>
     * When {@link RCImageView#TYPE_CIRCLE} is specified, circles are drawn on the view.
     * When {@link RCImageView#TYPE_ROUND_CORNER} is specified, rounded corners are applied
     * to the view.
     * When {@link RCImageView#TYPE_NORMAL} or anything else is specified, the view behaves
     * just like normal ImageView.
     * </p>
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface RCType {
    }

    /**
     * Default outline color.
     */
    private static final int DEFAULT_OUTLINE_COLOR = Color.parseColor("#8c8c8c");

    /**
     * State constants for keeping state
     */
    private static final String STATE_INSTANCE = "STATE_INSTANCE";
    /**
     * Bundle keys; mRadius has no key because for circles onMeasure recomputes it from the
     * measured size.
     */
    private static final String STATE_TYPE = "STATE_TYPE";
    private static final String STATE_BORDER_RADIUS = "STATE_BORDER_RADIUS";
    private static final String STATE_ENABLE_OUTLINE = "STATE_ENABLE_OUTLINE";
    private static final String STATE_OUTLINE_COLOR = "STATE_OUTLINE_COLOR";
    private static final String STATE_OUTLINE_WIDTH = "STATE_OUTLINE_WIDTH";
    private static final String STATE_OUTLINE_SPACING = "STATE_OUTLINE_SPACING";

    /**
     * Default outline stroke width.
     */
    private static final int DEFAULT_OUTLINE_WIDTH = 1;

    /**
     * Extra padding between the outline and the clipped image.
     */
    private static final int DEFAULT_SELF_PADDING = 1;

    /**
     * The factor of scale when creating shader.
     */
    private static final float FACTOR = 1.0f;

    /**
     * Paint used for shader rendering.
     */
    private Paint mPaint;

    /**
     * Path used for clip-based rendering.
     */
    private Path mRoundRectPath;

    /**
     * Rectangles used for rendering the round corner shape.
     */
    private RectF mRoundRect;
    /**
     * Built only in onSizeChanged for TYPE_ROUND_CORNER: the inner rect is inset by outline width
     * plus spacing and bounds the image, and the outline rect is inset by the outline width alone.
     */
    private RectF mInnerRoundRect;
    private RectF mOutlineRect;

    /**
     * General rect used for rendering
     */
    private RectF mDrawingRect;

    /**
     * Paint used for drawing the outline.
     */
    private Paint mOutlinePaint;

    /**
     * Used for scaling shader for proper size.
     */
    private Matrix mMatrix;

    /**
     * Whether the image is drawn through a bitmap shader.
     */
    private boolean isAnimationSupported;

    /**
     * Type. By default, it's TYPE_CIRCLE.
     */
    private int mType;

    /**
     * Radius of the corner of rectangle.
     * Applies to ROUND_CORNER type only.
     */
    private int mBorderRadius;

    /**
     * Width of the view, derived by {@code Math.min(width, height)}.
     * Applies to CIRCLE type only.
     */
    private int mWidth;

    /**
     * A more convenient parameter for {@link RCImageView#mWidth}.
     * Applies to CIRCLE type only.
     */
    private int mRadius;

    /**
     * Size of the outline. Actually it's the width.
     */
    private int mOutlineWidth;
    /**
     * Gap in pixels between the outline stroke and the image; 0 unless the rciv_outline_spacing
     * attribute gives one.
     */
    private int mOutlineSpacing;
    /**
     * Enable outline when drawing the widget.
     */
    private boolean mEnableOutline;

    /**
     * Outline color.
     */
    private int mOutlineColor;

    public RCImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RCImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RCImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Creates the paint, path and matrix used by onDraw and initShader, then loads settings. The
     * outline paint is made here only when the outline is enabled; otherwise enableOutline creates
     * it later.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRoundRectPath = new Path();
        mMatrix = new Matrix();

        if ( attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCImageView);
            // Defaults: circle, radius 48 dp, corner radius 10 dp, outline off, outline colour
            // #8c8c8c, 1 px width, no spacing; the else branch uses the same values.
            mType = a.getInt(R.styleable.RCImageView_rciv_type, TYPE_CIRCLE);
            mRadius = a.getDimensionPixelSize(R.styleable.RCImageView_rciv_radius,
                    DensityUtils.dp2px(context, 48.f));
            mBorderRadius = a.getDimensionPixelSize(R.styleable.RCImageView_rciv_border_radius,
                    DensityUtils.dp2px(context, 10.f));
            mEnableOutline = a.getBoolean(R.styleable.RCImageView_rciv_enable_outline, false);
            mOutlineColor = a.getColor(R.styleable.RCImageView_rciv_outline_color,
                    DEFAULT_OUTLINE_COLOR);
            mOutlineWidth = a.getDimensionPixelSize(R.styleable.RCImageView_rciv_outline_width,
                    DEFAULT_OUTLINE_WIDTH);
            mOutlineSpacing = a.getDimensionPixelSize(R.styleable.RCImageView_rciv_outline_spacing,
                    0);
            if (mEnableOutline) {
                mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                mOutlinePaint.setAntiAlias(true);
                mOutlinePaint.setStyle(Paint.Style.STROKE);
                mOutlinePaint.setColor(mOutlineColor);
                mOutlinePaint.setStrokeWidth(mOutlineWidth);
            }
            // Recycled only after every attribute has been read.
            a.recycle();
        }
        else
        {
            mType = TYPE_CIRCLE;
            mRadius = DensityUtils.dp2px(context, 48.f);
            mBorderRadius = DensityUtils.dp2px(context, 10.f);
            mEnableOutline = false;
            mOutlineColor = DEFAULT_OUTLINE_COLOR;
            mOutlineWidth = DEFAULT_OUTLINE_WIDTH;
            mOutlineSpacing = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For circles the view becomes a square of the smaller side: a 200x120 measure gives
        // mWidth 120, mRadius 60 and a 120x120 view.
        if (mType == TYPE_CIRCLE) {
            mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = mWidth / 2;
            setMeasuredDimension(mWidth, mWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The saved count is restored at the end so the clip path added below does not leak into
        // later drawing.
        int id = canvas.save();
        mRoundRectPath.reset();

        Drawable drawable = getDrawable();
        // With no drawable nothing is drawn.
        if (drawable == null) {
            return;
        }
        /*
         * When animation support is on, the image is drawn through a bitmap shader instead of
         * the default ImageView drawing.
         */
        if (isAnimationSupported) {
            initShader(drawable);
        }

        if (mType == TYPE_CIRCLE) {
            if (mEnableOutline) {
                // Use save layer hack.
                int saveCount = canvas.saveLayer(mDrawingRect, mOutlinePaint, Canvas.ALL_SAVE_FLAG);

                canvas.drawCircle(mRadius, mRadius, mRadius - mOutlineWidth, mOutlinePaint);

                canvas.restoreToCount(saveCount);

                if (isAnimationSupported) {
                    // The shader fill uses the outline's radius, without the padding or spacing
                    // the clip path subtracts.
                    canvas.drawCircle(mRadius, mRadius, mRadius - mOutlineWidth, mPaint);
                } else {
                    mRoundRectPath.addCircle(mRadius, mRadius, mRadius - mOutlineWidth -
                            DEFAULT_SELF_PADDING - mOutlineSpacing, Path.Direction.CW);
                    canvas.clipPath(mRoundRectPath);
                    super.onDraw(canvas);
                }
            } else {
                if (isAnimationSupported) {
                    canvas.drawCircle(mRadius, mRadius, mRadius - mOutlineWidth, mPaint);
                } else {
                    // Without an outline the clip is the full circle inscribed in the square view.
                    mRoundRectPath.addCircle(mRadius, mRadius, mRadius,
                            Path.Direction.CW);
                    canvas.clipPath(mRoundRectPath);
                    super.onDraw(canvas);
                }
            }
        } else if (mType == TYPE_ROUND_CORNER) {

            if (mEnableOutline) {
                // Use save layer hack.
                int saveCount = canvas.saveLayer(mRoundRect, mOutlinePaint,
                        Canvas.ALL_SAVE_FLAG);
                // The stroke follows mOutlineRect, inset by the outline width, and the layer is
                // bounded by the full view rect.
                canvas.drawRoundRect(mOutlineRect, mBorderRadius, mBorderRadius, mOutlinePaint);
                canvas.restoreToCount(saveCount);

                if (isAnimationSupported) {
                    canvas.drawRoundRect(mInnerRoundRect, mBorderRadius, mBorderRadius, mPaint);
                } else {
                    mRoundRectPath.addRoundRect(mInnerRoundRect, mBorderRadius, mBorderRadius,
                            Path.Direction.CW);
                    canvas.clipPath(mRoundRectPath);
                    super.onDraw(canvas);
                }
            } else {
                if (isAnimationSupported) {
                    canvas.drawRoundRect(mInnerRoundRect, mBorderRadius, mBorderRadius, mPaint);
                } else {
                    // Without an outline the clip is the full view rect, while the shader branch
                    // above still fills the inset inner rect.
                    mRoundRectPath.addRoundRect(mRoundRect, mBorderRadius, mBorderRadius,
                            Path.Direction.CW);
                    canvas.clipPath(mRoundRectPath);
                    super.onDraw(canvas);
                }

            }

        } else {
            // TYPE_NORMAL and any other value draw as a plain ImageView.
            super.onDraw(canvas);
        }

        canvas.restoreToCount(id);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a 200x100 view with width 2 and spacing 3: inner (5,5,195,95), outline (2,2,198,98),
        // full (0,0,200,100). setType and setOutlineWidth call this directly to rebuild them at
        // the current size.
        if (mType == TYPE_ROUND_CORNER) {
            mInnerRoundRect = new RectF(mOutlineWidth + mOutlineSpacing,
                    mOutlineWidth + mOutlineSpacing,
                    getWidth() - mOutlineWidth - mOutlineSpacing,
                    getHeight() - mOutlineWidth - mOutlineSpacing);
            mOutlineRect = new RectF(mOutlineWidth, mOutlineWidth, getWidth() - mOutlineWidth,
                    getHeight() - mOutlineWidth);
            mDrawingRect = mRoundRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Initialize the bitmap shader of the paint, scaled to fit the view.
     */
    private void initShader(Drawable drawable) {

        if (drawable == null) {
            return;
        }
        // If the conversion yields null, the error is logged and the paint keeps whatever shader
        // it had.
        Bitmap bMap = BitmapUtil.drawableToBitmap(drawable);
        if (bMap == null) {
            Log.e(TAG, "Null inBitmap.");
            return;
        }

        // Create shader.
        BitmapShader shader = new BitmapShader(bMap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = FACTOR;
        if (mType == TYPE_CIRCLE) {
            // Maps the bitmap's smaller side onto mWidth: a 400x300 bitmap in a 120 px circle
            // gives 120/300 = 0.4.
            int mBitmapWidth = Math.min(bMap.getWidth(), bMap.getHeight());
            scale = mWidth * FACTOR / mBitmapWidth;
        } else if (mType == TYPE_ROUND_CORNER) {
            // Takes the larger ratio so the image covers both sides: a 400x400 bitmap in 200x100
            // gives max(0.5, 0.25) = 0.5. Only scaling is applied, so the image is anchored at the
            // top-left and the overflow falls off the right or bottom.
            float xf = getWidth() * FACTOR / bMap.getWidth();
            float yf = getHeight() * FACTOR / bMap.getHeight();
            scale = Math.max(xf, yf);
        }
        Log.e(TAG, "scale -> " + scale);
        // The shared matrix is reset by setScale on each call, so no earlier scale builds up.
        Matrix matrix = mMatrix;
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state with this view's settings so onRestoreInstanceState can
        // unwrap both.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(STATE_TYPE, mType);
        bundle.putInt(STATE_BORDER_RADIUS, mBorderRadius);
        bundle.putBoolean(STATE_ENABLE_OUTLINE, mEnableOutline);
        bundle.putInt(STATE_OUTLINE_COLOR, mOutlineColor);
        bundle.putInt(STATE_OUTLINE_WIDTH, mOutlineWidth);
        bundle.putInt(STATE_OUTLINE_SPACING, mOutlineSpacing);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable did not come from onSaveInstanceState here and goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));

            mType = bundle.getInt(STATE_TYPE);
            mBorderRadius = bundle.getInt(STATE_BORDER_RADIUS);
            mEnableOutline = bundle.getBoolean(STATE_ENABLE_OUTLINE);
            mOutlineColor = bundle.getInt(STATE_OUTLINE_COLOR);
            mOutlineWidth = bundle.getInt(STATE_OUTLINE_WIDTH);
            mOutlineSpacing = bundle.getInt(STATE_OUTLINE_SPACING);

            // Relayout lets onMeasure square the view and reset the radius for circles before the
            // redraw.
            requestLayout();
            invalidate();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @RCType
    public int getType() {
        return mType;
    }

    public void setType(@RCType int type) {
        // Setting the same type does nothing; unknown values fall back to TYPE_NORMAL. Rebuilding
        // the rects and requesting layout cover both the round-corner geometry and the circle's
        // square measure.
        if (mType != type) {
            mType = type;

            if (mType != TYPE_CIRCLE && mType != TYPE_ROUND_CORNER && mType != TYPE_NORMAL) {
                mType = TYPE_NORMAL;
            }

            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            requestLayout();
            invalidate();
        }
    }

    public int getBorderRadius() {
        return mBorderRadius;
    }

    /**
     * Only a redraw is needed because onDraw reads the radius directly.
     */
    public void setBorderRadius(int borderRadius) {
        this.mBorderRadius = borderRadius;
        invalidate();
    }

    public boolean isOutlineEnabled() {
        return mEnableOutline;
    }

    /**
     * The outline paint is created once, from the current colour and width; disabling keeps it and
     * only stops drawing it.
     */
    public void enableOutline(boolean enableOutline) {
        mEnableOutline = enableOutline;
        if (mEnableOutline && mOutlinePaint == null) {
            mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            mOutlinePaint.setStyle(Paint.Style.STROKE);
            mOutlinePaint.setColor(mOutlineColor);
            mOutlinePaint.setStrokeWidth(mOutlineWidth);
        }
        invalidate();
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        // The colour is stored even without a paint, so a later enableOutline picks it up.
        this.mOutlineColor = outlineColor;
        if (mOutlinePaint != null) {
            mOutlinePaint.setColor(outlineColor);
        }
        invalidate();
    }

    public int getOutlineWidth() {
        return mOutlineWidth;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.mOutlineWidth = outlineWidth;
        if (mOutlinePaint != null) {
            mOutlinePaint.setStrokeWidth(outlineWidth);
        }
        // The round-corner rects depend on the outline width, so they are rebuilt at the current
        // size.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public int getOutlineSpacing() {
        return mOutlineSpacing;
    }

    public void setOutlineSpacing(int outlineSpacing) {
        // The circle clip reads the spacing at draw time, but the round-corner inner rect only
        // picks it up the next time onSizeChanged runs.
        this.mOutlineSpacing = outlineSpacing;
        invalidate();
    }

    public boolean isAnimationSupported() {
        return isAnimationSupported;
    }

    public void setAnimationSupported(boolean animationSupported) {
        // The choice between shader filling and clip drawing is made in the next onDraw.
        isAnimationSupported = animationSupported;
        invalidate();
    }
}
