package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class ActivityHook {
	private static Activity hostActivity = null;

	public static void hookActivityManager(Activity hostAct) {
		try {
			hostActivity = hostAct;

			Class localClass1 = Class
					.forName("android.app.ActivityManagerNative");
			Field localField = localClass1.getDeclaredField("gDefault");
			localField.setAccessible(true);
			Object localObject1 = localField.get(null);
			Class localClass2 = Class.forName("android.util.Singleton");

			Field localField1 = localClass2.getDeclaredField("mInstance");
			localField1.setAccessible(true);

			Object localObject2 = localField1.get(localObject1);

			Class localClass3 = Class.forName("android.app.IActivityManager");

			// Replace the singleton's IActivityManager with a proxy that wraps the original
			Object localObject3 = Proxy.newProxyInstance(
					Thread.currentThread().getContextClassLoader(),
					new Class[] { localClass3 }, new ActivityManagerHandler(localObject2));

			localField1.set(localObject1, localObject3);

		} catch (Throwable localThrowable) {
		}
	}

	public static Context getAppContext() {
		if (null != hostActivity) {
			return hostActivity.getApplicationContext();
		}
		return null;
	}

}
