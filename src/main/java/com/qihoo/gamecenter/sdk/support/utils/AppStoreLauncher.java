package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;

/** Opens an installed app store on one of its pages (page: its number for the store). */
public class AppStoreLauncher {
	public static void launch(Context context, String storePackage, int page) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(storePackage);
		// Null when the store is not installed or has no launch activity. Then nothing starts.
		if (intent == null) {
			SupportLog.error("AppStoreLauncher", "no launch page in ", storePackage);
			return;
		}
		intent.putExtra("page", page);
		// A new task, since the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
