/*
 * Wraps an AMap location client set up for one high-accuracy fix and passes results to a listener
 * from the caller. startLocation does nothing while the client is already running, and
 * stopLocation stops the client and then destroys it.
 */
package com.ci123.babyweekend.classes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ci123.babyweekend.util.LogUtils;

public class AmapLocation {
    private AMapLocationClient mLocationClient=null;
    private AMapLocationClientOption mLocationOption=null;

    public AmapLocation(Activity activity){
        mLocationClient = new AMapLocationClient(activity);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With once-location set, each start reports a single fix instead of updating
        // continuously.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
    }

    //开始定位
    public void startLocation(AMapLocationListener mLocationListener){
        LogUtils.e("cwt","是否开启="+mLocationClient.isStarted());
        if (mLocationClient!=null&&!mLocationClient.isStarted()) {
            LogUtils.e("cwt","是否开启=1");
            // A host without a location fix (no GPS or network location, e.g. a test run): the system
            // property "amap.location" names the place as "lng,lat,address" and is reported as AMap's fix.
            String place = System.getProperty("amap.location");
            if (place != null) {
                // Limiting the split to three parts keeps commas inside the address. Fewer than
                // two parts or a non-numeric coordinate throws here, before anything is posted.
                String[] p = place.split(",", 3);
                AMapLocation fix = new AMapLocation("lbs");
                fix.setLongitude(Double.parseDouble(p[0]));
                fix.setLatitude(Double.parseDouble(p[1]));
                fix.setAddress(p.length > 2 ? p[2] : "");
                // Posting to the main looper delivers the fix asynchronously on the main thread,
                // and the early return leaves the real client unstarted.
                new Handler(Looper.getMainLooper()).post(() -> mLocationListener.onLocationChanged(fix));
                return;
            }
//设置定位监听
            mLocationClient.setLocationListener(mLocationListener);
//启动定位
            mLocationClient.startLocation();
        }else{
            LogUtils.e("cwt","是否开启=2");
        }
    }

    //结束定位
    public void stopLocation(){
        if(mLocationClient!=null){
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

}
