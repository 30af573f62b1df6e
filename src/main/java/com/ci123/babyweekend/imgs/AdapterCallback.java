/*
 * Receives a view holder with replacement data, as pushed by ViewHolder.updateData.
 */
package com.ci123.babyweekend.imgs;

public interface AdapterCallback<T> {

    void update(RecyclerAdapter.ViewHolder<T> holder, T data);
}
