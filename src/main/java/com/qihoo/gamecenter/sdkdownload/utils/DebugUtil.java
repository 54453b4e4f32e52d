package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug switch of the download engine: its classes log only while it is on. It starts from the
 * app's debuggable flag; the SDK then sets it from its own debug setting.
 */
public class DebugUtil {
	private static boolean debug = false;
	private static String prefix = "";

	public static void init(Context context) {
		// Overwrites any earlier setDebug, so call this before the SDK sets its own value.
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static boolean isDebug() {
		return debug;
	}

	/** Put in front of the engine's log tags. */
	public static void setPrefix(String value) {
		// Null becomes "", so tags never start with "null".
		prefix = value == null ? "" : value;
	}

	public static String tag(String name) {
		// For example, prefix "Sdk_" and name "Task" give "Sdk_Task".
		return prefix + name;
	}
}
