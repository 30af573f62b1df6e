/* Stand-in for UiSettings of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar renders
   with native code (libAMapSDK_MAP) that can't load on the JVM. Which map controls show; kept, there
   being no map drawn to show them on. */
package com.amap.api.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
