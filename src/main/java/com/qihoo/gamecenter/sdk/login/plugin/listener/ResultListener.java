package com.qihoo.gamecenter.sdk.login.plugin.listener;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.task.LoginCallback;

/** Keeps the answer it is given, for getResult. */
public class ResultListener extends LoginCallback {
	private String result;

	@Override
	public void onResult(String data, Context context) {
		// Null until the first answer; a later answer replaces it.
		result = data;
	}

	public String getResult() {
		return result;
	}
}
