/*
 * Forwards each of its three constructors to the matching CircleImageView constructor. It adds no
 * fields or drawing of its own.
 */
package com.ci123.babyweekend.imgs.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ci123.babyweekend.adam.CircleImageView;

/**
 * A round (circle-clipped) image, e.g. a diary author's avatar; the clipping is CircleImageView's.
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
