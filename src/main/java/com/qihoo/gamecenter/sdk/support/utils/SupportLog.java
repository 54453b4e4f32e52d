/*
 * Support-module logging that forwards every call to DebugLogger with the "SupportModule." prefix;
 * callers pass their tag as the first argument.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;

public class SupportLog {
	public static void info(String format, Object... args) {
		DebugLogger.info("SupportModule.", format, args);
	}

	public static void debug(String format, Object... args) {
		DebugLogger.debug("SupportModule.", format, args);
	}

	public static void error(String format, Object... args) {
		DebugLogger.error("SupportModule.", format, args);
	}
}
