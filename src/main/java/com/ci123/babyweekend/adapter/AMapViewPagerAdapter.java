/*
 * Turns each bus route plan in the list into one ViewPager page that shows a single line of text
 * summarising the plan's steps. instantiateItem inflates the page, builds the text by walking the
 * plan's steps in order, and attaches the view to the pager. destroyItem detaches that view again.
 * isViewFromObject can compare by identity because the page view itself is the key object handed
 * back to the pager.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.ci123.babyweekend.R;

import java.util.ArrayList;
import java.util.List;

public class AMapViewPagerAdapter extends PagerAdapter {
    private List<BusPath> busPaths;
    private Context context;
    private TextView tv_distance;
    private List<View> viewList;
    public AMapViewPagerAdapter(Context mContext, List<BusPath> busPaths) {
        context = mContext;
        this.busPaths = busPaths;
        viewList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null plan list gives an empty pager instead of failing.
        return busPaths != null ? busPaths.size() : 0;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public Object instantiateItem(View container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.amp_viewpager_item, null);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        // Page position maps straight to the plan at the same index in busPaths.
        List<BusStep> list = busPaths.get(position).getSteps();//方案中的一段
        String distance = "";
        // A step may carry a walk, a bus line or both. The walk is written before the line, and
        // each piece gets a trailing comma unless it belongs to the last step.
        for (int i=0;i<list.size();i++){//遍历 公交线路
            if(list.get(i).getWalk()!=null)
            {
                distance = distance + "步行"+ (int)list.get(i).getWalk().getDistance()+"米";
                if(i!=list.size()-1){
                    distance = distance + ",";
                }
            }
            if(list.get(i).getBusLine()!=null)
            {
                RouteBusLineItem routeBusLineItem = list.get(i).getBusLine();
                // Keeps the line name up to its first "(", or the whole name if there is none, so
                // "3路(A--B)" becomes "3路".
                String s = routeBusLineItem.getBusLineName().substring(0,routeBusLineItem.getBusLineName().indexOf("(")!=-1?routeBusLineItem.getBusLineName().indexOf("("):routeBusLineItem.getBusLineName().length());
                distance =distance + "换乘"+ s+ "->"+routeBusLineItem.getArrivalBusStation().getBusStationName();
                if(i!=list.size()-1){
                    distance = distance + ",";
                }
            }
        }
        tv_distance.setText(distance.subSequence(0,distance.length()));
        ((ViewPager) container).addView(view);
        viewList.add(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
