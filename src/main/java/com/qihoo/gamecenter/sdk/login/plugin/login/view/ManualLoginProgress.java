package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;

/**
 * The waiting overlay the login screens show while a request runs: the SDK's ProgressView, which
 * they also ask whether it is up.
 */
public class ManualLoginProgress extends ProgressView {

	/** tag names the screen that shows it, as the other login views take one. */
	public ManualLoginProgress(Activity activity, String tag) {
		// tag is not kept; only the activity reaches ProgressView.
		super(activity);
	}

	/**
	 * True only while VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
}
