/*
 * Downloads images from http(s) URLs on a fixed thread pool sized to the CPU core count. Each
 * image is decoded into a Bitmap, written as a JPEG under the external storage DCIM folder, and
 * passed to the media scanner. Worker threads report only by posting messages to a Handler bound
 * to the main looper, so listener callbacks run on the main thread. URLs either queue through
 * setImages and start with begin(), or start at once through the add methods. Each successful save
 * removes its URL from the shared pending list and bumps a shared counter, and onFinished fires
 * when that list empties.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description 通过URL下载图片并保存至本地媒体库目录
 **/
@SuppressWarnings({"unused", "unchecked"})
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();

    // Bundle keys set only on failure messages; success and progress messages carry no data, so
    // the handler reads nulls for them.
    private static final String KEY_FAILURE_URL = "key_failure_url";
    private static final String KEY_FAILURE_MSG = "key_failure_msg";

    // Message.what codes; the handler treats any value other than SAVE_SUCCESSFUL or SAVING as a
    // failure.
    private static final int SAVE_FAILED = 0;
    private static final int SAVE_SUCCESSFUL = 1;
    private static final int SAVING = 2;

    private ExecutorService executor;
    private DownloadHandler handler;

    private WeakReference<Context> contextWeakReference;

    // Number of files saved so far, shared with the handler, which reads it when a progress
    // message is handled. It is incremented on worker threads, hence atomic.
    private AtomicInteger atomicInteger = new AtomicInteger(0);

    // The context is held weakly; once it is collected, saves fall back to the DCIM/Camera folder
    // and skip the media scan broadcast.
    public ImageDownloader(Context context) {
        contextWeakReference = new WeakReference<>(context);
        int cores = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(cores);
        handler = new DownloadHandler(Looper.getMainLooper(), atomicInteger);
    }

    public interface DownloadListener {
        void onFinished();
        void onDownload(int success, int all);
        void onFailed(String url, String msg);
    }

    // Empty adapter so callers override only the callbacks they need.
    public abstract static class DownloadListenerImpl implements DownloadListener {
        @Override
        public void onFinished() {}
        @Override
        public void onDownload(int success, int all) {}
        @Override
        public void onFailed(String url, String msg) {}
    }

    // Static nested class; the listener and total are set from caller threads and read on the main
    // thread when messages are handled.
    private static class DownloadHandler extends Handler {
        private DownloadListener downloadListener;
        private AtomicInteger counter;
        private int all;

        DownloadHandler(Looper mainLooper, AtomicInteger integer) {
            super(mainLooper);
            counter = integer;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // With no listener the message is dropped, so a listener set after downloads finish
            // misses their results.
            if (downloadListener == null) return;

            Bundle bundle = msg.getData();
            String url = bundle.getString(KEY_FAILURE_URL);
            String message = bundle.getString(KEY_FAILURE_MSG);

            if (msg.what == SAVE_SUCCESSFUL) {
                downloadListener.onFinished();
            } else if (msg.what == SAVING) {
                // Reports the counter value at handling time, not at posting time; two quick saves
                // may both report 2 of N.
                downloadListener.onDownload(counter.get(), all);
            } else {
                downloadListener.onFailed(url, message);
            }
        }

        void setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public void setAll(int all) {
            this.all = all;
        }
    }

    // Pending URLs. Copy-on-write lets begin() iterate while workers remove saved entries, without
    // ConcurrentModificationException.
    private List<String> srcUrls = new CopyOnWriteArrayList<>();

    private int missionCount;

    // Only queues the URLs; nothing downloads until begin().
    public ImageDownloader setImages(List<String> urls) {
        srcUrls.addAll(urls);
        updateMissionCount();
        return this;
    }

    public ImageDownloader setImages(String... urls) {
        srcUrls.addAll(Arrays.asList(urls));
        updateMissionCount();
        return this;
    }

    public ImageDownloader setDownloadListener(DownloadListener downloadListener) {
        handler.setDownloadListener(downloadListener);
        return this;
    }

    // Starts this URL immediately; a later begin() submits it again because it is still pending.
    public void addImageForDownloading(String url) {
        srcUrls.add(url);
        updateMissionCount();
        executor.submit(new DownloadRunnable(url));
    }

    public void addImagesForDownloading(String... urls) {
        addImagesForDownloading(Arrays.asList(urls));
    }

    public void addImagesForDownloading(List<String> urls) {
        srcUrls.addAll(urls);
        updateMissionCount();
        for (String url : urls) {
            executor.submit(new DownloadRunnable(url));
        }
    }

    // Submits every URL still pending, including ones already submitted by an add method, so each
    // call downloads them again.
    public void begin() {
        for (String url : srcUrls) {
            executor.submit(new DownloadRunnable(url));
        }
    }

    // The total is the list size at this moment, and saved URLs have already left the list: with 3
    // set, 2 saved and 1 added, the total becomes 2.
    private void updateMissionCount() {
        missionCount = srcUrls.size();
        handler.setAll(missionCount);
    }

    public int getMissionCount() {
        return missionCount;
    }

    // Writes a quality-100 JPEG under DCIM/<app label> with a random UUID name, so repeat
    // downloads of one URL never overwrite each other. Returns true only if the write succeeded;
    // on IOException it posts its own failure message.
    private boolean saveBitmap(Bitmap bitmap, String srcUrl) {
        boolean result;

        Context context = contextWeakReference.get();
        String filename = UUID.randomUUID().toString() + ".jpg";

        String configPath = null;
        if (context != null) {
            // getApplicationName throws NullPointerException if the package info is not found, and
            // nothing here catches it.
            configPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getApplicationName(context);
            File configPathFile = new File(configPath);
            if (!configPathFile.exists()) {
                // The mkdirs result is not checked; a missing directory surfaces as an IOException
                // when the stream is opened below.
                result = configPathFile.mkdirs();
            }
            configPath += File.separator + filename;
        } else {
            configPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename;
        }

        File localFile = new File(configPath);

        Bundle bundle = new Bundle();
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(localFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            Message message = handler.obtainMessage(SAVING);
            // The counter is incremented before sending, so the handled message counts at least
            // this save.
            atomicInteger.incrementAndGet();
            message.sendToTarget();
            result = true;
        } catch (IOException e) {
            Message message = handler.obtainMessage(SAVE_FAILED);
            bundle.putString(KEY_FAILURE_URL, srcUrl);
            bundle.putString(KEY_FAILURE_MSG, e.getMessage());
            message.setData(bundle);
            message.sendToTarget();
            e.printStackTrace();
            result = false;
        }

        // The scan request is sent whether or not the write succeeded, but only while the context
        // is still alive.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(localFile));
        if (context != null) {
            context.sendBroadcast(intent);
        }

        return result;
    }

    // Downloads one URL on a pool thread and reports the outcome only through handler messages.
    private class DownloadRunnable implements Runnable {
        private String srcUrl;

        DownloadRunnable(String srcUrl) {
            this.srcUrl = srcUrl;
        }

        @Override
        public void run() {
            LogUtils.e(TAG, "RUN");
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(srcUrl)) {
                // Any URL beginning with "http" passes, which covers "https" too; other schemes
                // such as "file:" get a "Wrong scheme." failure without any network access.
                if (!srcUrl.startsWith("http") && !srcUrl.startsWith("https")) {
                    Message message = handler.obtainMessage(SAVE_FAILED);
                    bundle.putString(KEY_FAILURE_URL, srcUrl);
                    bundle.putString(KEY_FAILURE_MSG, "Wrong scheme.");
                    message.setData(bundle);
                    message.sendToTarget();
                } else {
                    try {
                        InputStream inputStream = new URL(srcUrl).openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // decodeStream returns null for data it cannot decode; throwing here sends
                        // that case through the same failure message as network errors.
                        if (bitmap == null) throw new IOException("Failed to decode image.");
                        boolean success = saveBitmap(bitmap, srcUrl);
                        // remove drops only the first matching entry, so a URL queued twice needs
                        // two successful saves before the list can empty.
                        if (success) srcUrls.remove(srcUrl);
                        // A failed URL stays in the list, so onFinished is posted only when every
                        // queued URL has been saved.
                        if (srcUrls.size() == 0) {
                            handler.obtainMessage(SAVE_SUCCESSFUL).sendToTarget();
                        }
                    } catch (IOException e) {
                        Message message = handler.obtainMessage(SAVE_FAILED);
                        bundle.putString(KEY_FAILURE_URL, srcUrl);
                        bundle.putString(KEY_FAILURE_MSG, e.getMessage());
                        message.setData(bundle);
                        message.sendToTarget();
                        e.printStackTrace();
                    }
                }
                // Returning here leaves the code below for null or empty URLs only.
                return;
            }

            Message message = handler.obtainMessage(SAVE_FAILED);
            bundle.putString(KEY_FAILURE_URL, srcUrl);
            bundle.putString(KEY_FAILURE_MSG, "下载地址不能为空！");
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    // Returns the app's label, used as the DCIM subfolder name; a missing package becomes a
    // NullPointerException instead of a null return.
    private String getApplicationName(Context context) throws NullPointerException {
        LogUtils.d("申请了应用列表", "10");
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            throw new NullPointerException("Null application info");
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
