/* Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer, not served by any registry):
   the code only keeps a field of this type and releases it. */
package com.shuyu.gsyvideoplayer.utils;

public class OrientationUtils {

    /** Stops listening to the device's orientation; this stand-in never starts. */
    public void releaseListener() {
    }
}
