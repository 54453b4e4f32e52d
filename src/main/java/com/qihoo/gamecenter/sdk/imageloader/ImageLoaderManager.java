/*
 * Sets up Universal Image Loader and offers static helpers around it. getInstance lazily creates
 * the single manager, whose constructor configures and initializes the library's global
 * ImageLoader. buildDisplayOptions returns null and displayImage does nothing until that instance
 * exists, so getInstance must be called first. Options made here cache in memory and on disk,
 * honor EXIF data and decode as ARGB_8888.
 */
package com.qihoo.gamecenter.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;

/**
 * 图片下载器管理类
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance = null;

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static ImageLoaderManager getInstance(Context context) {
		if (null != instance) {
			return instance;
		}
		instance = new ImageLoaderManager(context);

		return instance;
	}

	/**
	 * Returns null until getInstance has run, which the static helpers use as their readiness
	 * check.
	 */
	public static ImageLoaderManager peekInstance() {
		return instance;
	}

	/**
	 * 构建{@link DisplayImageOptions}
	 * 
	 * @param loadingDrawable加载中的图片
	 * @param failDrawable加载失败的图片
	 * @param emptyDrawable地址为空或null的图片
	 */
	public static DisplayImageOptions buildDisplayOptions(Drawable loadingDrawable, Drawable failDrawable, Drawable emptyDrawable) {
		return buildDisplayOptionsWithConfig(loadingDrawable, failDrawable, emptyDrawable, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 构建{@link DisplayImageOptions}
	 * 
	 * @param loadingDrawable加载中的图片
	 * @param failDrawable加载失败的图片
	 * @param emptyDrawable地址为空或null图片
	 * @param bitmapConfig配置图片的品质
	 */
	private static DisplayImageOptions buildDisplayOptionsWithConfig(Drawable loadingDrawable, Drawable failDrawable, Drawable emptyDrawable, Bitmap.Config bitmapConfig) {
		// When this returns null, a later displayImage call with these options also returns early,
		// because it rejects null options.
		if (ImageLoader.getInstance() == null || ImageLoaderManager.peekInstance() == null) {
			return null;
		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(loadingDrawable);
		builder.showImageOnFail(failDrawable);
		builder.showImageForEmptyUri(emptyDrawable);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(bitmapConfig);
		return builder.build();
	}

	/**
	 * 下载图片函数
	 * 
	 * @param url图片的url地址
	 * @param view图片ImageView控件
	 * @param dspOptions
	 *            {@link DisplayImageOptions}设置图片加载时显示的图片，加载完成的图片，加载失败的图片
	 */
	public static void displayImage(String url, ImageView view, DisplayImageOptions dspOptions) {
		if (ImageLoader.getInstance() == null || ImageLoaderManager.peekInstance() == null || view == null || dspOptions == null) {
			return;
		}

		ImageLoader.getInstance().displayImage(url, view, dspOptions);
	}

	private ImageLoaderManager(Context context) {
		// The cast binds to maxMemory before dividing, so a 201326592-byte heap gives 33554432
		// bytes (32 MB) of memory cache.
		int memCacheSize =(int) Runtime.getRuntime().maxMemory()/6;
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		// Five loader threads, one cached size per image in memory, MD5-based disk file names and
		// first-in-first-out task order.
		builder.threadPoolSize(5).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO);
		// The disk cache is capped at 268435456 bytes (256 MB) and 300 files.
		builder.diskCacheSize(256 * 1024 * 1024);
		builder.diskCacheFileCount(300);
		builder.memoryCache(new LruMemoryCache(memCacheSize)).memoryCacheSize(memCacheSize);

		if (DebugLogger.isEnabled()) {
			builder.writeDebugLogs();
		}

		ImageLoaderConfiguration config = builder.build();
		// The global loader is initialized only here, which is why the static helpers require the
		// manager to exist first.
		ImageLoader.getInstance().init(config);

	}
}
