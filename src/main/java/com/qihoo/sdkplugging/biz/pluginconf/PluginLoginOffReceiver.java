package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * Hears that the plug-in logged the user off (ACTION, sent inside the app) and logs the host's
 * account off too, so the host no longer hands out the old qid, token and cookies.
 */
public class PluginLoginOffReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.qihoo.sdkplugging.action.LOGIN_OFF";

	public static void register(Context context, PluginLoginOffReceiver receiver) {
		IntentFilter filter = new IntentFilter(ACTION);
		// From Android 13 a receiver of a non-system broadcast must state whether it is exported;
		// not exported keeps other apps from sending ACTION to it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("PluginLoginOffReceiver", "plug-in logged the user off");
		// Runs on the main thread of the registering context.
		AccountInfo.clear();
	}
}
