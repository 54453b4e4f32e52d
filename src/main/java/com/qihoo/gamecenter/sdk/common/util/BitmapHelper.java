package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The game's background pictures for the SDK's screens, decoded once and kept by key (a file
 * path, or "assets:" and the asset's name). The last picture decoded is the default background
 * for screens that are given none.
 */
public class BitmapHelper {
	/**
	 * Guarded by the class lock: every public method is synchronized, so keep any new accessor
	 * synchronized too.
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static String defaultPath = null;

	/** The picture kept under key, or else the file at that path decoded; null when neither. */
	public static synchronized Bitmap loadBitmap(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(key);
			// A file that fails to decode is not kept, so each later load tries the file again.
			keep(key, bitmap);
		}
		return bitmap;
	}

	public static synchronized Bitmap decodeBitmap(String key, InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		keep(key, bitmap);
		return bitmap;
	}

	public static synchronized String getDefaultBackgroundPath() {
		return defaultPath;
	}

	/** Drops the picture kept under key (its screen is gone); a later load decodes it again. */
	public static synchronized void releaseBitmap(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	private static void keep(String key, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(key, bitmap);
			// Only a successful decode moves the default, so a failed decode leaves the previous
			// default in place.
			defaultPath = key;
		}
	}
}
