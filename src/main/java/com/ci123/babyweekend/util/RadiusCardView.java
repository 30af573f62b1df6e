/*
 * CardView that draws everything through a rounded-rectangle clip path. setRadiu stores the corner
 * radii and rebuilds the path for the current size, and onSizeChanged rebuilds it whenever the
 * view is resized. draw applies the clip around the normal CardView drawing. Radii and path are
 * instance state, and the path only exists once both radii and a nonzero size are known.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * CardView whose four corners can be rounded separately (a plain CardView rounds all four
 * alike): after setRadiu the card, background and children alike, is clipped to a rectangle
 * with the given corner radii. Until then it draws as a normal CardView.
 */
public class RadiusCardView extends CardView {

    /**
     * Radii in px, as Path.addRoundRect wants them: x and y for top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] radii;
    /**
     * The path and rect are reused across rebuilds to avoid allocating during layout.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RadiusCardView(Context context) {
        super(context);
    }

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rounds the corners, clockwise from the top left, by the given radii in dp (converted with
     * the activity's screen density); 0 leaves a corner square.
     */
    public void setRadiu(Activity activity, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float density = (activity != null ? activity : getContext()).getResources().getDisplayMetrics().density;
        float tl = topLeft * density;
        float tr = topRight * density;
        float br = bottomRight * density;
        float bl = bottomLeft * density;
        // Each corner gets equal x and y radii. Example: topLeft 8 at density 3 gives 24 px in
        // both slots.
        radii = new float[]{tl, tl, tr, tr, br, br, bl, bl};
        // The card's own uniform rounding would cut the square corners; the clip does it all.
        setRadius(0);
        // Before the first layout, width and height are 0 and the path stays empty; onSizeChanged
        // builds it later.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt on every size change, because it is sized to the view's bounds.
        updateClipPath(w, h);
    }

    private void updateClipPath(int width, int height) {
        clipPath.reset();
        // A reset path with nothing added is empty, which tells draw to skip the clip.
        if (radii == null || width <= 0 || height <= 0) {
            return;
        }
        bounds.set(0, 0, width, height);
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without radii or a built path the card draws unclipped, so nothing vanishes before
        // layout.
        if (radii == null || clipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // Saving and restoring to that count undoes the clip after drawing, so later drawing on
        // the same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
