/*
 * Stand-in for the single sign-on service of the vendor's security app, a separate product. The app
 * isn't installed here, so there is no valid service and no silent sign-on.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

public class SafeSsoTask {

	public interface GetQTFromServiceNotify {
		void onNotify(int errorCode, String userName, String qt);
	}

	public static boolean checkValidService(Context context) {
		return false;
	}
}
