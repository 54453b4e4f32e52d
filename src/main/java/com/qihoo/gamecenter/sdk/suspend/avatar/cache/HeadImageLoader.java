package com.qihoo.gamecenter.sdk.suspend.avatar.cache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;

/** Avatars and badges from their URLs, round when asked, through the image loader. */
public class HeadImageLoader {
	private static HeadImageLoader instance;

	public static synchronized HeadImageLoader getInstance(Context context) {
		if (instance == null) {
			// Sets up the image loader before the first load.
			ImageLoaderManager.getInstance(context);
			instance = new HeadImageLoader();
		}
		return instance;
	}

	public void loadImage(String url, ImageView view, boolean round) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (round) {
			// A radius of 1000 rounds any image smaller than 2000 px across into a circle or oval.
			options.displayer(new RoundedBitmapDisplayer(1000));
		}
		ImageLoaderManager.displayImage(url, view, options.build());
	}

	public void stop() {
		// Stops every load of the shared loader, not just the avatars.
		ImageLoader.getInstance().stop();
	}

	public void clear() {
		// Clears the memory cache only; the disk cache stays.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
