/*
 * Builds a caller-supplied ViewGroup from subclass-provided item types, views and bindings, with
 * no view recycling. setHost must run first: it stores the container, looks up an optional
 * gradient view in the container's parent and creates the inflater. notifyDataSetChanged discards
 * every child and builds one view per position, routing clicks to onItemClickListener.
 * notifyItemChangedAt rebinds one existing child in place.
 */
package com.ci123.babyweekend.adapter.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ci123.babyweekend.R

abstract class BaseRecommendAdapter {

    /**
     * Set only by setHost; checkStatus throws IllegalStateException if a notify method runs before
     * that.
     */
    protected lateinit var container : ViewGroup
    protected var gradientBackground : View? = null

    private lateinit var inflater : LayoutInflater

    var onItemClickListener: OnItemClickListener? = null

    protected abstract fun getItemCount() : Int
    protected abstract fun getItemType(position: Int) : Int
    abstract fun getView(type : Int, inflater: LayoutInflater, parent: ViewGroup) : View
    protected abstract fun onBindView(itemView: View, position: Int)

    fun setHost(container: ViewGroup, gradientBackground: () -> Int = { R.id.gradient_background }) {
        this.container = container
        // The container's parent must be a ViewGroup or the cast throws; findViewById yields null
        // when no view with the supplied id exists there.
        this.gradientBackground = (container.parent as ViewGroup).findViewById(gradientBackground())
        this.inflater = LayoutInflater.from(container.context)
    }

    //region Public Methods
    /**
     * Removes all item views from the container and creates and binds them again.
     */
    fun notifyDataSetChanged() {
        checkStatus()
        container.removeAllViews()
        for (i in 0 until getItemCount()) {
            val view = getView(getItemType(i), inflater, container)
            view.setOnClickListener { onItemClickListener?.onClick(it) }
            // Without a listener the long click returns false, so the event is not consumed.
            view.setOnLongClickListener { onItemClickListener?.onLongClick(it) ?: false }
            onBindView(view, i)
            container.addView(view)
        }
    }

    /**
     * Update a single item in the container without changing the list size.
     */
    fun notifyItemChangedAt(index: Int) {
        checkStatus()
        // Rebinds the child at index using the views already in the container; with no children
        // nothing happens, and an index past the last child throws.
        getChildren()
            .takeIf { it.isNotEmpty() }
            ?.let { onBindView(it[index], index) }
    }
    //endregion

    //region Private Methods
    private fun checkStatus() {
        check(::container.isInitialized) { "The container has not been set yet." }
    }

    private fun getChildren(): List<View> {
        return mutableListOf<View>().also {
            if (::container.isInitialized) {
                (0 until container.childCount).forEach { index ->
                    it += container.getChildAt(index)
                }
            }
        }
    }
    //endregion
}
