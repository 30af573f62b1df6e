/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry). Sharing needs
   the WeChat / QQ app on the device, which this host never has: share() reports on the main thread
   what the real SDK reports then, onStart followed by onError ("app not installed"). The last share
   handed over (platform and media, what a device would send) is kept in lastShared for checking. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public static ShareAction lastShared;

    private final Activity activity;
    public SHARE_MEDIA platform;
    public BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.media = min;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastShared = this;
        final SHARE_MEDIA target = platform;
        final UMShareListener callback = listener;
        // With no callback set, nothing at all happens here. The real share() still goes on to the
        // platform's app, just without telling anyone the result.
        if (callback == null) {
            return;
        }
        final String error;
        if (target == null) {
            error = "错误码：2000 错误信息：没有指定分享平台";
        } else if (media == null) {
            error = "错误码：2004 错误信息：没有分享内容";
        } else {
            error = "错误码：2008 错误信息：没有安装应用";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                callback.onError(target, new Throwable(error));
            }
        });
    }
}
