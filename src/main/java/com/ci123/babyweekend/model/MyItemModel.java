/*
 * Reads one grid entry from a JSONObject into immutable fields. The JSON is read only once, in the
 * constructor.
 */
package com.ci123.babyweekend.model;

import org.json.JSONObject;

/**
 * One entry of the "Me" page grid, read from an item of the "discovery" array. A positive id marks
 * a fixed entry with a local icon (my_item_<id>); other entries carry an image url, a link (or the
 * reserved values FOOTPRINT / ASK) and a red-dot id with a version: the dot shows while the version
 * is newer than the one last stored for that red-dot id. optString/optInt turn missing keys into
 * "" and 0, so no getter returns null.
 */
public class MyItemModel {

    private final int id;
    private final String title;
    private final String subtitle;
    private final String img;
    private final String url;
    private final int redId;
    private final int version;

    /**
     * json must not be null. Every key goes through the opt methods, so a value of the wrong type
     * also falls back to a default. optInt turns the numeric string "3" into 3, but "abc" into 0.
     */
    public MyItemModel(JSONObject json) {
        // 0 when the key is missing or not a number, so such an entry never counts as a fixed
        // entry.
        this.id = json.optInt("id");
        this.title = json.optString("title");
        this.subtitle = json.optString("subtitle");
        this.img = json.optString("img");
        this.url = json.optString("url");
        // redId and version both default to 0 when the server leaves them out.
        this.redId = json.optInt("red_id");
        this.version = json.optInt("version");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public int getRedId() {
        return redId;
    }

    public int getVersion() {
        return version;
    }
}
