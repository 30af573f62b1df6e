/*
 * Tells the BaseQuickAdapter load-more footer which layout to inflate and which view ids in it
 * stand for the loading, failed and no-more-data states.
 */
package com.ci123.babyweekend.tenant;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ci123.babyweekend.R;

public class CustomLoadMore extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.custom_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.text_loading_more;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.text_load_more_failed;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.text_load_more_end;
    }
}
