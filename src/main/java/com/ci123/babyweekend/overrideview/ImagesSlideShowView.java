/*
 * Image carousel: a pager of ImageFragment pages with a "current/total" label, which moves on
 * every five seconds and wraps back to the first image. setImages copies the URLs, and initUI
 * builds the adapter, resets to page 0 and starts the timer. The timer runs on a background thread
 * and only posts a message; the handler performs the page change on the thread that created the
 * view. Page-change callbacks update the label, stop the timer while the user drags and restart it
 * when the pager settles. Attaching to a window restarts the timer once an adapter exists, and
 * detaching cancels it and drops any queued messages.
 */
package com.ci123.babyweekend.overrideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片轮播器
 *
 */

public class ImagesSlideShowView extends FrameLayout {
	private ImageViewPagerItemCLickListener itemClickListener;

	private EditViewPager viewPager;

	private TextView tv_currPage;

	private Timer time;

	/**
	 * Index of the page now shown; onPageSelected updates it and the handler reads it to choose
	 * the next page.
	 */
	private int currentItem = 0;

	private Context context;
	private List<String> imageList;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			int count = imageList.size();
			int curItem = currentItem + 1;
			// This wraps around; for example, with 3 images at index 2, the next index 3 is at
			// least 3, so the pager goes back to 0.
			curItem = curItem >= count ? 0 : curItem;
			viewPager.setCurrentItem(curItem);
		}
	};

	public ImagesSlideShowView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ImagesSlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ImagesSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// 加载布局
		LayoutInflater.from(context).inflate(R.layout.layout_imagesslideshow, this, true);
		viewPager = (EditViewPager) findViewById(R.id.viewPager);
		tv_currPage = (TextView) findViewById(R.id.tv_currPage);
		imageList = new ArrayList<String>();
	}

	/**
	 * 自动轮询图片，时间五秒
	 */
	private void autogallery() {
		// Any running timer is cancelled first, so at most one timer sends advance messages.
		if (time != null) {
			time.cancel();
			time = null;
		}
		time = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// With one image nothing is sent, so a single page never moves.
				if (imageList.size() > 1) {
					Message msg = Message.obtain();
					handler.sendMessage(msg);
				}
			}
		};
		time.schedule(task, 5000, 5000); // 5秒后启动，每5秒执行一次
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A null timer with an adapter means images were set and a detach had stopped the
		// rotation, so it is resumed here.
		if (time == null && viewPager.getAdapter() != null) {
			autogallery();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (time != null) {
			time.cancel();
			time = null;
		}
		// Removes advance messages already queued before the timer was cancelled, so none fire
		// after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化UI 请确保此前描述拥有至少一张图片，若没有则会自动添加默认图片
	 */
	private void initUI() {
		// An empty list gets one default image, so the pager always has a page and the label reads
		// 1/1.
		if (imageList.size() == 0) {
			imageList.add("http://files.example/uploads/qq/640p/20150714/50/102750422769.jpg");
		}
		currentItem = 0;
		tv_currPage.setText(currentItem + 1 + "/" + imageList.size());
		viewPager.setFocusable(true);
		// The context must be a FragmentActivity, because its fragment manager supplies the pages;
		// any other context makes this cast fail.
		viewPager.setAdapter(new ImagePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), imageList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				tv_currPage.setText(currentItem + 1 + "/" + imageList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// The states are ViewPager's idle (0), dragging (1) and settling (2). Dragging
				// stops auto-advance; settling restarts it with a full five-second delay.
				// Automatic page changes also settle, but the timer is non-null then, so nothing
				// is restarted.
				switch (arg0) {
				case 0:
					break;
				case 1:
					if (time != null) {
						time.cancel();
						time = null;
					}
					break;
				case 2:
					if (time == null) {
						autogallery();
					}
					break;
				}
			}
		});
		viewPager.setCurrentItem(currentItem);

		// autogallery cancels any earlier timer, so calling setImages again does not stack timers.
		autogallery();
	}

	/**
	 * 传入图片数据
	 * 
	 * @param images
	 *            图片集
	 */
	public void setImages(List<String> images) {
		// The contents are copied into the view's own list, which the adapter holds by reference,
		// so later changes to the caller's list do not reach the pager.
		imageList.clear();
		int size = images.size();
		for (int i = 0; i < size; i++)
			imageList.add(images.get(i));
		initUI();
	}

	/**
	 * 图片切换时的适配器
	 *
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> items;

		public ImagePagerAdapter(FragmentManager mgr, List<String> objects) {
			super(mgr);
			this.items = objects;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh fragment is built for each position; the state adapter handles saving and
			// restoring pages that are off screen.
			return ImageFragment.getInstance(items.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	public interface ImageViewPagerItemCLickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(final ImageViewPagerItemCLickListener listener) {
		this.itemClickListener = listener;
		// The pager's item-touch callback is forwarded with the pager itself as the view argument.
		viewPager.setOnItemTouchListener(new EditViewPager.OnItemTouchListener() {
			@Override
			public void onItemTouch(int position) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(viewPager, position);
				}
			}
		});
	}
}
