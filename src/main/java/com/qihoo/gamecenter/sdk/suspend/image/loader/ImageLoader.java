package com.qihoo.gamecenter.sdk.suspend.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;

/** Pictures by URL into image views, through the SDK's image loader (cached in memory and on disk). */
public class ImageLoader {
	private static ImageLoader instance;

	private ImageLoader(Context context) {
		ImageLoaderManager.getInstance(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/** round asks for a round picture; the loader shows it as it comes. */
	public void loadImage(String url, ImageView view, boolean round) {
		display(url, view, round);
	}

	public void display(String url, ImageView view, boolean round) {
		ImageLoaderManager.displayImage(url, view, ImageLoaderManager.buildDisplayOptions(null, null, null));
	}
}
