/* Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif; the served artifact needs
   native code that can't load on the JVM): an ImageView. A GIF given as its image shows its first
   frame, through GifDrawable or through the platform's own decoding of android:src. */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
