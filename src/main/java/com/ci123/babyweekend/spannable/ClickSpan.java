/*
 * Styles clickable text. The text color is the given linkColor when customLinkColor is set,
 * otherwise the paint's own link color; the background is always selectedColor and the underline
 * follows hasUnderline. Subclasses supply onClick.
 */
package com.ci123.babyweekend.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class ClickSpan extends ClickableSpan {
    private boolean customLinkColor;
    private int selectedColor;
    private int linkColor;
    private boolean hasUnderline;

    public ClickSpan(boolean customLinkColor, int selectedColor, int linkColor, boolean hasUnderline) {
        this.customLinkColor = customLinkColor;
        this.selectedColor = selectedColor;
        this.linkColor = linkColor;
        this.hasUnderline = hasUnderline;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // The base call runs first so the color and underline set below override its defaults.
        super.updateDrawState(textPaint);
        if (customLinkColor) {
            textPaint.setColor(linkColor);
        } else {
            textPaint.setColor(textPaint.linkColor);
        }
        textPaint.bgColor = selectedColor;
        textPaint.setUnderlineText(hasUnderline);
    }
}
