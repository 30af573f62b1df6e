package com.ci123.babyweekend.recycler;

/**
 * Callbacks that BaseRecyclerView fires while a touch gesture is in progress.
 */
public interface BaseRecyclerTouchListener {

    /**
     * 滑过距离
     * @param dx x轴
     * @param dy y轴
     */
    void onScrolled(int dx, int dy);

    /**
     * 取消事件
     */
    void onCancelTouch();

    /**
     * 列表底部
     */
    void onSlideToBottom(boolean slidedToBottom);

    /**
     * 列表末端
     */
    void onSlideToEnd(boolean slidedToEnd);
}
