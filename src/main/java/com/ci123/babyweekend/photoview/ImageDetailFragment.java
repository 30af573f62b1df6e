/*
 * Shows one zoomable full-screen image, whose path or URL and type come from the argument bundle.
 * Type 3 decodes a local file with Picasso, scaled to the screen width. Type 770 is an animated
 * image loaded with Glide and zoomed by the picture library's attacher. Every other type is loaded
 * over the network with Universal Image Loader and zoomed by the package's own PhotoViewAttacher.
 * Create it with newInstance. onCreate reads the arguments, onCreateView builds the attacher, and
 * onActivityCreated starts loading. Taps call close() and long presses call saveImage() on the
 * host activity.
 */
package com.ci123.babyweekend.photoview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.MyImageView;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private MyImageView mImageView;
	private ProgressBar progressBar;
	/**
	 * After onCreateView only one attacher is set: mAttacher2 for type 770 and mAttacher1 for all
	 * other types.
	 */
	private PhotoViewAttacher mAttacher1;
	private com.luck.picture.lib.photoview.PhotoViewAttacher mAttacher2;
	private DisplayImageOptions uOption;
	private ImageDetailFragmentListener listener;

	private int type; // 3为本地图片，770为动图，其他为网络图片
	private Context context;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ImageDetailFragmentListener, or this cast throws
		// ClassCastException.
		this.listener = (ImageDetailFragmentListener) activity;
	}

	/**
	 * The URL and type are passed as fragment arguments, so they are restored when the framework
	 * recreates the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, int type){
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putInt("type", type);
		f.setArguments(args);

		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		// Without arguments the type defaults to 1, which falls into the network-loading branch.
		type = getArguments() !=null? getArguments().getInt("type"):1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.imageshow_detail_fragment, container, false);
        mImageView = (MyImageView) v.findViewById(R.id.image);
		if(type == 770){
			mAttacher2 = new com.luck.picture.lib.photoview.PhotoViewAttacher(mImageView);
		}else{
			mAttacher1 = new PhotoViewAttacher(mImageView);
		}
		uOption = ImageUtils.getImageLoaderOptions(R.drawable.default_list);
		// This check must mirror the one above, because the attacher of the other kind is null
		// here.
		if(type != 770){
			mAttacher1.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (listener != null) listener.close();
				}
			});
			mAttacher1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.saveImage(mImageUrl);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		} else {
			mAttacher2.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(ImageView imageView, float x, float y) {
					if (listener != null) listener.close();
				}
			});
			mAttacher2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.saveImage(mImageUrl);
					return false;
				}
			});
		}

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		if (type == 3) {
			// The local image stays hidden behind the spinner until Picasso finishes.
			progressBar.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			//查询图片真实宽高比
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the dimensions are decoded, with no pixel memory. On failure they stay at or
			// below 0, and loading stops with the view left hidden.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mImageUrl, options);
			final int photoW = options.outWidth;
			final int photoH = options.outHeight;
			if (photoW <= 0 || photoH <= 0) {
				progressBar.setVisibility(View.GONE);
				return; //中断加载图片
			}
			int deviceW = DeviceUtils.getDeviceSize(getActivity()).x;
			int deviceH = DeviceUtils.getDeviceSize(getActivity()).y;
			// The target height follows the photo's aspect ratio at screen width, capped at screen
			// height. For a 1080x2400 photo on a 720x1280 screen, rate1 is 1.5 and rate2 is 1600,
			// which is capped to 1280, so centerCrop trims the top and bottom. A 2000x1000 photo
			// gives 720x360.
			float rate1 = (photoW * 1.0f) / deviceW;
			float rate2 = photoH / rate1;
			if (rate2 >= deviceH) rate2 = deviceH;
			Picasso.with(getActivity()) //
					.load(new File(mImageUrl)) //
					.resize(deviceW, (int) rate2) //
					.config(Bitmap.Config.RGB_565)
					.centerCrop().
					into(mImageView, new Callback() {
						@Override
						public void onSuccess() {
							// The attacher recomputes its zoom matrix for the new drawable. On
							// error the view is shown anyway.
							mAttacher1.update();
							progressBar.setVisibility(View.GONE);
							mImageView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {
							progressBar.setVisibility(View.GONE);
							mImageView.setVisibility(View.VISIBLE);
						}

					});

		} else if (type == 770) {//动图
			Glide.with(context).load(mImageUrl).into(mImageView);
		} else{
			// Network images get the default_list placeholder options, and the spinner shows only
			// while loading.
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView, uOption, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					mAttacher1.update();
				}
			});
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops this file's entry from Picasso's memory cache when the fragment goes away.
		Picasso.with(getActivity()).invalidate(new File(mImageUrl));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public interface ImageDetailFragmentListener {
    	public void close();
    	public void saveImage(String imgUrl);
	}

}
