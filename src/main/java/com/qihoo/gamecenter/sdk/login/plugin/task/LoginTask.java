package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Login asked from code (function code 257 by execute): opens the login screen in the SDK's
 * container, whose result goes to the callback.
 */
public class LoginTask implements ActionDispatcher.ContextModule {

	@Override
	public void execute(Context context, Intent intent, IDispatcherCallback callback) {
		// This is a copy, so the caller's intent keeps its own class and extras.
		Intent login = new Intent(intent);
		login.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		login.putExtra("function_code", 257);
		// Only the registered id travels in the intent, because a callback object can't be put in
		// an extra.
		login.putExtra("callback_id", CallbackRegistry.register(callback));
		if (!(context instanceof Activity)) {
			// Android requires a new task when an activity is started from a non-Activity context.
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(login);
	}
}
