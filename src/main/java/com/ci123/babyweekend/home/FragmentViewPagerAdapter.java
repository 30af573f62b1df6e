/*
 * Gives a ViewPager its fragments from a list the caller holds, and gives PagerSlidingTabStrip its
 * labels through getPageTitle. Both lists are read on each call, so changes the caller makes show
 * up on the next getCount, getItem or updateTabText.
 */
package com.ci123.babyweekend.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager made of fragments, with optional titles for a tab strip. Both lists are
 * kept by reference: a caller may change a title and then ask the tab strip to redraw.
 * Fragments get setUserVisibleHint calls as the pages change (the screens rely on it).
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    @SuppressWarnings("deprecation")
    public FragmentViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        // This behaviour keeps the setUserVisibleHint calls when pages change, rather than
        // limiting the lifecycle of pages that are not current.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only called for positions below getCount, so a null list, which gives count 0, never
        // reaches here.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives an empty pager instead of an exception.
        return fragments == null ? 0 : fragments.size();
    }

    /** The title at this position, or null when there are no titles. */
    @Override
    public CharSequence getPageTitle(int position) {
        // A title list shorter than the fragment list gives null for the extra pages; the tab
        // strip shows those tabs as empty text.
        if (titles == null || position < 0 || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
