package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * What this device knows of a user's real-name check, by user (token or id): whether the check
 * window has been through, and the last status the anti-addiction query gave (0 no real-name
 * record, 1 minor, 2 adult).
 */
public class RealNameRecord {
	private static final String FILE = "realname_record";

	public static boolean isChecked(Context context, String user) {
		// user is joined to the key as it is; a null user becomes "checked_null", one entry shared
		// by every call without a user.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("checked_" + user, false);
	}

	public static void setChecked(Context context, boolean checked, String user) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("checked_" + user, checked).apply();
	}

	public static void saveStatus(Context context, int status, String user) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("status_" + user, status).apply();
	}

	/** Limited while the last query found no real-name record; a user never queried is not. */
	public static boolean isLimited(Context context, String user) {
		// -1 as the missing default keeps a never-queried user apart from status 0.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt("status_" + user, -1) == 0;
	}
}
