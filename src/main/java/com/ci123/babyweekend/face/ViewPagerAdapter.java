/*
 * Shows a fixed list of ready-made views as the pages of a ViewPager. The pager asks getCount for
 * the number of pages. instantiateItem attaches the view at a position and returns that same view
 * as the page's key, and destroyItem detaches it again.
 */
package com.ci123.babyweekend.face;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Description:
 * 自定义的ViewPager数据适配器类
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public ViewPagerAdapter(List<View> views){
        this.pageViews = views;
    }
    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {

        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // 删除ViewPager指定位置的子控件
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }

}
