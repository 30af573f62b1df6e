/* Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer, not served by any registry;
   the real one drives ijkplayer's native code). No GSY player is ever created by the code, so there
   is nothing to release. */
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {

    /**
     * Empty here, unlike GSYVideoPlayer, where this stops and releases the player that is playing.
     */
    public static void releaseAllVideos() {
        // No GSY players exist.
    }
}
