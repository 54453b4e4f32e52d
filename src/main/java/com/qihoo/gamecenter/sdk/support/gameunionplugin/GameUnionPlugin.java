package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * Hands pages and the login to the game-centre app when it is on the device at a version that
 * takes them; without it every call answers false and the SDK opens the page itself.
 */
public class GameUnionPlugin {
	private static final String TAG = "GameUnionPlugin";
	private static final String PACKAGE = "com.qihoo.gameunion";
	private static String installedPackage;

	/** Looks for the app once at the SDK start. */
	public static void init(Activity activity) {
		// Cleared first, so a failed lookup leaves the app marked absent.
		installedPackage = null;
		try {
			int versionCode = activity.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode;
			// the versions that take calls, as the web pages' bridge checks them
			if (versionCode >= 30601 && versionCode != 40001 && versionCode != 40101 && versionCode != 50001) {
				installedPackage = PACKAGE;
			}
		} catch (Exception e) {
			// getPackageInfo throws NameNotFoundException when the app is not installed.
			SupportLog.info(TAG, "game centre app absent");
		}
	}

	/** Opens the page in the app; true when the app took it. */
	public static boolean handleUrl(Context context, String url) {
		if (installedPackage == null || TextUtils.isEmpty(url)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(installedPackage);
		// A new task is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(context, intent);
	}

	/** Starts the app for the login with the plug-in's login parameters; true when it started. */
	public static Object open(Activity activity, String loginExpandParams) {
		if (installedPackage == null) {
			// Returns a Boolean boxed as Object.
			return false;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(installedPackage);
		// Null when the app has no launcher activity.
		if (intent == null) {
			return false;
		}
		intent.putExtra("loginExpandParams", loginExpandParams);
		return start(activity, intent);
	}

	private static boolean start(Context context, Intent intent) {
		try {
			// When no activity takes the intent, startActivity throws; that is reported as false
			// instead.
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			SupportLog.error(TAG, "start failed: ", e);
			return false;
		}
	}
}
