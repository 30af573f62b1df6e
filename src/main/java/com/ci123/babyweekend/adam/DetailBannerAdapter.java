/*
 * Hands page views built by the caller to ViewPagerAdapter, so each banner image is one pager
 * page.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.view.View;

import com.ci123.babyweekend.face.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of the activity page's image banners (DetailActivity): the page views are built by the caller.
 */
public class DetailBannerAdapter extends ViewPagerAdapter {

    public DetailBannerAdapter(List<View> views, Activity activity) {
        super(views);
    }
}
