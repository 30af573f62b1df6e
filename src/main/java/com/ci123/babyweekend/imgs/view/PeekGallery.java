/*
 * Extends ViewPager so that each page is narrower than the pager by a side padding on both sides.
 * With clipping off, the neighbouring pages draw into that padding instead of being cut at it.
 */
package com.ci123.babyweekend.imgs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal gallery of pages in which the neighbouring pages peek in at both sides: the pager
 * keeps a side padding, does not clip to it, and leaves a gap between pages.
 */
public class PeekGallery extends ViewPager {

    public PeekGallery(Context context) {
        this(context, null);
    }

    public PeekGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A 36dp inset per side. At density 2 that is 72px, so each page is the pager width minus
        // 144px.
        int peek = (int) (36 * density + 0.5f);
        setClipToPadding(false);
        setClipChildren(false);
        // Only the left and right padding are set; top and bottom padding stay as they were.
        setPadding(peek, getPaddingTop(), peek, getPaddingBottom());
        setPageMargin((int) (8 * density + 0.5f));
        // Keeps up to two pages on each side attached, so the pages showing in the padding are
        // already laid out when they come into view.
        setOffscreenPageLimit(2);
    }
}
