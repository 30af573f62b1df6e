/* Stand-in for Tencent's MMKV (com.tencent.mmkv). The served artifact loads libmmkv.so, which can't
   load on the JVM. This one keeps the values for real, in the process and in the app's files: the
   default instance writes through to the SharedPreferences file "mmkv" of the context given to
   initialize(Context), so what one screen stores the next one reads, also after a restart. Only the
   members the code calls are here. */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final String DEFAULT_NAME = "mmkv";

    private static Context appContext;
    private static MMKV defaultInstance;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    /** Must be called before defaultMMKV(); returns the folder the values are kept in. */
    public static String initialize(Context context) {
        synchronized (MMKV.class) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            defaultInstance = null;
        }
        return new java.io.File(appContext.getFilesDir(), DEFAULT_NAME).getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        synchronized (MMKV.class) {
            if (appContext == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            if (defaultInstance == null) {
                defaultInstance = new MMKV(appContext.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE));
            }
            return defaultInstance;
        }
    }

    public boolean encode(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        try {
            return store.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String decodeString(String key, String defaultValue) {
        try {
            return store.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /** The SharedPreferences.Editor form of encode(String, String); it is written at once. */
    public MMKV putString(String key, String value) {
        store.edit().putString(key, value).commit();
        return this;
    }
}
