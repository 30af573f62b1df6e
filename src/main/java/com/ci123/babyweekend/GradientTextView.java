/*
 * TextView whose text is painted with a vertical two-color linear gradient.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
            // The gradient runs from y=h to y=0, putting #EBC07E at the bottom edge and #F7E3C6 at
            // the top. It is rebuilt on each size change because its end points depend on the
            // height.
            getPaint().setShader(new LinearGradient(0, h, 0, 0,
                    Color.parseColor("#EBC07E"), Color.parseColor("#F7E3C6"), Shader.TileMode.CLAMP));
    }
}
