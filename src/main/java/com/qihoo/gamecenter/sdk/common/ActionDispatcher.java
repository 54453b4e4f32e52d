package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of module a function code is dispatched to.
 */
public interface ActionDispatcher {

	/** A module that runs inside the hosting activity. */
	interface ActivityModule {
		void run(ActivityControl activityControl, Intent intent);
	}

	/** A module that needs only a context and answers through the callback. */
	interface ContextModule {
		void execute(Context context, Intent intent, IDispatcherCallback callback);
	}
}
