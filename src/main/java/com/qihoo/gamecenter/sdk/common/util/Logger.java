package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * The SDK's logger. Each call takes a tag and any number of parts, which are joined into one
 * line as they are (callers put their own spaces). A Throwable part is written with its stack
 * trace and an Object[] part item by item.
 */
public class Logger {
	public static void d(String tag, Object... msgs) {
		Log.d(tag, join(msgs));
	}

	public static void debug(String tag, Object... msgs) {
		Log.d(tag, join(msgs));
	}

	public static void log(String tag, Object... msgs) {
		Log.d(tag, join(msgs));
	}

	public static void info(String tag, Object... msgs) {
		Log.i(tag, join(msgs));
	}

	public static void warn(String tag, Object... msgs) {
		Log.w(tag, join(msgs));
	}

	public static void e(String tag, Object... msgs) {
		Log.e(tag, join(msgs));
	}

	public static void error(String tag, Object... msgs) {
		Log.e(tag, join(msgs));
	}

	public static void logError(String tag, Object... msgs) {
		Log.e(tag, join(msgs));
	}

	private static String join(Object[] msgs) {
		StringBuilder sb = new StringBuilder();
		// A null msgs array (a lone null argument) logs an empty line.
		if (msgs != null) {
			for (Object msg : msgs) {
				// Recursion flattens nested arrays, so an Object[] part logs its items rather than
				// the array's identity.
				if (msg instanceof Object[]) {
					sb.append(join((Object[]) msg));
				} else if (msg instanceof Throwable) {
					sb.append(Log.getStackTraceString((Throwable) msg));
				} else {
					// StringBuilder appends a null part as "null".
					sb.append(msg);
				}
			}
		}
		return sb.toString();
	}
}
