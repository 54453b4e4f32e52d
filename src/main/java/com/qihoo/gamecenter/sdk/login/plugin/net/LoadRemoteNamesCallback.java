package com.qihoo.gamecenter.sdk.login.plugin.net;

/** The account names to offer in the login screen's list. */
public interface LoadRemoteNamesCallback {
	/**
	 * names may be null when the service knows none. buildUserDescriptions accepts that.
	 */
	void onNamesLoaded(String[] names);
}
