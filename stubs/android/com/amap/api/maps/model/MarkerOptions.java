/* Stand-in for MarkerOptions of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar renders
   with native code (libAMapSDK_MAP) that can't load on the JVM. Here: what a marker is made from
   (chainable setters). */
package com.amap.api.maps.model;

public final class MarkerOptions {

    private LatLng position;
    /**
     * Only the position is read back here; icon, perspective, title and snippet are kept unused,
     * while AMap draws the marker with them.
     */
    private BitmapDescriptor icon;
    private boolean perspective;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    LatLng getPosition() {
        return position;
    }
}
