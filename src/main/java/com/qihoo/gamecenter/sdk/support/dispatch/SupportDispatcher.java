package com.qihoo.gamecenter.sdk.support.dispatch;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * Takes the intents the game hands back to the support part (WeChat's answers, through
 * Matrix.wxLoginCallback). It exists once the support part started (SupportModule.init).
 */
public class SupportDispatcher {
	private static SupportDispatcher instance;

	public static SupportDispatcher getInstance() {
		return instance;
	}

	public static void init() {
		if (instance == null) {
			instance = new SupportDispatcher();
		}
	}

	public void dispatch(Intent intent) {
		// no handler of WeChat's answers is in the build yet: the intent is dropped
		SupportLog.info("SupportDispatcher", "dispatch: ", intent);
	}
}
