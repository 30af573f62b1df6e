/*
 * Hands the prebuilt category grid pages to ViewPagerAdapter; the paging itself is done by that
 * superclass.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.view.View;

import com.ci123.babyweekend.face.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of the category grid on the tenant home screen: each page is a prepared grid view.
 */
public class TenantGlideAdapter extends ViewPagerAdapter {

    /**
     * Only the view list reaches the superclass.
     */
    public TenantGlideAdapter(List<View> views, Activity activity) {
        super(views);
    }
}
