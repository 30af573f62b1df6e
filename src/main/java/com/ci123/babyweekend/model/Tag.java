/*
 * Immutable description of one chip. The shorter constructors fill in the icon, type and url
 * defaults.
 */
package com.ci123.babyweekend.model;

/**
 * A tappable tag chip (hot search word, store category, business area). identifier is the id the
 * tap passes on (category id, mall id, "0" for a plain keyword); type picks what a tap opens
 * (0 text search, 1 store, 2 mall); url, when not empty, is opened first. icon is a drawable
 * resource shown in the chip, or -1 for a chip without an icon.
 */
public class Tag {

    /**
     * Sentinel meaning "no icon". It is never a valid drawable resource id here.
     */
    private static final int NO_ICON = -1;

    private final int icon;
    private final String identifier;
    private final String name;
    private final int type;
    private final String url;

    public Tag(int icon, String identifier, String name, int type, String url) {
        this.icon = icon;
        this.identifier = identifier;
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * A chip without an icon but with a given type and url.
     */
    public Tag(String identifier, String name, int type, String url) {
        this(NO_ICON, identifier, name, type, url);
    }

    /**
     * A plain keyword chip: no icon, type 0 (text search) and a null url, so any check for a url
     * must handle null as well as "".
     */
    public Tag(String identifier, String name) {
        this(NO_ICON, identifier, name, 0, null);
    }

    public int getIcon() {
        return icon;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
