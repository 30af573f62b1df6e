/*
 * A Glide bitmap transformation that first center-crops an image to the requested size, then gives
 * it rounded corners. It does this by painting the cropped bitmap through a clamped BitmapShader
 * into a rounded rectangle on a pooled ARGB_8888 bitmap. equals, hashCode and updateDiskCacheKey
 * all depend only on the radius. So Glide treats two instances with the same radius as the same
 * transformation, and keeps results for different radii apart in its caches.
 */
package com.ci123.babyweekend.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CenterCropRoundedCornersTransform extends CenterCrop {

    private static final String ID = "com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform";
    /**
     * These bytes are fed into the disk cache key, so cached results of this transformation don't
     * collide with those of other transformations.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    private int radius;

    public CenterCropRoundedCornersTransform(int radius) {
        this.radius = radius;
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        // Rounding runs after cropping, so the corners are cut at the final output size rather
        // than the source size.
        return roundCrop(pool, bitmap);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {

        if (source == null) return null;

        // The result bitmap has the cropped bitmap's width and height, so the rounded rectangle
        // below covers it edge to edge.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        //得到画布
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        //设置着色的着色器
        paint.setShader(
                new BitmapShader(
                        source,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                )
        );

        //设置抗锯齿
        paint.setAntiAlias(true);
        //画出矩形
        RectF rectF =
                new RectF(
                        0f,
                        0f,
                        source.getWidth(),
                        source.getHeight()
                );

        //画出圆角矩形
        canvas.drawRoundRect(
                rectF,
                radius,
                radius,
                paint
        );
        return result;
    }

    /**
     * equals, hashCode and the disk cache key all read this field, so changing it also changes how
     * Glide identifies this transformation.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CenterCropRoundedCornersTransform) {
            return radius == ((CenterCropRoundedCornersTransform) o).radius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 gives ID.hashCode() * 31 + 8, which matches equals comparing only
        // the radius.
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added as four big-endian bytes, so radius 8 adds 00 00 00 08 to the digest
        // after the ID bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
