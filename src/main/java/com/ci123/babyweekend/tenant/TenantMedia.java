/*
 * Immutable media item copied from one JSON object at construction; the caller decides whether it
 * is a picture or a video and passes that in.
 */
package com.ci123.babyweekend.tenant;

import org.json.JSONObject;

/**
 * A picture or a video of an institution's gallery, read from the item's "pic" or "video"
 * object. isPicOrVideo is true for a picture, false for a video. src is the picture's url (a
 * video's source url); thumb is the video's cover ("pic"), falling back to src; width and height
 * are the media's size in px (0 when unknown).
 */
public class TenantMedia {

    private final boolean picOrVideo;
    private final String src;
    private final String thumb;
    private final int width;
    private final int height;

    public TenantMedia(JSONObject json, boolean picOrVideo) {
        this.picOrVideo = picOrVideo;
        // json must not be null, as it is read without a check; a missing "url" gives an empty
        // src.
        this.src = json.optString("url");
        String cover = json.optString("pic");
        // E.g. a video with "url" v.mp4 and "pic" c.jpg gets thumb c.jpg, while a picture with no
        // "pic" uses its url as thumb.
        this.thumb = cover.isEmpty() ? this.src : cover;
        this.width = json.optInt("width");
        this.height = json.optInt("height");
    }

    public boolean isPicOrVideo() {
        return picOrVideo;
    }

    public String getSrc() {
        return src;
    }

    public String getThumb() {
        return thumb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
