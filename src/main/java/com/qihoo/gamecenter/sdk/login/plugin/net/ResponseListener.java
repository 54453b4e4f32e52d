package com.qihoo.gamecenter.sdk.login.plugin.net;

/** The server's JSON answer to an SMS code request. */
public interface ResponseListener {
	/**
	 * Called on the main thread with the server's raw text.
	 */
	void onResponse(String response);
}
