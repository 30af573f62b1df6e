/*
 * Reuses the recommended-store rows of RecommendLikeAdapter but leaves taps to the host list by
 * switching off the adapter's own per-row click handling.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;

/**
 * The recommended-stores rows of the activity snapshot screen (an XListView with a header). Same
 * rows as {@link RecommendLikeAdapter}, but a tap is left to the list's OnItemClickListener,
 * which reads the store from {@link #getItem(int)}.
 */
public class MyRecommendAdapter294 extends RecommendLikeAdapter {

    public MyRecommendAdapter294(Activity activity, List<JSONObject> dataList, int origin) {
        super(activity, dataList, origin);
    }

    /**
     * Because no listener is set on the row view, the row does not take the touch, so the list's
     * item-click callback fires instead.
     */
    @Override
    protected boolean handlesRowClicks() {
        return false;
    }
}
