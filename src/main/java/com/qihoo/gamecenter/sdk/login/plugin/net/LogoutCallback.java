package com.qihoo.gamecenter.sdk.login.plugin.net;

/** Whether the account service logged the account out. */
public interface LogoutCallback {
	/**
	 * success false means the service did not log the account out.
	 */
	void onResult(boolean success, String account);
}
