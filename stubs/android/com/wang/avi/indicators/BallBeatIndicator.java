/* Stand-in for AVLoadingIndicatorView's BallBeatIndicator (com.wang.avi, not served by any registry):
   three balls in a row, the middle one smaller (drawn still: an endless animation would keep a
   JVM test's main looper busy forever); AVLoadingIndicatorView finds it by its simple name. */
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BallBeatIndicator extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallBeatIndicator() {
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float spacing = 4;
        float radius = (Math.min(b.width(), b.height()) - spacing * 2) / 6f;
        float x = b.exactCenterX() - radius * 2 - spacing;
        float y = b.exactCenterY();
        for (int i = 0; i < 3; i++) {
            float scale = i == 1 ? 0.75f : 1f;
            canvas.drawCircle(x + i * (radius * 2 + spacing), y, radius * scale, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
