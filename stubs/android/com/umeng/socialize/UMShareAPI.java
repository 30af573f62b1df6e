/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry). Sign-in through
   WeChat / QQ needs their apps on the device, which this host never has: getPlatformInfo reports on
   the main thread what the real SDK reports then, onStart followed by onError ("app not installed"). */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /**
     * The context is ignored here and only one bare instance is kept. The real UMShareAPI.get uses
     * the context to set up the SDK.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                        new Throwable("错误码：2008 错误信息：没有安装应用"));
            }
        });
    }

    /** No authorization page is ever opened, so there is no result to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
