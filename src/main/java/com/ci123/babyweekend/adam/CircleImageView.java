/*
 * Draws an ImageView's content clipped to a circle centred in the view, whose radius is half the
 * shorter side. A white filled circle is painted first, so transparent parts of the image show
 * white inside the circle.
 */
package com.ci123.babyweekend.adam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获得我们所建的view的宽高
        int width = getWidth();
        // For example, a 200×120 view gives a radius of 60 centred at (100, 60).
        int height = getHeight();
        //取长和宽的最小值
        int cornerRadius = Math.min(width, height) / 2;
        //建立一个画笔
        Paint paint = new Paint();
        //此处的颜色为白色
        paint.setColor(Color.WHITE);
        //画圆形的背景
        canvas.drawCircle(width / 2, height / 2, cornerRadius, paint);
        //建立一个Path
        Path path = new Path();
        //路径圆心为view的中心
        //逆时针
        path.addCircle(width / 2, height / 2, cornerRadius, Path.Direction.CCW);
        //裁切路径
        canvas.clipPath(path);
        // The image is drawn only after the clip path is applied, so it is confined to the circle.
        // Calling this before clipPath would draw the full rectangle.
        super.onDraw(canvas);
    }
}
