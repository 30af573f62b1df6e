/*
 * Makes a VideoView take exactly the size its parent offers, ignoring the video's own dimensions
 * and aspect ratio.
 */
package com.ci123.babyweekend.adam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the size its layout params give it instead of shrinking to the video's
 * aspect ratio; the screens size it themselves once the video is prepared.
 */
public class NewVideoView extends VideoView {

    public NewVideoView(Context context) {
        super(context);
    }

    public NewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getDefaultSize(0, spec) returns the spec's size for EXACTLY and AT_MOST and 0 for
     * UNSPECIFIED. For example, AT_MOST 1080 by AT_MOST 1920 measures 1080×1920 whatever the
     * video's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
