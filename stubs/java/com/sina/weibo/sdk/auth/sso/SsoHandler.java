/*
 * Stand-in for the Weibo SDK's sign-in (see WbSdk). Signing in needs the Weibo app, which isn't
 * installed: authorize reports that failure to the listener.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorize(WbAuthListener listener) {
		listener.onFailure(new WbConnectErrorMessage("", "Weibo is not installed"));
	}

	/** The Weibo app's answer to an activity result: none comes without the app. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
