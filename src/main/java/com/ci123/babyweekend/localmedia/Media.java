/*
 * Describes one media item: a path, an optional picture, a type code, a duration, a video size,
 * and an in-use flag that drives a mask state. The full constructor and setUsing both derive
 * maskState from isUsing, pairing STATE_LOADING with in use and STATE_NORMAL with not in use.
 * setMaskState can still change the mask on its own, so the pairing holds only while callers go
 * through setUsing. toString prints every field.
 */
package com.ci123.babyweekend.localmedia;

import androidx.annotation.NonNull;

public class Media {

    private String pic;

    private String path;
    /**
     * {@link #TYPE_IMAGE} or {@link #TYPE_VIDEO} or {@link #TYPE_OTHER}
     */
    private int type;

    private long duration;

    private int maskState;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * The only negative type code.
     */
    public static final int TYPE_OTHER = -1;

    public Media() {}

    /**
     * No check is made on type, so any int is stored; pic, duration, video size and isUsing keep
     * their defaults, leaving maskState at STATE_NORMAL (0).
     */
    public Media(String path, int type) throws IllegalArgumentException {
        this.path = path;
        this.type = type;
    }

    public Media(String pic, String path, int type, long duration, boolean isUsing, int videoWidth, int videoHeight) {
        this.pic = pic;
        this.path = path;
        this.type = type;
        this.duration = duration;
        this.isUsing = isUsing;

        // Example: isUsing true gives maskState 1 (STATE_LOADING), false gives 0 (STATE_NORMAL).
        if(this.isUsing)
            this.maskState = MaskState.STATE_LOADING;
        else
            this.maskState = MaskState.STATE_NORMAL;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPath() {
        return path;
    }


    public void setPath(String path) {
        this.path = path;
    }

    /**
     *
     * @return 0 - 图片 | 1 - 视频
     */
    public int getType() {
        return type;
    }

    /**
     * @param type - 0 - 图片 | 1 - 视频
     */
    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Static accessors for the constants; none exists for TYPE_OTHER.
     */
    public static int getTypeImage() {
        return TYPE_IMAGE;
    }

    public static int getTypeVideo() {
        return TYPE_VIDEO;
    }

    public int getMaskState() {
        return maskState;
    }

    /**
     * Changes only the mask; isUsing is left as it was.
     */
    public void setMaskState(int maskState) {
        this.maskState = maskState;
    }

    /**
     * Non-static inner class that only holds two compile-time constants, so they are read as
     * MaskState.STATE_NORMAL or STATE_LOADING without an instance.
     */
    public class MaskState {
        public final static int STATE_NORMAL = 0;
        public final static int STATE_LOADING = 1;
    }

    // 是否正在使用
    private boolean isUsing;


    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean using) {
        isUsing = using;
        // Keeps the mask in step with the flag, for example setUsing(true) leaves maskState at 1.
        setMaskState(isUsing ? MaskState.STATE_LOADING : MaskState.STATE_NORMAL);
    }

    /**
     * Both stay 0 unless given to the full constructor or set through their setters.
     */
    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @NonNull
    @Override
    public String toString() {
        return "Media{" +
                "pic='" + pic + '\'' +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", duration=" + duration +
                ", maskState=" + maskState +
                ", isUsing=" + isUsing +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                '}';
    }
}
