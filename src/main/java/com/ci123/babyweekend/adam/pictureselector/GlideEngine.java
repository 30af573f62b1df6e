/*
 * Implements PictureSelector's image loading with Glide for each kind of view the selector shows.
 * The preview overloads decode to a bitmap and pass it to showBitmap, which chooses between the
 * tiled long-image view and the plain ImageView. The folder and grid loaders resize and crop to
 * small fixed sizes. createGlideEngine lazily creates and returns the single instance.
 */
package com.ci123.babyweekend.adam.pictureselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The image engine handed to PictureSelector (album grid, folders, preview, long images, GIFs),
 * loading everything through Glide. One shared instance.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Declared volatile so that a thread seeing a non-null value also sees the fully constructed
     * object.
     */
    private static volatile GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from creating two instances.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Plain load with Glide's default sizing for the target view, with no long-image handling.
        Glide.with(context).load(url).into(imageView);
    }

    /** Preview: a long image goes to the tiled view, any other into the plain ImageView. */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap forces a decoded bitmap, so its width and height are available for the
        // long-image check in showBitmap.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable android.graphics.drawable.Drawable placeholder) {
                // Calls super first so ImageViewTarget still sets the placeholder; the callback
                // then shows the selector's loading indicator.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                // A failure also hides the loading indicator, so it does not stay on screen after
                // an error.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // The indicator is hidden before the bitmap is shown, even when showBitmap then
                // ignores a null bitmap.
                if (callback != null) {
                    callback.onHideLoading();
                }
                showBitmap(resource, imageView, longImageView);
            }
        });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView) {
        // Same as the overload above, but it does not touch any loading indicator.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                showBitmap(resource, imageView, longImageView);
            }
        });
    }

    private static void showBitmap(Bitmap resource, ImageView imageView, SubsamplingScaleImageView longImageView) {
        // A null bitmap leaves both views exactly as they were.
        if (resource == null) {
            return;
        }
        // Without a long-image view, every bitmap goes to the ImageView; otherwise MediaUtils
        // decides from the bitmap's width and height.
        boolean longImage = longImageView != null
                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
        if (longImage) {
            // Visibility is set both ways on each call, so whichever view showed a previous bitmap
            // is hidden.
            longImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Zoom and quick scale are enabled, with a 100 ms double-tap zoom. Center crop as the
            // minimum scale makes a tall image fill the view's width instead of shrinking the
            // whole image to fit.
            longImageView.setQuickScaleEnabled(true);
            longImageView.setZoomEnabled(true);
            longImageView.setDoubleTapZoomDuration(100);
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            // The ImageViewState given with the image sets its starting scale, centre point and
            // orientation.
            longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
        } else {
            if (longImageView != null) {
                longImageView.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(resource);
        }
    }

    /** Album folder cover: small, rounded corners. */
    @Override
    public void loadFolderImage(@NonNull final Context context, @NonNull String url, @NonNull final ImageView imageView) {
        // Requests 180×180 and then applies sizeMultiplier 0.5, so Glide decodes about 90×90 and
        // center-crops it. The library placeholder shows while the image loads.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the bitmap so its corners can be rounded. The radius of 8 is in
                        // pixels, so the corners look smaller on dense screens.
                        RoundedBitmapDrawable rounded =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        rounded.setCornerRadius(8);
                        imageView.setImageDrawable(rounded);
                    }
                });
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asGif plays an animated GIF; a source that is not a GIF fails the load.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /** Album grid cell. */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // A fixed 200×200 decode keeps the grid's memory use small whatever the cell's real size;
        // centerCrop fills the square.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
                .into(imageView);
    }
}
