/*
 * Shows a single image as one page of a pager. getInstance stores the URL, onCreateView inflates
 * the page layout and builds loader options with a default drawable, and onActivityCreated asks
 * Universal Image Loader to show the URL in the page's image view. Loading starts only after the
 * view and the options exist.
 */
package com.ci123.babyweekend.overrideview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@TargetApi(11)
public class ImageFragment extends Fragment {
	private MyImageView mImageView;
	private String url;
	private DisplayImageOptions uOption;
	
	/**
	 * The url is also kept in the fragment arguments so it survives recreation.
	 */
	public static ImageFragment getInstance(String url) {
		ImageFragment fragment = new ImageFragment();
		fragment.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment through its no-argument constructor, the field
		// set by getInstance is gone, so the URL is read back from the arguments here.
		if (getArguments() != null) {
			url = getArguments().getString("url");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_imagesslideshowview_viewpager_fragment_item, container, false);
		mImageView = (MyImageView) root.findViewById(R.id.iv_image);
		uOption = ImageUtils.getImageLoaderOptions(R.drawable.detail_adv_default);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mImageView and uOption are already set when the load is
		// requested.
		ImageLoader.getInstance().displayImage(url, mImageView, uOption);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// On teardown the image view is switched to a software layer, but only from API 14 on.
		if (Build.VERSION.SDK_INT >= 14) {
			mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
