/*
 * Factory the banner library calls to create BannerViewHolder pages, each given the same activity.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;

import com.zhpan.bannerview.holder.HolderCreator;

public class BannerViewHolderCreator implements HolderCreator<BannerViewHolder> {
    private Activity activity;

    public BannerViewHolderCreator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public BannerViewHolder createViewHolder() {
        return new BannerViewHolder(activity);
    }
}
