package com.lanbevan.updatesdk.util.image;

import android.graphics.Bitmap;

/**
 * The name given is the second argument passed to ImageLoadTask.execute.
 */
public interface ImageCallback {

	/**
	 * Called on the main thread; bitmap is null when the image can't be loaded.
	 */
	void onImageLoaded(String name, Bitmap bitmap);
}
