package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.Looper;

/**
 * The two sides of SdkCore's UI-thread check: the id of the calling thread and the id of the UI
 * (main) thread; they differ when the SDK is called off the UI thread.
 */
public class VersionUtils {
	public static long getLocalVersion() {
		// The thread this is called on; it equals getExternalVersion only on the UI thread.
		return Thread.currentThread().getId();
	}

	public static long getExternalVersion() {
		// The main looper's thread is the UI thread.
		return Looper.getMainLooper().getThread().getId();
	}
}
