/*
 * TextView that handles link taps itself instead of through a movement method. onTouchEvent maps
 * the touch point to a character offset through findLinkAt. On a ClickableSpan it fires the link
 * on ACTION_UP and consumes the gesture; elsewhere it returns false so the parent's handling runs.
 * Text that is not Spanned, or has no layout yet, uses normal TextView behaviour.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links (ClickableSpans) stay clickable without the view eating every touch: a
 * touch on a link is handled by the link, any other touch goes on to the parent (e.g. the list
 * row's own click), which LinkMovementMethod alone would swallow.
 */
public class TextViewFixTouchConsume extends TextView {

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned && getLayout() != null) {
            ClickableSpan link = findLinkAt(event);
            if (link != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP) {
                    link.onClick(this);
                }
                // Claiming DOWN is what keeps the later MOVE and UP of the gesture coming here;
                // CANCEL and other actions return false.
                return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_MOVE;
            }
            // Returning false for an ACTION_DOWN outside any link means this view gets no more
            // events from that gesture, so the parent handles the tap.
            return false;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan findLinkAt(MotionEvent event) {
        // Turns view coordinates into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // A point beyond either end of a line gets no link; otherwise getOffsetForHorizontal would
        // snap it to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        // Where spans overlap, the first one returned by getSpans wins.
        return links.length > 0 ? links[0] : null;
    }
}
