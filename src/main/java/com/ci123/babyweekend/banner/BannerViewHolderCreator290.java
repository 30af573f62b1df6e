/*
 * Factory the banner library calls to create BannerViewHolder290 pages, each given the same
 * activity.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;

import com.zhpan.bannerview.holder.HolderCreator;

public class BannerViewHolderCreator290 implements HolderCreator<BannerViewHolder290> {
    private Activity activity;

    public BannerViewHolderCreator290(Activity activity) {
        this.activity = activity;
    }

    @Override
    public BannerViewHolder290 createViewHolder() {
        return new BannerViewHolder290(activity);
    }
}
