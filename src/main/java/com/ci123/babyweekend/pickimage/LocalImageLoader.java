/*
 * Caches decoded bitmaps of local image files in a memory LRU cache and decodes misses on a pool
 * of three threads, handing results back through a callback. loadImage returns a cached bitmap at
 * once, or returns null and queues an ImageRequest. dispatch starts as many queued requests as
 * there are free core threads, newest first. Each worker decodes the file, leaves the loading
 * list, posts the bitmap to an ImageHandler and then caches it. The handler drops the request from
 * the queue, dispatches the next ones and calls the callback. The queue, the synchronized loading
 * list and the onDispath flag are the state these steps share.
 */
package com.ci123.babyweekend.pickimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 类说明：本地图片的异步加载改写（使用缓存策略）
 * 把缓存算法改用了Lru算法、此算法可以维护一个队列，里面存放采用少使用的数据
 */
public class LocalImageLoader {

	/***
	 * 图片缓存的核心对象
	 */
	private LruCache<String, Bitmap> mMemoryCache = null;
	/**
	 * 线程池
	 */
	private ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
	/**
	 * mImagesList 当前的图片转载队列
	 * mOnLoadingList 正在加载的图片请求队列
	 * onDispath 是否开始加载图片
	 */
	private ArrayList<ImageRequest> mImagesList = new ArrayList<>(), mOnLoadingList = new ArrayList<>();
	/**
	 * dispatch sets this to true. loadImage clears it on every cache miss, and removeImageRequest
	 * clears it once the queue is empty. While it is true, addImageRequest only enqueues and
	 * starts nothing.
	 */
	private boolean onDispath = false;
    /**
     * Created eagerly when the class loads, so every caller shares one cache, one queue and one
     * pool.
     */
    private static LocalImageLoader mInstance = new LocalImageLoader();
    
    
    /**
     * Called on the handler's thread once a decode finishes. The bitmap is null when the file is
     * missing or decoding failed.
     */
    public interface ImageCallBack{
    	public void onImageLoader(Bitmap mBitmap, String path);
    }

    /**
     * 构造函数
     */
	private LocalImageLoader() {
		// Heap limit in kilobytes, matching the kilobyte units returned by sizeOf. For example, a
		// 256 MB heap gives 262144 KB, so the cache holds up to 65536 KB of bitmaps.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/4th of the available memory for this memory cache.
		int cacheSize = maxMemory / 4;

		// Each entry is weighed in kilobytes. For example, a 1080x1920 RGB_565 bitmap has 2160 row
		// bytes, so 2160*1920/1024 = 4050 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小 默认返回图片数量。
				return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
			}
		};
	}

    /**
     * 获取LocalImageLoader的对象
     * @return
     */
    public static LocalImageLoader getInstance() {
		return mInstance;
	}

    /***
     * 加载图片
     * @param context 上下文
     * @param path 存放图片的路径
     * @param mSize 指定的图片大小
     * @param isHighQuality 是否高质量的图片
     * @param callBack 获取图片的回调
     * @return 图片
     */
    @SuppressLint("HandlerLeak")
	public Bitmap loadImage(final Context context, final String path, 
			final Point mSize, final boolean isHighQuality, ImageCallBack callBack) {
		// 从缓存中取出对应的图片
		Bitmap bitmap = getBitmapFromMemCache(path);
		// 如果缓存中没有，则通知线程池去异步从sd卡读取图片
		if (bitmap == null) {
			// Clearing the flag first makes addImageRequest dispatch right away, even if an
			// earlier dispatch left it set.
			onDispath = false;
			addImageRequest(new ImageRequest(path, mSize, callBack), isHighQuality, context);
		}
		return bitmap;
	}
    
	/**
	 * Requests with a null or empty path are ignored. Removing before adding moves an equal
	 * request (by ImageRequest.equals) to the tail, and dispatch serves the tail first, so the
	 * latest asked-for image jumps the queue.
	 */
	private void addImageRequest(ImageRequest request, boolean isHighQuality, Context mContext) {
		if (request != null && !TextUtils.isEmpty(request.getPath())) {
			mImagesList.remove(request);
			mImagesList.add(request);
			if (!onDispath){
				dispatch(isHighQuality, mContext);
			}
		}
	}

	/**
	 * Runs after a result is delivered. It keeps loading while requests remain and otherwise
	 * resets the flag so the next request dispatches.
	 */
	private void removeImageRequest(ImageRequest request, boolean isHighQuality, Context mContext) {
		if (request != null && !TextUtils.isEmpty(request.getPath())) {
			mImagesList.remove(request);
			if (mImagesList.size() > 0){
				dispatch(isHighQuality, mContext);
			}else{
				onDispath = false;
			}
		}
	}

    /**
     * 调度线程池加载图片（按线程池空闲线程数，从队列尾部开始加载未在加载中的图片）
     */
	private void dispatch(boolean isHighQuality, Context mContext) {
		// Requests stay in mImagesList while they load and leave it only in removeImageRequest.
		// The loop below may therefore pick requests that are already running, and execute skips
		// those.
		onDispath = true;
		int loading;
		synchronized (mOnLoadingList) {
			loading = mOnLoadingList.size();
		}
		// All core threads are already busy, so nothing new starts until a worker finishes and the
		// handler dispatches again.
		if (loading >= mThreadPool.getCorePoolSize()) {
			return;
		}
		// count is the number of idle threads. With 3 core threads and 1 loading, 2 requests are
		// started.
		int count = mThreadPool.getCorePoolSize() - loading;
		// With fewer queued requests than free threads, every request is tried.
		if (mImagesList.size() < count) {
			for(ImageRequest request : mImagesList){
				execute(request, isHighQuality, mContext);
			}
		} else {
			// Otherwise only the last count entries are taken, walking back from the tail. For
			// example, with 5 queued and count 2, indexes 4 and 3 start.
			for (int i = mImagesList.size() - 1; i >= mImagesList.size() - count; i--) {
				execute(mImagesList.get(i), isHighQuality, mContext);
			}
		}
	}

	/**
	 * Each request is started at most once while it is in mOnLoadingList.
	 */
	private void execute(final ImageRequest request, final boolean isHighQuality, final Context mContext) {
		synchronized (mOnLoadingList) {
			if (mOnLoadingList.contains(request)){
				return;
			}
			mOnLoadingList.add(request);
		}
		// The handler binds to the looper of the thread calling execute, which is the thread that
		// called loadImage or the handler itself. Callbacks therefore run there, not on a pool
		// thread.
		Handler mHandler = new ImageHandler(this, request, isHighQuality, mContext);
		// 通知线程池去异步从sd卡读取图片
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {

				Bitmap bitmap = null;
				
				Point mSize = request.getSize();
				// A missing size or a zero width or height falls back to the device size as the
				// decode target.
				if (mSize == null || mSize.x == 0 || mSize.y == 0) {
					mSize = DeviceUtils.getDeviceSize(mContext);
				}
				// High quality decodes to a fixed pixel budget whatever the size. Otherwise the
				// target size picks the sample.
				if (isHighQuality) {
					bitmap = getimage(request.getPath());
				} else {
					bitmap = decodeThumbBitmapForFile(request.getPath(), mSize.x, mSize.y, true);
				}
				// The slot is freed before the result is posted, so the dispatch run from the
				// handler counts this thread as idle.
				synchronized (mOnLoadingList) {
					mOnLoadingList.remove(request);
				}
				// A null bitmap is still posted, so the callback fires and the request leaves the
				// queue even on failure.
				Message message = mHandler.obtainMessage();
				message.obj = bitmap;
				mHandler.sendMessage(message);
				// 把图片存入缓存
				addBitmapToMemoryCache(request.getPath(), bitmap);
			}
		});
	}
    
    /**
     * 把bitmap存入缓存
     *
     * @param key
     * @param bitmap
     */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null bitmaps are never stored, and an existing entry for the key is kept rather than
		// replaced.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			synchronized (mMemoryCache) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 *
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key) {
		// A null return means a miss, which sends loadImage to the decode path.
		synchronized (mMemoryCache) {
			Bitmap bitmap = mMemoryCache.get(key);
			if (bitmap != null) {
				// 将键值对重新存入LruCache，使该键值对能够位于尾部
				mMemoryCache.remove(key);
				mMemoryCache.put(key, bitmap);
				return bitmap;
			}
			return null;
		}
	}

	/**
     * 根据传入的宽和高，对bitmap进行压缩
     * 
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
	private Bitmap decodeThumbBitmapForFile(String pathName, int reqWidth, int reqHeight, boolean isThumnail) {
		// 获取图片的本地
		File file = new File(pathName);
		// A missing file yields null, which the callback receives unchanged.
		if (!file.exists()) {
			// 如果本地图片不存在，则返回空
			return null;
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = computeScale(options, reqWidth, reqHeight);
		if (!isThumnail) {
			// Non-thumbnail decodes shrink further. For example, a sample of 4 becomes 4 + 2 + 2 =
			// 8.
			options.inSampleSize += options.inSampleSize / 2 + 2;
		}
		// 设置内存中对图片的处理方式
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 使用具体的inSampleSize值并设置inJustDecodeBounds=false以便读取图片到内存
		options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
		Bitmap bitmap = null;
		FileInputStream fis = null;
		// The rotation degree comes from ImageUtils.readPictureDegree. When it is nonzero, the
		// rotated copy replaces the decoded bitmap and the original is recycled.
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			// 旋转图片
			int digree = ImageUtils.readPictureDegree(pathName);
			if (digree != 0){
				Bitmap bm = ImageUtils.rotaingImageView(digree, bitmap);
				bitmap.recycle();
				bitmap = bm;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}finally{
			if (fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 按最大像素数压缩读取图片，并根据图片角度进行旋转
	 * @param path
	 * @return
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// The bounds-only decode returns null and fills just the outWidth and outHeight fields.
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
      // With no minimum side and a budget of 288000 pixels, a 4000x3000 image gives
      // ceil(sqrt(12000000/288000)) = 7. That rounds up to 8 and decodes to 500x375 = 187500
      // pixels.
      int inSampleSize = computeSampleSize(newOpts, -1, 288000);
	  // A 100 KB scratch buffer that the decoder uses in place of its own temporary storage.
	  newOpts.inTempStorage = new byte[100 * 1024];
      newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      newOpts.inPurgeable = true;
      newOpts.inSampleSize = inSampleSize;
      newOpts.inInputShareable = true;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(path, newOpts);
		// 缩放到一定的比例，并进行旋转
		int digree = ImageUtils.readPictureDegree(path);
		if (digree != 0) {//图片需要旋转的
			Bitmap bm = ImageUtils.rotaingImageView(digree, bitmap);
			bitmap.recycle();
			bitmap = bm;
		}
		return bitmap;
	}
    /**
     * Initial sizes up to 8 round up to a power of two, so 3 becomes 4 and 7 becomes 8. Larger
     * ones round up to a multiple of 8, so 9 becomes 16 and 17 becomes 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize){
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    
    /**
     * The lower bound is the smallest sample that keeps the pixel count within maxNumOfPixels. The
     * upper bound is the largest sample that keeps the shorter side at least minSideLength, or 128
     * when that is -1. For example, a 400x300 image with a budget of 288000 gives ceil(0.645) = 1.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        
        int lowerBound;
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }
        
        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
        }
        
        // For example, minSideLength 500 on 4000x3000 gives an upper bound of min(8, 6) = 6. A
        // lower bound of 7 would then win.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
	/**
	 * 根据目标宽高计算图片的采样率
	 */
	private int computeScale(BitmapFactory.Options options, int targetw, int targeth) {
		// Takes the smaller of the rounded height and width ratios, then raises it until the
		// sampled area is at most twice the target area. For example, 4000x3000 against 1080x1920
		// gives min(round(1.56), round(3.70)) = 2. Then 12000000/4 = 3000000 is no more than
		// 4147200, so 2 stays.
		int inSampleSize = 1;

		if (options.outHeight > targeth || options.outWidth > targetw) {
			// 如果超过指定大小的话就缩小相应的比例
			inSampleSize = Math.round((float)options.outHeight / (float)targeth);
			int swidth = Math.round((float)options.outWidth / (float)targetw);
			inSampleSize = inSampleSize < swidth ? inSampleSize : swidth;

			float w = options.outHeight * options.outWidth;
			float targetsize = targeth * targetw * 2;
			while(w / (inSampleSize * inSampleSize) > targetsize){
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

    /**
     * Holds the loader and the request only weakly, and carries the quality flag and context on to
     * the next dispatch.
     */
    private static class ImageHandler extends Handler {

        private final WeakReference<LocalImageLoader> mActivity;
        private final WeakReference<ImageRequest> mRequest;
        private final boolean isHighQuality;
        private final Context context;

        public ImageHandler(LocalImageLoader activity, ImageRequest request, boolean isHighQuality, Context context) {
            mActivity = new WeakReference<>(activity);
            mRequest = new WeakReference<>(request);
            this.isHighQuality = isHighQuality;
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            ImageRequest request = mRequest.get();
            // Once the request has been collected, the result is dropped without a callback and
            // without touching the queue.
            if (request == null){
                return;
            }
            LocalImageLoader loader = mActivity.get();
            if (loader != null){
                // The queue is updated and the next loads are started before the callback runs.
                loader.removeImageRequest(request, isHighQuality, context);
            }
            request.getCallBack().onImageLoader((Bitmap) msg.obj, request.getPath());
        }
    }
}
