/*
 * Loads banner images with Glide into the given view with a cross-fade.
 */
package com.ci123.babyweekend.classes;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ci123.babyweekend.application.MyApplication;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        // The load uses MyApplication.context, so the context argument is ignored.
        Glide.with(MyApplication.context).load(path).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }
}
