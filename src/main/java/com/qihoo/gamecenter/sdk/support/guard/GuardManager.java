package com.qihoo.gamecenter.sdk.support.guard;

import android.content.Context;

/** Whether the SDK's guard runs: on from the support part's start until the game quits. */
public class GuardManager {
	private static GuardManager instance;
	private boolean running;

	/**
	 * There is one instance per process. The context is not kept.
	 */
	public static synchronized GuardManager getInstance(Context context) {
		if (instance == null) {
			instance = new GuardManager();
		}
		return instance;
	}

	/**
	 * SupportModule.init sets this to true at the SDK start.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
