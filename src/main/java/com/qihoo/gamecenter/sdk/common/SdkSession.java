package com.qihoo.gamecenter.sdk.common;

import android.webkit.CookieManager;

import com.qihoo.gamecenter.sdk.session.SessionManager;

/**
 * The game's session with the SDK, ended by Matrix.destroy: the session the plug-in host handed
 * in, and the session cookies of the SDK's web pages.
 */
public class SdkSession {
	private static final SdkSession INSTANCE = new SdkSession();

	public static SdkSession getInstance() {
		return INSTANCE;
	}

	/** Ends the plug-in host's session; requests then take the account's cookie. */
	public void close() {
		SessionManager.getInstance().session = null;
	}

	/** Drops the web pages' session cookies. */
	public void clear() {
		CookieManager.getInstance().removeSessionCookies(null);
	}
}
