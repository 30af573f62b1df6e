/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base, JitPack only): the
   layout of a load-more footer and the ids of its loading / failed / end views. */
package com.chad.library.adapter.base.loadmore;

/**
 * Only the four id getters are here; the library's LoadMoreView also keeps a load-more status and
 * binds the footer in convert, which this stub does not.
 */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
