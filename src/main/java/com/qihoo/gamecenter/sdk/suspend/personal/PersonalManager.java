package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The login broadcast: the login module sends ACTION_LOGIN within the app when a login ends
 * (extras login_success and packagename); the float window and the personal centre hear it here.
 */
public class PersonalManager {
	public static final String ACTION_LOGIN = "com.qihoo.gamecenter.sdk.action.LOGIN";

	public static void register(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(ACTION_LOGIN);
		// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED lets only the app's own
		// broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** A receiver that was never registered (the float info never came) is left so. */
	public static void unregister(Context context, BroadcastReceiver receiver) {
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
