/* Stand-in for BitmapDescriptorFactory of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap
   jar renders with native code (libAMapSDK_MAP) that can't load on the JVM. Here: the default pin icon
   in a hue. */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
