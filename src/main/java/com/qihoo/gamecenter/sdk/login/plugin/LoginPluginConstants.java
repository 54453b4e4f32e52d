package com.qihoo.gamecenter.sdk.login.plugin;

/** Constants of the login plug-in. */
public class LoginPluginConstants {

	/** The results a login screen hands the caller's callback when the user leaves it without logging in. */
	public static class ResultCode {
		/** The user went back. */
		public static final String CANCEL = "{\"errno\":-1,\"errmsg\":\"cancel\"}";
		/** The user closed the login screen. */
		public static final String CLOSE = "{\"errno\":-1,\"errmsg\":\"close\"}";
	}
}
