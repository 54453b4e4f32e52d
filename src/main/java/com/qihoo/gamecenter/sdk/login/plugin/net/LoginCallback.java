package com.qihoo.gamecenter.sdk.login.plugin.net;

import org.json.JSONObject;

/** The result of a login: the login JSON (errno 0) or its error. A cancelled one is stale. */
public abstract class LoginCallback {
	/**
	 * volatile, so a cancel on one thread is seen by a check on another.
	 */
	private volatile boolean cancelled;

	public abstract void onResult(JSONObject result);

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
