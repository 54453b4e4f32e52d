package com.qihoo.gamecenter.sdk.support.cservice.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * Asks the feedback server for the game's FAQ. The callback gets the answer on the main thread,
 * null when none came.
 */
public class FaqQueryRequest {
	private final Activity activity;

	public FaqQueryRequest(Activity activity, Intent intent) {
		this.activity = activity;
	}

	public void query(RequestCallback callback, String query) {
		// Uri.Builder URL-encodes the query, so spaces and non-ASCII text go through as typed.
		String url = Uri.parse("https://api.example/feedback/faq.json").buildUpon()
				.appendQueryParameter("app_key", DisplayUtil.getAppKey(activity))
				.appendQueryParameter("q", query).toString();
		// The app key ties the FAQ to this game.
		RequestCallback.get(activity, url, callback);
	}
}
