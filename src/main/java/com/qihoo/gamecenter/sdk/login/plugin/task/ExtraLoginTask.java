package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/** A login with a QT (type 4). The extra is that QT (LoginParams.getExtra), which the form carries. */
public class ExtraLoginTask extends CommonLoginTask {

	public ExtraLoginTask(Context context, Intent intent, LoginParams params, Object extra, boolean showError) {
		// The form takes the QT from params.getQt(), as BaseLoginTask.buildForm does for every
		// login.
		super(context, intent, params, showError);
	}
}
