/*
 * Offers end-of-list checks through a single Companion instance plus one static wrapper. Each
 * check compares how far the view is scrolled plus how much it shows against the total content
 * length.
 */
package com.ci123.babyweekend.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells whether a RecyclerView has been scrolled to its end (horizontal lists) or its bottom
 * (vertical lists), from the view's scroll extent, offset and range. A list whose content fits
 * in the view counts as being at its end.
 * <p>
 * Java code reaches the checks through {@link #Companion} (RecyclerViewHelper.Companion.isSlidedToEnd),
 * Kotlin code calls the static form of the offset check (RecyclerViewHelper.isSlidedToEndOffset).
 */
public class RecyclerViewHelper {

    /**
     * The only Companion instance; its private constructor keeps others from being made.
     */
    public static final Companion Companion = new Companion();

    public static boolean isSlidedToEndOffset(RecyclerView recyclerView, int offset) {
        return Companion.isSlidedToEndOffset(recyclerView, offset);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * True when the list cannot scroll further to the right.
         */
        public boolean isSlidedToEnd(RecyclerView recyclerView) {
            return isSlidedToEndOffset(recyclerView, 0);
        }

        /**
         * True when the list is scrolled to within offset px of its right end.
         */
        public boolean isSlidedToEndOffset(RecyclerView recyclerView, int offset) {
            // A null view is never reported as being at its end.
            if (recyclerView == null) {
                return false;
            }
            int extent = recyclerView.computeHorizontalScrollExtent();
            int scrolled = recyclerView.computeHorizontalScrollOffset();
            int range = recyclerView.computeHorizontalScrollRange();
            // E.g. extent 1000, offset 1500, range 2600: 2500 >= 2600 is false with offset 0 but
            // true with offset 100. A negative offset counts as 0.
            return extent + scrolled >= range - Math.max(0, offset);
        }

        /**
         * True when the list cannot scroll further down.
         */
        public boolean isSlidedToBottom(RecyclerView recyclerView) {
            if (recyclerView == null) {
                return false;
            }
            int extent = recyclerView.computeVerticalScrollExtent();
            int scrolled = recyclerView.computeVerticalScrollOffset();
            int range = recyclerView.computeVerticalScrollRange();
            // The same test as the horizontal one, with no slack: extent 800 plus offset 1200
            // reaches range 2000, so the list is at the bottom.
            return extent + scrolled >= range;
        }
    }
}
