/*
 * Checks only the primary external storage. MEDIA_MOUNTED means mounted for read and write, so
 * read-only media gives false.
 */
package com.ci123.babyweekend.util;

import android.os.Environment;

/**
 * SD卡相关工具类
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * 外部存储是否已挂载并可读写
     */
    public static boolean isSdcardExisting() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
