package com.qihoo.gamecenter.sdk.login.plugin.net;

/** The stored accounts the account service knows, null when it answers none. */
public interface UserListCallback {
	/**
	 * Entries may be empty. buildUserDescriptions drops them.
	 */
	void onUserList(String[] users);
}
