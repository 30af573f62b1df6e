/* Stand-in for RichText (com.zzhoujay.richtext, not served by any registry): only the image cache's
   set-up and clean-up the code calls. initCacheDir makes the cache folder the library keeps its
   downloaded images in; clear(tag) drops what was loaded for that tag, and nothing is loaded here. */
package com.zzhoujay.richtext;

import android.content.Context;

import java.io.File;

public class RichText {

    private static File cacheDir;

    public static void initCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "_rt");
        if (dir.exists() || dir.mkdirs()) {
            cacheDir = dir;
        }
    }

    public static void clear(Object tag) {
        // No rich text is rendered through this stand-in, so no images are held for the tag.
    }
}
