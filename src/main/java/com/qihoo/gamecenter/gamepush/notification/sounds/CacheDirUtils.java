package com.qihoo.gamecenter.gamepush.notification.sounds;

import android.content.Context;

import java.io.File;

/** Where push resources are cached: the app's external cache, or its own cache without one. */
public class CacheDirUtils {
	public static String externalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getPath();
	}
}
