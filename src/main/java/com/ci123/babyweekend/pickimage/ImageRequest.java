/*
 * Immutable holder of a decode request whose equality and hash are built from the path alone.
 */
package com.ci123.babyweekend.pickimage;

import android.graphics.Point;

/**
 * One queued load of the local image loader: the file to decode, the size to decode it to and
 * the callback that gets the bitmap. Two requests for the same path are equal, so asking again
 * for an image that is still queued replaces the queued request instead of adding a second one.
 */
public class ImageRequest {

    private final String path;
    private final Point size;
    private final LocalImageLoader.ImageCallBack callBack;

    public ImageRequest(String path, Point size, LocalImageLoader.ImageCallBack callBack) {
        this.path = path;
        this.size = size;
        this.callBack = callBack;
    }

    public String getPath() {
        return path;
    }

    public Point getSize() {
        return size;
    }

    public LocalImageLoader.ImageCallBack getCallBack() {
        return callBack;
    }

    @Override
    public boolean equals(Object o) {
        // Size and callback are ignored, so requests for "a.jpg" at 100x100 and at 200x200 are
        // equal. A null path equals only another null path.
        if (this == o) return true;
        if (!(o instanceof ImageRequest)) return false;
        ImageRequest other = (ImageRequest) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Hashes by path alone to stay consistent with equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
