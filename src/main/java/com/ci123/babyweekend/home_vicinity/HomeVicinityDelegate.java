/*
 * Watches a horizontally scrolling list and moves the adapter's footer between ready, loading and
 * complete. bindRecyclerView must run after the adapter is set, because init reads the adapter
 * back from the view and casts it to HomeVicinityAdapter. It then registers this object as scroll
 * and touch listener, and does so only for a BaseRecyclerView. When scrolling stops at the end
 * with no end flag set, it shows loading and calls onLoadMore; loadMoreEnd() sets the flag and
 * plays the completion animation.
 */
package com.ci123.babyweekend.home_vicinity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.interfaces.RecyclerDelegate;
import com.ci123.babyweekend.recycler.BaseRecyclerTouchListener;
import com.ci123.babyweekend.recycler.BaseRecyclerView;

public abstract class HomeVicinityDelegate extends RecyclerView.OnScrollListener implements RecyclerDelegate, BaseRecyclerTouchListener {

    private HomeVicinityAdapter adapter;
    private RecyclerView recyclerView;
    private boolean isLoadMoreEnd;
    private boolean isSlidingLeftwards;

    protected HomeVicinityDelegate() {
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        init(recyclerView);
    }

    private void init(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;
        if (recyclerView instanceof BaseRecyclerView) {
            BaseRecyclerView _recyclerView = (BaseRecyclerView) recyclerView;
            adapter = (HomeVicinityAdapter) _recyclerView.getAdapter();
            if (adapter == null)
                return;
            _recyclerView.addOnScrollListener(this);
            _recyclerView.setRecyclerTouchListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
        super.onScrollStateChanged(rv, newState);
        // Only an idle list decides the outcome: at the end with more data it starts a load, with
        // the end flag set it shows completion, and otherwise it shows the ready hint.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            adapter.notifyIfFullHouse(isFullRange());
            if (isSlideToEnd() && !isLoadMoreEnd) {
                // Start load more. isSlidingLeftwards ignored.
                startLoading();
                onLoadMore(this);
            } else if (isLoadMoreEnd) {
                // Complete data load.
                completeLoading();
            } else {
                // Ready for load.
                readyForLoading();
            }
        } else {
            // While dragging or settling, the footer goes back to its ready hint unless loading
            // has ended.
            if (!isLoadMoreEnd) {
                readyForLoading();
            }
        }
    }

    @Override
    public void readyForLoading() {
        if (adapter == null)
            return;
        adapter.setState(HomeVicinityState.STATE_READY);
    }

    @Override
    public void startLoading() {
        if (adapter == null)
            return;
        adapter.setState(HomeVicinityState.STATE_LOADING);
    }

    @Override
    public void completeLoading() {
        if (adapter == null)
            return;
        adapter.setState(HomeVicinityState.STATE_LOADING_COMPLETE);
    }

    protected void setState(@HomeVicinityStateType int state) {
        if (adapter == null)
            return;
        adapter.setState(state);
    }

    @Override
    public boolean isFullRange() {
        if (recyclerView == null)
            return false;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null)
            return false;
        if (!(manager instanceof LinearLayoutManager))
            return false;
        // Full when the last laid-out child's right edge passes the inner right edge: width 1080,
        // right padding 24 and a child right edge of 1070 give 1070 > 1056, true.
        int lastPosition = ((LinearLayoutManager) manager).getChildCount() - 1;
        View lastView = recyclerView.getChildAt(lastPosition);
        return lastView.getRight() > recyclerView.getWidth() - recyclerView.getPaddingRight();
    }

    private boolean isSlideToEnd() {
        if (recyclerView == null) return false;
        // At the end when the visible extent plus the offset reaches the range, e.g. 1080 + 920 >=
        // 2000.
        return recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset() >=
            recyclerView.computeHorizontalScrollRange();
    }

    public void loadMoreEnd() {
        // The flag is set first, so later idle scrolls keep showing completion instead of loading
        // again.
        loadMoreEnd(true);
        completeLoading();
    }

    @Override
    public void loadMoreEnd(boolean current) {
        isLoadMoreEnd = current;
    }

    @Override
    public boolean isLoadMoreEnd() {
        return isLoadMoreEnd;
    }

    @Override
    public RecyclerView getHost() {
        return recyclerView;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        isSlidingLeftwards = dx < 0;
    }
}
