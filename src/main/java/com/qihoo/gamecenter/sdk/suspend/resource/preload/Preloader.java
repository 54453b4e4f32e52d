package com.qihoo.gamecenter.sdk.suspend.resource.preload;

import android.content.Context;

import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;

/** Sets up, off the main thread, the image loader the float icon and menu load their pictures with. */
public class Preloader {
	public static void preload(Context context) {
		// Called only so the loader gets created; the instance returned is not needed.
		ImageLoaderManager.getInstance(context);
	}
}
