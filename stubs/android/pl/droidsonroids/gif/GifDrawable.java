/* Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). The served artifact decodes
   with native code (libpl_droidsonroids_gif.so) that can't load on the JVM. This one decodes the GIF's
   first frame with BitmapFactory and shows it still, scaled to its bounds; data that is no image throws
   IOException as the real one does. A still frame never finishes a loop, so the animation listeners
   are kept and never called. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final CopyOnWriteArrayList<AnimationListener> listeners = new CopyOnWriteArrayList<>();

    public GifDrawable(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("Source is null");
        }
        frame = checked(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public GifDrawable(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        frame = checked(BitmapFactory.decodeFile(file.getPath()));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        InputStream in = res.openRawResource(id);
        try {
            frame = checked(BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
    }

    private static Bitmap checked(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("Not a GIF image");
        }
        return bitmap;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
