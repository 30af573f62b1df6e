/*
 * with creates the one current instance for an activity. clearCache gathers that activity's cache
 * dirs on the calling thread, then empties them on a new thread. deleteContents walks each tree,
 * collects the deleted files and sums their sizes, and toMegabytes turns the sum into text. The
 * result is posted to the main looper. There the released flag, written under the class lock,
 * decides whether the callback still runs.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Clears the app's cache folders (internal and external cache dirs) off the main thread and
 * reports, on the main thread, the files removed and the space freed in MB.
 * One instance at a time: {@link #with(Activity)} starts it, {@link #release()} drops it when the
 * screen that started it goes away (a pending result is then not delivered).
 */
public class FileManager {

    /** Receives the cleared files and the freed size in MB, as a string such as "0" or "1.25". */
    public interface Callback {
        void onCleared(List<File> files, String filesSize);
    }

    /**
     * Replaced by each with call and cleared by release, both under the class lock.
     */
    private static FileManager instance;

    private Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is set by with or release and read inside the runnable posted to the
     * main thread.
     */
    private volatile boolean released;

    private FileManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized FileManager with(Activity activity) {
        if (instance != null) {
            // The older instance is marked released, so a clear it already started still deletes
            // but no longer reports.
            instance.released = true;
        }
        instance = new FileManager(activity);
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.released = true;
            instance.activity = null;
            instance = null;
        }
    }

    public void clearCache(final Callback callback) {
        final List<File> dirs = new ArrayList<>();
        // The field is read once into a local, since release may null it. After release, nothing
        // is cleared and the callback never runs.
        Activity host = activity;
        if (host == null) {
            return;
        }
        if (host.getCacheDir() != null) {
            dirs.add(host.getCacheDir());
        }
        File external = host.getExternalCacheDir();
        if (external != null) {
            dirs.add(external);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> removed = new ArrayList<>();
                long bytes = 0;
                for (File dir : dirs) {
                    bytes += deleteContents(dir, removed);
                }
                final String size = toMegabytes(bytes);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && callback != null) {
                            callback.onCleared(removed, size);
                        }
                    }
                });
            }
        }, "FileManager-clearCache").start();
    }

    /** Deletes everything inside dir (dir itself stays) and returns the bytes freed. */
    private static long deleteContents(File dir, List<File> removed) {
        long bytes = 0;
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable dir, which counts as 0 bytes.
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                bytes += deleteContents(child, removed);
                // Only file sizes are counted. A directory is deleted after its contents, adds no
                // bytes itself and is not added to the removed list.
                child.delete();
            } else {
                // The length is read before deleting and counted only if the delete succeeds.
                long length = child.length();
                if (child.delete()) {
                    bytes += length;
                    removed.add(child);
                }
            }
        }
        return bytes;
    }

    static String toMegabytes(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        // Divides by 1,048,576 to two decimals, rounding half up. 1,310,720 bytes gives 1.25, and
        // 2,097,152 gives 2.00, which stripTrailingZeros shows as "2".
        BigDecimal mb = new BigDecimal(bytes).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
        if (mb.signum() == 0) {
            // Less than 0.005 MB was freed: still report something rather than "no cache".
            mb = new BigDecimal("0.01");
        }
        return mb.stripTrailingZeros().toPlainString();
    }
}
