/*
 * A LinearLayout that removes the left, top and right system window insets and passes only the
 * bottom inset on to the default handling. The older path (fitSystemWindows) and the newer one
 * (onApplyWindowInsets) both copy the left, top and right values into mInsets before zeroing them.
 * Both overrides are final, so subclasses cannot change this.
 */
package com.ci123.babyweekend.adam;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.ci123.babyweekend.util.LogUtils;

public class MyLinearLayout extends LinearLayout {
    /**
     * Indexes 0, 1 and 2 hold the left, top and right insets; index 3 is never written.
     */
    private int[] mInsets = new int[4];

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Intentionally do not modify the bottom inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The values are copied before the Rect is zeroed, because the same Rect object is
            // changed in place and passed to super.
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;

            insets.left = 0;
            insets.top = 0;
            insets.right = 0;

        }

        // Below API 19 the Rect is passed unchanged, so all four insets reach the default
        // handling.
        return super.fitSystemWindows(insets);

    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mInsets[0] = insets.getSystemWindowInsetLeft();
            LogUtils.e("mInsets[0]", mInsets[0] + "");
            mInsets[1] = insets.getSystemWindowInsetTop();
            LogUtils.e("mInsets[1]", mInsets[1] + "");
            mInsets[2] = insets.getSystemWindowInsetRight();
            LogUtils.e("mInsets[2]", mInsets[2] + "");
            // Example: system insets of top 72 and bottom 96 become (0, 0, 0, 96), so only the
            // bottom inset is applied.
            WindowInsets newInsets = insets.replaceSystemWindowInsets(
                    0,
                    0,
                    0,
                    insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(newInsets);
        }

        // Below API 20 the insets are returned as they came, without calling super, so the default
        // handling is skipped on this path.
        return insets;
    }
}
