package com.qihoo.gamecenter.sdk.login.plugin.login;

/**
 * How the login screen's current login was started, as the login statistics name it: "2" typed in,
 * "5" with a stored account or automatically, or the type a registration hands on ("1", "4").
 */
public class Login {
	/**
	 * Empty until a login sets it. It is shared by the whole process, so the last setter wins.
	 */
	private static String loginType = "";

	public static String getLoginType() {
		return loginType;
	}

	public static void setLoginType(String type) {
		loginType = type;
	}
}
