/*
 * Stand-in for the QQ SDK (a separate product). Signing in needs the QQ app, which isn't installed
 * here: login and sharing report that to the listener as an error, and no account is signed in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isQQInstalled(Context context) {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed", null));
		return -1;
	}

	/** Sharing needs the QQ app too: the listener hears that it isn't installed. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed", null));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed", null));
	}

	/** The QQ app's answer to an activity result: none comes without the app. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
