/*
 * Adds a bottom gap under every RecyclerView item and a left gap only for odd adapter positions.
 * Positions 0, 2 and 4 sit flush left, while 1, 3 and 5 are shifted right by the gap.
 */
package com.ci123.babyweekend.tenant;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private int gap;

    ItemSpaceDecoration(int gap) {
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = gap;
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = gap;
        // Every field of outRect is assigned above, so the base values are fully replaced and only
        // this parity check remains.
        int position = parent.getChildAdapterPosition(view);
        if (position % 2 == 0) {
            outRect.left = 0;
        }
    }
}
