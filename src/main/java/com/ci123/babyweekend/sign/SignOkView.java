/*
 * Shows the sign-in bitmap as a plain image until startCheck is called, then animates a
 * three-stroke check mark that reveals the bitmap. Each onDraw draws the strokes started so far in
 * white and composites the bitmap over them with SRC_IN, so the bitmap only shows under the
 * strokes. It then extends the active stroke's tip and posts another invalidate, until the third
 * stroke reaches the view width.
 */
package com.ci123.babyweekend.sign;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

import java.io.InputStream;

/**
 * Description: 签到成功动画
 */
public class SignOkView extends View {
	private Context context;
	private Xfermode mXfermode;
	private Bitmap bitmap;
	private int width=0,height=0;
	private Paint paint;
	/**
	 * Start point (s) and moving tip of the first stroke; the lin1 and lin2 fields do the same for
	 * the later strokes, and a start of (0,0) marks a stroke not yet begun.
	 */
	private float lin0x=0,lin0y=0,lin0sx=0,lin0sy=0;
	private float lin1x=0,lin1y=0,lin1sx=0,lin1sy=0;
	private float lin2x=0,lin2y=0,lin2sx=0,lin2sy=0;
	private boolean start=false;

	public SignOkView(Context context) {
		this(context, null);
	}

	public SignOkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignOkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}

	/**
	 * 初始化
	 */
	@TargetApi(11)
	private void initView() {
		// PorterDuff compositing needs a software layer, so the bitmap is blended with the strokes
		// already drawn on this view.
		setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sign_ok);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		paint = new Paint();
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStrokeWidth(DensityUtils.dp2px(context, 5));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);//消除锯齿
		paint.setDither(true);//防抖动
		paint.setStrokeCap(Paint.Cap.ROUND);

		// The first stroke runs at 22/36 of the bitmap height; for a 72px-high bitmap that is y =
		// 44.
		lin0y=22*(height*1f/36);
		lin0x=0-DensityUtils.dp2px(context,5);//向前移动一定距离，使得笔画没有绘制的时候笔尖在笔画的后面
		lin0sx=lin0x;
		lin0sy=lin0y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the bitmap's pixel size and ignores the parent's measure specs.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!start){
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return;
		}
		// Picks the phase from the tip positions; for a 100px-wide bitmap the first stroke ends at
		// x = 14 and the second at x = 38.
		if (lin0x<7f*(width*1f/50)) {
			canvas.drawLine(lin0sx, lin0sy, lin0x, lin0y, paint);
		}else if (lin1x<19f*(width*1f/50)) {
			canvas.drawLine(lin0sx, lin0sy, lin0x, lin0y, paint);
			canvas.drawLine(lin1sx, lin1sy, lin1x, lin1y, paint);
		}else {
			// Stays at 7dp once set, because nothing resets the stroke width.
			paint.setStrokeWidth(DensityUtils.dp2px(context, 7));
			canvas.drawLine(lin0sx, lin0sy, lin0x, lin0y, paint);
			canvas.drawLine(lin1sx, lin1sy, lin1x, lin1y, paint);
			canvas.drawLine(lin2sx, lin2sy, lin2x, lin2y, paint);
		}
		//将paint的Xfermode设置为离屏缓存图像方式
		paint.setXfermode(mXfermode);
		//在离屏缓存bitmap上绘制目标图像
		canvas.drawBitmap(bitmap, 0, 0, paint);
		//清除paint的Xfermode
		paint.setXfermode(null);

		if (lin0x<7f*(width*1f/50)){
			lin0x+=(2);
			Log.e("SignOkView","lin0x="+lin0x);
			postInvalidate();
		}else if (lin1x<19f*(width*1f/50)){
			// A (0,0) start means the stroke has not begun, so it starts at the previous stroke's
			// tip.
			if (lin1sx==0&&lin1sy==0){
				lin1sx=lin0x;
				lin1sy=lin0y;
				lin1x=lin0x;
				lin1y=lin0y;
			}
			// Moves right and down at a fixed slope of about 1.44 pixels across for each pixel
			// down.
			lin1x+=2.8888888f;
			lin1y+=2;
			Log.e("SignOkView", "lin1x=2.8888888");
			Log.e("SignOkView","lin1y="+lin1y);
			postInvalidate();
		}else if (lin2x<width){
			if (lin2sx==0&&lin2sy==0){
				lin2sx=lin1x;
				lin2sy=lin1y;
				lin2x=lin1x;
				lin2y=lin1y;
			}
			lin2x+=2;
			lin2y-=2;
			Log.e("SignOkView","lin2x="+lin2x);
			postInvalidate();
		}

	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	private Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public void startCheck(){
		// Switches onDraw from the static image to the animation.
		start=true;
		postInvalidate();

	}

}
