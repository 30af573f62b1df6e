/*
 * Gives FlowLayout's line-wrapping behaviour a second class name; all of the layout work happens
 * in FlowLayout.
 */
package com.ci123.babyweekend.adam;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal row that wraps its children onto new lines when they do not fit (the service
 * category box of the message tab, three items a line). Same behaviour as {@link FlowLayout}.
 */
public class WrapLinearLayout extends FlowLayout {

    /**
     * Each constructor passes straight to the matching FlowLayout one, so the view can be inflated
     * from XML or created in code.
     */
    public WrapLinearLayout(Context context) {
        super(context);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
