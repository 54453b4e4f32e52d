package com.qihoo.gamecenter.sdk.login.plugin.channel;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** The channel the login reports itself under: the game's, read when the game's Activity is set. */
public class LoginPluginChannel {
	private static final LoginPluginChannel INSTANCE = new LoginPluginChannel();

	private String channel;

	public static LoginPluginChannel getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity) {
		// The channel is null until init runs. Each call replaces the channel read before.
		channel = DisplayUtil.getChannel(activity);
	}

	public String getChannel() {
		return channel;
	}
}
