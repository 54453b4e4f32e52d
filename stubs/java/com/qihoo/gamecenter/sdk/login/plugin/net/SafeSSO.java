/*
 * Stand-in for the security app's single sign-on request (see SafeSsoTask): without the app the
 * request answers at once with an error and no QT.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.app.Activity;

public class SafeSSO {

	/** The errno of a request without the security app. */
	public static final int ERRNO_NO_SERVICE = -1;

	public static void requestQT(Activity activity, SafeSsoTask.GetQTFromServiceNotify notify) {
		notify.onNotify(ERRNO_NO_SERVICE, null, null);
	}
}
