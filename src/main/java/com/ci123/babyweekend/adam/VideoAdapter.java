/*
 * Passes ready-made player page views to ViewPagerAdapter, which does the paging.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.view.View;

import com.ci123.babyweekend.face.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of the vertical short-video player: each page is a prepared player view.
 */
public class VideoAdapter extends ViewPagerAdapter {

    /**
     * Only the view list reaches the superclass.
     */
    public VideoAdapter(List<View> views, Activity activity) {
        super(views);
    }
}
