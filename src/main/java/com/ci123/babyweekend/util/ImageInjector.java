/*
 * Provides one shared, fluent image-loading builder: callers set a placeholder, URL, tag and
 * optional Glide customisation, then into() starts the load and clears that state. URLs ending in
 * .gif are fetched as raw bytes with OkHttp and shown as a GifDrawable. URLs ending in .webp go
 * through Glide with rounded-corner transforms for static and animated WebP, and all others go
 * through Glide with the placeholder. Because builder fields live on one instance, interleaved
 * chains from load() to into() overwrite each other's settings.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.glide.GlideAction;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

/**
 * @description Glide加载框架引用
 */
@SuppressWarnings({"unchecked", "unused"})
public final class ImageInjector {

    private static final String TAG = "ImageInjector";

    private static final String GIF_SUFFIX = ".gif";
    private static final String WEBP_SUFFIX = "webp";

    // Lazily created singleton; only the first with() call's context is kept, and later arguments
    // are ignored.
    private static volatile ImageInjector injector = null;

    private OkHttpClient client = new OkHttpClient();

    // Latest GIF download per view, touched only on the main thread.
    private final Map<ImageView, Call> pendingGifCalls = new WeakHashMap<>();

    private WeakReference<Context> contextWeakReference;
    private Drawable placeHolder;
    private RequestOptions requestOptions = new RequestOptions();
    private String url;
    // Corner radius is fixed at 5dp, converted with the application context when the singleton is
    // built.
    private CenterCropRoundedCornersTransform roundedCorners =
            new CenterCropRoundedCornersTransform(DensityUtils.dp2px(MyApplication.context, 5f));
    private GlideAction action;

    private String tag;

    private ImageInjector(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    public static ImageInjector with(Context context) {
        if (injector == null) {
            synchronized (ImageInjector.class) {
                if (injector == null) {
                    injector = new ImageInjector(context);
                }
            }
        }

        return injector;
    }

    // A leading dot is added when missing, so "webp" checks for ".webp". Matching is a
    // case-sensitive suffix test on the whole string: "a.webp" matches, but "a.WEBP" and
    // "a.webp?w=100" do not.
    public static boolean supportFormat(String url, String format) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(format)) {
            Log.e(TAG, "Null given parameters.");
            return false;
        }
        if (!format.startsWith(".")) {
            format = "." + format;
        }
        return url.endsWith(format);
    }

    public static boolean isGif(String url) {
        return supportFormat(url, GIF_SUFFIX);
    }

    // Falls back to the application context when the weak reference is cleared; an unknown id is
    // logged and leaves the previous placeholder in place.
    public ImageInjector placeholder(@DrawableRes int resourceId) {
        Context context = contextWeakReference.get();
        if (context == null) {
            Log.e(TAG, "placeHolder(@DrawableRes int resourceId) -> weakReference has been recycled. Let's use MyApplication.context.");
            context = MyApplication.context;
        }
        try {
            placeHolder = context.getResources().getDrawable(resourceId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource@" + resourceId + "has not been found.");
        }
        return injector;
    }

    public ImageInjector placeholder(Drawable drawable) {
        placeHolder = drawable;
        return injector;
    }

    public ImageInjector load(String url) {
        this.url = url;
        return injector;
    }

    // A non-string tag becomes its class's canonical name, or Class.toString() when that name is
    // null or empty, as for anonymous classes; null becomes "Empty".
    public ImageInjector tag(Object tag) {
        this.tag = tag == null
                ? "Empty"
                : tag instanceof String
                ? (String) tag
                : TextUtils.isEmpty(tag.getClass().getCanonicalName())
                ? tag.getClass().toString()
                : tag.getClass().getCanonicalName();
        return injector;
    }

    public ImageInjector optional(GlideAction closure) {
        this.action = closure;
        return injector;
    }

    // With no target or URL it logs and returns without calling release(), so the placeholder,
    // action and tag carry over to the next chain.
    public <T extends ImageView> void into(T target) {
        LogUtils.d(TAG, "tag: " + tag);
        if (target == null || TextUtils.isEmpty(url)) {
            Log.e(TAG, "Null target or url.");
            return;
        }
        // Cancelling this view's earlier GIF request keeps an old response from replacing a newer
        // image, for example in a reused list row.
        Call previousGifCall = pendingGifCalls.remove(target);
        if (previousGifCall != null) {
            previousGifCall.cancel();
        }
        Context context = contextWeakReference.get();

        if (context == null) {
            context = MyApplication.context;
        } else {
            // Glide gets the application context, so loads are not tied to an activity's
            // lifecycle.
            context = context.getApplicationContext();
        }
        if (isGif(url)) {
            if (placeHolder != null) {
                target.setImageDrawable(placeHolder);
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call gifCall = client.newCall(request);
            pendingGifCalls.put(target, gifCall);
            gifCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure only a log is written; the view keeps the placeholder, if one was
                    // set.
                    Log.e(TAG, "onFailure. " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's callback thread; only the bytes pass to the
                    // posted task.
                    final byte[] data = response.body().bytes();
                    MainHandlerGlobal.retrieve()
                            .post(() -> {
                                // The identity check drops this result if into() ran again on this
                                // view since, so only the latest request for a view is shown.
                                if (pendingGifCalls.get(target) != call) {
                                    return;
                                }
                                pendingGifCalls.remove(target);
                                onResponseImpl(data, target);
                            });
                }
            });
        } else {
            if (supportFormat(url, WEBP_SUFFIX)) {
                // Rounded corners apply to static bitmaps and, through the WebP transformation, to
                // animated WebP frames; no placeholder is applied on this path.
                RequestBuilder<Drawable> builder = Glide.with(context)
                        .load(url)
                        .optionalTransform(roundedCorners)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners));
                if (action != null) {
                    // The action receives the builder and the transform, so callers can adjust the
                    // request before into().
                    action.fun(builder, roundedCorners);
                }
                builder.into(target);
            } else {
                RequestBuilder<Drawable> builder = Glide.with(context)
                        .load(url)
                        .apply(requestOptions.placeholder(placeHolder));
                if (action != null) {
                    action.fun(builder);
                }
                builder.into(target);
            }
        }

        // Resets the per-load fields for the next chain; the GIF callback has already captured its
        // target and call.
        release();
    }

    private <T extends ImageView> void onResponseImpl(byte[] data, T target) {
        try {
            GifDrawable gifDrawable = new GifDrawable(data);
            // RCImageView is told to allow animation before the GIF drawable is attached.
            if (target instanceof RCImageView) {
                ((RCImageView) target).setAnimationSupported(true);
            }
            target.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            Log.e(TAG, "onResponseImpl(byte[] data, T target) -> " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void release() {
        placeHolder = null;
        url = null;
        action = null;
        // The tag resets to "Empty0", which differs from the "Empty" that tag(null) sets.
        tag = "Empty0";
    }
}
