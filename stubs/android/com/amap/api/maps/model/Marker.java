/* Stand-in for Marker of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar renders with
   native code (libAMapSDK_MAP) that can't load on the JVM. Here: a marker on the map. Like the real
   map, at most one marker shows its info window: showing one hides the one shown before. */
package com.amap.api.maps.model;

import java.util.concurrent.atomic.AtomicReference;

public final class Marker {

    /** Shared by the markers of one map: the marker whose info window is shown. */
    private final AtomicReference<Marker> shownInfoWindow;
    private final LatLng position;

    /** Made by AMap.addMarker. */
    public Marker(MarkerOptions options, AtomicReference<Marker> shownInfoWindow) {
        this.shownInfoWindow = shownInfoWindow;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only records this marker; nothing is drawn, whereas AMap opens the window over it.
     */
    public void showInfoWindow() {
        shownInfoWindow.set(this);
    }
}
