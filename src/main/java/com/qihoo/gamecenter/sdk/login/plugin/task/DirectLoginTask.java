package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/** A login sent as it is, whatever its type (LoginLauncher.startDirectLogin). */
public class DirectLoginTask extends BaseLoginTask {

	/**
	 * This adds nothing to BaseLoginTask; the form is built from params as given.
	 */
	public DirectLoginTask(Context context, Intent intent, LoginParams params, boolean showError) {
		super(context, intent, params, showError);
	}
}
