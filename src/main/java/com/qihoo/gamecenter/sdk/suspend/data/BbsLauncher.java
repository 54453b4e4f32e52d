package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

/**
 * The float window's settings, kept in its own preferences: the icon's position, the red point of
 * a game's menu, the flash count and the switches of the settings panel (each on until turned off). (Its methods once went to a remote service, hence the
 * RemoteException.)
 */
public class BbsLauncher {
	private static SharedPreferences prefs(Context context) {
		// All settings live in the private file qh_float_settings.
		return context.getSharedPreferences("qh_float_settings", Context.MODE_PRIVATE);
	}

	public static int getIconX(Context context) {
		// 0 until a position is saved.
		return prefs(context).getInt("icon_x", 0);
	}

	public static int getIconY(Context context) {
		return prefs(context).getInt("icon_y", 0);
	}

	public static void saveIconX(Context context, int x) {
		// apply writes in the background, but a get right after already sees the new value.
		prefs(context).edit().putInt("icon_x", x).apply();
	}

	public static void saveIconY(Context context, int y) {
		prefs(context).edit().putInt("icon_y", y).apply();
	}

	public static int getFlashCount(Context context) {
		// Nothing here sets it, so it stays 0 unless written elsewhere.
		return prefs(context).getInt("flash_count", 0);
	}

	public static void setRedPointFlag(Context context, String packageName, boolean show) throws RemoteException {
		// One flag per game, "red_point_" + package. Off until set.
		prefs(context).edit().putBoolean("red_point_" + packageName, show).apply();
	}

	public static boolean hasRedPoint(Context context, String packageName) throws RemoteException {
		return prefs(context).getBoolean("red_point_" + packageName, false);
	}

	public static boolean isAutoLoginEnabled(Context context) {
		// On until turned off, like every switch below.
		return prefs(context).getBoolean("auto_login", true);
	}

	public static void setAutoLoginEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("auto_login", enabled).apply();
	}

	public static boolean isRedPacketRemindEnabled(Context context) {
		return prefs(context).getBoolean("red_packet_remind", true);
	}

	public static void setRedPacketRemindEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("red_packet_remind", enabled).apply();
	}

	public static boolean isAutoSpeedUpEnabled(Context context) {
		return prefs(context).getBoolean("auto_speed_up", true);
	}

	public static void setAutoSpeedUpEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("auto_speed_up", enabled).apply();
	}
}
