package com.qihoo.gamecenter.sdk.login.plugin.net;

import java.util.Map;

/** The answer to a one-key registration: "result" holds the server's JSON. */
public interface ResponseCallback {
	/**
	 * "result" holds JSON text: the server's answer or the local 9997 one.
	 */
	void onResponse(Map response);
}
