package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Routes a function code to its module: startOutSDK for modules shown in the hosting activity,
 * execute for modules that need only a context.
 */
public interface PluginDispatcher {
	void startOutSDK(ActivityControl activityControl, int functionCode, Intent intent);

	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);
}
