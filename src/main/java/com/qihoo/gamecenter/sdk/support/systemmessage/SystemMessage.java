package com.qihoo.gamecenter.sdk.support.systemmessage;

import java.util.HashMap;

/** One message of the message centre; share_id and slot of a message to share ride in its extras. */
public class SystemMessage {
	public String key;
	public String title;
	public String content;
	public String time;
	public String detailUrl;
	public boolean isRead;
	public HashMap<String, String> extras = new HashMap<String, String>();

	/**
	 * Null when the message has no such extra.
	 */
	public String getExtra(String name) {
		return extras.get(name);
	}
}
