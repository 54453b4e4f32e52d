package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;

/** The float window's start, once the game's activity is set. */
public class QSuspendAgent {
	public static void init(Activity activity) {
		// Passes both the application context and the activity.
		AppCheckManager.getInstance().init(activity.getApplicationContext(), activity);
	}
}
