/*
 * Feeds caller-built guide pages to the shared ViewPagerAdapter, which does all the paging work.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.View;

import com.ci123.babyweekend.face.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of the first-start guide (GuideActivity): the page views are built by the caller.
 */
public class GuideAdapter extends ViewPagerAdapter {

    /**
     * Only the views go to the superclass.
     */
    public GuideAdapter(List<View> views, Activity activity) {
        super(views);
    }
}
