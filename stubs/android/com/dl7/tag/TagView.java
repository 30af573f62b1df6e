/* Stand-in for TagView of Rukey7's TagLayout (com.dl7.tag, not served by any registry): one tag, a
   TextView, and the listener TagLayout calls when a tag is clicked. */
package com.dl7.tag;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text, int tagMode);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }
}
