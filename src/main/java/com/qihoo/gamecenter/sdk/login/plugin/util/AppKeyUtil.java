package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Intent;

/** What a web page layer is asked to show. */
public class AppKeyUtil {

	/** The page (WEBVIEW_LAYER_EXTRA_URL) the intent asks for, null when it names none. */
	public static String fromIntent(Intent intent) {
		// This is the same key that ActivityLauncher.openPage sets for the page's address.
		return intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
	}
}
