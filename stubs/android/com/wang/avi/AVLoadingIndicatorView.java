/* Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by any registry): a View that draws an
   animated indicator drawable. setIndicator takes the indicator's class name ("BallBeatIndicator" is
   looked up in com.wang.avi.indicators, a dotted name is taken as it is); show() and hide() make the
   view visible or hide it. */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.BallBeatIndicator;

public class AVLoadingIndicatorView extends View {

    private Drawable indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default here is BallBeatIndicator and attrs are not read. The real view starts with
        // BallPulseIndicator and takes the indicator name and color from the XML attributes.
        setIndicatorDrawable(new BallBeatIndicator());
    }

    public void setIndicator(String indicatorName) {
        if (indicatorName == null || indicatorName.isEmpty()) {
            return;
        }
        String className = indicatorName.contains(".") ? indicatorName
                : getClass().getPackage().getName() + ".indicators." + indicatorName;
        try {
            Object created = Class.forName(className).newInstance();
            if (created instanceof Drawable) {
                setIndicatorDrawable((Drawable) created);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // An unknown name keeps the indicator there is, as the real view does.
        }
    }

    private void setIndicatorDrawable(Drawable drawable) {
        if (indicator != null) {
            indicator.setCallback(null);
        }
        indicator = drawable;
        indicator.setCallback(this);
        updateBounds();
        invalidate();
    }

    /**
     * show() and hide() act at once here. The real show() waits a short delay first, and the real
     * hide() keeps a shown indicator up for a minimum time.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }
}
