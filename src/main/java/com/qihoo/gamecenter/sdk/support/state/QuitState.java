package com.qihoo.gamecenter.sdk.support.state;

import android.content.Context;

/** Whether the game may still be quit through the quit dialog; off once the player confirmed. */
public class QuitState {
	private static QuitState instance;
	/**
	 * Starts enabled, and only setEnabled changes it.
	 */
	private boolean enabled = true;

	/**
	 * One state per process. The context is not used.
	 */
	public static synchronized QuitState getInstance(Context context) {
		if (instance == null) {
			instance = new QuitState();
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
