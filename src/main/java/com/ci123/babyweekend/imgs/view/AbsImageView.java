/*
 * Adds nothing to ImageView but the three usual constructors, so subclasses can be inflated from
 * XML or built in code. Because it is abstract, only subclasses can be created.
 */
package com.ci123.babyweekend.imgs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of the image views that the imgs loaders create (ImageLoader#createImageView).
 */
public abstract class AbsImageView extends ImageView {

    public AbsImageView(Context context) {
        super(context);
    }

    public AbsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
