package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.support.dispatch.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.guard.GuardManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/** Starts the support part's services at the SDK start. */
public class SupportModule {
	public static void init(Activity activity) {
		Context context = activity.getApplicationContext();
		new ShareSwitchFetcher().fetchShareSwitch(context);
		SupportDispatcher.init();
		SystemMessageManager.getInstance(context);
		GuardManager.getInstance(context).setRunning(true);
	}
}
