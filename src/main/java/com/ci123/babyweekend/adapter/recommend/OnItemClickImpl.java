/*
 * A base listener with empty click handling and false from onLongClick, so subclasses override
 * only the callbacks they need.
 */
package com.ci123.babyweekend.adapter.recommend;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public abstract class OnItemClickImpl implements OnItemClickListener {
    @Override
    public void onClick(@NotNull View view) {
    }

    @Override
    public boolean onLongClick(@NotNull View view) {
        return false;
    }
}
