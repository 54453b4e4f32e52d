package com.qihoo.gamecenter.sdk.suspend.common;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/** The float window's log, in the support log. */
public class FloatLogger {
	public static void log(String tag, String msg) {
		SupportLog.info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		SupportLog.debug(tag, msg);
	}

	public static void logError(String tag, Throwable e) {
		// Logs only the throwable's class and message, with no stack trace.
		SupportLog.error(tag, String.valueOf(e));
	}
}
