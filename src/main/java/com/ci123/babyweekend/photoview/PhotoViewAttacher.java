/*
 * Extends the library attacher only to offer a tap listener typed on View; all zoom and drag
 * behaviour is inherited unchanged.
 */
package com.ci123.babyweekend.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom, double-tap zoom and drag for a full-screen ImageView. The zoom engine is
 * PictureSelector's PhotoView attacher (served with PictureSelector); this class keeps the older
 * PhotoView API the image pages were written against, whose tap callback receives the View.
 * Call update() after the ImageView gets a new drawable.
 */
public class PhotoViewAttacher extends com.luck.picture.lib.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Reports taps that land on the photo, with the tap position as a fraction (0..1) of the
     * displayed photo's width and height. null removes the listener.
     */
    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        if (listener == null) {
            // The cast picks the parent's overload; a bare null would match both
            // setOnPhotoTapListener methods and would not compile.
            super.setOnPhotoTapListener((com.luck.picture.lib.photoview.OnPhotoTapListener) null);
            return;
        }
        // Each call wraps the listener in a new adapter, which forwards the ImageView (accepted as
        // a View) together with the same fractions.
        super.setOnPhotoTapListener(new com.luck.picture.lib.photoview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                listener.onPhotoTap(view, x, y);
            }
        });
    }

    /**
     * Callback type kept for callers; its first argument is the ImageView that the library passes
     * on a tap.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
