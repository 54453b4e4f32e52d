package com.qihoo.gamecenter.sdk.support.dispatch;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.weixin.WxLoginHelper;

/**
 * Takes the intents the game hands back to the support part (WeChat's answers, through
 * Matrix.wxLoginCallback). It exists once the support part started (SupportModule.init).
 */
public class SupportDispatcher {
	private static SupportDispatcher instance;

	public static SupportDispatcher getInstance() {
		// Null until init has run, so callers must check.
		return instance;
	}

	public static void init() {
		// Only the first call creates the instance; later calls keep it.
		if (instance == null) {
			instance = new SupportDispatcher();
		}
	}

	/** WeChat's answer goes to the sign-in waiting for it, else to the share. */
	public void dispatch(Intent intent) {
		SupportLog.info("SupportDispatcher", "dispatch: ", intent);
		// A waiting sign-in takes precedence, and while one exists the share never sees the
		// intent. With neither, the intent is dropped.
		if (WxLoginHelper.getCurrent() != null) {
			WxLoginHelper.getCurrent().handleResult(intent);
		} else if (WeixinSharer.getInstance() != null) {
			WeixinSharer.getInstance().handleResult(intent);
		}
	}
}
