/*
 * Factory the banner library calls for each page. Every WorkBannerViewHolder gets the same
 * activity and the same list reference, so all pages read one shared list when tapped.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;

import com.zhpan.bannerview.holder.HolderCreator;

import java.util.List;

import org.json.JSONObject;

public class WorkBannerViewHolderCreator implements HolderCreator<WorkBannerViewHolder> {
    private Activity activity;
    private List<JSONObject> bannerList;

    public WorkBannerViewHolderCreator(Activity activity, List<JSONObject> bannerList) {
        this.activity = activity;
        this.bannerList = bannerList;
    }

    @Override
    public WorkBannerViewHolder createViewHolder() {
        return new WorkBannerViewHolder(activity, bannerList);
    }
}
