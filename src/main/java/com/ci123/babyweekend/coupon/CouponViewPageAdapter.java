/*
 * Only narrows FragmentViewPagerAdapter's constructor to lists of CouponFragment; paging and
 * titles are all inherited.
 */
package com.ci123.babyweekend.coupon;

import androidx.fragment.app.FragmentManager;

import com.ci123.babyweekend.home.FragmentViewPagerAdapter;

import java.util.List;

/**
 * The coupon tabs (unused / used / expired): a fragment pager whose titles the screen updates
 * with the coupon counts.
 */
public class CouponViewPageAdapter extends FragmentViewPagerAdapter {

    public CouponViewPageAdapter(FragmentManager fm, List<CouponFragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
