package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message centre's state: whether a new message waits (the badges of the pay menus show it),
 * which messages were read, and whether messages may come by push. Kept until the game quits.
 */
public class SystemMessageManager {
	private static SystemMessageManager instance;
	private final SharedPreferences prefs;
	private boolean pushEnabled = true;

	private SystemMessageManager(Context context) {
		prefs = context.getSharedPreferences("qh_system_message", Context.MODE_PRIVATE);
	}

	public static synchronized SystemMessageManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton holds no activity.
			instance = new SystemMessageManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setHasNewMessage(boolean hasNew) {
		// commit writes at once on the calling thread.
		prefs.edit().putBoolean("has_new_message", hasNew).commit();
	}

	public boolean hasNewMessage() {
		return prefs.getBoolean("has_new_message", false);
	}

	public boolean isRead(String key) {
		// One flag per key, "read_" + key. A message is unread until setRead, and nothing here
		// unmarks it.
		return prefs.getBoolean("read_" + key, false);
	}

	public void setRead(String key) {
		prefs.edit().putBoolean("read_" + key, true).commit();
	}

	public void setPushEnabled(boolean enabled) {
		// Held in memory only, so a new instance starts with push on again.
		pushEnabled = enabled;
	}

	/** At the game's quit: the next start makes a new one. */
	public void release() {
		// Uses the same lock as getInstance. The flags in preferences outlive release; only
		// pushEnabled is lost.
		synchronized (SystemMessageManager.class) {
			instance = null;
		}
	}
}
