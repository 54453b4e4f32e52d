package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;

import java.util.HashMap;

/**
 * The bridge from shared business code (push, anti-addiction, stats) to the host that runs it.
 * MatrixSdk.initInApplication hands in the application context and the host's {@link Callback}
 * (SdkPushDelegate); stat events and push states go through that callback to the host's handler.
 */
public class EventReporter {

	/** What the host does for the business code. */
	public interface Callback {
		void sendHostCommand(Context context, String act, long what, HashMap params);

		void sendStatEvent(Context context, String statName, HashMap params);

		int getMaxSdkVersion();

		int getMinSdkVersion();

		String getAppId();

		Activity getWorkActivity2();

		void onCpCallbackFinished(Object dispatcherCallback, String resultJson);

		int getHaiMaYunStatus();

		void sendHandlerCommand(Integer msgId, Integer subMsgId, Object param);
	}

	/** The reports push code makes: a push message's state, and stat events. */
	public interface HostPluginBizDataCallback {
		void reportPushStatus(Context context, String pushId, long status, HashMap params);

		void reportEvent(Context context, String eventId, HashMap params);
	}

	private static Context appContext;
	private static Callback callback;

	private static final HostPluginBizDataCallback DATA_CALLBACK = new HostPluginBizDataCallback() {
		@Override
		public void reportPushStatus(Context context, String pushId, long status, HashMap params) {
			if (callback != null) {
				callback.sendHostCommand(context, pushId, status, params);
			}
		}

		@Override
		public void reportEvent(Context context, String eventId, HashMap params) {
			onEvent(context, eventId, params);
		}
	};

	public static void initBizCallback(Context context, Callback cb) {
		appContext = context;
		callback = cb;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Activity getCurrentActivity() {
		return callback != null ? callback.getWorkActivity2() : null;
	}

	/** This code runs in the host, not inside a plug-in: no plug-in id or version (-1). */
	public static int getPluginId() {
		return -1;
	}

	public static int getPluginVersion() {
		return -1;
	}

	public static HostPluginBizDataCallback getInstance() {
		return DATA_CALLBACK;
	}

	public static HostPluginBizDataCallback getHostPluginBizDataCallback() {
		return DATA_CALLBACK;
	}

	/** Hands a result to the game's callback object, through the host. */
	public static void notifyCallback(Object dispatcherCallback, String result) {
		if (callback != null) {
			callback.onCpCallbackFinished(dispatcherCallback, result);
		}
	}

	/** A command to a plug-in (or the host, 31), through the host's handler. */
	public static void sendHandlerCommand(Integer pluginId, Integer command, Object param) {
		if (callback != null) {
			callback.sendHandlerCommand(pluginId, command, param);
		}
	}

	/** A stat event: to the host's handler once the host is bound, straight to the stats before. */
	public static void onEvent(Context context, String eventId, HashMap params) {
		Context ctx = context != null ? context : appContext;
		if (callback != null) {
			callback.sendStatEvent(ctx, eventId, params);
		} else {
			StatReporter.onEvent(ctx, eventId, params);
		}
	}

	public static void report(Context context, String eventId, HashMap params) {
		onEvent(context, eventId, params);
	}

	public static void reportEvent(Context context, String eventId, HashMap params) {
		onEvent(context, eventId, params);
	}
}
