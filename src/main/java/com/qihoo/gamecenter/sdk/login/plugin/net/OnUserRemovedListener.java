package com.qihoo.gamecenter.sdk.login.plugin.net;

/** An account was removed from the stored ones (and from the account service when the flag says so). */
public interface OnUserRemovedListener {
	/**
	 * successFromRemote is the account service's logout answer.
	 */
	void onUserRemoved(boolean successFromRemote, String account);
}
