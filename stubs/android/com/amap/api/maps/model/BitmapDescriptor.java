/* Stand-in for BitmapDescriptor of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar
   renders with native code (libAMapSDK_MAP) that can't load on the JVM. Here: a marker's icon, kept as
   the hue of the default pin. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    float getHue() {
        return hue;
    }
}
