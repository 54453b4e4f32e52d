package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * A Weibo share asked from code (function code 519 by execute): Weibo answers an Activity, so the
 * share runs as 2071 in the SDK's container, whose result goes to the callback.
 */
public class SinaWeiboShareModule implements ActionDispatcher.ContextModule {

	public SinaWeiboShareModule(Context context) {
	}

	@Override
	public void execute(Context context, Intent intent, IDispatcherCallback callback) {
		// Copies the intent so the caller's intent is not changed.
		Intent share = new Intent(intent);
		share.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		share.putExtra("function_code", 2071);
		// The callback is kept by id, and the id goes along in the intent.
		share.putExtra("callback_id", CallbackRegistry.register(callback));
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) {
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(share);
	}
}
