/*
 * Stand-in for the Heepay pay plug-in (outside code, a separate product): its WeChat app isn't here,
 * so pay opens nothing and nothing is paid; the order stays unpaid on the pay server.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HPlugin {
	/** params: "token,agent id,bill id,pay type". */
	public static void pay(Activity activity, String params) {
		Log.i("HPlugin", "pay not available here: " + params);
	}
}
