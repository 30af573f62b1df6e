/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the common part
   of the shareable media (title, description, thumbnail). */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected String mText;
    protected String title;
    protected String description;
    protected UMImage mThumb;

    public BaseMediaObject() {
    }

    public BaseMediaObject(String url) {
        this.mText = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.mThumb = thumb;
    }
}
