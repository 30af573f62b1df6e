/*
 * ImageView whose onDraw catches any RuntimeException from the default drawing, so a frame that
 * fails draws nothing instead of ending the app. The three constructors only forward to ImageView.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the full-screen image pages. Those pages are paged and recycled quickly, so a
 * draw can meet a bitmap that its loader has already recycled; that draw is skipped instead of
 * crashing, and the next image set redraws the view.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every RuntimeException from ImageView's drawing is caught here, not only the
        // recycled-bitmap one, and each one leaves that frame blank.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // "Canvas: trying to use a recycled bitmap": nothing to draw for this frame.
        }
    }
}
