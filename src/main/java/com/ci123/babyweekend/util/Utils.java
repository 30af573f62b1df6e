/*
 * Static helpers: great-circle distance between two longitude/latitude points and its formatting
 * as kilometre text, height animations that open or close a view, theme colour lookup, shrinking a
 * TextView's font until its text fits, lenient JSON parsing, URL encoding, opening the ball screen
 * and setting window brightness. The three kilometre formatters all call GetDistance and share one
 * rule: one decimal below 100 km, a rounded whole number from 100 km up. The class keeps no state
 * of its own.
 */
package com.ci123.babyweekend.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.sign.BallAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Equatorial radius of the Earth in metres (the WGS-84 semi-major axis); GetDistance
	 * multiplies the central angle by it, so distances come out in metres.
	 */
	final private static double EARTH_RADIUS = 6378137.0;

	private static double rad(double d){
		return d * Math.PI  / 180.0;
	}
	//通过经纬度获取距离(单位：米)
	public static double GetDistance(double lng1, double lat1, double lng2, double lat2){
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine form of the central angle between the two points, in radians. Example: two
		// points one degree of latitude apart on the same meridian give π/180, which times
		// EARTH_RADIUS is about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	/**
	 * 公里距离(单位：公里)
	 * 保留一位小数，当数值大于100的时候按照四舍五入保留整数
     */
	public static String getKmDistance2(Activity activity, double lng2, double lat2) {
		// The start point is read as text stored under cur_lng and cur_lat, with "0" as the
		// default.
		String tempLng = SPUtils.getString(activity, "cur_lng", "0");
		String tempLat = SPUtils.getString(activity, "cur_lat", "0");
		double lng1, lat1;
		lng1 = Double.parseDouble(tempLng);
		lat1 = Double.parseDouble(tempLat);

		// Both coordinates equal to zero count as no known position and give an empty string
		// instead of a distance.
		if (lng1 == 0 && lat1 == (double) 0) {
			return "";
		}
		double d = GetDistance(lng1, lat1, lng2, lat2);
		// Metres to kilometres. Example: 150600 m gives 150.6, which takes the integer branch and
		// returns "151km", while 1234 m gives 1.234, which "#.#" formats as "1.2km".
		double k = d / 1000.0f;
		if (k >= 100.0) {
			int i = (int) Math.round(k);
			return i + "km";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			return df.format(k) + "km";
		}
	}

	/**
	 * 公里距离(单位：公里)
	 * 保留一位小数，当数值大于100的时候按照四舍五入保留整数
	 */
	public static String getKmDistance(double lng1, double lat1, double lng2, double lat2) {
		// Same zero check and rounding rule as getKmDistance2, but the start point comes from the
		// caller and there is no unit suffix, e.g. 1234 m gives "1.2".
		if (lng1 == 0 && lat1 == (double) 0) {
			return "";
		}
		double d = GetDistance(lng1, lat1, lng2, lat2);
		double k = d / 1000.0f;
		if (k >= 100.0) {
			int i = (int) Math.round(k);
			return i + "";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			return df.format(k);
		}
	}

	/**
	 * 公里距离(单位：公里)，不判断起点是否为空
	 */
	public static String getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Unlike getKmDistance, a start of (0, 0) is measured like any other point instead of
		// giving an empty string.
		double d = GetDistance(lng1, lat1, lng2, lat2);
		double k = d / 1000.0f;
		if (k >= 100.0) {
			int i = (int) Math.round(k);
			return i + "";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			return df.format(k) + "";
		}
	}

	/**
	 * Makes the view visible and animates its layout height from startH to endH over 500 ms. Each
	 * frame sets (endH − startH) × interpolatedTime + startH, so with startH 0 and endH 200 the
	 * height is 100 at an interpolated time of 0.5.
	 */
	public static void showAnimateView(final View view,final int startH,final int endH) {
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = (int) ((endH - startH)
						* interpolatedTime) + startH;
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The int cast in the last frame may not land exactly on endH, so the end handler
				// sets it exactly and detaches the animation.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = endH;
				view.requestLayout();
				view.setAnimation(null);
			}
		});
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// The start height is applied before the view becomes visible, so its first visible layout
		// uses startH.
		view.getLayoutParams().height = startH;
		view.requestLayout();
		view.setVisibility(View.VISIBLE);
		view.setAnimation(anim);

	}

	/**
	 * Note the argument order: the height runs from startH to endH, since the formula gives startH
	 * at interpolatedTime 0 and endH at 1. For example, startH 200 and endH 0 give 150 a quarter
	 * of the way.
	 */
	public static void closeAnimateView(final View view,final int endH,final int startH) {
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = (int) ((startH - endH)
						* (1.0f - interpolatedTime)) + endH;
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = endH;
				view.requestLayout();
				// Only a full collapse to zero hides the view; any other end height leaves it
				// visible.
				if(endH==0){
					view.setVisibility(View.GONE);
				}
				view.setAnimation(null);
			}
		});
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		view.setAnimation(anim);
	}

	/**
	 * 属性动画来平滑改变View高度
	 * @param targetView  目标View
	 * @param start 开始高度值（可使用View.MeasuredHeight获取）
	 * @param end 结束高度值
	 */
	public static void performAnim(final View targetView, int start, int end) {
		// Made visible first so the change can be seen; no end listener runs, so the final height
		// is whatever the last update set.
		targetView.setVisibility(View.VISIBLE);
		// 通过不断改变View的高度进而平滑改变view的高度
		ValueAnimator valueAnimator = ValueAnimator.ofInt(start,end);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int currentValue = (Integer) valueAnimator.getAnimatedValue();
				targetView.getLayoutParams().height = currentValue;
				// 重新设置view的宽高，这样view就会更新了
				targetView.requestLayout();
			}
		});
		valueAnimator.setDuration(500);
		valueAnimator.start();
	}


	/**
	 * Resolves the theme attribute, then reads the colour from the resource it points to; a null
	 * context or a missing colour gives opaque black.
	 */
	public static int getAppThemeColorValue(Context context,int value){
		if(context!=null){
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(value, typedValue, true);
			int[] attribute = new int[] { value };
			TypedArray array = context.obtainStyledAttributes(typedValue.resourceId, attribute);
			/* 获取被修改掉的主题色 */
			int color = array.getColor(0, Color.parseColor("#000000"));
			array.recycle();
			return color;
		}else {
			return Color.parseColor("#000000");
		}
	}

	/**
	 * Starts at textSize sp and lowers it one sp at a time until the text, measured with a Paint
	 * at that size, fits within dpWidth dp; empty text fits at once. TextView.setTextSize reads
	 * the value as sp.
	 */
	public static void selfAdaptionTextSize(Context context,TextView tv, int textSize, int dpWidth){
		String tvStr = tv.getText().toString();
		int width = DensityUtils.dp2px(context, dpWidth);
		Paint paint = new Paint();
		paint.setTextSize(DensityUtils.sp2px(context, textSize));
		while(paint.measureText(tvStr)>width){
			textSize--;
			paint.setTextSize(DensityUtils.sp2px(context, textSize));
		}
		tv.setTextSize(textSize);
	}

	/**
	 * Returns null instead of throwing when the text is not a valid JSON object; strToArray does
	 * the same for arrays.
	 */
	public static JSONObject strToObject(String str){
		JSONObject object = null;
		try {
			 object = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  object;
	}
	public static JSONArray strToArray(String str){
		JSONArray array = null;
		try {
			array = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  array;
	}
	/**
	 * Form-style URL encoding in UTF-8, e.g. a space becomes "+"; the empty string comes back only
	 * if the encoding is refused.
	 */
	public static String getEncoderStr(String string){
		String encoderStr="";
		try {
			encoderStr = URLEncoder.encode(string,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return  encoderStr;
	}



	public static void showBallAnima(Activity activity, int ballNum){
		Intent intent = new Intent(activity, BallAddActivity.class);
		intent.putExtra("ball_num",ballNum);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
	}

	/**
	 * -1 hands control back to the system brightness. Any other value is read on a 0–255 scale and
	 * mapped to 0.0–1.0, with 0 and below raised to 1 so a zero override is never set; 128 gives
	 * about 0.502.
	 */
	public static void changeAppBrightness(Activity activity,int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (brightness == -1) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			if (brightness <= 0) {
				brightness = 1;
			}
			lp.screenBrightness = brightness / 255.0f;
		}
		window.setAttributes(lp);
	}
}
