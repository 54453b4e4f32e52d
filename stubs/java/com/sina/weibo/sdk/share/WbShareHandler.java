/*
 * Stand-in for the Weibo SDK's sharing (see WbSdk). Sharing needs the Weibo app, which isn't
 * installed: a message goes nowhere, and the activity's result tells the sharer it failed.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	private boolean shared;

	public WbShareHandler(Activity activity) {
	}

	public boolean registerApp() {
		return false;
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		shared = true;
	}

	public void doResultIntent(Intent data, WbShareCallback callback) {
		if (shared) {
			shared = false;
			callback.onWbShareFail();
		}
	}
}
