package com.qihoo.gamecenter.sdk.suspend.message;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * Which messages of the personal centre are new: the system messages as the SDK's message manager
 * tells; nothing in the SDK brings wallet, service or gift messages, so those are never new.
 */
public class MessageStateManager {
	private final Context context;

	private MessageStateManager(Context context) {
		this.context = context;
	}

	public static MessageStateManager getInstance(Context context) {
		// A new instance each call, holding the application context so no Activity is kept.
		return new MessageStateManager(context.getApplicationContext());
	}

	public boolean hasNewSystemMessage() {
		// Asked on each call and not cached.
		return SystemMessageManager.getInstance(context).hasNewMessage();
	}

	public boolean hasNewPaysaleMessage() {
		return false;
	}

	public boolean hasNewServiceMessage() {
		return false;
	}

	public boolean hasNewGiftMessage() {
		return false;
	}
}
