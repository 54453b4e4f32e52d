package com.qihoo.gamecenter.sdk.login.plugin.net.info;

/** The version of the app-store app whose account service the login uses; 0 while it isn't installed. */
public class VersionInfo {
	/**
	 * 0 means not installed, so checks must treat it as absent.
	 */
	public static int appstoreVersion = 0;
}
