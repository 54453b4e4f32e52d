package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/** A server's answer as ActivityLauncher.parseServerResponse reads it: its JSON and its errno. */
public class ServerResponse {
	/**
	 * The answer's errno, such as 5010 when the server wants a captcha.
	 */
	public int code;
	public JSONObject body;
}
