/*
 * Wraps classes.AmapLocation in a single static call. Each startLocation builds a fresh client,
 * and the caller's listener runs inside the AMap callback with the coordinates turned into text.
 * Failures reach only the log, so a caller waiting on the listener may wait forever.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ci123.babyweekend.classes.AmapLocation;

/**
 * One-shot AMap location fix (classes.AmapLocation) reported as plain strings: longitude,
 * latitude and the address text ("" when AMap gives none). Only a successful fix (error code 0)
 * is reported; the location client is released after the first answer either way.
 */
public class LocationUtil {

    public interface OnLocationChangedListener {
        void onLocationChanged(String lng, String lat, String address);
    }

    /**
     * A null activity starts nothing, so the listener is never called.
     */
    public static void startLocation(Activity activity, final OnLocationChangedListener listener) {
        if (activity == null) {
            return;
        }
        final AmapLocation location = new AmapLocation(activity);
        location.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Stopping comes before every check, so a null answer or an error also ends the
                // request. A second startLocation call uses its own client.
                location.stopLocation();
                if (aMapLocation == null) {
                    return;
                }
                if (aMapLocation.getErrorCode() != 0) {
                    LogUtils.e("LocationUtil", "location error, code: " + aMapLocation.getErrorCode()
                            + ", info: " + aMapLocation.getErrorInfo());
                    return;
                }
                if (listener != null) {
                    String address = aMapLocation.getAddress();
                    // Concatenation with "" gives Java's default double text, e.g. 118.78 becomes
                    // "118.78". Callers that need a number must parse it back.
                    listener.onLocationChanged(aMapLocation.getLongitude() + "",
                            aMapLocation.getLatitude() + "", address == null ? "" : address);
                }
            }
        });
    }
}
