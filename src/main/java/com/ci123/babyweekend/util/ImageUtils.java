/*
 * Supplies Universal-Image-Loader display options for list, avatar and local splash-ad images. It
 * also does Bitmap work on local photos: reading the Exif rotation, rotating, decoding, JPEG
 * encoding and cutting a rounded shape. Splash-ad files are written and removed in one directory
 * chosen by getAdDir, so saveBitmapData and deleteAdFile must resolve the same path for a given
 * name. Decoding with a size limit is handed to LocalImageLoader.
 */
package com.ci123.babyweekend.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.pickimage.LocalImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：Universal-Image-Loader 显示配置与 Bitmap 处理
 */
public class ImageUtils {
    /**
     * 开屏广告图片的保存目录（相对外部存储根目录）
     */
    private static final String AD_DIR = "/babyweekend/ad";

    private ImageUtils() {
    }

    /**
     * 列表图片的显示配置：加载中、地址为空、加载失败都显示 defaultRes，内存和磁盘缓存
     */
    public static DisplayImageOptions getImageLoaderOptions(int defaultRes) {
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, so transparent parts
        // of list images are not kept.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 与 getImageLoaderOptions 相同，图片按控件尺寸缩小解码（头像、小图）
     */
    public static DisplayImageOptions getOptions(int defaultRes) {
        // Differs from getImageLoaderOptions only by ImageScaleType.EXACTLY, which has the loader
        // scale the decoded image to the target view size.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 本地文件图片（开屏广告）的显示配置：不做磁盘缓存，保留原图质量
     */
    public static DisplayImageOptions getOptions2(int defaultRes) {
        // Sets no loading placeholder, and ARGB_8888 keeps alpha and full colour depth; the image
        // is kept in the memory cache only.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * 读取照片的旋转角度（Exif方向）
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations change the degree; any other orientation value, or an
            // IOException while reading the file, returns 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 把图片旋转 angle 度
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap through the rotation matrix with filtering on. For 90 or 270 degrees
        // its width and height are swapped, and the input bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Bitmap 转为 JPEG 字节
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the least lossy JPEG setting, but JPEG keeps no alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 按最大像素数压缩读取图片，并根据图片角度进行旋转
     */
    public static Bitmap getimage(String path) {
        // Differs from getImage only in letter case: this one delegates to LocalImageLoader, while
        // getImage decodes the file at full size.
        return LocalImageLoader.getimage(path);
    }

    /**
     * 读取本地图片，文件损坏或无法解码时返回 null
     */
    public static Bitmap getImage(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 头像等图片切成圆角（圆角半径为短边的一半，即圆形）
     */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius is half the short side, so a square becomes a circle and a 200x100 bitmap
        // becomes a pill shape with 50 px round ends.
        float roundPx = Math.min(width, height) / 2f;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the black shape was drawn, so everything outside
        // it stays transparent. The xfermode has to be set after drawing the shape and before
        // drawing the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 开屏广告目录：API 29 以上用应用专属外部目录，否则用外部存储根目录
     */
    private static File getAdDir(Context context) {
        File root;
        // Uses the app-specific external directory only above API 29 and only when that directory
        // is available; otherwise it uses the public external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && context != null && context.getExternalFilesDir(null) != null) {
            root = context.getExternalFilesDir(null);
        } else {
            root = Environment.getExternalStorageDirectory();
        }
        return new File(root.getAbsolutePath() + AD_DIR);
    }

    /**
     * 把广告图片保存到广告目录下，文件名为 name
     */
    public static void saveBitmapData(Activity activity, String name, Bitmap bitmap) {
        if (bitmap == null || name == null) {
            return;
        }
        File dir = getAdDir(activity);
        // Creates the directory only when it is missing; if mkdirs fails, the error is logged and
        // nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e("ImageUtils", "cannot create " + dir.getAbsolutePath());
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // PNG is lossless, so the quality value has no effect; the name is used as given, with
            // no extension added.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream in finally means a failed compress or flush does not leave the
            // file handle open.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除广告目录下名为 name 的图片
     */
    public static void deleteAdFile(String name) {
        if (name == null) {
            return;
        }
        // Resolves the directory with the context held by MyApplication so it matches
        // saveBitmapData; a file that does not exist is skipped without logging.
        File file = new File(getAdDir(MyApplication.context), name);
        if (file.exists() && !file.delete()) {
            LogUtils.e("ImageUtils", "cannot delete " + file.getAbsolutePath());
        }
    }
}
