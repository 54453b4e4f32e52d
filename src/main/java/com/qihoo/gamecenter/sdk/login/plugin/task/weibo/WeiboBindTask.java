package com.qihoo.gamecenter.sdk.login.plugin.task.weibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;

/**
 * Whether the login can log in by itself (function code 266, check auto-login): the last account
 * has a stored QT. Answers {"errno":0,"autologin":true|false}.
 */
public class WeiboBindTask implements ActionDispatcher.ContextModule {
	private final Context context;

	public WeiboBindTask(Context context) {
		this.context = context;
	}

	@Override
	public void execute(Context ctx, Intent intent, IDispatcherCallback callback) {
		// This passes false, where silent login passes true to the same check.
		boolean auto = new CertConfig(context, intent).checkAutoLoginBySdkSelf(false);
		// auto is a boolean, so the JSON gets a bare true or false, not a string.
		callback.onFinished("{\"errno\":0,\"autologin\":" + auto + "}");
	}
}
