package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

/**
 * The application context the download engine works in; set once at start.
 */
public class DownloadConfig {
	private static Context context;

	public static void init(Context ctx) {
		// Holds the application context, so a passed Activity is not kept alive; null clears it.
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
