/*
 * Stand-in for the Weibo SDK's sharing (see WbSdk). Sharing needs the Weibo app, which isn't
 * installed: a message goes nowhere, and the sharing activity gets the answer as the app gives it,
 * a new intent to itself, telling the sharer the share failed.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	/** The answer's extra: the share's outcome. */
	private static final String RESULT = "weibo_share_result";
	private static final int FAILED = 2;

	private final Activity activity;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		return false;
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra(RESULT, FAILED));
	}

	public void doResultIntent(Intent data, WbShareCallback callback) {
		if (null != data && data.getIntExtra(RESULT, 0) == FAILED) {
			callback.onWbShareFail();
		}
	}
}
