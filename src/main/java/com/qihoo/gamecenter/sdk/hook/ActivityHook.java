/*
 * Swaps this process's activity manager singleton for a dynamic proxy that wraps the original
 * manager and hands calls to ActivityManagerHandler. It also remembers the host activity, so other
 * helpers can reach the application context. getAppContext returns null until hookActivityManager
 * has run with a non-null activity.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class ActivityHook {
	private static Activity hostActivity = null;

	public static void hookActivityManager(Activity hostAct) {
		try {
			// Stored before any reflection, so getAppContext still works if the swap below throws
			// and the error is swallowed.
			hostActivity = hostAct;

			Class activityManagerNativeClass = Class
					.forName("android.app.ActivityManagerNative");
			Field gDefaultField = activityManagerNativeClass.getDeclaredField("gDefault");
			gDefaultField.setAccessible(true);
			// gDefault is a static field, hence get(null); its mInstance field holds the live
			// manager object.
			Object gDefault = gDefaultField.get(null);
			Class singletonClass = Class.forName("android.util.Singleton");

			Field instanceField = singletonClass.getDeclaredField("mInstance");
			instanceField.setAccessible(true);

			Object activityManager = instanceField.get(gDefault);

			Class activityManagerInterface = Class.forName("android.app.IActivityManager");

			// Replace the singleton's IActivityManager with a proxy that wraps the original
			Object proxy = Proxy.newProxyInstance(
					Thread.currentThread().getContextClassLoader(),
					new Class[] { activityManagerInterface }, new ActivityManagerHandler(activityManager));

			// From here on, calls through this singleton in this process reach the proxy, and its
			// handler holds the original.
			instanceField.set(gDefault, proxy);

		} catch (Throwable e) {
		}
	}

	public static Context getAppContext() {
		if (null != hostActivity) {
			return hostActivity.getApplicationContext();
		}
		return null;
	}

}
