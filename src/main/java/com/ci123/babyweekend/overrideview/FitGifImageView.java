/*
 * Shows an animated GIF as the view's background, taken either from a local resource or from bytes
 * downloaded over HTTP. setGifUrl first shows a placeholder image, then fetches the bytes
 * asynchronously and, on success, sets the decoded GifDrawable as the background. setGifResource
 * decodes a resource at once and marks the view as local. For non-local views, onMeasure resizes
 * the view to the offered width while keeping the GIF's aspect ratio. A listener set through
 * setAnimationListenr is attached only to GifDrawables created after it is set.
 */
package com.ci123.babyweekend.overrideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 自适应gif图片，如果图片加载网络后会自动根据宽度适配图片
 * 通过setGifUrl(path, resid)加载网络图片，通过setGifResource(res)加载本地资源图片
 */
public class FitGifImageView extends GifImageView {
	private AnimationListener animationListener;
	/**
	 * Set to true by setGifResource and never cleared here, so once a resource has been loaded,
	 * onMeasure keeps the default measurement, even for later setGifUrl calls.
	 */
	private boolean isLocal =false;
	/**
	 * Kept so that setGifResource can reach the resources.
	 */
	private Context context;
	public FitGifImageView(Context context) {
		super(context);
		this.context=context;
	}
	public FitGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public FitGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public  void setGifUrl(String path, final int resid) {
		// The placeholder goes in as the image drawable, and requestLayout remeasures the view for
		// it while the download runs.
		setImageResource(resid);
		requestLayout();	
		// A new client is made for each call, so overlapping calls both complete, and whichever
		// response arrives last sets the final background.
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					// Both drawables are cleared because the image drawable is drawn over the
					// background, and the placeholder would otherwise cover the GIF.
					setBackgroundDrawable(null);
					setImageDrawable(null);
					// Bytes that cannot be decoded throw here and are caught below, which leaves
					// the view empty because the placeholder was already cleared.
					GifDrawable gifDrawable = new GifDrawable(bytes);
					if (animationListener != null) {
						gifDrawable.addAnimationListener(animationListener);
					}
					
					// setBackground exists from API 16 on; older versions take the same drawable
					// through setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						setBackground(gifDrawable);
					} else {
						setBackgroundDrawable(gifDrawable);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("xys", "gif失败---------");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
				// On a network failure nothing is changed, so the placeholder stays visible.
				Log.i("xys", "gif图片失败(连网失败)");
			}
		});
	}

	public void setAnimationListenr(AnimationListener listener){
		this.animationListener=listener;
	}

	/**
	 * Returns the GifDrawable so the caller can control playback, or null if the resource could
	 * not be decoded.
	 */
	@SuppressLint("NewApi")
	public GifDrawable setGifResource(int res){
		isLocal = true;
		try {
			setBackgroundDrawable(null);
			setImageDrawable(null);
			GifDrawable gifDrawable = new GifDrawable(context.getResources(), res);
			if (animationListener != null) {
				gifDrawable.addAnimationListener(animationListener);
            }
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(gifDrawable);
			} else {
				setBackgroundDrawable(gifDrawable);
			}
			return gifDrawable;
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.i("xys", "gif失败---------");
		}

		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(isLocal){
			return;
		}
		
		// The background is measured, not the image, because both loaders put the GIF there; for
		// example, a width of 1080 and a 300x200 GIF give a height of 1080*200/300 = 720.
		Drawable drawable = getBackground();
		if (drawable != null) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int drawableWidth = drawable.getIntrinsicWidth();
			// Drawables with no intrinsic width report zero or less; skipping them avoids dividing
			// by zero and keeps the default measurement.
			if (drawableWidth > 0) {
				int height = drawable.getIntrinsicHeight() * width / drawableWidth;
				setMeasuredDimension(width, height);
			}
		}
	}
}
