/* Stand-in for CameraUpdate of the AMap 3D map SDK (com.amap.api.maps). The served 3dmap jar renders
   with native code (libAMapSDK_MAP) that can't load on the JVM. A camera move: to a position, or to
   fit a box with some padding (worked out against the map's size when applied). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final double TILE_SIZE = 256.0;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, on a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (position != null) {
            return position;
        }
        double south = bounds.southwest.latitude, north = bounds.northeast.latitude;
        double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
        double lngSpan = east >= west ? east - west : east + 360.0 - west;
        double centerLng = west + lngSpan / 2;
        double ySouth = mercatorY(south), yNorth = mercatorY(north);
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2)));
        double width = Math.max(1, mapWidth - 2 * padding);
        double height = Math.max(1, mapHeight - 2 * padding);
        double zoomX = lngSpan <= 0 ? MAX_ZOOM : log2(width * 360.0 / (TILE_SIZE * lngSpan));
        double ySpan = yNorth - ySouth;
        double zoomY = ySpan <= 0 ? MAX_ZOOM : log2(height * 2 * Math.PI / (TILE_SIZE * ySpan));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        float tilt = current == null ? 0 : current.tilt;
        float bearing = current == null ? 0 : current.bearing;
        return new CameraPosition(new LatLng(centerLat, centerLng), zoom, tilt, bearing);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
