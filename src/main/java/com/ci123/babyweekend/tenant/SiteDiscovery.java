/*
 * Immutable item read once from a JSON object; the three fields are plain strings copied at
 * construction.
 */
package com.ci123.babyweekend.tenant;

import org.json.JSONObject;

/**
 * An item of an institution's "site discovery" list: a cover picture (a .webp one is animated),
 * a title shown over it and the page a tap opens. optString turns missing keys into "", so the
 * getters never return null.
 */
public class SiteDiscovery {

    private final String pic;
    private final String title;
    private final String url;

    public SiteDiscovery(JSONObject json) {
        // A null object gives empty strings for all three fields instead of throwing.
        this.pic = json == null ? "" : json.optString("pic");
        this.title = json == null ? "" : json.optString("title");
        this.url = json == null ? "" : json.optString("url");
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
