/*
 * Click callbacks with no-op defaults, so implementers override only what they need.
 */
package com.ci123.babyweekend.adapter.recommend

import android.view.View

interface OnItemClickListener {
    fun onClick(item: View) {}
    fun onLongClick(item: View): Boolean = false
}
