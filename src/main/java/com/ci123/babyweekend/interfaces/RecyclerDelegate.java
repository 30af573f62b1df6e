/*
 * Contract for load-more paging on a RecyclerView: exposes the host list, reports whether loading
 * has ended or the range is full, and declares ready, start and complete loading hooks.
 */
package com.ci123.babyweekend.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerDelegate {

    void onLoadMore(RecyclerDelegate delegate);

    void loadMoreEnd(boolean hasMore);

    RecyclerView getHost();

    boolean isFullRange();

    boolean isLoadMoreEnd();

    void completeLoading();

    void readyForLoading();

    void startLoading();
}
