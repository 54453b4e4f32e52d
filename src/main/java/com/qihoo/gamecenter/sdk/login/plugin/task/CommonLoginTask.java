package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/** A login with account and password, token or SMS code (types 2, 3, 5). */
public class CommonLoginTask extends BaseLoginTask {

	public CommonLoginTask(Context context, Intent intent, LoginParams params, boolean showError) {
		super(context, intent, params, showError);
	}

	/**
	 * Another name for execute; the callback gets onResult on the main thread.
	 */
	public void start(LoginCallback callback) {
		execute(callback);
	}
}
