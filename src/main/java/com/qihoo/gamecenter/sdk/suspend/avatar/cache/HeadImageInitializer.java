package com.qihoo.gamecenter.sdk.suspend.avatar.cache;

import android.content.Context;

import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;

/** Sets up, off the main thread, the image loader the avatars come through. */
public class HeadImageInitializer {
	public static void init(Context context) {
		// The result is unused; the call only makes sure the loader exists.
		ImageLoaderManager.getInstance(context);
	}
}
