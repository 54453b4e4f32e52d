package com.lanbevan.updatesdk.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanbevan.utils.ContextHolder;

import java.io.InputStream;

/**
 * Loads an image from the app's assets in the background: execute(assetPath, name).
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageCallback callback;
	private String name;

	public ImageLoadTask(ImageCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// execute needs two strings; name is kept here for onPostExecute.
		name = params[1];
		InputStream in = null;
		try {
			in = ContextHolder.getContext().getAssets().open(params[0]);
			// Data that is not an image also decodes to null, the same result as a missing asset.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the main thread; callback must not be null.
		callback.onImageLoaded(name, bitmap);
	}
}
