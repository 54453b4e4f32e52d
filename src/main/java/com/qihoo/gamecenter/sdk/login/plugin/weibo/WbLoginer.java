/*
 * Keeps one shared WbLoginer and a static Weibo SDK SsoHandler. create releases any existing
 * instance and replaces it, while getInstance and obtain create one only when none exists. init2
 * builds the SsoHandler for the given activity and marks the instance initialized, release clears
 * both, and login re-runs init2 through isAvailable before calling authorize. handleActivityResult
 * is static and forwards activity results to whatever handler is current.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbLoginer {


	/**
	 * Static, so release on any instance nulls the handler for all of them.
	 */
	private static SsoHandler ssoHandler;

	private static WbLoginer instance = null;
	private boolean initialized = false;

	private WbLoginer(Activity param) {
		super();

	}

	public static WbLoginer create(Activity activity) {

		if (instance != null) {
			instance.release(activity);
		}
		instance = new WbLoginer(activity);
		instance.init2(activity);
		return instance;
	}

	public static WbLoginer getInstance(Activity activity) {
		if (instance == null) {
			return obtain(activity);
		}
		return instance;
	}
	public static WbLoginer obtain(Activity activity) {
		if (null == instance) {
			create(activity);
		}
		return instance;
	}

	/**
	 * Returns early once initialized, keeping the existing handler even when called with a
	 * different activity.
	 */
	private boolean init2(Activity activity) {
		Logger.log("WBLoginer", "WBLoginer init() start");
		Logger.log("WBLoginer", "WBLoginer init() mIsInited=" + initialized);
		if (initialized) {
			return true;
		}
	    // The handler is bound to the activity passed to the first init after a release.
	    if (ssoHandler == null) {
	    	ssoHandler = new SsoHandler(activity);
	    }
		if (ssoHandler == null) {
			return false;
		} else {
			initialized = true;
		}
		return true;
	}

	/**
	 * Does nothing when not initialized, so a second release is harmless.
	 */
	public void release(Activity activity) {
		if (!initialized) {
			return;
		} else {
			initialized = false;
			ssoHandler = null;
		}

	}

	public boolean isAvailable(Activity activity) {
		if (!init2(activity)) {
			return false;
		} else if (ssoHandler == null) {
			return false;
		}
		return true;
	}

	/**
	 * true only means authorize was called without throwing; the actual outcome arrives later
	 * through the listener.
	 */
	public boolean login(Activity activity, WbAuthListenerImpl wbAuthListenerImpl) {
		Logger.log("WBLoginer", "WBLoginer sendWBLogin() start");
		if (!isAvailable(activity)) {
			return false;
		}
		try {
			ssoHandler.authorize(wbAuthListenerImpl);
			return true;
		} catch (Throwable e) {
			Logger.log("WBLoginer", "WBLoginer sendWBLogin() e" + e.toString());
			return false;
		}
	}

	public static void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.log("WBLoginer", "WBLoginer onActivityResult() start");
		// After a release the handler is null, so results arriving then are dropped.
		if(ssoHandler!=null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		Logger.log("WBLoginer", "WBLoginer onActivityResult() end");
	}

}
