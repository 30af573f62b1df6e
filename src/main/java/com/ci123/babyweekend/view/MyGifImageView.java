/*
 * Shows a GIF in this image view, either decoded from a local file on the caller's thread or
 * downloaded with OkHttp and decoded later. For a download, OkHttp's worker thread reads the whole
 * body and posts the bytes, or a failure, to an InnerHandler. The handler's no-argument Handler
 * constructor binds it to the looper of the thread that builds the view. That handler decodes the
 * bytes into a GifDrawable, sets it on the view and reports to the optional OnLoadGifCallback. The
 * callback reaches the handler only through setOnLoadGifCallback, which copies it there.
 */
package com.ci123.babyweekend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.ci123.babyweekend.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyGifImageView extends GifImageView {

    /**
     * Created in every constructor, so setGifUrl and setOnLoadGifCallback can always use it; it is
     * the only path from OkHttp's thread back to the view.
     */
    private InnerHandler handler;
    private OnLoadGifCallback onLoadGifCallback;

    private static final int RECEIVED_IMG_ERRONEOUSLY = 0;
    private static final int RECEIVED_IMG_SUCCESSFULLY = 1;


    private static class InnerHandler extends Handler {

        /**
         * Held weakly so a message still queued after the view is dropped does not keep the view
         * alive.
         */
        WeakReference<MyGifImageView> instance;
        /**
         * A copy of the view's callback, read when each message is handled, so a callback set
         * after setGifUrl still gets that download's result.
         */
        OnLoadGifCallback onLoadGifCallback;

        InnerHandler(MyGifImageView instance) {
            this.instance = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case RECEIVED_IMG_ERRONEOUSLY:
                    if(onLoadGifCallback != null) {
                        onLoadGifCallback.onFailure();
                    }
                    LogUtils.e(MyGifImageView.class.getSimpleName(),
                            "Failed to receive img resource.");
                    break;
                case RECEIVED_IMG_SUCCESSFULLY:
                    // If the view has already been collected, the bytes are dropped and neither
                    // onSuccess nor onFailure is called.
                    MyGifImageView gifImageView = instance.get();
                    if(gifImageView != null) {
                        try {
                            byte[] bytes = (byte[]) message.obj;
                            // Throws IOException when the bytes cannot be decoded as a GIF, which
                            // sends this case down the failure path below.
                            GifDrawable gifDrawable = new GifDrawable(bytes);
                            gifImageView.setImageDrawable(gifDrawable);
                            if(onLoadGifCallback != null) {
                                onLoadGifCallback.onSuccess();
                            }
                            LogUtils.e(MyGifImageView.class.getSimpleName(),
                                    "img resource loaded.");
                        } catch (IOException e) {
                            e.printStackTrace();
                            if(onLoadGifCallback != null) {
                                onLoadGifCallback.onFailure();
                            }
                            LogUtils.e(MyGifImageView.class.getSimpleName(),
                                    "IO Exception.");
                        }
                    }
                    break;
                default:
            }
        }
    }


    public MyGifImageView(Context context) {
        this(context, null);
    }

    public MyGifImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor chains down to this one, so the handler exists before any public
        // method runs.
        initHandler(this);
    }

    private void initHandler(MyGifImageView instance) {
        handler = new InnerHandler(instance);
    }

    /**
     * Decodes synchronously on the calling thread. A null file is ignored, and a decode error is
     * only printed; the callback is not told either way.
     */
    public void setGifFile(File file) {
        if(file != null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(file);
                this.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGifUrl(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // onStart fires synchronously on the caller's thread before the request is queued;
        // onSuccess or onFailure arrive later through the handler.
        if(this.onLoadGifCallback != null) {
            onLoadGifCallback.onStart();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors reach the handler as a failure message carrying no data.
                handler.obtainMessage(RECEIVED_IMG_ERRONEOUSLY).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response != null) {
                    ResponseBody body = response.body();
                    Message msg = Message.obtain();
                    msg.what = RECEIVED_IMG_SUCCESSFULLY;
                    // The body is read to bytes here, on OkHttp's thread, so the handler's thread
                    // only has to decode.
                    msg.obj = body.bytes();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns this so it can be chained with setGifUrl.
     */
    public MyGifImageView setOnLoadGifCallback(OnLoadGifCallback onLoadGifCallback) {
        this.onLoadGifCallback = onLoadGifCallback;
        this.handler.onLoadGifCallback = this.onLoadGifCallback;
        return this;
    }



    public interface OnLoadGifCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

}
