package com.qihoo.gamecenter.sdk.social.realname;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;

/**
 * 日志输出类
 *
 */
public class SocialLogger {

	/**
	 * 输出信息日志
	 * @param logs
	 */
	public static void logInfo(String prefix, Object... logs) {
		// Every log line is put under the "SocialModule." prefix, so the module's output can be
		// filtered as one group.
		DebugLogger.info("SocialModule.", prefix, logs);
	}
	
	/**
	 * 输出调试日志
	 * @param tag
	 * @param msg
	 */
	public static void logDebug(String tag, String msg) {
		DebugLogger.debug("SocialModule.", tag, msg);
	}
	
	/**
	 * 输出错误日志
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		DebugLogger.error("SocialModule.", tag, msg, tr);
	}
}
