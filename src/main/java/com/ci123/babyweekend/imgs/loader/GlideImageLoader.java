/*
 * Loads images into ImageViews for the ImageLoader contract through three showImage variants that
 * differ in placeholder and loading path. The overriding variant goes through ImageInjector,
 * tagged with this loader and a fixed launcher-icon placeholder, and it needs a String path. The
 * other two call Glide directly with any path Glide accepts and a placeholder the caller passes as
 * a Drawable or a resource id. createImageView returns null.
 */
package com.ci123.babyweekend.imgs.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.imgs.view.AbsImageView;
import com.ci123.babyweekend.util.ImageInjector;

public class GlideImageLoader extends ImageLoader<AbsImageView> {

    @Override
    public void showImage(Context context, Object path, ImageView imageView) {
        ImageInjector.with(context).tag(this)
                .placeholder(R.drawable.ic_launcher)
                .load((String) path)
                .into(imageView);
    }

    
    public void showImage(Context context, Object path, final Drawable placeholder, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                )
                .into(imageView);
    }

    
    public void showImage(Context context, Object path, int defaultImage, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions()
                        .placeholder(defaultImage)
                )
                .into(imageView);

    }

    @Override
    protected AbsImageView createImageView(Context context) {
        return null;
    }
}
