/*
 * Watches the external MediaStore images table and reports a new screenshot path to a listener.
 * startObserve creates one shared instance, replaces its listener and registers it with the
 * content resolver; stopObserve unregisters it. On each change, onChange reads the most recently
 * modified image row. It forwards that row's path only when the image was added within 1.5 s and
 * its path looks like a screenshot.
 */
package com.ci123.babyweekend.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.provider.MediaStore;
import android.util.Log;

import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

/**
 * Desc: 截屏检测
 */
public class ScreenshotContentObserver extends ContentObserver {

    private static ScreenshotContentObserver instance;
    private Context mContext;
    private ScreenShotListener screenShotInterface = null;

    private ScreenshotContentObserver(Context context) {
        // With no Handler, onChange is delivered on a binder thread, so the listener is also
        // called off the main thread.
        super(null);
        mContext = context;
    }

    public static void startObserve(Context context, ScreenShotListener screenShotListener) {
        if (instance == null) {
            // The first caller's context is held by this static instance for the life of the
            // process.
            instance = new ScreenshotContentObserver(context);
        }
        instance.setScreenShotListener(screenShotListener);
        instance.register();
    }

    public static void stopObserve() {
        if (instance != null) {
            instance.unregister();
        }
    }

    private void register() {
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, this);
    }

    private void unregister() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtils.i("xys","change了-----");
        Cursor cursor = null;
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        String[] columns = new String[]{
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATA};
        try {
            // Rows are ordered newest-modified first, so moveToFirst lands on the latest image.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, orderBy);
            if (cursor == null ) {
                LogUtils.i("xys","cursor为空");
                return;
            }
            // 只取第一条数据，即时间最近的
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String imagePath = cursor.getString(dataIndex);
                int dateAddIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                long dateAdd = cursor.getLong(dateAddIndex);
                // 保持时间匹配（获取到数据的1.5s内拍摄），降低误判概率
                // 除了判断时间外，还添加了对路径的判断，降低误判概率
                if (matchAddTime(dateAdd) && matchPath(imagePath)) {
                    LogUtils.i("xys","截屏：" + imagePath);
                    if (screenShotInterface != null) {
                        screenShotInterface.onFindShotImage(imagePath);
                    }
                } else {
                    Log.i("xys","截屏：尺寸路径时间不和-----------" + imagePath);
                }
            } else {
                Log.i("xys","截屏：-----------");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("xys","截屏：出错了-----------");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean matchAddTime(long dateAdd) {
        long currentTimeMillis = System.currentTimeMillis();
        // DATE_ADDED is in seconds, so it is scaled to milliseconds: now 1,000,001,200 ms and
        // dateAdd 1,000,000 s give differ 1,200, a match. A dateAdd in the future gives a negative
        // differ, which also matches.
        long differ = currentTimeMillis - dateAdd * 1000;
        return differ < 1.5 * 1000;
    }

    private boolean matchSize(String path) {
        Point dimens = DeviceUtils.getDeviceSize(mContext);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the width and height; the check passes when the image fits
        // within the device size.
        BitmapFactory.decodeFile(path, options);
        return dimens.x >= options.outWidth && dimens.y >= options.outHeight;
    }

    private boolean matchPath(String imagePath) {
        // Lowercasing makes the English word match in any case; a null path throws here and is
        // caught in onChange.
        String lowerPath = imagePath.toLowerCase();
        return lowerPath.contains("screenshot") || lowerPath.contains("截屏");
    }

    public void setScreenShotListener(ScreenShotListener listener) {
        screenShotInterface = listener;
    }

    public interface ScreenShotListener {
        void onFindShotImage(String path);
    }
}
