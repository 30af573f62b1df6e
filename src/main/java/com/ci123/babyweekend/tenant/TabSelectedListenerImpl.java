/*
 * All three callbacks do nothing, so a subclass that overrides only onTabSelected gets no reaction
 * to unselect or reselect.
 */
package com.ci123.babyweekend.tenant;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout.OnTabSelectedListener with empty callbacks, so a listener overrides only the ones
 * it needs.
 */
public abstract class TabSelectedListenerImpl implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
