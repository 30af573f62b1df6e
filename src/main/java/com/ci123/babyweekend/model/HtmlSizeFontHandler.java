/*
 * Adds text size and color to custom tags while Html.fromHtml builds its Editable. Html calls
 * handleTag for each tag it does not handle itself. An opening call records where the tag's text
 * starts and reads its size and color attributes from the parser's current element through
 * reflection, then pushes that record onto a stack. The matching closing call removes the
 * innermost record with that name and spans the text between the recorded start and the current
 * end. Opening and closing calls therefore have to arrive in document order, which is how Html's
 * parser issues them.
 */
package com.ci123.babyweekend.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets the HTML of text blocks (e.g. an activity's terms) set a text size, which Html.fromHtml
 * cannot do by itself: a tag that Html does not know, carrying a size attribute (in sp, e.g.
 * {@code <sfont size="16" color="#ff5000">...</sfont>}), gets that size, converted to px with the
 * activity's font scale, and the optional color. Unknown tags without those attributes are left
 * as plain text, as Html would.
 */
public class HtmlSizeFontHandler implements Html.TagHandler {

    /**
     * Finds the first unsigned decimal anywhere in the attribute, so "16px" and "size16" both give
     * 16. A sign or exponent is never matched, so "-4" reads as 4.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * The sp-to-px factor is read once, in the constructor. A font-scale change made later is not
     * picked up by an existing instance.
     */
    private final float scaledDensity;
    /**
     * Open tags, innermost last: the text offset where each started and its size/color.
     */
    private final Deque<OpenTag> openTags = new ArrayDeque<>();

    public HtmlSizeFontHandler(Activity activity) {
        // scaledDensity is density times the user's font scale. For example, density 2 with font
        // scale 1.15 gives 2.3.
        this.scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            // Null when reflection fails. The tag is still pushed with size 0 and no color, so its
            // closing tag still finds a match and adds no span.
            Attributes attributes = currentAttributes(xmlReader);
            // The output length at this point is the offset where the tag's content will begin,
            // because its text has not been appended yet.
            OpenTag open = new OpenTag(tag, output.length());
            if (attributes != null) {
                open.sizePx = parseSize(attributes.getValue("size"));
                open.color = parseColor(attributes.getValue("color"));
            }
            // Every opening tag is pushed, including ones without attributes, so that nested tags
            // with the same name pair up correctly.
            openTags.addLast(open);
        } else {
            // A closing tag with no open record of that name is ignored.
            OpenTag open = findOpen(tag);
            if (open == null) {
                return;
            }
            int end = output.length();
            // Spans are skipped when the tag wrapped no text, because a zero-length
            // SPAN_EXCLUSIVE_EXCLUSIVE span makes setSpan throw.
            if (end > open.start) {
                if (open.sizePx > 0) {
                    // AbsoluteSizeSpan(int) treats its value as px, which is why the sp size was
                    // multiplied by scaledDensity when it was parsed.
                    output.setSpan(new AbsoluteSizeSpan(open.sizePx), open.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (open.color != null) {
                    output.setSpan(new ForegroundColorSpan(open.color), open.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private OpenTag findOpen(String tag) {
        // Closes the innermost open tag of that name.
        java.util.Iterator<OpenTag> it = openTags.descendingIterator();
        while (it.hasNext()) {
            OpenTag open = it.next();
            // The name comparison ignores case, so <SFONT> is closed by </sfont>.
            if (open.tag.equalsIgnoreCase(tag)) {
                it.remove();
                return open;
            }
        }
        return null;
    }

    private int parseSize(String value) {
        if (value == null) {
            return 0;
        }
        Matcher m = NUMBER.matcher(value);
        if (!m.find()) {
            return 0;
        }
        // Example: "16" with scaledDensity 2.3 gives 36.8, which rounds to 37 px. A missing value
        // or one with no number gives 0, which means no size span is added.
        return Math.round(Float.parseFloat(m.group()) * scaledDensity);
    }

    /**
     * Returns null for a missing, blank or unparseable value. Any value without a leading # gets
     * one, so "ff5000" works, but a color name such as "red" becomes "#red" and is rejected.
     */
    private static Integer parseColor(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String color = value.trim();
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        try {
            // Color.parseColor accepts #RRGGBB and #AARRGGBB. Other forms throw
            // IllegalArgumentException, which the catch below turns into null.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Html parses with TagSoup, whose XMLReader does not hand attributes to a TagHandler; they
     * are read from the element being opened (Parser.theNewElement.theAtts). null when that is
     * not possible.
     */
    private static Attributes currentAttributes(XMLReader xmlReader) {
        try {
            // getDeclaredField looks only at the reader's own class, not its superclasses. A
            // missing field, a refused access or a failed get all end in the catch and yield null.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            return atts instanceof Attributes ? (Attributes) atts : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Record of one open tag. tag and start are fixed when the tag opens. sizePx 0 and color null
     * mean that attribute was not set, and the closing call then adds no span for it.
     */
    private static class OpenTag {
        final String tag;
        final int start;
        int sizePx;
        Integer color;

        OpenTag(String tag, int start) {
            this.tag = tag;
            this.start = start;
        }
    }
}
