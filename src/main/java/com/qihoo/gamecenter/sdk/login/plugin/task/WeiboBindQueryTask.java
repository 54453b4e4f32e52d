package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoginCallback;

import org.json.JSONObject;

/**
 * Silent login (function code 267): the last account logs in by its stored QT, without a screen;
 * the callback gets the login JSON, or {"errno":-1} when no account can log in by itself.
 */
public class WeiboBindQueryTask implements ActionDispatcher.ContextModule {
	private final Context context;

	public WeiboBindQueryTask(Context context) {
		this.context = context;
	}

	@Override
	public void execute(Context ctx, Intent intent, final IDispatcherCallback callback) {
		final CertConfig config = new CertConfig(context, intent);
		if (!config.checkAutoLoginBySdkSelf(true)) {
			// The callback is answered at once, and no login is tried.
			callback.onFinished("{\"errno\":-1,\"errmsg\":\"no stored account\"}");
			return;
		}
		config.login(new LoginCallback() {
			@Override
			public void onResult(JSONObject result) {
				// The result is saved as the current account before the callback sees it.
				config.saveLoginResult(result, config.getCurrentUserId(), "", false);
				callback.onFinished(result.toString());
			}
		}, config.buildLogin(false, true, null, null), true);
	}
}
