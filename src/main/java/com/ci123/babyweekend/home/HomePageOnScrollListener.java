/*
 * A one-method callback: implementers get the list's scroll offset as top on each scroll.
 */
package com.ci123.babyweekend.home;

/**
 * Told how far the home list has scrolled. NewHomeFragmentV2 calls it from its list scroll
 * callback with the list's computed scroll offset; HomeActivity uses it to switch the home tab
 * icon between its normal and "back to top" looks.
 */
public interface HomePageOnScrollListener {
    void onScroll(int top);
}
