/*
 * Turns any drawable into a bitmap. It reuses the bitmap a BitmapDrawable already holds, and
 * otherwise draws the drawable onto a new bitmap through a Canvas.
 */
package com.ci123.babyweekend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers shared by the image views and the notification builders.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Draws a drawable into a bitmap. A BitmapDrawable gives its own bitmap; any other drawable is
     * rendered at its intrinsic size (1x1 when it has none). Returns null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable whose bitmap is null falls through to the drawing path below.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // A drawable that is not fully opaque needs an alpha channel, so it gets ARGB_8888. Opaque
        // drawables use RGB_565, which takes 2 bytes per pixel instead of 4.
        Bitmap.Config config = drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored, so drawing here does not move the drawable wherever
        // else it is shown.
        android.graphics.Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }
}
