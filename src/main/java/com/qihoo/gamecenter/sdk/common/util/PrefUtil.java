package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the SDK. Calls without a file name use the SDK's own file; a missing key
 * reads as 0, false or "".
 */
public class PrefUtil {
	private static final String DEFAULT_FILE = "gamecenter_sdk_prefs";

	private static SharedPreferences prefs(Context context, String fileName) {
		// Each call looks the file up again; the system keeps one instance per file name, so
		// nothing is cached here.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0, DEFAULT_FILE);
	}

	public static int getInt(Context context, String key, int def) {
		return getInt(context, key, def, DEFAULT_FILE);
	}

	public static int getInt(Context context, String key, int def, String fileName) {
		// A key stored with another type makes the read throw ClassCastException, so a key must
		// keep one type.
		return prefs(context, fileName).getInt(key, def);
	}

	public static int getValue(Context context, String key) {
		return getInt(context, key);
	}

	public static long getLong(Context context, String key) {
		return getLong(context, key, 0L, DEFAULT_FILE);
	}

	public static long getLong(Context context, String key, long def) {
		return getLong(context, key, def, DEFAULT_FILE);
	}

	public static long getLong(Context context, String key, long def, String fileName) {
		return prefs(context, fileName).getLong(key, def);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "", DEFAULT_FILE);
	}

	public static String getString(Context context, String key, String def, String fileName) {
		return prefs(context, fileName).getString(key, def);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		// Boolean reads and writes use only the default file; there is no overload with a file
		// name.
		return prefs(context, DEFAULT_FILE).getBoolean(key, def);
	}

	public static boolean getFlag(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static void putInt(Context context, String key, int value) {
		putInt(context, key, value, DEFAULT_FILE);
	}

	public static void putInt(Context context, String key, int value, String fileName) {
		// apply writes to disk in the background: a read right after sees the new value, but a
		// crash before the write can lose it.
		prefs(context, fileName).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		putLong(context, key, value, DEFAULT_FILE);
	}

	public static void putLong(Context context, String key, long value, String fileName) {
		prefs(context, fileName).edit().putLong(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		putString(context, key, value, DEFAULT_FILE);
	}

	public static void putString(Context context, String key, String value, String fileName) {
		prefs(context, fileName).edit().putString(key, value).apply();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context, DEFAULT_FILE).edit().putBoolean(key, value).apply();
	}

	public static void remove(Context context, String key, String fileName) {
		prefs(context, fileName).edit().remove(key).apply();
	}
}
