/* Stand-in for BannerViewPager 2.x's OnPageChangeListenerAdapter (com.zhpan.bannerview, not served by any
   registry): a ViewPager.OnPageChangeListener with empty methods, to override as needed. */
package com.zhpan.bannerview.adapter;

import androidx.viewpager.widget.ViewPager;

public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
