/*
 * Draws a horizontal progress bar that can also be dragged: a rounded background fill with a
 * rounded foreground over it, filled with a left-to-right gradient. The foreground's width is the
 * view width times progress / maxProgress. foregroundRect is the shared state: onSizeChanged
 * rebuilds it, the setters and touch handling move its right edge, and onDraw builds the gradient
 * from that edge. Touches turn the finger's x into progress, report each change to
 * OnProgressChangedListener, and report stops to OnStopTrackingTouchListener on release, on cancel
 * or when a drag is nearly still. Setting progress from code notifies neither listener.
 */
package com.ci123.babyweekend.audio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.Nullable;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

public class ProgressView extends View {
    private static final boolean DEBUG = true;
    private static final String TAG = "ProgressView";

    private Paint backgroundPaint;
    private int backgroundColor;
    private int cornerRadius;

    private Paint foregroundPaint;
    private int startColor;
    private int endColor;

    /**
     * Progress lives on a 0..maxProgress scale; the defaults are 50 of 100, so the bar starts half
     * full.
     */
    private float maxProgress;
    private float progress;

    private RectF backgroundRect;
    /**
     * Created up front so that setters called before the first layout can move its right edge.
     * While the width is still 0 that edge stays 0, until onSizeChanged recomputes it from
     * progress.
     */
    private RectF foregroundRect = new RectF();

    private LinearGradient linearGradient;

    /**
     * Pixels trimmed from each horizontal side of the background rectangle.
     */
    private static final int TINY_OFFSET = 1;

    /**
     * A single tracker, obtained in init, collects every touch event this view receives in order
     * to measure horizontal velocity.
     */
    private VelocityTracker tracker;
    private OnProgressChangedListener listener;
    private ProgressView.OnStopTrackingTouchListener onStopTrackingTouchListener;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults used when an attribute is missing are 5 dp corners and colors taken from
        // resources.
        int defaultCornerRadius = DensityUtils.dp2px(context, 5f);
        int defaultBackgroundColor = context.getResources().getColor(R.color.app_secondary);

        int defaultStartColor = context.getResources().getColor(R.color.progress_start_color);
        int defaultEndColor = context.getResources().getColor(R.color.progress_end_color);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);

            this.backgroundColor = typedArray.getColor(R.styleable.ProgressView_pvBackgroundColor, defaultBackgroundColor);

            this.startColor = typedArray.getColor(R.styleable.ProgressView_pvStartColor, defaultStartColor);
            this.endColor = typedArray.getColor(R.styleable.ProgressView_pvEndColor, defaultEndColor);

            this.cornerRadius = typedArray.getDimensionPixelSize(R.styleable.ProgressView_pvCornerRadius, defaultCornerRadius);

            this.maxProgress = typedArray.getFloat(R.styleable.ProgressView_pvMaxProgress, 100f);
            this.progress = typedArray.getFloat(R.styleable.ProgressView_pvProgress, 50f);

            typedArray.recycle();
        } else {
            this.cornerRadius = defaultCornerRadius;

            this.startColor = defaultStartColor;
            this.endColor = defaultEndColor;

            this.backgroundColor = defaultBackgroundColor;

            this.progress = 50f;
            this.maxProgress = 100f;
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No color is set here, because onDraw gives this paint a gradient shader; the Paint's
        // default FILL style applies.
        foregroundPaint.setDither(true);

        tracker = VelocityTracker.obtain();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the size is capped to 100 dp by 10 dp, while UNSPECIFIED takes that size.
        // Unlike the round views, width and height stay independent.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            int defaultWidth = DensityUtils.dp2px(getContext(), 100);

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                widthSpecSize = Math.min(widthSpecSize, defaultWidth);
            } else {
                widthSpecSize = defaultWidth;
            }
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int defaultHeight = DensityUtils.dp2px(getContext(), 10);

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                heightSpecSize = Math.min(heightSpecSize, defaultHeight);
            } else {
                heightSpecSize = defaultHeight;
            }
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        backgroundRect = new RectF(TINY_OFFSET, 0, getWidth() - TINY_OFFSET, getHeight());
        // The foreground width is the share of progress in the maximum: width 300 with progress 50
        // of 100 gives right = 150.
        foregroundRect = new RectF(0, 0, getWidth() * (progress / maxProgress), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is drawn into an offscreen layer bounded by backgroundRect, and
        // restoreToCount composites it back.
        int layerId = canvas.saveLayer(backgroundRect, backgroundPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);

        canvas.restoreToCount(layerId);

        // Rebuilding the gradient each frame stretches it from x 0 to the fill's current end, so
        // startColor is always at the left and endColor at the tip whatever the progress. CLAMP
        // keeps the end color beyond the tip.
        makeLinearGradient();

        foregroundPaint.setShader(linearGradient);

        canvas.save();
        // Drawn after the background, so the fill lies on top of it.
        canvas.drawRoundRect(foregroundRect, cornerRadius, cornerRadius, foregroundPaint);
        canvas.restore();
    }

    private void makeLinearGradient() {
        linearGradient = new LinearGradient(0, 0, foregroundRect.right, 0, startColor, endColor, Shader.TileMode.CLAMP);
    }

    public void setProgressBackgroundColor(int color) {
        this.backgroundColor = color;
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setForegroundColor(int startColor, int endColor) {
        // The new colors reach the paint only through makeLinearGradient on the next draw, so
        // invalidate is enough.
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Changing the maximum rescales the fill for the same progress: progress 50 drops from half to
     * a quarter of the width when the max goes from 100 to 200.
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        setMaxProgressInternal(maxProgress);
        invalidate();
    }

    private void setMaxProgressInternal(float maxProgress) {
        float foregroundPercent = progress / maxProgress;
        foregroundRect.right = getWidth() * foregroundPercent;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        setProgressInternal(progress);
        invalidate();
    }

    private void setProgressInternal(float progress) {
        float foregroundPercent = progress / maxProgress;
        foregroundRect.right = getWidth() * foregroundPercent;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.listener = onProgressChangedListener;
    }

    public void setOnStopTrackingTouchListener(OnStopTrackingTouchListener onStopTrackingTouchListener) {
        this.onStopTrackingTouchListener = onStopTrackingTouchListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the tracker before the switch, so the velocity read below includes
        // the latest move.
        tracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateProgress(event);
                break;
            case MotionEvent.ACTION_MOVE:

                updateProgress(event);

                // Units of 1 give pixels per millisecond, so the 0.2 limit below is 200 px per
                // second in either direction. The stop callback can fire on several moves within
                // one drag.
                tracker.computeCurrentVelocity(1);

                float velocity = tracker.getXVelocity();

                // A nearly still finger counts as the end of tracking
                if (Math.abs(velocity) <= 0.2f) {
                    if (onStopTrackingTouchListener != null) {
                        onStopTrackingTouchListener.onStoppedProgress(this.progress);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is treated like release, so a drag taken over by a parent still reports its
            // last progress.
            case MotionEvent.ACTION_UP:
                if (onStopTrackingTouchListener != null) {
                    onStopTrackingTouchListener.onStoppedProgress(this.progress);
                }
                break;
            default:
                break;
        }

        // Returning true for every action, DOWN included, keeps the later MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }

    private void updateProgress(MotionEvent event) {
        float x = event.getX();
        // Progress here is a fraction of the width, clamped to 0..1, then stored on the maxProgress
        // scale. On a 300 px bar, x = 450 gives 1 and x = -20 gives 0.
        float progress = x / getWidth();

        if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0f) {
            progress = 0f;
        }

        // Stored on the maxProgress scale: x = 150 on a 300 px bar gives 0.5, which becomes 50
        // with a max of 100.
        this.progress = progress * maxProgress;
        // Logging and the callback both happen only when a listener is registered.
        if (listener != null) {
            LogUtils.e(TAG, "progress: " + this.progress);
            listener.onProgressChanged(this.progress);
        }

        // The fill follows the raw x, capped at the width, instead of being recomputed from the
        // stored progress.
        foregroundRect.right = x > getWidth() ? getWidth() : x;
        invalidate();
    }

    public interface OnProgressChangedListener {
        /**
         * Despite its name, the argument is progress on the maxProgress scale, such as 50 of 100,
         * not a 0..1 fraction.
         */
        void onProgressChanged(float percent);
    }

    public interface OnStopTrackingTouchListener {
        /**
         * Receives the last stored progress on the maxProgress scale.
         */
        void onStoppedProgress(float progress);
    }
}
