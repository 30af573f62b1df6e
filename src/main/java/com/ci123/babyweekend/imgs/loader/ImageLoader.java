/*
 * Abstract contract for showing an image from a path of any type in an ImageView, and for creating
 * an ImageView subtype of type T.
 */
package com.ci123.babyweekend.imgs.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader<T extends ImageView> {
    /**
     * 加载图片
     */
    public abstract void showImage(Context context, Object path, ImageView imageView);

    protected abstract T createImageView(Context context);
}
