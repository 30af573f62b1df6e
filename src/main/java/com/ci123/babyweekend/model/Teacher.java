/*
 * Immutable teacher record with every field fixed at construction.
 */
package com.ci123.babyweekend.model;

/**
 * A teacher of an institution's page: avatar (head), name, a short info line (years of teaching),
 * the longer introduction (detail), an optional video with its cover picture, and an optional
 * page url that a tap opens instead of the teacher dialog.
 */
public class Teacher {

    private final String head;
    private final String name;
    private final String info;
    private final String detail;
    private final String video;
    private final String videoPic;
    private final String url;

    /**
     * All seven parameters are Strings, so passing two of them in the wrong order still compiles.
     * Values are stored as given, with no null or empty checks.
     */
    public Teacher(String head, String name, String info, String detail, String video, String videoPic, String url) {
        this.head = head;
        this.name = name;
        this.info = info;
        this.detail = detail;
        this.video = video;
        this.videoPic = videoPic;
        this.url = url;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getDetail() {
        return detail;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public String getUrl() {
        return url;
    }
}
