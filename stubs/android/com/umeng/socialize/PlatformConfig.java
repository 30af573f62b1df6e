/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): keeps the keys
   the app sets for each platform, as the real PlatformConfig does. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, APPIDPlatform> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static class APPIDPlatform {
        public String appId;
        public String appkey;
    }

    public static void setWeixin(String appId, String appSecret) {
        APPIDPlatform platform = new APPIDPlatform();
        platform.appId = appId;
        platform.appkey = appSecret;
        synchronized (configs) {
            configs.put(SHARE_MEDIA.WEIXIN, platform);
            configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, platform);
        }
    }

    /** The keys set for a platform, or null when none were set. */
    public static APPIDPlatform getPlatform(SHARE_MEDIA media) {
        synchronized (configs) {
            return configs.get(media);
        }
    }
}
