package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;

/**
 * Logging and notices that appear only in debug mode, the third argument of
 * Matrix.setActivity, which SdkCore.init hands on to {@link #enabled}.
 */
public class DebugLogger {
	/**
	 * Public and unsynchronized; every method reads it afresh, so turning it off silences later
	 * calls at once.
	 */
	public static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	/** Nothing to bind: the debug flag comes from SdkCore.init, the notices take their activity. */
	public static void attach(Activity activity) {
	}

	public static void showDebugNotice(Activity activity, String notice) {
		// With debug off, nothing is shown and the activity is not touched.
		if (enabled) {
			ToastUtil.show(activity, notice);
		}
	}

	public static void log(String tag, Object... msgs) {
		if (enabled) {
			Logger.log(tag, msgs);
		}
	}

	public static void debug(String tag, Object... msgs) {
		if (enabled) {
			Logger.debug(tag, msgs);
		}
	}

	public static void info(String tag, Object... msgs) {
		if (enabled) {
			Logger.info(tag, msgs);
		}
	}

	public static void error(String tag, Object... msgs) {
		if (enabled) {
			Logger.error(tag, msgs);
		}
	}
}
