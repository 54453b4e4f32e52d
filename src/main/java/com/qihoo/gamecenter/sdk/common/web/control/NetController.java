package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/** Keeps a web page's error view up to date while the network comes and goes. */
public class NetController {
	private final NotOpenView view;
	private Activity activity;

	/**
	 * Any connectivity change, lost or regained, refreshes the error view's tips.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			view.update();
		}
	};

	public NetController(NotOpenView view) {
		this.view = view;
	}

	public void register(Activity activity) {
		this.activity = activity;
		// Only the activity of the last register is kept. Pair each register with unregister
		// before that activity is destroyed.
		activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * A second call does nothing.
	 */
	public void unregister() {
		if (activity != null) {
			activity.unregisterReceiver(receiver);
			activity = null;
		}
	}
}
