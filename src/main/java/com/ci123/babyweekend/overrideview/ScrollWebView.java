/*
 * WebView that sorts each scroll change into exactly one of three listener callbacks.
 * onScrollChanged compares the rendered content height with the bottom edge of the visible area to
 * detect the end, then checks getScrollY for the top, and otherwise reports a plain scroll.
 * Nothing is computed or reported while no listener is set.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling to a listener: every change, plus whether the page has just
 * reached its top or its bottom.
 */
public class ScrollWebView extends WebView {

    private OnScrollChangeListener onScrollChangeListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        // Content height in px: the page's CSS height times the current zoom.
        float contentHeight = getContentHeight() * getScale();
        // Bottom edge of the visible area in content pixels: a view 800 px tall scrolled to 1200
        // has its bottom at 2000, which counts as the end when the content is 2000 px.
        float bottom = getHeight() + getScrollY();
        // The tolerance of under 1 px absorbs rounding from the float zoom. Because the end check
        // comes first, a page whose end is reached at scroll 0 is reported as the end, not the
        // top.
        if (Math.abs(contentHeight - bottom) < 1) {
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
