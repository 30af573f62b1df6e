/* Stand-in for MapView of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar renders with
   native code (libAMapSDK_MAP) that can't load on the JVM. A FrameLayout that holds the AMap and gets
   the activity's lifecycle calls; the map counts as loaded after the first onResume (the listener is
   called from the main looper, as the real one calls it once drawn). */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private AMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    getMap().onLoaded();
                }
            }
        });
    }

    /**
     * Empty here, while AMap's MapView pauses its rendering in onPause and saves the map's state
     * in onSaveInstanceState.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
