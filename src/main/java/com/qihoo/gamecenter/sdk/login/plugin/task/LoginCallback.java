package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * The answer of a login server request: its content, null or "" when there is none. A request
 * that failed on the way also gets onError with the HTTP layer's answer (error_code, error_msg).
 */
public abstract class LoginCallback {

	public abstract void onResult(String data, Context context);

	/**
	 * Empty by default; only subclasses that want the HTTP layer's error need to override it.
	 */
	public void onError(JSONObject error, Context context) {
	}
}
