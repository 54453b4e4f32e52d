package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Short debug lines; the one-argument forms go under the tag "DebugLog". */
public class DebugLog {
	private static final String TAG = "DebugLog";

	public static void log(String tag, String msg) {
		Logger.log(tag, msg);
	}

	/**
	 * debug, logMessage and print are the same call; only log takes its own tag.
	 */
	public static void debug(String msg) {
		Logger.debug(TAG, msg);
	}

	public static void logMessage(String msg) {
		Logger.debug(TAG, msg);
	}

	public static void print(String msg) {
		Logger.debug(TAG, msg);
	}
}
