/* Stand-in for CameraUpdateFactory of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar
   renders with native code (libAMapSDK_MAP) that can't load on the JVM. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    /** padding: pixels kept free on each side of the box. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
