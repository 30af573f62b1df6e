/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): an image to
   share, from a bitmap, a URL, encoded bytes or a resource id. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {

    private Bitmap bitmap;
    private byte[] bytes;
    private int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        super(url);
    }

    public UMImage(Context context, byte[] bytes) {
        this.bytes = bytes;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
