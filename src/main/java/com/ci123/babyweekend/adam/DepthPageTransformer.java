/*
 * Turns a ViewPager's horizontal paging into vertical movement: translationX cancels the sideways
 * shift and translationY offsets by position times height.
 */
package com.ci123.babyweekend.adam;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        // Pages more than one page from the centre are left unchanged.
        if(position < -1 || position > 1){
            return;
        }
        //抵消水平滑动，改为垂直方向位移
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
    }
}
