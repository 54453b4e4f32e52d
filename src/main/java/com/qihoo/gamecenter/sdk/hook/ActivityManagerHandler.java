package com.qihoo.gamecenter.sdk.hook;

import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands between the app and the system's activity manager (see ActivityHook): a web page opened
 * with an http(s) VIEW intent goes through BrowserHelper (an APK link is downloaded, any other
 * page opens in a browser); every other call reaches the activity manager unchanged. The intents
 * BrowserHelper and DownloadHelper send themselves ("furl", "fapk") pass through.
 */
public class ActivityManagerHandler implements InvocationHandler {
	private final Object original;

	public ActivityManagerHandler(Object original) {
		this.original = original;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Only startActivity is checked. The first web-page intent among its arguments goes to
		// BrowserHelper, and the activity manager never gets the call.
		if ("startActivity".equals(method.getName()) && null != args) {
			for (Object arg : args) {
				if (arg instanceof Intent && isWebPage((Intent) arg) && null != ActivityHook.getAppContext()) {
					BrowserHelper.openUrl(ActivityHook.getAppContext(), ((Intent) arg).getDataString());
					// The app gets 0 in place of the activity manager's result.
					return 0;
				}
			}
		}
		try {
			return method.invoke(original, args);
		} catch (InvocationTargetException e) {
			// Unwraps the activity manager's own exception, so callers see the same exception
			// types as without the proxy.
			throw e.getCause();
		}
	}

	private static boolean isWebPage(Intent intent) {
		Uri uri = intent.getData();
		// The "furl" and "fapk" extras mark intents the SDK sent itself. Without this check they
		// would be caught here again.
		return Intent.ACTION_VIEW.equals(intent.getAction()) && null != uri
				&& ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& !intent.hasExtra("furl") && !intent.hasExtra("fapk");
	}
}
