/* Stand-in for ShadowDrawable (com.sxu.shadowdrawable, Liberuman's single-class library; not served by
   any registry). The real one paints a blurred shadow with a software layer; here the view gets a plain
   rounded background in the given colour and radius, without the shadow. */
package com.sxu.shadowdrawable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShadowDrawable {

    /**
     * shadowColor, shadowRadius, offsetX and offsetY are ignored here, while the library uses them
     * for the shadow's colour, blur and offset.
     */
    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(bgColor);
        drawable.setCornerRadius(shapeRadius);
        view.setBackground(drawable);
    }
}
