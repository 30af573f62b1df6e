/*
 * Adds no behaviour to LineView: the two-argument constructor, which layout inflation calls,
 * passes the context and attributes straight to it.
 */
package com.ci123.babyweekend.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The divider line used by the newer item layouts (community messages, performance list). It is
 * a LineView: same XML attributes from the LineView styleable and the same setters.
 */
public class LineViewV2 extends LineView {

    public LineViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
